/*
 * Fragment screen that turns GPS fixes and an orientation sensor into a digital speedometer
 * showing current, maximum and average speed, trip distance, heading and an over-limit alarm.
 * onCreateView inflates the layout, wires views and location requests through init, holds a
 * screen-dim wake lock until onDestroy, and shows a locked or unlocked panel from the purchase
 * status stored in DBHelper. Fixes arrive through the inner LocationListener and through
 * onGPSUpdate from GPSManager. Both add the step from prevlat/prevlong to the shared distance, and
 * the listener also derives speed, the running maximum and the average from the static start time
 * totaltimetaken. onResume registers the orientation listener and onPause removes it, while
 * resetScreen zeroes the trip and share renders the figures into an image for a send chooser.
 */
package com.velviria.speedometer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.google.android.gms.ads.InterstitialAd;
import com.velviria.speedometer.database.DBHelper;
import com.velviria.speedometer.gps.GPSCallback;
import com.velviria.speedometer.gps.GPSManager;
import com.velviria.speedometer.service.PopUpMeterService;
import com.velviria.utils.Data;
import com.velviria.utils.Font;
import com.velviria.utils.GpsSet;
import com.velviria.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

public class DigitalspeedometerActivity extends Fragment implements SensorEventListener,GPSCallback {
	
	
	private TextView sp,speedavgval,speeddisval,speeddisunit;
	private TextView maxspeedval;
	private Data data;
	private Button reset, share, hud,popupmeter;
	private SharedPreferences pref; 
	private LinearLayout lockscren;
	private LinearLayout unlockscren;
	@SuppressWarnings("unused")
	private int i;
	private Handler savehandler;
	private InterstitialAd interstitialAd;
	/**
	 * Whole-number offset parsed from the settings_adjustment preference on each fix that carries
	 * a speed, and added in km/h before convertSpeed.
	 */
	private int speed_adjust;
	/**
	 * Latest speed after convertSpeed; saved to and restored from the instance-state bundle
	 * together with distance and prevspeed.
	 */
	private Double speed = 0.0;
	private Typeface face1, face2, face3;
	private SensorManager mSensorManager;
	private TextView tvHeading,tvdegree;
	private double prevspeed = 0;
	private double avgspeed = 0;
	/**
	 * Trip distance summed from distFrom steps by both location paths; it is converted only for
	 * display, so it keeps distFrom's units.
	 */
	private float distance = 0f;
	private Double maxspeed = 0.0;
	boolean check = false;
	/**
	 * lat and longi are null until a fix sets them; prevlat/prevlong hold the previous fix, and a
	 * null or exact 0.0 value there makes the next fix only seed them without adding distance.
	 */
	private Double lat, longi, prevlat=0.0, prevlong=0.0;
	private LocationManager mLocationManager = null;
	/**
	 * Negated heading of the last sensor event, used as the start angle of the next
	 * RotateAnimation.
	 */
	private float currentDegree = 0f;
	private float degree;
	private TextView speedlimit;
	/**
	 * Alarm player; replaced by MediaPlayer.create when the alarm fires and set to null after
	 * release, so every use checks for null.
	 */
	private MediaPlayer mPlay;
	/**
	 * True while the over-limit alarm is armed; cleared when the alarm starts and set again once
	 * speed drops below the limit.
	 */
	private boolean checktime = true;
	private GPSManager gpsm;
    private IabHelper mHelper;
    private GpsSet gps;
    private String direction;
	private LinearLayout digital_id;

	          
	        
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.activity_speedometr_digital, container,false);
		// DBHelper must exist before the purchase checks below and in onResume.
		db=new DBHelper(getContext());
		
		init(view);
		// Only the three values written in onSaveInstanceState come back; the text views are
		// refilled by the next fix.
		if (savedInstanceState!=null) {
			speed=savedInstanceState.getDouble("speed");	
			distance=savedInstanceState.getFloat("distance");
			prevspeed=savedInstanceState.getDouble("prevspeed");
		}
		
		// The screen-dim wake lock keeps the display on while the speedometer is shown and is held
		// until onDestroy releases it.
		PowerManager powerManager = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);        
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SpeedoMetrics");
        mWakeLock.acquire();
		
		// The stored status is compared with the string "false"; any other value shows the
		// unlocked panel. Only the locked panel gets a click listener, which opens the purchase
		// dialog for the extra-features SKU.
		if (db.getFullPurchaseStatus().equalsIgnoreCase("false")) {
			lockscren.setVisibility(View.VISIBLE);
			unlockscren.setVisibility(View.GONE);
			lockscren.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				    showPurchase("com.velviria.speedometer.enable_extra_features");
				}
			});
		} else {
			lockscren.setVisibility(View.GONE);
			unlockscren.setVisibility(View.VISIBLE);
		}
		
		return view;
	}

	private DBHelper db;

	
	
	

	private void init(View layout) {
		
		savehandler = new Handler();
		
		mPlay = new MediaPlayer();
        // Every preference this fragment reads (speed limit, limit value, adjustment) comes from
        // this private file.
        pref = getActivity().getSharedPreferences("Speedometer", Context.MODE_PRIVATE);
        gpsm = new GPSManager(getContext());
        // GPSManager reports fixes to onGPSUpdate, a second path beside the LocationListener
        // registered below.
        gpsm.setGPSCallback(this);
        
       
		data = new Data(getContext());
		lockscren=(LinearLayout)layout.findViewById(R.id.locklayout);
		unlockscren=(LinearLayout)layout.findViewById(R.id.unlocklayout);
		
		sp = (TextView) layout.findViewById(R.id.speedometer_text);
        speedavgval = (TextView) layout.findViewById(R.id.speedometer_avg_speed_val);
        speedavg = (TextView) layout.findViewById(R.id.speedometer_avg_speed);
        speeddisval = (TextView) layout.findViewById(R.id.speedometer_distance_val);
        speeddis = (TextView) layout.findViewById(R.id.speedometer_distance);
        maxspeedval=(TextView) layout.findViewById(R.id.speedometer_maxspeed);
        speeddisunit = (TextView) layout
                .findViewById(R.id.speedometer_dis_unit);
        digital_id=(LinearLayout)layout.findViewById(R.id.digital_id);
        speedlimit = (TextView) layout
                .findViewById(R.id.speedometer_speed_limit);
       
        // Font.fontpath entries 1 to 3 give the three typefaces; share reuses them for the
        // rendered image.
        face1 = Typeface.createFromAsset(getContext().getAssets(), Font.fontpath[1]);
        speedavg.setTypeface(face1);
        speeddis.setTypeface(face1);
       
        face2 = Typeface.createFromAsset(getContext().getAssets(), Font.fontpath[2]);
        speedavgval.setTypeface(face2);
        speeddisval.setTypeface(face2);
        speedlimit.setTypeface(face2);
        
        
        face3 = Typeface.createFromAsset(getContext().getAssets(), Font.fontpath[3]);
        maxspeedval.setTypeface(face2);
        sp.setTypeface(face3);
     
        speeddisunit.setTypeface(face3);

        initializeLocationManager();
        mLocationListeners = new LocationListener(LocationManager.GPS_PROVIDER);
        // Zero interval and zero distance ask for every GPS fix. A SecurityException or
        // IllegalArgumentException is swallowed, leaving the screen without LocationListener
        // fixes.
        try {
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, LOCATION_INTERVAL,
                    LOCATION_DISTANCE, mLocationListeners);
        } catch (SecurityException ex) {

        } catch (IllegalArgumentException ex) {

        }
        // When no fix has arrived yet lat and longi are null, so this copies null and the first
        // fix only seeds the previous position.
        prevlat = lat;
        prevlong = longi;
        
        
        popupmeter = (Button) layout.findViewById(R.id.speedometer_popup_meter);
        tvHeading = (TextView) layout.findViewById(R.id.speedometer_compass_direction);
        tvdegree= (TextView) layout.findViewById(R.id.speedometer_compass_degree);
        mSensorManager = (SensorManager) getContext()
                .getSystemService(Context.SENSOR_SERVICE);
      
        tvdegree.setTypeface(face2);
        tvHeading.setTypeface(face2);
        gps = new GpsSet(getContext());
        
        hud = (Button) layout.findViewById(R.id.speedometer_hud);
        // Both buttons act through touch listeners, not click listeners; each listener returns
        // true and so consumes the whole gesture.
        hud.setDrawingCacheEnabled(true);
        hud.setOnTouchListener(hudtouch);
        popupmeter.setDrawingCacheEnabled(true);
        popupmeter.setOnTouchListener(popupmetertouch);
        
        
        getActivity().getIntent().getStringExtra("show");
       

        
	}


	

	/**
	 * On press the parent digital_id is told not to intercept the gesture, and cancel hands
	 * interception back. Because DOWN is consumed, UP arrives even if the finger has left the
	 * button, so any release opens HudActivity.
	 */
	final OnTouchListener hudtouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN: {
				digital_id.requestDisallowInterceptTouchEvent(true);
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				digital_id.requestDisallowInterceptTouchEvent(false);
				break;
			}
			case MotionEvent.ACTION_UP: {
				Intent in = new Intent(getContext(), HudActivity.class);
                startActivity(in);
			}
			
		}
			return true;
		}
	};
	/**
	 * Same gesture handling as hudtouch; release starts PopUpMeterService and sends the whole task
	 * to the back.
	 */
	final OnTouchListener popupmetertouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN: {
				digital_id.requestDisallowInterceptTouchEvent(true);
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				digital_id.requestDisallowInterceptTouchEvent(false);
				break;
			}
			case MotionEvent.ACTION_UP: {
				Intent intent = new Intent(getContext(),PopUpMeterService.class);
				getActivity().startService(intent);
				getActivity().moveTaskToBack(true);
			}
			
		}
			return true;
		}
	};
	
	

	protected PowerManager.WakeLock mWakeLock;
	@Override
	public void onSaveInstanceState(Bundle outState){
		// Keys here must match the ones read back in onCreateView.
		super.onSaveInstanceState(outState);
		outState.putDouble("speed", speed);
		outState.putFloat("distance", distance);
		outState.putDouble("prevspeed", prevspeed);
	}
	private void initializeLocationManager() {
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) getContext().getSystemService(
					Context.LOCATION_SERVICE);
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-reading the status on every resume switches panels when the stored purchase status
		// changed while the fragment was away.
		if (db.getFullPurchaseStatus().equalsIgnoreCase("false")) {
			lockscren.setVisibility(View.VISIBLE);
			unlockscren.setVisibility(View.GONE);
		} else {
			unlockscren.setVisibility(View.VISIBLE);
			lockscren.setVisibility(View.GONE);
		}
		
		i = 0;

        // Set on every resume, so a change made in the settings shows on return.
        speeddisunit.setText(data.speedUnit());
        // The label shows only when the key is "yes", defaulting to "no"; the alarm check in
        // onLocationChanged defaults the same key to "yes" instead. INVISIBLE keeps the label's
        // space in the layout.
        if (pref.getString("speedlimit", "no").equalsIgnoreCase("yes")) {
            speedlimit.setText("Speed Limit "
                    + pref.getInt("SpeedLimitVal", 0));
            speedlimit.setVisibility(View.VISIBLE);
        } else {
            speedlimit.setVisibility(View.INVISIBLE);
        }

		// onPause removes the listener, so heading updates stop while the fragment is paused.
		mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("Speedometer", "Destroy");
		// Stops both location paths and the sensor, frees the player unless the under-limit branch
		// already nulled it, and releases the wake lock taken in onCreateView.
		gpsm.removeUpdates();
		mSensorManager.unregisterListener(this);
		if (mPlay != null) {
			mPlay.release();
		}
		
		
		if (mLocationManager != null) {
			try {
				// Any exception on removal is ignored so the wake lock below is still released.
				mLocationManager.removeUpdates(mLocationListeners);
			} catch (Exception ex) {

			}

		}
	

		mWakeLock.release();
	}
	
	
	
	
	@Override
	public void onSensorChanged(SensorEvent event) {
	     // values[0] of the orientation sensor is the azimuth in degrees; rounding turns 123.6
	     // into 124.0, shown as "124°" and passed to getDirection.
	     degree = Math.round(event.values[0]);
        direction=gps.getDirection(degree);
        // The second setText overwrites the first, so the heading view shows only the direction
        // text.
        tvHeading.setText("Heading: " + Float.toString(degree) + " degrees");
        tvHeading.setText(direction);
        tvdegree.setText((int)degree+"\u00B0");
        RotateAnimation ra = new RotateAnimation(
        		currentDegree, 
                -degree,
                Animation.RELATIVE_TO_SELF, 0.5f, 
                Animation.RELATIVE_TO_SELF,
                0.5f);
        ra.setDuration(210);
        ra.setFillAfter(true);
        prevdir=direction;
        currentDegree = -degree;
	}
	private String prevdir ="";
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	@Override
	public void onPause() {
		
		super.onPause();
		// Only pauses the alarm; release waits for onDestroy or the under-limit branch.
		mSensorManager.unregisterListener(this);
		if (mPlay != null) {
			if (mPlay.isPlaying()) {
				mPlay.pause();
			}
		}
	}

	

	

	@Override
	public void onGPSUpdate(Location location) {
		lat = location.getLatitude();
		longi = location.getLongitude();

		// Distance is added only when the previous fix is set and neither coordinate is exactly
		// 0.0, the value resetScreen writes. prevlat/prevlong are shared with LocationListener, so
		// a fix from either path is measured from the last fix of either.
		if (prevlat != null && prevlong != null
				&& !prevlat.equals(new Double("0.0"))
				&& !prevlong.equals(new Double("0.0"))) {
			distance = distance
					+ data.distFrom(prevlat, prevlong, lat, longi);

			speeddisval.setText(""
					+ data.roundDecimal(data.convertdistance(distance), 1));
		}
		
		prevlat = lat;
		prevlong = longi;
		
	}
	private TextView speedavg;
	private TextView speeddis;

	
	/**
	 * Builds an off-screen copy of the display from photo_digital, copies the current texts and
	 * typefaces into it, saves it as a JPEG and offers it with a message through a send chooser.
	 */
	public void share() {
        LinearLayout mSavedImage = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.photo_digital, null);
        TextView text = (TextView) mSavedImage.findViewById(R.id.textView_speedo);
        TextView texttag = (TextView) mSavedImage.findViewById(R.id.textView_speedo_text);
        TextView speedavg = (TextView) mSavedImage.findViewById(R.id.speedometer_avg_speed);
        TextView speedurl = (TextView) mSavedImage.findViewById(R.id.textView_speedo_text_url);
        TextView speedavgval = (TextView) mSavedImage.findViewById(R.id.speedometer_avg_speed_val);
        TextView speeddis = (TextView) mSavedImage.findViewById(R.id.speedometer_distance);
        TextView speeddisval = (TextView) mSavedImage.findViewById(R.id.speedometer_distance_val);
        TextView speeddisunit = (TextView) mSavedImage.findViewById(R.id.speedometer_dis_unit);
        TextView speedlimit = (TextView) mSavedImage.findViewById(R.id.speedometer_speed_limit);
        TextView sp = (TextView) mSavedImage.findViewById(R.id.speedometer_text);
        TextView tvHeading = (TextView) mSavedImage.findViewById(R.id.speedometer_compass_direction);
        TextView tvdegree= (TextView) mSavedImage.findViewById(R.id.speedometer_compass_degree);
        
        text.setTypeface(face3);
        texttag.setTypeface(face3);
        speedurl.setTypeface(face3);
        speedavg.setTypeface(face1);
        speeddis.setTypeface(face1);
        speedavgval.setTypeface(face2);
        speeddisval.setTypeface(face2);
        speeddisunit.setTypeface(face2);
        sp.setTypeface(face3);
        tvdegree.setTypeface(face2);
        tvHeading.setTypeface(face2);
        
        // The big number in the image is the maximum speed, not the current one; the limit view
        // gets only its colour.
        sp.setText("" + maxspeedval.getText().toString());
        speedlimit.setTextColor(this.speedlimit.getCurrentTextColor());
        tvHeading.setText(direction);
        tvdegree.setText((int)degree+"\u00B0");
        speeddisunit.setText("" + this.speeddisunit.getText().toString());
        speedavgval.setText("" + this.speedavgval.getText().toString());
        speeddisval.setText("" + this.speeddisval.getText().toString());

        // The inflated view is never attached, so it is measured with UNSPECIFIED specs and laid
        // out by hand before the drawing cache can render it.
        mSavedImage.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mSavedImage.layout(0, 0, mSavedImage.getMeasuredWidth(), mSavedImage.getMeasuredHeight());
        mSavedImage.setDrawingCacheEnabled(true);
        mSavedImage.buildDrawingCache(true);
        // The bitmap is taken before the cache is disabled, since disabling it drops the cached
        // bitmap.
        Bitmap bit = Bitmap.createBitmap(mSavedImage.getDrawingCache());
        mSavedImage.setDrawingCacheEnabled(false);

        // Each share overwrites the same speedometer.jpg under Speedometer/temp on external
        // storage.
        String extr = Environment.getExternalStorageDirectory()
                .toString() + File.separator + "Speedometer"
                + File.separator + "temp";

        File dir = new File(extr);
        if (!dir.exists())
            dir.mkdirs();

        String fileName = "speedometer.jpg";

        if (!new File(extr).exists())
            new File(extr).mkdir();

        File myPath = new File(extr, fileName);

        // The image is written at JPEG quality 100 and also inserted into MediaStore. Any failure
        // prints the trace and returns before the chooser opens, so nothing is shared.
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


        String msg = "Maximum Speed was " + maxspeedval.getText().toString() + " with SpeedoMeter";
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myPath));
        sendIntent.setType("image/*");
        Intent openInChooser = Intent.createChooser(sendIntent, "Share");

        startActivity(openInChooser);
        // Zero animation resources suppress the transition into the chooser.
        getActivity().overridePendingTransition(0, 0);
    }
	/**
	 * start and current are epoch milliseconds. Example: 1,800,000 ms / 3,600,000 = 0.5 h, so 10
	 * distance units give 20 per hour before convertSpeed. The result is rounded to one decimal by
	 * "#.#".
	 */
	double AVGSpeed(long start, long current, float distance) {
        double timetotal = 0;
        double avgspeed = 0;
        DecimalFormat df;
        timetotal = current - start;
        // Zero elapsed time returns 0 instead of dividing by zero.
        if (timetotal != 0) {
            // milliseconds to hours
            timetotal = timetotal / 3600000;
            avgspeed = data.convertdistanceAvg(distance) / timetotal;
            // Locale.US symbols keep '.' as the separator so parseDouble reads the string in any
            // device locale; 20.46 formats as "20.5" and 20.0 as "20".
            df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
            return Double.parseDouble(df.format(data.convertSpeed(avgspeed)));
        } else {
            return 0;
        }
    }

	
	/**
	 * Zeroed coordinates make the next fix only seed the previous position. The static
	 * totaltimetaken is cleared too, so the average counts from the next fix.
	 */
	public void resetScreen() {

        speeddisval.setText("0.0");
        sp.setText("0");
        maxspeedval.setText("0");
        speedavgval.setText("0.0");
        distance = 0;
        speed = 0.0;
        avgspeed = 0;
        lat = 0.0;
        longi = 0.0;
        prevlat = 0.0;
        prevlong = 0.0;
        // maxspeed is cleared with its text, so the maximum restarts from the next fix with a
        // speed.
        maxspeed = 0.0;
        totaltimetaken = 0;
    }
	/**
	 * Static, so one start time is shared by every instance of this fragment for the life of the
	 * process.
	 */
	static long totaltimetaken = 0;
	private LocationListener mLocationListeners;
	private static final Long LOCATION_INTERVAL = 0L;
	private static final float LOCATION_DISTANCE =0;
	/**
	 * Listener for the GPS provider; besides distance it updates speed, the maximum, the average
	 * and the speed-limit alarm.
	 */
	private class LocationListener implements android.location.LocationListener {
		Location mLastLocation;

		public LocationListener(String provider) {
			mLastLocation = new Location(provider);
            Log.e("", "LocationListener " + provider);
		}

		@Override
		public void onLocationChanged(Location location) {
			mLastLocation.set(location);
			lat = mLastLocation.getLatitude();
			longi = mLastLocation.getLongitude();
			// Read on every fix, so a changed adjustment applies at once.
			String  adjustment = pref.getString("settings_adjustment", "0");
			System.out.println("adjustment " + adjustment);

			if (prevlat != null && prevlong != null
					&& !prevlat.equals(new Double("0.0"))
					&& !prevlong.equals(new Double("0.0"))) {
				distance = distance
						+ data.distFrom(prevlat, prevlong, lat, longi);

				speeddisval.setText(""
						+ data.roundDecimal(
								data.convertdistance(distance), 1));
			}
			prevlat = lat;
			prevlong = longi;
			// Fixes without a speed still add distance above but leave speed, maximum, average and
			// the alarm unchanged.
			if (location.getSpeed() >= 0 && location.hasSpeed()) {
				if (mLastLocation != null) {
					// Static; set on the first fix that carries a speed, and again after
					// resetScreen clears it. The average measures elapsed time from then on.
					if (totaltimetaken == 0) {
						totaltimetaken = System.currentTimeMillis();
					}
					// A leading plus is removed by splitting on a literal "+" (quoted, as + is a
					// regex operator): "+5" splits into "" and "5", giving 5. Other values go
					// straight to parseInt, so "-3" gives -3; a value that is not an integer
					// throws NumberFormatException.
					if (adjustment.contains("+")) {
						String[] t = adjustment.split(Pattern.quote("+"));
						speed_adjust = Integer.parseInt(t[1]);
					} else {
						speed_adjust = Integer.parseInt(adjustment);
					}
					// m/s to km/h, plus the user's adjustment
					// Example: 10 m/s becomes 10 * 3600 / 1000 = 36 km/h; with an adjustment of 2
					// the value passed to convertSpeed is 38, so the adjustment is always added in
					// km/h before unit conversion.
					speed = data.convertSpeed(location.getSpeed() * 3600 / 1000 + speed_adjust);
					prevspeed = speed;
					// maxspeed only grows until resetScreen.
					if (speed > maxspeed)
						maxspeed = speed;
					maxspeedval.setText(""
							+ Util.removeDot(String.valueOf((data.roundDecimal(
									maxspeed, 0)))));
					// Math.round shows whole units, so 37.6 displays as 38.
					sp.setText(""+Math.round(speed));
									
					
					// The average uses the distance as displayed, parsed back from speeddisval,
					// over the time elapsed since totaltimetaken.
					speedavgval
							.setText(""
									+ AVGSpeed(totaltimetaken,
											System.currentTimeMillis(), Float.parseFloat(speeddisval.getText().toString())));
					System.out.println("Device speed-"
							+ String.valueOf(speed));
                    System.out.println("Device speed-" + pref.getInt("SpeedLimitVal", 0));
					// The alarm runs when the key is "yes" (default "yes") and a nonzero limit is
					// stored; speed is compared in the units convertSpeed returns against the
					// stored integer as is.
					if (pref.getString("speedlimit", "yes")
							.equalsIgnoreCase("yes")
							&& pref.getInt("SpeedLimitVal", 0)!=0) {
						if (speed >= pref.getInt("SpeedLimitVal", 0)) {
							// checktime makes the alarm start once per crossing: with a limit of
							// 80, speeds of 82 then 85 start it once, 79 re-arms it, and 81 starts
							// it again.
							if (checktime) {
								// Alpha 1.0 to 0.92 over 500 ms, reversing without end, pulses the
								// speed text until clearAnimation.
								Animation blinkanim = new AlphaAnimation(1.0f, 0.92f);
								blinkanim.setDuration(500);
								blinkanim.setInterpolator(new LinearInterpolator());
								blinkanim.setRepeatCount(Animation.INFINITE);
								blinkanim.setRepeatMode(Animation.REVERSE);
								speedlimit.setTextColor(Color.RED);
								speedlimit.setText("Speed Limit "+ pref.getInt("SpeedLimitVal", 0));
								sp.startAnimation(blinkanim);
								mPlay = MediaPlayer.create(getContext(),R.raw.alarmclock);
								mPlay.start();
								checktime = false;
							}
							
						}else{
							// Below the limit the player is stopped, released and nulled, so
							// onPause and onDestroy skip it; an IllegalStateException from the
							// player is only printed.
							try {
								if (mPlay != null) {
									if (mPlay.isPlaying()) {
										mPlay.stop();
									}
									mPlay.release();
									mPlay = null;
								}
							} catch (IllegalStateException e) {
								e.printStackTrace();
							}
							checktime = true;
							sp.clearAnimation();
							speedlimit.setText("Speed Limit "	+ pref.getInt("SpeedLimitVal", 0));
							speedlimit.setTextColor(Color.WHITE);
						}
					}
				}
			}
			
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Only a toast; the listener stays registered and resumes when fixes come back.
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
	
	
	/**
	 * Non-cancelable dialog, so only its three buttons close it. Purchase starts the upgrade flow
	 * through PurchaseAct; restore dismisses first and then runs checkforPremium. The lock panels
	 * pick up any change from the stored status on the next onResume.
	 */
	private void showPurchase(String sku) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogpurchase);
        Button bpurchase = (Button) dialog.findViewById(R.id.dia_purchase);
        Button bcancel = (Button) dialog.findViewById(R.id.dia_cancel);
        Button bRestore = (Button) dialog.findViewById(R.id.dia_restore);
        final PurchaseAct pa=new PurchaseAct(getContext(), sku, HomeActivity.class);
        mHelper=pa.getHelper();
        bpurchase.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               
            	pa.onUpgradeAppButtonClicked();
                dialog.dismiss();
            }
        });
        bcancel.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bRestore.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                dialog.dismiss();
                pa.checkforPremium();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

}
