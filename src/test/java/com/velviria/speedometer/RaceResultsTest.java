/*
 * Runs a full race-mode trip and the results screens built from saved trips. The race test starts
 * a trip by touch and feeds fixes with fix(), which waits until the map gains a marker. It then
 * checks figures, map, notification, the saved JSON file and database entry, reset, a second trip
 * in mph, and teardown. results() seeds the database with trips and opens Home on the results
 * list. The other tests check that list's order, the tap into TrackResultActivity and the back
 * intent that restores the order. Speeds go in as metres per second.
 */
package com.velviria.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.velviria.speedometer.database.DBHelper;
import com.velviria.speedometer.info.TripInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RaceResultsTest {
	/**
	 * The application context; its Speedometer preferences, database and files dir are the ones
	 * the app under test uses.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	private HomeActivity home;
	private GoogleMap map;

	private ActivityController<HomeActivity> open(Intent intent) {
		Start.prepareHost(true, true);
		ActivityController<HomeActivity> c = (intent == null
				? Robolectric.buildActivity(HomeActivity.class)
				: Robolectric.buildActivity(HomeActivity.class, intent)).setup();
		home = c.get();
		return c;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void touch(View root, int id) {
		root.findViewById(id).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/**
	 * Remembers the marker count, delivers a fix at longitude 11.0, then runs up to 50 main-looper
	 * tasks until the race map has one more marker; a fix that adds no marker uses all 50.
	 */
	private void fix(double lat, float speed, double altitude) {
		int markers = map.getMarkers().size();
		Start.fix(lat, 11.0, speed, altitude);
		for (int i = 0; i < 50 && map.getMarkers().size() == markers; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
	}

	@Test
	public void raceIsTimedTrackedSavedAndReset() throws Exception {
		Locale.setDefault(Locale.GERMANY); // a decimal comma
		SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		// An orientation sensor must exist for the page to register a listener; teardown later
		// checks that the listener is gone.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		ActivityController<HomeActivity> c = open(null);
		home.findViewById(R.id.home_race).performClick();
		RacemodeActivity race = (RacemodeActivity) home.getSupportFragmentManager().getFragments()
				.get(2);
		View v = race.getView();
		map = ((SupportMapFragment) race.getChildFragmentManager()
				.findFragmentById(R.id.mapview_map)).getMap();
		touch(v, R.id.racemode_btn_start);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		fix(48.0, 10, 500);
		assertEquals("00:03:00", text(v, R.id.racemode_elapsedtime_text_val));
		// The average runs on the wall clock from the first fix: time it from 5 minutes ago.
		RacemodeActivity.totaltimetaken -= 300000;
		fix(48.001, 25, 520.04);
		// 25 m/s is 90 km/h for current and maximum. The fixes lie 0.001 degrees apart, about 111
		// m, so 0.1 km over the 5 minutes gives 1.2 km/h. The altitude keeps one decimal, with a
		// dot despite the German locale.
		String[] figures = { "90", "90", "1.2", "0.1", "520.0" };
		int[] ids = { R.id.racemode_speed_text_val, R.id.racemode_maxspeed_text_val,
				R.id.racemode_avgspeed_text_val, R.id.racemode_distance_text_val,
				R.id.racemode_altitude_text_val };
		for (int i = 0; i < ids.length; i++)
			assertEquals(figures[i], text(v, ids[i]));
		// Each fix adds a marker, the two are joined by one polyline, and the camera follows the
		// latest fix.
		assertEquals(2, map.getMarkers().size());
		assertEquals(1, map.getPolylines().size());
		assertEquals(48.001, map.getPolylines().get(0).getPoints().get(1).latitude, 1e-9);
		assertEquals(48.001, map.getCameraTarget().latitude, 1e-9);
		// Each marker's info window shows its own fix's speed, 10 m/s = 36 km/h and 90 km/h, after
		// a leading space.
		assertEquals(" 36 KM/H", text(map.getMarkers().get(0).showInfoWindow(), R.id.textView_speed));
		assertEquals(" 90 KM/H", text(map.getMarkers().get(1).showInfoWindow(), R.id.textView_speed));
		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
				.startsWith("Speed : 90 km/h"));

		// The map button swaps the map layout in and the figures out; the map's back button swaps
		// them back.
		touch(v, R.id.racemode_btn_mapview);
		assertEquals(View.VISIBLE, v.findViewById(R.id.map_root).getVisibility());
		assertEquals(View.INVISIBLE, v.findViewById(R.id.lin_root).getVisibility());
		touch(v, R.id.mapview_buttonback);
		assertEquals(View.INVISIBLE, v.findViewById(R.id.map_root).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.lin_root).getVisibility());

		// Touching start again stops the trip: the notification goes at once and a dialog asks
		// whether to save.
		touch(v, R.id.racemode_btn_start);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		Dialog ask = ShadowDialog.getLatestDialog();
		// Running AsyncTasks inline makes the save finish within the click, so the file and
		// database entry can be checked straight after.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		ask.findViewById(R.id.OkButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Exactly one file is saved under Speedometrics/Data, holding both fixes with their
		// position and shown speed. One database entry points at it, with the trip's maximum and
		// distance.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Speedometrics/Data")
				.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith("data.json"));
		JSONArray data = new JSONObject(new String(Files.readAllBytes(saved[0].toPath()), "UTF-8"))
				.getJSONArray("data");
		assertEquals(2, data.length());
		assertEquals(48.001, data.getJSONObject(1).getDouble("latitude"), 1e-9);
		assertEquals(11.0, data.getJSONObject(1).getDouble("longitude"), 1e-9);
		assertEquals("90 KM/H", data.getJSONObject(1).getString("speed"));
		List<TripInfo> trips = new DBHelper(ctx).getAllEntry();
		assertEquals(1, trips.size());
		assertEquals(90.0, trips.get(0).getMaxSpeed(), 0);
		assertEquals("0.1 km", trips.get(0).getDistanceString());
		assertEquals(saved[0].getAbsolutePath(), trips.get(0).getFilePath());

		// Touching the date holder resets the page: the five figures go back to zero and the clock
		// to 00:00:00.
		touch(v, R.id.racemode_holder_date);
		String[] zero = { "0", "0.0", "0.0", "0.0", "0" };
		for (int i = 0; i < ids.length; i++)
			assertEquals(zero[i], text(v, ids[i]));
		assertEquals("00:00:00", text(v, R.id.racemode_elapsedtime_text_val));

		// A second trip, in mph, starts clean: no old markers, its own average and notification.
		ctx.getSharedPreferences("Speedometer", 0).edit().putString("unit", "mph").commit();
		// Starting the second trip clears the map before any fix arrives.
		touch(v, R.id.racemode_btn_start);
		assertTrue(map.getMarkers().isEmpty());
		fix(48.0, 10, 500);
		RacemodeActivity.totaltimetaken -= 60000;
		fix(48.003, 25, 500); // 333.6 m = 0.2 mi in 60 s: 12.0 mph
		assertEquals("0.2", text(v, R.id.racemode_distance_text_val));
		assertEquals("12.0", text(v, R.id.racemode_avgspeed_text_val));
		assertEquals(2, map.getMarkers().size());
		// 25 m/s is 55.9 mph, shown as 56 in the new notification.
		n = shadowOf(nm).getAllNotifications().get(0);
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
				.startsWith("Speed : 56 mph"));
		// Reset mid-trip: the next fix starts the figures anew.
		touch(v, R.id.racemode_holder_date);
		// After the reset only this 5 m/s fix counts: 11.2 mph gives a maximum of 11 and no
		// distance yet.
		fix(48.004, 5, 500);
		assertEquals("11", text(v, R.id.racemode_maxspeed_text_val));
		assertEquals("0.0", text(v, R.id.racemode_distance_text_val));
		// The map view's stop, then its start: the new trip keeps nothing of the last one.
		v.findViewById(R.id.map_stop).performClick();
		// Cancelling the stop dialog saves nothing, so the results list later holds only the first
		// trip, at 90.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
		v.findViewById(R.id.map_stop).performClick();
		fix(48.0, 2, 500);
		// 2 m/s is 4.5 mph, shown as 4, and the new trip has no distance and no track line.
		assertEquals("4", text(v, R.id.racemode_maxspeed_text_val));
		assertEquals("0.0", text(v, R.id.racemode_distance_text_val));
		assertTrue(map.getPolylines().isEmpty());
		home.findViewById(R.id.home_results).performClick();
		order((ListView) home.findViewById(R.id.result_listview), 90);
		// Leaving mid-trip: its compass, timer and GPS stop with the page.
		c.pause().stop().destroy();
		assertTrue(shadowOf(Start.locationManager()).getLocationUpdateListeners().isEmpty());
		assertTrue(shadowOf(sm).getListeners().isEmpty());
		for (int i = 0; i < 20 && !shadowOf(Looper.getMainLooper()).isIdle(); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	/**
	 * Marks the purchase as done so the results list is shown, then inserts one trip per maximum
	 * speed with a file name built from that speed. Finally it opens Home on the results page.
	 */
	private ListView results(String... maxspeeds) {
		DBHelper db = new DBHelper(ctx);
		db.setFullPurchaseStatus("true");
		for (String s : maxspeeds)
			db.insertEntry("car", "01/02/2024", s + " km/h", "1.5 km", "10:00:00",
					new File(ctx.getFilesDir(), s + "data.json").getPath(), "01:00:00", "Racemode",
					"100.0 m");
		open(null);
		home.findViewById(R.id.home_results).performClick();
		return (ListView) home.findViewById(R.id.result_listview);
	}

	/**
	 * Asserts the list holds exactly these trips, in this order, by maximum speed.
	 */
	private static void order(ListView list, double... maxspeeds) {
		assertEquals(maxspeeds.length, list.getAdapter().getCount());
		for (int i = 0; i < maxspeeds.length; i++)
			assertEquals(maxspeeds[i], ((TripInfo) list.getAdapter().getItem(i)).getMaxSpeed(), 0);
	}

	/**
	 * Builds the row view for pos and clicks it, returning the activity the tap started, or null.
	 */
	private Intent tap(ListView list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void resultsFastestFirstSortReversesTapOpensTrip() {
		// Trips are listed fastest first by default; each sort action flips the order.
		ListView list = results("40", "90", "60");
		assertTrue(list.isShown());
		order(list, 90, 60, 40);
		shadowOf(home).clickMenuItem(R.id.action_sort);
		order(list, 40, 60, 90);
		shadowOf(home).clickMenuItem(R.id.action_sort);
		order(list, 90, 60, 40);
		// The tap carries the trip's fields as strings: the maximum as the decimal 90.0, the
		// others as stored, and the current order as up.
		Intent trip = tap(list, 0);
		assertEquals(TrackResultActivity.class.getName(), trip.getComponent().getClassName());
		assertEquals("90.0", trip.getStringExtra("maxspeed"));
		assertEquals("1.5 km", trip.getStringExtra("distance"));
		assertEquals("01:00:00", trip.getStringExtra("elapsedtime"));
		assertEquals("01/02/2024", trip.getStringExtra("measuredate"));
		assertEquals("10:00:00", trip.getStringExtra("measuretime"));
		assertEquals("100.0 m", trip.getStringExtra("altitude"));
		assertTrue(trip.getStringExtra("textfile").endsWith("90data.json"));
		assertEquals("up", trip.getStringExtra("order"));
	}

	@Test
	public void tripFromDownOrderShowsFiguresTrackAndBackKeepsOrder() throws Exception {
		// The JSON file for the 90 trip holds two fixes in the same shape the race page saves.
		FileWriter w = new FileWriter(new File(ctx.getFilesDir(), "90data.json"));
		w.write("{\"data\":[{\"latitude\":48.0,\"longitude\":11.0,\"speed\":\"36 KM/H\"},"
				+ "{\"latitude\":48.001,\"longitude\":11.0,\"speed\":\"90 KM/H\"}]}");
		w.close();
		ListView list = results("40", "90", "60");
		shadowOf(home).clickMenuItem(R.id.action_sort);
		// After one sort the order is slowest first, so the 90 trip sits at index 2.
		Intent trip = tap(list, 2);
		TrackResultActivity t = Robolectric.buildActivity(TrackResultActivity.class, trip).setup()
				.get();
		View v = t.getWindow().getDecorView();
		assertEquals("Max speed: 90.0", text(v, R.id.track_maxspeed));
		assertEquals("Distance: 1.5 km", text(v, R.id.track_distance));
		assertEquals("Elapsed time: 01:00:00", text(v, R.id.track_elapsedtime));
		assertEquals("Altitude: 100.0 m", text(v, R.id.track_altitude));
		GoogleMap map = ((SupportMapFragment) t.getSupportFragmentManager()
				.findFragmentById(R.id.track_map)).getMap();
		// The track map draws one marker per saved fix and one two-point line, and centres on the
		// first fix, not the last.
		assertEquals(2, map.getMarkers().size());
		assertEquals("90 KM/H", map.getMarkers().get(1).getSnippet());
		assertEquals(2, map.getPolylines().get(0).getPoints().size());
		assertEquals(48.0, map.getCameraTarget().latitude, 1e-9);
		// Back reopens Home on the results page with the mode and order it came from, and a Home
		// built from that intent keeps the slowest-first order.
		t.onBackPressed();
		Intent back = shadowOf(t).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("results", back.getStringExtra("show"));
		assertEquals("racemode", back.getStringExtra("mode"));
		assertEquals("down", back.getStringExtra("order"));
		open(back);
		order((ListView) home.findViewById(R.id.result_listview), 40, 60, 90);
		assertTrue(home.findViewById(R.id.result_listview).isShown());
	}
}
