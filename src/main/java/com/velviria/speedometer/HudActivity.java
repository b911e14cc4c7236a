/*
 * Shows a full-screen digital speed readout driven by GPS fixes. init builds a HUDView centred in
 * the holder layout, colours it from the shared "Speedometer" preferences, registers the inner
 * listener for GPS updates and sets the orientation from the saved setting. Each fix that carries
 * a speed is converted to km/h, shifted by the saved adjustment, passed through data.convertSpeed
 * and shown as a whole number. Updates are removed in onPause and requested again in onResume, and
 * a dim wake lock is held from onCreate until onDestroy.
 */
package com.velviria.speedometer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.velviria.hudview.HUDView;
import com.velviria.utils.Data;
import com.velviria.utils.Font;

import java.util.regex.Pattern;

public class HudActivity extends Activity implements View.OnTouchListener {

	private Data data;
	private LocationManager mLocationManager = null;
	private LocationListener mLocationListeners;

	/**
	 * A zero interval and a zero distance ask the GPS provider for every fix it produces, with no
	 * throttling.
	 */
	private static final Long LOCATION_INTERVAL = 0L;
	private static final float LOCATION_DISTANCE = 0.0F;
	/**
	 * Static, so it outlives a single instance; it is set to the wall-clock time of the first fix
	 * with a speed and otherwise only compared.
	 */
	static long totaltimetaken = 0L;
	private float speed = 0;

	private HUDView hv;
	private RelativeLayout rlv;
	private Button back, settings;
	private AdView mAdView;
	private SharedPreferences pref;
	protected PowerManager.WakeLock mWakeLock;
	/**
	 * Whole km/h offset, parsed again from "settings_adjustment" on every fix.
	 */
	int speed_adjust;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hudview);
		init();
		// The screen-dim wake lock keeps the display on while the readout is visible; it is
		// acquired once here and released once in onDestroy.
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		this.mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"SpeedoMetrics");
		this.mWakeLock.acquire();
	}

	private void init() {

		data = new Data(this);
		back = (Button) findViewById(R.id.hud_back);
		settings = (Button) findViewById(R.id.hud_settings);
		// The HUDView is created in code, and setFont must run after this line because it styles
		// hv.
		hv = new HUDView(this);
		setFont();
		rlv = (RelativeLayout) findViewById(R.id.holder);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		pref = getSharedPreferences("Speedometer", MODE_PRIVATE);
		hv.setTextColor(pref.getInt("color", Color.GREEN));
		hv.setTextSize(200);
		rlv.addView(hv, params);
		hv.setText("0");
		initializeLocationManager();

		mLocationListeners = new LocationListener(LocationManager.GPS_PROVIDER);

		// If the location permission is missing or the provider is unknown, the exception is
		// swallowed and the readout stays at "0".
		try {
			mLocationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, LOCATION_INTERVAL,
					LOCATION_DISTANCE, mLocationListeners);
		} catch (SecurityException e) {
		} catch (IllegalArgumentException e) {
		}
		back.setOnTouchListener(this);
		settings.setOnTouchListener(this);

		// The stored value is compared case-insensitively with the trimmed portrait string, and
		// portrait is the default when nothing is stored; any other value gives landscape.
		if (pref.getString("orientation",
				getString(R.string.portrait).trim()).equalsIgnoreCase(
				getString(R.string.portrait).trim())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	public void setFont() {
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				Font.fontpath[3]);
		hv.setTypeface(typeFace);
	}

	private void initializeLocationManager() {
		Log.e("HUD", "initializeLocationManager");
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) getApplicationContext()
					.getSystemService(Context.LOCATION_SERVICE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Only ACTION_DOWN acts. Settings opens HudSettingsActivity with no animation and finishes
	 * this screen, so coming back creates a fresh instance. Returning false leaves the event
	 * unconsumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.hud_back:
				finish();
				break;

			case R.id.hud_settings:
				Intent inn = new Intent(HudActivity.this,
						HudSettingsActivity.class);
				startActivity(inn);
				overridePendingTransition(0, 0);
				finish();
				break;

			default:
				break;
			}

			break;
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {

			default:
				break;
			}
			break;
		}
		return false;
	}

	private class LocationListener implements android.location.LocationListener {
		Location mLastLocation;

		public LocationListener(String provider) {
			mLastLocation = new Location(provider);
		}

		@Override
		public void onLocationChanged(Location location) {
			mLastLocation.set(location);
			String adj = pref.getString("settings_adjustment", "0");

			// Fixes without a speed are skipped, so the last value stays on screen.
			if (location.getSpeed() >= 0 && location.hasSpeed()
					&& mLastLocation != null) {

				if (totaltimetaken == 0) {
					totaltimetaken = System.currentTimeMillis();
				}

				// An adjustment of "+5" splits into ["", "5"], so t[1] gives 5; values without a
				// plus, such as "-3" or "0", parse directly.
				if (adj.contains("+")) {
					String[] t = adj.split(Pattern.quote("+"));
					speed_adjust = Integer.parseInt(t[1]);

				} else
					speed_adjust = Integer.parseInt(adj);
				// m/s to km/h, plus the adjustment, as on the analog page
				speed = (float) data.convertSpeed((location.getSpeed() * 3600)
						/ 1000 + speed_adjust);
				// Example: 10 m/s * 3600 / 1000 = 36 km/h, plus an adjustment of 5 gives 41 before
				// convertSpeed. The cast truncates the result, so 41.7 is shown as "41".
				hv.setText((long) speed + "");

			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			Toast.makeText(HudActivity.this, "GPS not Found", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mLocationManager != null) {
			try {
				// Any exception from removing the listener is ignored, so pausing never fails
				// here.
				mLocationManager.removeUpdates(mLocationListeners);
			} catch (Exception ex) {
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause removed the updates, so they are asked for again on each return.
		try {
			mLocationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, LOCATION_INTERVAL,
					LOCATION_DISTANCE, mLocationListeners);
		} catch (SecurityException e) {
		} catch (IllegalArgumentException e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the acquire in onCreate.
		mWakeLock.release();
	}

}
