/*
 * Runs a GPS race timer inside a fragment, with a live readout screen, a map view and a compass
 * arrow. Either the start button's touch handler or the map stop button's click listener flips the
 * shared start flag, resets position and data_list, starts updateTimerThread and requests GPS
 * updates. Each fix then updates distance, speed, maximum and average, moves the map marker, draws
 * a segment, appends a TripInfo and reposts a notification. Stopping removes updates and the timer
 * callbacks and opens askToSave, whose OK runs ProgressCall to write the points as JSON and insert
 * a summary row through DBHelper. share() renders a copy of the readouts to a JPEG and opens a
 * share chooser.
 */
package com.velviria.speedometer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.revmob.RevMob;
import com.revmob.ads.fullscreen.RevMobFullscreen;
import com.velviria.speedometer.database.DBHelper;
import com.velviria.speedometer.info.TripInfo;
import com.velviria.speedometer.info.VehicleInfo;
import com.velviria.speedometer.info.ViewHolder;
import com.velviria.utils.Data;
import com.velviria.utils.Date;
import com.velviria.utils.Font;
import com.velviria.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnTouchListener so the start, map, back buttons and the date holder all route to
 * onTouch, which acts on ACTION_DOWN and returns false so each view still runs its own touch
 * handling.
 */
public class RacemodeActivity extends Fragment implements OnTouchListener {
	private RelativeLayout rlv, map_rlv, lin_root;
	private TextView tv_starttime, tv_starttime_val, tv_distance_val,
			tv_elapsedtime_val, tv_elapsedtime_text,
			tv_avg_text, tv_avg_val, tv_max_text, tv_max_val, tv_speedtext,
			tv_speedtext_val, tv_altitude, tv_altitude_val,
			tv_altitude_unit, tv_distance, tv_date;
	// Speed and distance unit
	private TextView tv_speed_unit, tv_distance_unit;
	private LinearLayout ltv;
	private Data data;
	private ArrayList<VehicleInfo> vehicle_list;
	private TextView tv_select_vehicle;
	private Button btn_start, btn_map, btn_trans_back;
	static final int DATE_DIALOG_ID = 0;
	private int pYear;
	private int pMonth;
	private int pDay;
	private Typeface typeFace, typeFace2, typeFace3;
	private static Typeface typeFace4;
	private ImageView image;
	private Button btn_menu, btn_share, btn_map_back;
	// map
	private GoogleMap googleMap;
	private TextView tv_map_speed_text, tv_map_speed_val, tv_timer,
			tv_timer_val;
	private Button btn_map_stop;
	private RacemodeActivity racemodeActivity;

	private MediaPlayer mPlay;
	private SensorManager mSensorManager;
	/**
	 * Last rotation given to the compass arrow, stored negated, so each new animation starts from
	 * the angle the previous one ended at.
	 */
	private float currentDegree = 0f;
	/**
	 * Created with the fragment and bound to the looper of the thread that constructs it; it
	 * schedules updateTimerThread, and the stop branches and onDestroy remove those callbacks.
	 */
	private Handler customHandler = new Handler();// timer handler
	private double prevspeed = 0;
	private double avgspeed = 0;
	private float speed = 0;
	/**
	 * Holds speed after data.convertSpeed, so it compares and displays in the user's speed unit,
	 * not in raw metres per second.
	 */
	private float maxspeed = 0;
	/**
	 * Never reassigned in this class, so every entry saved by ProgressCall passes this value as
	 * the vehicle id.
	 */
	private String car_id = " ";
	/**
	 * Accumulated in the units data.distFrom returns; it is converted only when shown, through
	 * data.convertdistance.
	 */
	private float distance = 0;// distance of current trip
	/**
	 * A zero minimum interval and zero minimum distance ask LocationManager to deliver every GPS
	 * fix it produces.
	 */
	private static final Long LOCATION_INTERVAL = 0L;
	private static final float LOCATION_DISTANCE = 0;
	static long totaltimetaken = 0L;
	private LocationManager mLocationManager = null;
	private LocationListener mLocationListeners;
	/**
	 * Exactly 0.0 in either previous coordinate means there is no previous fix; onLocationChanged
	 * and drawmap then skip distance and the polyline segment.
	 */
	private Double prevlat = 0.0;
	private Double prevlong = 0.0;
	private Double lat;
	private Double longi;
	// timer state
	private long timeInMilliseconds = 0L;
	private long timeSwapBuff = 0L;
	private long updatedTime = 0L;
	private long startTime = 0L;
	/**
	 * Once true, updateTimerThread also writes the map timer; nothing in this class sets it back
	 * to false.
	 */
	private boolean mapmode = false;
	// DB
	private DBHelper db;
	// progress dialog shown while saving
	private ProgressDialog pd;
	/**
	 * True while a trip is recording; the start touch branch and the map stop listener both read
	 * and flip it, so the two controls stay in step.
	 */
	private boolean start = false;
	private boolean zoomed = false;
	/**
	 * Start clock text of the current trip, shown on screen and saved as the start time by
	 * ProgressCall.
	 */
	private String time = "00:00:00";
	// for database
	private String returnJson = " ";
	// pin location
	private Marker now;

	/**
	 * Index the next marker's snippet will carry; the info window adapter parses it back to look
	 * up data_list.
	 */
	private int position = 0;
	/**
	 * Created only in the two start branches, which also register the location listener, so each
	 * fix has a list to append to.
	 */
	private ArrayList<TripInfo> data_list;

	private IabHelper mHelper;

	/**
	 * Stores the picked date fields and calls updateDisplay, which stamps today's date on tv_date
	 * regardless of the fields.
	 */
	private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			pYear = year;
			pMonth = monthOfYear;
			pDay = dayOfMonth;
			updateDisplay();
		}
	};
	View view, raceView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init must run before the info window adapter is set, because googleMap is assigned
		// inside init through initMap.
		view = inflater.inflate(R.layout.activity_racemode, container, false);
		db = new DBHelper(getContext());
		init(view);
		// The banner shows only when the stored purchase status is "false" in any letter case, and
		// an ad is requested only while Utils.addstatus is also set.
		if (db.getFullPurchaseStatus().equalsIgnoreCase("false")) {
			mAdView1.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(
					AdRequest.DEVICE_ID_EMULATOR).build();
			if(Utils.addstatus)
			mAdView1.loadAd(adRequest);

		} else
			mAdView1.setVisibility(View.GONE);

		// Returning null from getInfoWindow makes the map draw its default frame around the view
		// from getInfoContents; that view is inflated once and refilled for each marker tapped.
		googleMap.setInfoWindowAdapter(new InfoWindowAdapter() {
			View v = getActivity().getLayoutInflater().inflate(
					R.layout.info_window_layout, null);

			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				ViewHolder holder = new ViewHolder();

				holder.Speedtext = (TextView) v.findViewById(R.id.textView_speed);
				// The snippet is the marker's index in data_list; for example the third fix of a
				// trip carries "2" and shows data_list.get(2)'s speed text.
				int pos = Integer.parseInt(marker.getSnippet());
				System.out.println("position " + pos);
				holder.Speedtext.setText(" "
						+ Util.removeDot(String.valueOf(data_list.get(pos)
								.getSpeedString())));
				return v;
			}
		});
		PowerManager pm = (PowerManager) getActivity().getSystemService(
				Context.POWER_SERVICE);
		// A screen-dim wake lock keeps the screen on, dimmed if need be, for the life of the view;
		// onDestroy releases it.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"SpeedoMetrics");
		mWakeLock.acquire();
		return view;
	}

	private void init(View view) {
		// Looks up every readout, applies fonts and initial zero values, loads vehicles and the
		// current date, then builds the map and the save progress dialog.
		mAdView1 = (AdView) view.findViewById(R.id.ad_view);
		notificationManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		data = new Data(getContext());
		tv_speedtext = (TextView) view.findViewById(R.id.racemode_speed_text);
		tv_speedtext_val = (TextView) view
				.findViewById(R.id.racemode_speed_text_val);
		tv_speed_unit = (TextView) view
				.findViewById(R.id.racemode_speed_text_unit);

		tv_distance = (TextView) view.findViewById(R.id.racemode_distance_text);
		tv_distance_unit = (TextView) view
				.findViewById(R.id.racemode_distance_text_unit);
		tv_distance_val = (TextView) view
				.findViewById(R.id.racemode_distance_text_val);

		tv_elapsedtime_text = (TextView) view
				.findViewById(R.id.racemode_elapsedtime_text);
		tv_elapsedtime_val = (TextView) view
				.findViewById(R.id.racemode_elapsedtime_text_val);

		tv_avg_text = (TextView) view.findViewById(R.id.racemode_avgspeed_text);
		tv_avg_val = (TextView) view
				.findViewById(R.id.racemode_avgspeed_text_val);
		tv_max_text = (TextView) view
				.findViewById(R.id.racemode_maxspeed_text);
		tv_max_val = (TextView) view
				.findViewById(R.id.racemode_maxspeed_text_val);

		tv_altitude = (TextView) view.findViewById(R.id.racemode_altitude_text);
		tv_altitude_val = (TextView) view
				.findViewById(R.id.racemode_altitude_text_val);
		tv_altitude_unit = (TextView) view
				.findViewById(R.id.racemode_altitude_text_unit);

		tv_starttime = (TextView) view
				.findViewById(R.id.racemode_starttime_text);
		tv_starttime_val = (TextView) view
				.findViewById(R.id.racemode_starttime_text_val);

		tv_date = (TextView) view.findViewById(R.id.racemode_date);
		map_rlv = (RelativeLayout) view.findViewById(R.id.map_root);

		btn_start = (Button) view.findViewById(R.id.racemode_btn_start);
		btn_start.setOnTouchListener(this);

		btn_map = (Button) view.findViewById(R.id.racemode_btn_mapview);
		btn_map.setOnTouchListener(this);

		btn_trans_back = (Button) view.findViewById(R.id.mapview_buttonback);
		btn_trans_back.setOnTouchListener(this);

		ltv = (LinearLayout) view.findViewById(R.id.racemode_holder_date);
		lin_root = (RelativeLayout) view.findViewById(R.id.lin_root);
		// Calling typefaces
		typeFace = Typeface.createFromAsset(getContext().getAssets(),
				Font.fontpath[0]);
		// fontpath[1] is used for labels and units, fontpath[2] for numeric values, and
		// fontpath[3] only for the speedometer title in captureScreen.
		typeFace2 = Typeface.createFromAsset(getContext().getAssets(),
				Font.fontpath[1]);
		typeFace3 = Typeface.createFromAsset(getContext().getAssets(),
				Font.fontpath[2]);
		typeFace4 = Typeface.createFromAsset(getContext().getAssets(),
				Font.fontpath[3]);

		// Speed
		tv_speedtext.setTypeface(typeFace2);
		tv_speedtext_val.setTypeface(typeFace3);
		tv_speed_unit.setTypeface(typeFace2);
		// Unit labels come from the user's settings in Data and are shown lower-case; refreshuni
		// repeats this after a settings change.
		tv_speed_unit.setText(data.speedUnit().toLowerCase());

		// distance
		tv_distance.setTypeface(typeFace2);
		tv_distance_unit.setTypeface(typeFace2);
		tv_distance_val.setTypeface(typeFace3);
		tv_distance_unit.setText(data.distanceUnit().toLowerCase());

		// elapsed time
		tv_elapsedtime_text.setTypeface(typeFace2);
		tv_elapsedtime_val.setTypeface(typeFace3);

		// Average speed
		tv_avg_text.setTypeface(typeFace2);
		tv_avg_val.setTypeface(typeFace3);

		// Max speed
		tv_max_text.setTypeface(typeFace2);
		tv_max_val.setTypeface(typeFace3);

		// Date
		tv_date.setTypeface(typeFace3);

		// Altitude
		tv_altitude.setTypeface(typeFace2);
		tv_altitude_val.setTypeface(typeFace3);
		tv_altitude_unit.setTypeface(typeFace2);

		// start time
		tv_starttime.setTypeface(typeFace2);
		tv_starttime_val.setTypeface(typeFace3);

		ltv.setOnTouchListener(this);
		db = new DBHelper(getContext());
		vehicle_list = new ArrayList<VehicleInfo>();
		vehicle_list.addAll(db.getVehicleDetails());
		// Seeds pYear, pMonth and pDay with today's date.
		final Calendar cal = Calendar.getInstance();
		pYear = cal.get(Calendar.YEAR);
		pMonth = cal.get(Calendar.MONTH);
		pDay = cal.get(Calendar.DAY_OF_MONTH);
		// for showing current date
		updateDisplay();
		// The location manager is obtained once here; the GPS listener is created now but only
		// registered when a trip starts.
		initializeLocationManager();
		mLocationListeners = new LocationListener(LocationManager.GPS_PROVIDER);
		// Speed and maximum are shown rounded to whole numbers, the average to one decimal; all
		// start from zero fields.
		tv_max_val
				.setText("" + data.roundDecimal(data.convertSpeed(maxspeed), 0));
		tv_speedtext_val
				.setText(""
						+ Util.removeDot(String.valueOf(data
								.roundDecimal(data.convertSpeed(speed), 0))));
		tv_avg_val.setText("" + data.roundDecimal(data.convertSpeed(avgspeed), 1));
		tv_starttime_val.setText(time);
		// for google map
		initMap(view);

		CameraUpdate point = CameraUpdateFactory.newLatLng(new LatLng(30, 133));

		// Moves the camera to the point specified by the variable
		// "point"
		googleMap.moveCamera(point);
		googleMap.animateCamera(point);

		// One progress dialog is created here and reused by every ProgressCall run.
		pd = new ProgressDialog(getContext());

		// The full-screen ad object exists only for users without the full purchase; onDestroy
		// hides it under the same check.
		if (db.getFullPurchaseStatus().equalsIgnoreCase("false")){
			RevMob revmob = RevMob.start(getActivity());
			fullscreen = revmob.createFullscreen(getActivity(), null);
		}
	}

	/**
	 * Re-reads both unit labels from Data; values already on screen are not reconverted.
	 */
	public void refreshuni() {
		tv_speed_unit.setText(data.speedUnit().toLowerCase());
		tv_distance_unit.setText(data.distanceUnit().toLowerCase());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.racemode_btn_start:
				// Starting a trip resets position and data_list together and clears the last trip's
				// markers, so marker snippets index the new list.
				if (start == false) {
					// Releases the previous beep player before creating a new one, so repeated
					// starts do not keep old players alive.
					if (mPlay != null)
						mPlay.release();
					mPlay = MediaPlayer.create(getContext(), R.raw.beep_07);
					mPlay.start();
					start = true;
					position = 0;
					data_list = new ArrayList<TripInfo>();
					resetScreen();
					googleMap.clear();
					btn_start.setBackgroundResource(R.drawable.stop_btn);
					btn_map_stop
							.setBackgroundResource(R.drawable.map_stop_btn);
					// uptimeMillis is the base for the elapsed timer; it does not advance while
					// the device is in deep sleep.
					startTime = SystemClock.uptimeMillis();
					time = Date.getCurrentTime();
					tv_starttime_val.setText(time);
					// A zero delay runs the first timer tick on the next loop pass; the runnable
					// then reposts itself.
					customHandler.postDelayed(updateTimerThread, 0);
					// A missing permission or a missing provider is swallowed here, so the trip
					// runs with the timer but no fixes arrive.
					try {
						mLocationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER, LOCATION_INTERVAL,
								LOCATION_DISTANCE, mLocationListeners);
					} catch (SecurityException ex) {
					} catch (IllegalArgumentException ex) {
					}
				} else if (start == true) {
					// The numeric fields are zeroed but the text views keep their values, because
					// ProgressCall reads the saved maximum, distance, time and altitude from those
					// texts.
					start = false;
					btn_start.setBackgroundResource(R.drawable.start_btn);
					btn_map_stop
							.setBackgroundResource(R.drawable.map_start_btn);
					customHandler.removeCallbacks(updateTimerThread);
					distance = 0;
					speed = 0;
					avgspeed = 0;
					maxspeed = 0;
					lat = 0.0;
					longi = 0.0;
					prevlat = 0.0;
					prevlong = 0.0;
					// Removes the per-fix notification posted under id 0.
					notificationManager.cancel(0);
					if (mLocationManager != null) {
						try {
							mLocationManager
									.removeUpdates(mLocationListeners);
						} catch (Exception ex) {
						}
					}
					askToSave();
				}
				break;
			case R.id.racemode_btn_mapview:
				// Shows the map layer and hides the readouts; from now on the timer also writes
				// the map timer text.
				mapmode = true;
				map_rlv.setVisibility(View.VISIBLE);
				lin_root.setVisibility(View.INVISIBLE);

				break;
			case R.id.racemode_holder_date:
				// Touching the date holder clears every readout and the numeric state, even during
				// a trip.
				resetScreen();
				break;
			case R.id.mapview_buttonback:
				lin_root.setVisibility(View.VISIBLE);
				map_rlv.setVisibility(View.INVISIBLE);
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

		default:
			break;
		}
		return false;
	}

	private void updateDisplay() {
		// The date is stored as the view's tag, not its text; ProgressCall reads the tag as the
		// saved date.
		tv_date.setTag("" + Date.getTodayDate());
	}

	// Function - Initializing the google map
	private void initMap(View view) {
		tv_map_speed_text = (TextView) view.findViewById(R.id.map_speed_text);
		tv_map_speed_val = (TextView) view.findViewById(R.id.map_speed_val);
		tv_timer = (TextView) view.findViewById(R.id.map_elapsed_text);
		tv_timer_val = (TextView) view.findViewById(R.id.map_elapsed_val);
		btn_map_stop = (Button) view.findViewById(R.id.map_stop);
		tv_map_speed_text.setTypeface(typeFace2);
		tv_map_speed_val.setTypeface(typeFace3);
		tv_map_speed_val
				.setText(""
						+ Util.removeDot(String.valueOf(data.roundDecimal(
								data.convertSpeed(speed), 0)
								+ " "
								+ data.speedUnit().toLowerCase())));
		image = (ImageView) view.findViewById(R.id.map_arrow);
		tv_timer.setTypeface(typeFace2);
		tv_timer_val.setTypeface(typeFace3);
		// If Google Play services are missing or outdated, its error dialog is shown and the map
		// is not created.
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getContext());

		if (status != ConnectionResult.SUCCESS) {
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status,
					getActivity(), requestCode);
			dialog.show();
		}

		else {
			// Uses the child fragment manager so an existing map fragment is reused when the view
			// is recreated, and a new one is added only when none is found.
			FragmentManager fm = getChildFragmentManager();
			SupportMapFragment fragment = (SupportMapFragment) fm
					.findFragmentById(R.id.mapview_map);
			if (fragment == null) {
				fragment = SupportMapFragment.newInstance();
				fm.beginTransaction().replace(R.id.mapview_map, fragment)
						.commit();
			}
			googleMap = fragment.getMap();

			// Gestures and zoom buttons are off, so the camera moves only as fixes arrive.
			googleMap.getUiSettings().setZoomControlsEnabled(false);
			googleMap.getUiSettings().setAllGesturesEnabled(false);
		}
		// The map button's look follows start, so reopening the view during a trip shows stop.
		if (start)
			btn_map_stop.setBackgroundResource(R.drawable.map_stop_btn);
		else
			btn_map_stop.setBackgroundResource(R.drawable.map_start_btn);
		// Mirrors the start touch branch without the beep, and also enables btn_map; its stop
		// branch leaves distance, speeds and coordinates as they are until the next start calls
		// resetScreen.
		btn_map_stop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!start) {
					start = true;
					data_list = new ArrayList<TripInfo>();
					position = 0; // counter for positions
					resetScreen();
					googleMap.clear();
					btn_map_stop
							.setBackgroundResource(R.drawable.map_stop_btn);
					btn_start.setBackgroundResource(R.drawable.stop_btn);
					startTime = SystemClock.uptimeMillis();
					time = Date.getCurrentTime();
					tv_starttime_val.setText(time);
					customHandler.postDelayed(updateTimerThread, 0);
					btn_map.setEnabled(true);
					try {
						mLocationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER, LOCATION_INTERVAL,
								LOCATION_DISTANCE, mLocationListeners);
					} catch (SecurityException ex) {
					} catch (IllegalArgumentException ex) {
					}
				} else {
					start = false;
					btn_map_stop
							.setBackgroundResource(R.drawable.map_start_btn);
					btn_start.setBackgroundResource(R.drawable.start_btn);
					customHandler.removeCallbacks(updateTimerThread);
					if (mLocationManager != null) {
						try {
							mLocationManager
									.removeUpdates(mLocationListeners);
						} catch (Exception ex) {
						}
						
					}
					notificationManager.cancel(0);
					askToSave();
				}
			}
		});
		// The orientation sensor feeds the compass arrow at game rate; onDestroy unregisters it.
		mSensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);
		mSensorManager.registerListener(sensorlistener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);

	}

	// Function - Location Manager Initialize
	private void initializeLocationManager() {
		// Uses the application context and fetches the manager only if none is held yet.
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) getActivity()
					.getApplicationContext().getSystemService(
							Context.LOCATION_SERVICE);
		}
	}

	SensorEventListener sensorlistener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// get the angle around the z-axis rotated
			float degree = Math.round(event.values[0]);

			// create a rotation animation (reverse turn degree degrees)
			RotateAnimation ra = new RotateAnimation(currentDegree, -degree,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

			// how long the animation will take place
			ra.setDuration(210);

			// keep the final rotation after the animation ends
			ra.setFillAfter(true);

			// Start the animation
			image.startAnimation(ra);
			// Stores the negated heading so the next animation starts there; for example a heading
			// of 90 turns the arrow to -90, and a later heading of 100 animates it from -90 to
			// -100.
			currentDegree = -degree;

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	NotificationManager notificationManager;
	/**
	 * Acquired in onCreateView and released in onDestroy.
	 */
	protected PowerManager.WakeLock mWakeLock;
	AdView mAdView1;
	/**
	 * Static, so it is shared by all instances of this fragment.
	 */
	public static RevMobFullscreen fullscreen;

	/**
	 * Runnable updating the elapsed time display
	 */
	private Runnable updateTimerThread = new Runnable() {
		// Worked example: updatedTime 83456 ms gives secs 83, mins 1, secs 23, and 45 hundredths,
		// shown as "01:23:45"; minutes are not wrapped at 60.
		public void run() {
			timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
			updatedTime = timeSwapBuff + timeInMilliseconds;
			int secs = (int) (updatedTime / 1000);
			int mins = secs / 60;
			int hours = mins / 60;
			secs = secs % 60;
			int milliseconds = (int) (updatedTime % 1000) / 10;

			tv_elapsedtime_val.setText(String.format("%02d", mins) + ":"
					+ String.format("%02d", secs) + ":"
					+ String.format("%02d", milliseconds));
			if (mapmode)
				tv_timer_val.setText(String.format("%02d", mins) + ":"
						+ String.format("%02d", secs) + ":"
						+ String.format("%02d", milliseconds));

			// Reposts itself with no delay, so it runs on every loop pass until removeCallbacks is
			// called on stop or in onDestroy.
			customHandler.postDelayed(this, 0);

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (db.getFullPurchaseStatus().equalsIgnoreCase("false"))
			fullscreen.hide();
		// Cancels the trip notification, releases the wake lock, and stops sensor, timer and GPS
		// callbacks.
		notificationManager.cancel(0);
		mWakeLock.release();
		// A trip still running stops with the page.
		mSensorManager.unregisterListener(sensorlistener);
		customHandler.removeCallbacks(updateTimerThread);
		mLocationManager.removeUpdates(mLocationListeners);
	}

	public void drawmap(double latitude, double longitude, double prevLatitude, double prevLongitude) {

		// Draws a blue segment 10 px wide from the previous fix to this one; the first fix after a
		// reset has zero previous coordinates and draws nothing.
		if (!(prevLatitude == 0 || prevLongitude == 0)) {
			LatLng prev = new LatLng(prevLatitude, prevLongitude);
			LatLng my = new LatLng(latitude, longitude);
			googleMap.addPolyline((new PolylineOptions()).add(prev, my)
					.width(10).color(Color.BLUE));
		}
	}

	/**
	 * Qualifies the platform interface because this inner class shares its simple name.
	 */
	private class LocationListener implements android.location.LocationListener {
		Location mLastLocation;

		public LocationListener(String provider) {

			// Holds a copy of the latest fix; set() copies each incoming location into it.
			mLastLocation = new Location(provider);
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void onLocationChanged(Location location) {

			mLastLocation.set(location);
			lat = mLastLocation.getLatitude();
			longi = mLastLocation.getLongitude();
			if (!(prevlat == null || prevlong == null || prevlat == 0.0 || prevlong == 0.0)) {
				if(now!=null)
					now.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.blank_pin));
			}
			// Distance grows only when a previous fix exists; for example after fixes A, B and C
			// it holds dist(A,B) + dist(B,C).
			if (!(prevlat == null || prevlong == null ||prevlat.equals(new Double("0.0")) || prevlong.equals(new Double( "0.0")))) {
				distance += data.distFrom(prevlat, prevlong, lat, longi);
				tv_distance_val.setText(""
						+ data.roundDecimal(data.convertdistance(distance), 1));
			}

			// The snippet is the index that the TripInfo added below will take in data_list.
			// position and data_list are reset together at start and both advance once per fix,
			// which keeps them aligned.
			now = googleMap.addMarker(new MarkerOptions()
					.position(new LatLng(lat, longi)).snippet(String.valueOf(position))
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
			// Each fix recentres the camera on itself at zoom 16.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					lat, longi), 16f));
			position++;
			// zoomed is set once and never cleared by the stop branches, so the zoom animation runs
			// only on the first fix this fragment receives.
			if (!zoomed) {
				googleMap.animateCamera(CameraUpdateFactory.zoomTo(16),
						2000, null);
				zoomed = true;
			}
			// Runs before prevlat and prevlong take the new values, so the segment joins the
			// previous fix to this one.
			drawmap(lat, longi, prevlat, prevlong);
			prevlat = lat;
			prevlong = longi;

			if (location.getSpeed() >= 0) {
				if (location.hasSpeed() && mLastLocation != null) {
					// This is static, so it is shared by every instance and outlives the fragment.
					// It is set on the first fix that carries a speed after a start or a reset,
					// which zero it, so the average is measured from that moment.
					if (totaltimetaken == 0)
						totaltimetaken = System.currentTimeMillis();
					// Location speed is in metres per second; times 3600 / 1000 gives km/h before
					// conversion, so 10 m/s becomes 36 before data.convertSpeed.
					speed = (float) data.convertSpeed(location.getSpeed() * 3600/ 1000);
					prevspeed = speed;
					if (speed > maxspeed) {
						maxspeed = speed;
					}
					tv_max_val
					.setText(""
							+
							Util.removeDot(String.valueOf(data
									.roundDecimal(
											maxspeed
											, 0))));
					// The average uses the displayed distance text parsed back to a float, so it
					// works from the rounded value in the user's unit.
					tv_avg_val.setText(""
							+ AVGSpeed(totaltimetaken,
									System.currentTimeMillis(),Float.parseFloat(tv_distance_val.getText().toString())));
				
				}
			}
			tv_map_speed_val
					.setText(""
							+ Util.removeDot(String.valueOf(data
									.roundDecimal(
											speed
											, 0)
									+ " "
									+ data.speedUnit().toLowerCase())));
			tv_speedtext_val.setText(""
					+ Math.round(speed));
			// Altitude from the fix is rounded to one decimal and shown as given by Location,
			// without unit conversion.
			tv_altitude_val.setText(""
					+ data
							.roundDecimal(location.getAltitude(), 1));
			// One TripInfo per fix, added at the index carried by this fix's marker snippet.
			TripInfo trip = new TripInfo();
			trip.setSpeedString(Util
					.removeDot(String.valueOf(data.roundDecimal(speed, 0)))
					+ " " + data.speedUnit());
			trip.setLat(lat);
			trip.setLongi(longi);
			data_list.add(trip);
			// Notification

			final Intent intent = new Intent(getContext(), HomeActivity.class);
			// The notification's tap intent opens HomeActivity as a launcher entry.
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			TaskStackBuilder stackBuilder = TaskStackBuilder
					.create(getContext());
			stackBuilder.addParentStack(HomeActivity.class);

			// Adds the Intent to the top of the stack
			stackBuilder.addNextIntent(intent);

			// PendingIntent for the launch intent
			PendingIntent resultPendingIntent = PendingIntent.getActivity(getContext(), 0,
			        intent, PendingIntent.FLAG_UPDATE_CURRENT);


			NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
			        .setContentTitle("Speedometrics")
			        .setContentText("Speed : "
							+ Util.removeDot(String.valueOf(data.roundDecimal(
									speed,
									0))) + " "
							+ data.speedUnit().toLowerCase()
							+"\n Distance : "
							+ data.roundDecimal(data.convertdistance(distance), 1) + " "
							+ data.distanceUnit()).setSmallIcon(R.drawable.ic_launcher)
							.setContentIntent(resultPendingIntent)
							.setAutoCancel(false).setPriority(Notification.PRIORITY_HIGH)
							.setOngoing(false);

			Notification n = builder.build();
			// Reusing id 0 replaces the previous notification, so one notification is updated in
			// place for the whole trip.
			notificationManager.notify(0,n);

		}

		@Override
		public void onProviderDisabled(String provider) {
			// Warns the user when the GPS provider is switched off.
			Toast.makeText(getContext(), "GPS not Found", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * Function - Dialog open for asking user to save or not
	 */
	void askToSave() {
		// Builds a titleless custom dialog; OK starts ProgressCall and closes it, Cancel closes it
		// and saves nothing.
		final Dialog dialog = new Dialog(getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog);
		getActivity().getWindow().getDecorView()
				.setBackgroundResource(android.R.color.transparent);
		Button ok = (Button) dialog.findViewById(R.id.OkButton);
		Button cancel = (Button) dialog.findViewById(R.id.cancelButton);
		TextView dialogMessage = (TextView) dialog
				.findViewById(R.id.dialogMessage);
		dialogMessage.setText("Would you like to save Race details?");
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ProgressCall call = new ProgressCall();
				call.execute("creating....");
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// record not saved in the database
				dialog.dismiss();
			}
		});
		dialog.show();
		// Not cancelable, so back or an outside tap cannot dismiss it; one of the two buttons must
		// be pressed.
		dialog.setCancelable(false);
	}

	@SuppressLint({ "DefaultLocale", "ResourceAsColor" })
	public void captureScreen() {
		// Fills an off-screen copy of the readouts, draws it to a bitmap, saves it and opens a
		// share chooser.
		LinearLayout l = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.photo_racemode, null);

		// These locals shadow the fields of the same names; values are read from the live screen
		// through this. prefixes.
		TextView tv_speedtext, tv_speedtext_val, tv_distance, tv_distance_unit, tv_distance_value;
		TextView tv_starttime, tv_starttime_val, tv_elapsedtime_val, tv_elapsedtime_text, speedo;
		TextView tv_avg_text, tv_avg_val, tv_max_text, tv_max_val;
		TextView tv_altitude, tv_altitude_val, tv_altitude_unit;

		tv_speedtext = (TextView) l.findViewById(R.id.racemode_speed_text);
		tv_speedtext_val = (TextView) l
				.findViewById(R.id.result_speed_text_val);

		tv_distance = (TextView) l.findViewById(R.id.racemode_distance_text);
		tv_distance_unit = (TextView) l
				.findViewById(R.id.racemode_distance_text_unit);
		tv_distance_value = (TextView) l
				.findViewById(R.id.racemode_distance_text_val);

		tv_elapsedtime_text = (TextView) l
				.findViewById(R.id.racemode_elapsedtime_text);
		tv_elapsedtime_val = (TextView) l
				.findViewById(R.id.racemode_elapsedtime_text_val);

		tv_avg_text = (TextView) l.findViewById(R.id.racemode_avgspeed_text);
		tv_avg_val = (TextView) l.findViewById(R.id.racemode_avgspeed_text_val);
		tv_max_text = (TextView) l.findViewById(R.id.racemode_maxspeed_text);
		tv_max_val = (TextView) l.findViewById(R.id.racemode_maxspeed_text_val);

		tv_altitude = (TextView) l.findViewById(R.id.racemode_altitude_text);
		tv_altitude_val = (TextView) l
				.findViewById(R.id.racemode_altitude_text_val);
		tv_altitude_unit = (TextView) l
				.findViewById(R.id.racemode_altitude_text_unit);

		tv_starttime = (TextView) l.findViewById(R.id.racemode_starttime_text);
		tv_starttime_val = (TextView) l
				.findViewById(R.id.racemode_starttime_text_val);
		speedo = (TextView) l.findViewById(R.id.textView_speedo);
		
		speedo.setTypeface(typeFace4);
		speedo.setTextColor(Color.WHITE);

		tv_speedtext.setTypeface(typeFace2);
		tv_speedtext_val.setTypeface(typeFace3);
		tv_distance_unit.setTypeface(typeFace2);

		tv_distance.setTypeface(typeFace2);
		// tv_distance_val has no local twin, so this line and the value copy below refer to the
		// live field.
		tv_distance_val.setTypeface(typeFace3);

		tv_elapsedtime_text.setTypeface(typeFace2);
		tv_elapsedtime_val.setTypeface(typeFace3);

		tv_avg_text.setTypeface(typeFace2);
		tv_avg_val.setTypeface(typeFace3);

		tv_max_text.setTypeface(typeFace2);
		tv_max_val.setTypeface(typeFace3);

		tv_altitude.setTypeface(typeFace2);
		tv_altitude_val.setTypeface(typeFace3);
		tv_altitude_unit.setTypeface(typeFace2);

		tv_starttime.setTypeface(typeFace2);
		tv_starttime_val.setTypeface(typeFace3);

		tv_speedtext_val.setText(this.tv_speedtext_val.getText().toString());
		tv_altitude_val.setText(this.tv_altitude_val.getText().toString());
		tv_starttime_val.setText(this.tv_starttime_val.getText().toString());

		tv_distance_unit.setText(this.tv_distance_unit.getText().toString());
		tv_distance_value.setText(""
				+ tv_distance_val.getText().toString());
		tv_distance_value.setTextColor(Color.WHITE);

		tv_elapsedtime_val.setText(this.tv_elapsedtime_val.getText().toString());

		tv_avg_val.setText(this.tv_avg_val.getText().toString());
		tv_max_val.setText(this.tv_max_val.getText().toString());

		// The layout is never attached, so it is measured unconstrained and laid out at its
		// natural size before drawing.
		l.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		l.layout(0, 0, l.getMeasuredWidth(), l.getMeasuredHeight());

		l.setDrawingCacheEnabled(true);
		l.buildDrawingCache(true);
		// Copies the drawing cache into a new bitmap before the cache is disabled on the next
		// line, so the bitmap keeps the pixels.
		Bitmap bit = Bitmap.createBitmap(l.getDrawingCache());

		l.setDrawingCacheEnabled(false);
		// getting destination folder
		String extr = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "Speedometrics" + File.separator + "temp";
		String fileName = "share.jpg";
		File folder = new File(extr);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		File myPath = new File(extr, fileName);
		// Writes a full-quality JPEG and also inserts the image into the device gallery; any
		// failure returns before the chooser opens.
		try (FileOutputStream fos = new FileOutputStream(myPath)) {
			bit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
					bit, "Screen", "screen");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		String msg = "Maximum Speed was "
				+ tv_max_val.getText().toString()
				+ " with SpeedoMetrics";
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, msg);// Text
		// Shares the file by file Uri, with the maximum-speed text as the message.
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myPath));
		sendIntent.setType("image/*");
		Intent openInChooser = Intent.createChooser(sendIntent, "Share");
		startActivity(openInChooser);
		getActivity().overridePendingTransition(0, 0);
	}

	public void share() {
		// Entry point for sharing; captureScreen builds its own layout from the current readouts.
		raceView = view.findViewById(R.id.raceone);
		captureScreen();
	}
	/**
	 * Clears readouts and trip numbers; zero coordinates make the next fix skip distance and
	 * drawing, and a zero totaltimetaken restarts the average clock.
	 */
	public void resetScreen(){
		
		tv_speedtext_val.setText("0");
        tv_distance_val.setText("0.0");
        tv_elapsedtime_val.setText("00:00:00");
        tv_starttime_val.setText("00:00:00");
        tv_altitude_val.setText("0");
        tv_avg_val.setText("0.0");
        tv_max_val.setText("0.0");
		distance = speed = maxspeed = 0;
		avgspeed = 0;
		lat = longi = prevlat = prevlong = 0.0;
		totaltimetaken = 0;
	}
	// Average speed calculation
	double AVGSpeed(long starttime, long endtime,float distance) {
		
		// The elapsed time is in milliseconds; dividing by 3.6 million turns it into hours, so
		// 1800000 ms becomes 0.5 h.
		double timetotal = endtime - starttime;

		// Zero elapsed time returns 0 before any division.
		if (timetotal != 0)
			
		{
			Log.d("1Time Tesing", "" + timetotal);

			timetotal = timetotal / (3.6 * 1000000);

			// If convertdistanceAvg gives 10 for the distance over 0.5 h, average is 20; it then
			// goes through convertSpeed and is rounded to one decimal.
			double average = data.convertdistanceAvg(distance) / timetotal;
			// Locale.US forces a dot as the decimal mark, so Double.parseDouble can read the
			// formatted text.
			DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
			return Double.parseDouble(df.format(data.convertSpeed(average)));
		} else
			return 0;

	}

	/** Async class for creating thread and showing progress bar */
	public class ProgressCall extends AsyncTask<String, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("Saving...");
			pd.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {

				// Produces {"data":[{"latitude":..,"longitude":..,"speed":..},...]}, one element
				// per TripInfo in data_list in order.
				JSONObject root = new JSONObject();
				JSONArray list = new JSONArray();

				for (int i = 0; i < data_list.size(); i++) {
					JSONObject list_val = new JSONObject();
					list_val.put("latitude", data_list.get(i).getLat());
					list_val.put("longitude", data_list.get(i).getLongi());
					list_val.put("speed", data_list.get(i).getSpeedString());
					list.put(i, list_val);
				}

				root.put("data", list);
				returnJson = root.toString();

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Trip files go under Speedometrics/Data on external storage; the folder is created
			// when missing.
			String dataPath = Environment.getExternalStorageDirectory()
					+ "/Speedometrics/Data";
			File dirPath = new File(dataPath);
			if (!dirPath.exists()) {
				dirPath.mkdirs();
			}

			Calendar calendar = Calendar.getInstance();
			
			// Prefixing the current time in milliseconds gives each save its own file name.
			String fileName = calendar.getTimeInMillis() + "data.json";
			File file = new File(dirPath, fileName);
			FileWriter fileWriter;
			try {
				// Opens in append mode; with a fresh name per save this yields one JSON document
				// per file.
				fileWriter = new FileWriter(file, true);
				fileWriter.write(returnJson);
				fileWriter.flush();
				fileWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			// The entry is inserted only once the file is written. If building the JSON failed,
			// returnJson holds whatever it held before.
			db.insertEntry(car_id,
					tv_date.getTag().toString(),
					tv_max_val.getText().toString() + " "
							+ data.speedUnit().toLowerCase() + "",
					tv_distance_val.getText().toString() + " "
							+ data.distanceUnit().toLowerCase(), time,
					file.getAbsolutePath(),
					tv_elapsedtime_val.getText().toString(), "Racemode",
					tv_altitude_val.getText().toString() + " "
							+ tv_altitude_unit.getText().toString());
			// add the trip summary to data_list
			TripInfo ti = new TripInfo();
			// Appends a summary TripInfo after the per-fix entries; the maximum is parsed from the
			// displayed text, and the distance is the raw field.
			ti.setDate(tv_date.getTag().toString());
			ti.setMaxSpeed(Double.parseDouble(tv_max_val.getText().toString()));
			ti.setDistance(distance);
			ti.setFilePath(file.getAbsolutePath());
			data_list.add(ti);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Closes the saving dialog once the work is done, whether or not it succeeded.
			pd.dismiss();
		}
	}

	public class ButtonReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// Cancels the notification posted under id 0, the same id the location listener uses.
	    	NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    	nMgr.cancel(0);
	        System.out.println("received");
	    }
	}
	public void hideads(){
		// Hides the banner, for example once the full purchase is recorded.
		mAdView1.setVisibility(View.GONE);
	}
}
