/*
 * Shows a live speedometer page: GPS fixes update the speed, maximum, distance and average
 * readings, and the orientation sensor turns a compass image. init, run from onCreateView, wires
 * up the views, fonts, platform location listening, touch handlers, the permission check and a
 * provider-change receiver. onResume and onPause add and remove the sensor and location listeners,
 * and onDestroy releases the wake lock, the receiver and the ad. Distance and the previous fix
 * position are shared fields written by both the platform listener and the GPSManager callback,
 * and resetScreen zeroes them. share draws an offscreen copy of the readings to a JPEG and offers
 * it through a send chooser.
 */
package com.velviria.speedometer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.revmob.ads.fullscreen.RevMobFullscreen;
import com.velviria.speedometer.database.DBHelper;
import com.velviria.speedometer.gps.GPSCallback;
import com.velviria.speedometer.gps.GPSManager;
import com.velviria.speedometer.service.PopUpMeterService;
import com.velviria.speedview.PowerView;
import com.velviria.utils.Data;
import com.velviria.utils.Font;
import com.velviria.utils.GpsSet;
import com.velviria.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * A Fragment, so the hosting activity drives its lifecycle; it takes compass readings as a
 * SensorEventListener and extra fixes through GPSCallback.
 */
public class SpeedometerActivity extends Fragment implements
		SensorEventListener, GPSCallback {
	private String prevdir = "";
	private TextView maxspeedval;
	private AdView mAdView;
	/**
	 * Last displayed speed after km/h conversion, the user adjustment and data.convertSpeed; share
	 * reads it to set its own gauge.
	 */
	private float speed = 0;
	/**
	 * Highest converted speed since creation or the last resetScreen.
	 */
	private float maxspeed = 0;
	private double prevspeed = 0;
	private TextView speeddisval;
	private TextView speeddisunit;
	private double avgspeed = 0;
	private TextView speedavgval;
	private TextView speedavg;
	private TextView speeddis;
	/**
	 * Running total from data.distFrom, summed by both location paths; it is shown only after
	 * data.convertdistance and rounding to one decimal.
	 */
	private float distance = 0;
	boolean check=false;
	/**
	 * Acquired in onCreateView and released in onDestroy, so the screen stays on, dimmed, for the
	 * whole life of the view.
	 */
	protected PowerManager.WakeLock mWakeLock;
	private PowerView pview;
	TextView speedval;
	private Button reset;
	private Typeface face1;
	private Typeface face2;
	private Typeface face3;
	/**
	 * Action broadcast when location providers are switched on or off; gpsLocationReceiver is
	 * registered for it.
	 */
	private static final String BROADCAST_ACTION = "android.location.PROVIDERS_CHANGED";
	private Button menu;

	private DBHelper db;

	private Data data;

	View view;
	private SharedPreferences pref;
	/**
	 * A zero interval and a zero distance ask the platform for every GPS fix as soon as it
	 * arrives.
	 */
	private static final Long LOCATION_INTERVAL =0L; // in Milliseconds
	private static final float LOCATION_DISTANCE = 0f;
	private GpsSet gps;
	private ImageView image, hud, popupmeter;
	/**
	 * Position of the previous fix; null or 0.0 means there is none yet, so the next fix only
	 * seeds it and adds no distance.
	 */
	private Double prevlat = 0.0;
	private Double prevlong = 0.0;
	Activity activity;
	private LocationManager mLocationManager = null;
	private SensorManager mSensorManager;
	private TextView tvHeading, tvdegree;
	private Double lat;
	private Double longi;
	/**
	 * Rotation the compass image was left at by the last animation, so the next animation starts
	 * from there.
	 */
	private float currentDegree = 0f;
	/**
	 * Whole-number offset parsed from the settings_adjustment preference on each fix and added in
	 * km/h before conversion.
	 */
	int speed_adjust;
	private String direction;
	private float degree;
	public static RevMobFullscreen fullscreen;
	Location previousLocation = null;
	private static final int ACCESS_WINDOW_INTENT_ID = 1;
	private static final int ACCESS_FINE_LOCATION_INTENT_ID = 3;
	private static final int REQUEST_CHECK_SETTINGS = 1;
	/**
	 * Static, so one client is shared by every instance; onRequestPermissionsResult builds one
	 * only while it is still null.
	 */
	private static GoogleApiClient mGoogleApiClient;
	private GPSManager gpsm;
	private  LocationListener mLocationListeners;
	public int PERMISSION_ALL = 1;
	public String[] PERMISSIONS = {
			Manifest.permission.SYSTEM_ALERT_WINDOW,
			Manifest.permission.ACCESS_FINE_LOCATION,
	};

	/**
	 * Stores the host, though init replaces it with getActivity once the view is created.
	 */
	public SpeedometerActivity(Activity activity) {
		this.activity = activity;

	}

	/** Used when the system brings the page back; init then takes the host activity. */
	public SpeedometerActivity() {
	}

	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
	}

	/**
	 * Needs an attached fragment, since it calls getActivity and getContext; onCreateView runs it
	 * once for each inflated view.
	 */
	private void init(View view) {
		activity = getActivity();
		mAdView = (AdView) view.findViewById(R.id.ad_view);
		pref = getActivity().getSharedPreferences("Speedometer", Context.MODE_PRIVATE);
		db=new DBHelper(getContext());
		gpsm = new GPSManager(getContext());
		gpsm.setGPSCallback(this);

		data = new Data( getContext());

		pview = (PowerView) view.findViewById(R.id.view1);
		speedval = (TextView) view.findViewById(R.id.speed);
		speedavg = (TextView) view.findViewById(R.id.speedometer_avg_speed);
		speedavgval = (TextView) view
				.findViewById(R.id.speedometer_avg_speed_val);
		speeddis = (TextView) view.findViewById(R.id.speedometer_distance);
		speeddisval = (TextView) view
				.findViewById(R.id.speedometer_distance_val);
		maxspeedval = (TextView) view.findViewById(R.id.speedometer_maxspeed);
		speeddisunit = (TextView) view
				.findViewById(R.id.speedometer_dis_unit);

		face1 = Typeface.createFromAsset(getContext()
				.getAssets(), Font.fontpath[1]);
		speedavg.setTypeface(face1);
		speeddis.setTypeface(face1);

		face2 = Typeface.createFromAsset(getContext()
				.getAssets(), Font.fontpath[2]);
		speedavgval.setTypeface(face2);
		speeddisval.setTypeface(face2);
		speeddisunit.setTypeface(face2);

		face3 = Typeface.createFromAsset(getContext()
				.getAssets(), Font.fontpath[3]);

		maxspeedval.setTypeface(face3);

		// Created before requestLocationUpdates so the same listener object can later be removed
		// in onPause.
		mLocationListeners = new LocationListener(LocationManager.GPS_PROVIDER);
		initializeLocationManager();
		speeddisunit.setText(data.speedUnit());
		try{
			Log.w("mLocationmanagerInit1", "" + mLocationManager);
			// A missing location permission throws SecurityException and a missing GPS provider
			// throws IllegalArgumentException; both are swallowed, leaving the page without
			// platform fixes until onResume tries again.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE, mLocationListeners);
		} catch (SecurityException | IllegalArgumentException ex) {

		}

		// lat and longi are still null on first creation, so prevlat starts null and the first fix
		// adds no distance.
		prevlat = lat;
		prevlong = longi;
		image = (ImageView) view
				.findViewById(R.id.speedometer_compass_view);

		popupmeter = (ImageView) view
				.findViewById(R.id.speedometer_popup_meter);

		tvHeading = (TextView) view
				.findViewById(R.id.speedometer_compass_direction);
		tvdegree = (TextView) view
				.findViewById(R.id.speedometer_compass_degree);
		mSensorManager = (SensorManager) getActivity().getSystemService(
				Activity.SENSOR_SERVICE);

		tvdegree.setTypeface(face2);
		tvHeading.setTypeface(face2);
		gps = new GpsSet(getContext());
		hud = (ImageView) view.findViewById(R.id.speedometer_hud);
		// The drawing cache lets the touch handler read the pixel under the finger.
		hud.setDrawingCacheEnabled(true);
		hud.setOnTouchListener(hudtouch);
		popupmeter.setDrawingCacheEnabled(true);
		popupmeter.setOnTouchListener(popupmetertouch);
		// With coarse location granted, the settings client starts at once; otherwise the request
		// goes out and onRequestPermissionsResult continues.
		if (!checkPermissions()) {
			requestPermission();
		} else {
			initGoogleAPIClient();
			showSettingDialog();
		}
		// Unregistered in onDestroy; registration happens on every init, including each view
		// recreation.
		activity.registerReceiver(gpsLocationReceiver, new IntentFilter(BROADCAST_ACTION));
	}

	/**
	 * Touches on transparent pixels of the HUD image return false so they pass to the views
	 * beneath; touches on drawn pixels open HudActivity.
	 */
	final View.OnTouchListener hudtouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
			int color = 0;
			try {
				// getPixel throws when the touch falls outside the bitmap; color then stays 0,
				// which equals Color.TRANSPARENT, so such touches also fall through.
				color = bmp.getPixel((int) event.getX(), (int) event.getY());
			} catch (Exception e) {
			}
			if (color == Color.TRANSPARENT) {
				return false;
			} else {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					Intent in = new Intent(getContext(),
							HudActivity.class);
					startActivity(in);
					break;
				}
			}
			// Returning true on ACTION_DOWN keeps the gesture here, which is what lets ACTION_UP
			// arrive.
			return true;
		}
	};
	/**
	 * Same transparent-pixel test as hudtouch, but a release on a drawn pixel starts the popup
	 * meter service and sends the task to the background.
	 */
	final View.OnTouchListener popupmetertouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				Bitmap bmp = Bitmap.createBitmap(v.getDrawingCache());
				int color = 0;
				try {
					color = bmp.getPixel((int) event.getX(), (int) event.getY());
				} catch (Exception e) {
				}
				if (color == Color.TRANSPARENT) {
					return false;
				} else {
					switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
							Intent intent=new Intent(getContext(), PopUpMeterService.class);
							getActivity().startService(intent);
							// Moving the task back hides this screen so only the popup meter is
							// visible.
							getActivity().moveTaskToBack(true);
							break;
					}
				}
			}catch (Exception e){
				Log.w("Message",e.getMessage());
			}
			return true;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_speedometer, container, false);
		init(view);
		// The purchase flag is stored as text; only the exact string "false", in any case, shows
		// the ad view.
		if (db.getFullPurchaseStatus().equalsIgnoreCase("false")) {

			mAdView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.build();

			// The banner is made visible either way, but a request is sent only while this flag is
			// set.
			if (Utils.addstatus) {
				mAdView.loadAd(adRequest);
			}

		} else {
			mAdView.setVisibility(View.GONE);
		}
		PowerManager pm = (PowerManager) getContext().getSystemService(
				Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen from sleeping while letting it dim.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"SpeedoMeter");
		mWakeLock.acquire();
		return view;
	}
	/**
	 * The null check means later calls reuse the manager; the application context avoids tying it
	 * to one activity.
	 */
	private void initializeLocationManager() {
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) activity.getApplicationContext()
					.getSystemService(Context.LOCATION_SERVICE);
			Log.w("mLocationmanagerInit4", "" + mLocationManager);
		}
	}

	/**
	 * Reapplies the unit label from data.speedUnit, for use after the unit setting has changed.
	 */
	public void refreshuni() {
		speeddisunit.setText(data.speedUnit());
	}

	@Override
	public void onResume() {

		super.onResume();
		speeddisunit.setText(data.speedUnit());

		try{
			Log.w("mLocationmanagerInit3", "" + mLocationManager);
			// Restarts the platform fixes that onPause removed.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE, mLocationListeners);
		} catch (SecurityException | IllegalArgumentException ex) {

		}
		// TYPE_ORIENTATION reports azimuth in degrees as values[0]; SENSOR_DELAY_GAME gives
		// frequent enough updates for a smooth compass.
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);
		if (mAdView != null) {
			mAdView.resume();
		}

	}

	public void hideads() {
		mAdView.setVisibility(View.GONE);
	}

	/**
	 * Stops ads, compass and platform fixes while the page is not in the foreground; the
	 * GPSManager updates keep running until onDestroy.
	 */
	@Override
	public void onPause() {

		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
		mSensorManager.unregisterListener(this);
		if (mLocationManager != null) {
			try {
				mLocationManager.removeUpdates(mLocationListeners);
			} catch (Exception ex) {

			}
		}

	}

	/**
	 * Destroying the page also finishes the host activity.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		gpsm.removeUpdates();
		getActivity().finish();
		if (gpsLocationReceiver != null) {
			try {
				activity.unregisterReceiver(gpsLocationReceiver);
			} catch (IllegalArgumentException e) {
				// receiver was not registered
			}
		}
		// Pairs with the acquire in onCreateView.
		mWakeLock.release();
		if (mAdView != null) {

			mAdView.destroy();
		}

	}



	/**
	 * Posted by gpsLocationReceiver so the location-settings dialog reopens when GPS is switched
	 * off.
	 */
	private Runnable sendUpdatesToUI = new Runnable() {
		public void run() {
			showSettingDialog();
		}
	};
	/**
	 *class to receive to gps status updates
	 *
	 */
	private BroadcastReceiver gpsLocationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// matches treats BROADCAST_ACTION as a regular expression, which matches the action
			// string itself.
			if (intent.getAction().matches(BROADCAST_ACTION)) {
				LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				boolean statusOfGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (statusOfGPS) {
					Log.e("About GPS", "GPS is Enabled in your device");
					Toast.makeText(getContext(),"GPS is Enabled in your device", Toast.LENGTH_LONG).show();
				} else {

					// Deferred by 10 ms through a Handler so the dialog opens after this receiver
					// call returns.
					new Handler().postDelayed(sendUpdatesToUI, 10);
					Toast.makeText(getContext(), "GPS is Disabled in your device", Toast.LENGTH_LONG).show();
					Log.e("About GPS", "GPS is Disabled in your device");

				}
			}
		}
	};

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Azimuth rounded to whole degrees; gps.getDirection turns it into the direction label.
		degree = Math.round(event.values[0]);
		direction = gps.getDirection(degree);
		tvHeading.setText("Heading: " + Float.toString(degree) + " degrees");
		tvHeading.setText(direction);
		tvdegree.setText(degree + "");

		// Rotating to -degree turns the rose against the heading, so north stays pointing north:
		// heading 90 rotates the image from its last angle to -90 about its centre.
		RotateAnimation ra = new RotateAnimation(currentDegree, -degree,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		// how long the animation will take place
		ra.setDuration(210);

		// keep the rotated state after the animation ends
		ra.setFillAfter(true);

		// Start the animation
		image.startAnimation(ra);

		prevdir = direction;
		// Stored negated to match the angle the animation ended at.
		currentDegree = -degree;

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Handles platform GPS fixes: adds distance, converts and shows speed, tracks the maximum and
	 * refreshes the average.
	 */
	private class LocationListener implements android.location.LocationListener {
		Location mLastLocation;

		public LocationListener(String provider) {
			// Reused for every fix through set, so no new Location is created per update.
			mLastLocation = new Location(provider);
		}

		@Override
		public void onLocationChanged(final Location location) {
			mLastLocation.set(location);
			// Read on each fix, so a changed adjustment takes effect on the next update.
			String adjustment = pref.getString("settings_adjustment", "0");
			lat = mLastLocation.getLatitude();
			longi = mLastLocation.getLongitude();
			// Distance is added only when a real previous position exists, so a fresh start or a
			// reset skips the jump from 0,0.
			if (prevlat != null && prevlong != null
					&& !(prevlat.equals(new Double("0.0")))
					&& !(prevlong.equals(new Double("0.0")))) {
				distance += data.distFrom(prevlat, prevlong, lat,
						longi);
				speeddisval.setText(""
						+ data.roundDecimal(data.convertdistance(distance),1));
			}

			prevlat = lat;
			prevlong = longi;

			// Fixes without speed still update distance but leave the speed, maximum and average
			// readings unchanged.
			if (location.getSpeed() >= 0 && location.hasSpeed()) {
				// Timing for the average starts at the first fix that carries a speed. The field
				// is static, so it is shared by every instance of this fragment, and resetScreen
				// zeroes it.
				if (totaltimetaken == 0) {
					totaltimetaken = System.currentTimeMillis();
				}
				// "+5" splits on the literal plus into "" and "5", giving 5; "-3" has no plus and
				// parses straight to -3.
				if (adjustment.contains("+")) {
					String[] t = adjustment.split(Pattern.quote("+"));
					speed_adjust = Integer.parseInt(t[1]);
				} else {
					speed_adjust = Integer.parseInt(adjustment);
				}
				// getSpeed is metres per second, so times 3600 / 1000 gives km/h: 10 m/s is 36
				// km/h, and with an adjustment of 5 the value passed to convertSpeed is 41.
				speed = (float) data
						.convertSpeed(location.getSpeed() * 3600 / 1000
								+ speed_adjust);
				prevspeed = speed;

				if (speed > maxspeed) {
					maxspeed = speed;
				}
				
				// The maximum is rounded to a whole number and its decimal point removed by
				// Util.removeDot.
				maxspeedval
						.setText(""
								+ Util.removeDot(String.valueOf(data
										.roundDecimal(maxspeed,0))));

				pview.setTargetValue(Math.round(speed));
				speedval.setText(""+Math.round(speed));

				// The average uses the distance text just displayed, not the raw distance field,
				// so it follows the same rounding and unit.
				speedavgval
						.setText(""
								+ AVGSpeed(
										totaltimetaken,
										System.currentTimeMillis(),
										Float.parseFloat(speeddisval.getText()
												.toString())));

			}

		}

		@Override
		public void onProviderDisabled(String provider) {
				// Shown whenever the user turns the GPS provider off while updates are registered.
				Toast.makeText(getContext(), "GPS not Found",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
	static boolean waitingdialog = true;

	/**
	 * Wall-clock milliseconds of the first fix that carried speed, or 0 while timing has not
	 * started.
	 */
	static long totaltimetaken = 0;

	/**
	 * Milliseconds divided by 3600000 give hours: 1800000 ms is 0.5 h, so a converted distance of
	 * 10 yields 20 before convertSpeed; equal start and current return 0 to avoid dividing by
	 * zero.
	 */
	double AVGSpeed(long start, long current, float distance) {
		double timetotal = current - start;
		double result = 0;
		if(timetotal==0){
			result=0;
		}else {
			Log.d("1Time Tesing", timetotal+"");
			double valuea = data.convertdistanceAvg(distance);
			result = valuea / (timetotal / (3600 * 1000));
			// US symbols force a dot as the decimal separator, so parseDouble can read the
			// formatted text in any locale.
			DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
			result = Double.parseDouble(df.format(data.convertSpeed(result)));
		}
		return result;
	}

	/**
	 * Zeroing prevlat and prevlong makes the next fix only seed the position, and zeroing
	 * totaltimetaken restarts average timing at the next fix with speed.
	 */
	public void resetScreen() {
		speeddisval.setText("0.0");
		pview.setTargetValue(0);
		speedval.setText("0");
		maxspeedval.setText("0");
		speedavgval.setText("0.0");
		distance = 0;
		speed = 0;
		avgspeed = 0;
		lat = 0.0;
		longi = 0.0;
		prevlat = 0.0;
		prevlong = 0.0;
		maxspeed = 0;
		totaltimetaken = 0;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void share() {

		LayoutInflater mInflater = getActivity()
				.getLayoutInflater();
		LinearLayout layout = (LinearLayout) mInflater.inflate(
				R.layout.photo, null);
		TextView text = (TextView) layout.findViewById(R.id.textView_speedo);
		TextView texttag = (TextView) layout
				.findViewById(R.id.textView_speedo_text);
		ImageView view = (ImageView) layout
				.findViewById(R.id.speedometer_compass_view);
		TextView speedurl = (TextView) layout
				.findViewById(R.id.textView_speedo_text_url);
		TextView speedavg = (TextView) layout
				.findViewById(R.id.speedometer_avg_speed);
		TextView speedavgval = (TextView) layout
				.findViewById(R.id.speedometer_avg_speed_val);
		TextView speeddis = (TextView) layout
				.findViewById(R.id.speedometer_distance);
		TextView speeddisval = (TextView) layout
				.findViewById(R.id.speedometer_distance_val);
		TextView maxspeedval = (TextView) layout
				.findViewById(R.id.speedometer_maxspeed);
		TextView speeddisunit = (TextView) layout
				.findViewById(R.id.speedometer_dis_unit);
		TextView tvHeading = (TextView) layout
				.findViewById(R.id.speedometer_compass_direction);
		TextView tvdegree = (TextView) layout
				.findViewById(R.id.speedometer_compass_degree);
		PowerView sp = (PowerView) layout.findViewById(R.id.view1);

		tvdegree.setTypeface(face2);
		tvHeading.setTypeface(face2);
		sp.setTargetValue(Math.round(speed));

		text.setTypeface(face3);
		texttag.setTypeface(face3);
		speedurl.setTypeface(face3);
		speedavg.setTypeface(face1);
		speeddis.setTypeface(face1);
		speedavgval.setTypeface(face2);
		speeddisval.setTypeface(face2);
		speeddisunit.setTypeface(face2);
		maxspeedval.setTypeface(face3);
		// The shared image copies the unit, average, distance and maximum text from the live views
		// at the moment share is called.
		speeddisunit.setText(""
				+ this.speeddisunit.getText().toString());
		speedavgval.setText(""
				+ this.speedavgval.getText().toString());
		speeddisval.setText(""
				+ this.speeddisval.getText().toString());
		maxspeedval.setText(this.maxspeedval.getText().toString());

		tvHeading.setText(direction);
		tvdegree.setText((int) degree + "°");

		// UNSPECIFIED specs let the detached layout take its natural size, which layout then
		// applies from the origin so it can be drawn.
		layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

		layout.setDrawingCacheEnabled(true);
		layout.buildDrawingCache(true);
		// The bitmap is created before the cache is turned off, so the image is taken while the
		// drawing cache is still built.
		Bitmap bitmap = Bitmap.createBitmap(layout.getDrawingCache());
		layout.setDrawingCacheEnabled(false);

		// The file lives in Speedometer/temp on external storage under a fixed name, so each share
		// overwrites the previous image.
		String extr = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "Speedometer" + File.separator + "temp";
		File dir = new File(extr);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String fileName = "speedometer.jpg";
		if (!new File(extr).exists()) {
			new File(extr).mkdir();
		}

		File myPath = new File(extr, fileName);

		// The stream closes when the block exits, including when compress or the media-store
		// insert fails.
		try (OutputStream fOutputStream = new FileOutputStream(myPath)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
			fOutputStream.flush();

			// Also adds the image to the device gallery under the title "Screen".
			MediaStore.Images.Media.insertImage(getContext()
					.getContentResolver(), bitmap, "Screen", "screen");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Any failure while saving ends share before the chooser opens, so nothing is sent.
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		String msg = "Maximum Speed was " + maxspeedval.getText().toString()
				+ " with SpeedoMeter";

		String title = "Share";

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
		// The attachment points at the saved file by file URI, and the text carries the maximum
		// speed copied into the layout.
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myPath));
		sendIntent.setType("image/*");
		Intent openInChooser = Intent.createChooser(sendIntent, title);
		startActivity(openInChooser);

		// Zero animations suppress the transition when the chooser opens.
		getActivity().overridePendingTransition(0, 0);

	}


	/**
	 * Replaces the static client, so the instance that calls this last owns it.
	 */
	private void initGoogleAPIClient() {
		//Without Google API Client Auto Location Dialog will not work
		mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
				.addApi(LocationServices.API)
				.build();
		mGoogleApiClient.connect();

	}

	/**
	 * Only coarse location is checked; below API 23 the result stays 0, which equals
	 * PERMISSION_GRANTED, so the method returns true.
	 */
	private boolean checkPermissions() {
		int FirstPermissionResult = 0;
		if (Build.VERSION.SDK_INT >= 23) {
			FirstPermissionResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
			return FirstPermissionResult == PackageManager.PERMISSION_GRANTED;
		}
		return FirstPermissionResult == PackageManager.PERMISSION_GRANTED;
	}


	/**
	 * Request code 1 matches the case handled in onRequestPermissionsResult.
	 */
	private void requestPermission() {
		ActivityCompat.requestPermissions(getActivity(),
				new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
				1);
	}




	/**
	 * Asks Google Play services whether device settings meet a high-accuracy request and, when
	 * they can be fixed, shows the resolution dialog; it needs mGoogleApiClient to be built first.
	 */
	private void showSettingDialog() {

		LocationRequest locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Interval 30 s, fastest 5 s; these shape only the settings check, since no updates are
		// requested through this request.
		locationRequest.setInterval(30 * 1000);
		locationRequest.setFastestInterval(5 * 1000);
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

		// setAlwaysShow(true) asks for the dialog to be shown even when location is off.
		builder.setAlwaysShow(true);

		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
		result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(LocationSettingsResult result) {
				final Status status = result.getStatus();
				final LocationSettingsStates state = result.getLocationSettingsStates();
				switch (status.getStatusCode()) {
					case LocationSettingsStatusCodes.SUCCESS:
						// All location settings are satisfied. The client can initialize location
						// requests here.
						break;
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						// Location settings are not satisfied. But could be fixed by showing the user
						// a dialog.
						try {
							// Show the dialog by calling startResolutionForResult(),
							// and check the result in onActivityResult().
							status.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
						} catch (IntentSender.SendIntentException e) {
							//failed to show dialog
							e.printStackTrace();
						}
						break;
					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
						// Location settings are not satisfied. However, we have no way
						// to fix the settings so we won't show the dialog.
						break;
				}
			}
		});
	}




	/**
	 * Only reports the outcome of the settings dialog with a toast; nothing else changes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case REQUEST_CHECK_SETTINGS:
				switch (resultCode) {
					case Activity.RESULT_OK: {
						// All required changes were successfully made
						Log.e("Settings", "Result OK");
						Toast.makeText(getContext(), "GPS is Enabled in your device", Toast.LENGTH_LONG).show();
						break;
					}
					case Activity.RESULT_CANCELED: {
						// The user was asked to change settings, but chose not to
						Log.e("Settings", "Result Cancel");
						Toast.makeText(getContext(), "GPS is Disabled in your device", Toast.LENGTH_LONG).show();
						break;
					}
					default: {
						break;
					}
				}
				break;
		}
	}


	/**
	 * Same distance bookkeeping as the platform listener, sharing prevlat, prevlong and distance,
	 * but it never touches speed, the maximum or the average.
	 */
	@Override
	public void onGPSUpdate(Location location) {
		lat = location.getLatitude();
		longi = location.getLongitude();
		if (prevlat != null && prevlong != null
				&& !(prevlat.equals(new Double("0.0")))
				&& !(prevlong.equals(new Double("0.0")))) {
			distance += data.distFrom(prevlat, prevlong, lat,
					longi);
			speeddisval.setText(""
					+ data.roundDecimal(data.convertdistance(distance),1));
		}

		prevlat = lat;
		prevlong = longi;

		// A toast is shown on every fix delivered through this callback.
		Toast.makeText(getContext(),"GPS Update ON", Toast.LENGTH_LONG).show();

	}

	/**
	 * Request code 1 is the coarse-location request sent by requestPermission; an empty results
	 * array counts as a denial.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1: {
				// When request is cancelled, the results array are empty
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					// Permission is granted

					if (mGoogleApiClient == null) {
						initGoogleAPIClient();
						showSettingDialog();
					}

				} else {
					Toast.makeText(getContext(), "Location Permission denied.", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}

}
