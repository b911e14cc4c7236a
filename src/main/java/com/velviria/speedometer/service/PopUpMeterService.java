package com.velviria.speedometer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velviria.speedometer.R;
import com.velviria.speedometer.gps.GPSCallback;
import com.velviria.speedometer.gps.GPSManager;
import com.velviria.utils.Data;

/**
 * Small window over other apps that shows the live GPS speed in the chosen unit. Its close button
 * stops the service, which removes the window and the location updates.
 */
public class PopUpMeterService extends Service {

	private WindowManager windowManager;
	private GPSManager gpsManager;
	private View popup;
	private TextView speed;
	private Data data;

	private final GPSCallback callback = new GPSCallback() {
		@Override
		public void onGPSUpdate(Location location) {
			// The same figure as the pages: km/h plus the adjustment ("+5", "-3" or "0").
			int adjust = Integer.parseInt(getSharedPreferences("Speedometer", MODE_PRIVATE)
					.getString("settings_adjustment", "0"));
			speed.setText(Math.round(data.convertSpeed(location.getSpeed() * 3600 / 1000 + adjust))
					+ " " + data.speedUnit().toLowerCase());
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		data = new Data(this);
		popup = LayoutInflater.from(this).inflate(R.layout.popup_meter, null);
		speed = (TextView) popup.findViewById(R.id.popup_speed);
		speed.setText("0 " + data.speedUnit().toLowerCase());
		popup.findViewById(R.id.popup_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopSelf();
			}
		});
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(popup, params);
		gpsManager = new GPSManager(this);
		gpsManager.setGPSCallback(callback);
	}

	@Override
	public void onDestroy() {
		gpsManager.removeUpdates();
		windowManager.removeView(popup);
		super.onDestroy();
	}
}
