package com.velviria.speedometer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.velviria.speedometer.database.DBHelper;
import com.velviria.speedometer.gps.GPSManager;
import com.velviria.speedometer.service.PopUpMeterService;
import com.velviria.speedview.PowerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalogPageTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private HomeActivity home(boolean granted, boolean gpsOn) {
		Start.prepareHost(granted, gpsOn);
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private static String text(Object page, int id) {
		return ((TextView) (page instanceof Activity ? ((Activity) page).findViewById(id)
				: ((View) page).findViewById(id))).getText().toString();
	}

	private static View digital(HomeActivity h) {
		h.findViewById(R.id.home_digital).performClick();
		return h.getSupportFragmentManager().getFragments().get(1).getView();
	}

	private static void touch(View v) {
		for (int a : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fixesMoveGaugeAndFiguresInChosenUnitWithAdjustment() {
		app.getSharedPreferences("Speedometer", Context.MODE_PRIVATE).edit().putString("unit", "mph")
				.putString("settings_adjustment", "+5").commit();
		Locale.setDefault(Locale.GERMANY); // a decimal comma
		SpeedometerActivity.totaltimetaken = 0;
		HomeActivity h = home(true, true);
		final Location[] got = new Location[1];
		new GPSManager(app).setGPSCallback(l -> got[0] = l);
		Start.fix(10.0, 10.0, 10, 0); // 36 km/h + 5 = 41 km/h = 25.5 mph
		idle();
		assertEquals("25", text(h, R.id.speed));
		assertEquals(25, ((PowerView) h.findViewById(R.id.view1)).getTargetValue());
		SpeedometerActivity.totaltimetaken -= 300000; // the trip began 5 minutes ago
		Start.fix(10.01, 10.0, 5, 0); // 1112 m = 0.7 mi in 1/12 h; 18 + 5 km/h = 14.3 mph
		idle();
		assertEquals("14", text(h, R.id.speed));
		assertEquals(14, ((PowerView) h.findViewById(R.id.view1)).getTargetValue());
		assertEquals("25", text(h, R.id.speedometer_maxspeed));
		assertEquals("0.7", text(h, R.id.speedometer_distance_val));
		assertEquals("8.4", text(h, R.id.speedometer_avg_speed_val));
		assertEquals("MPH", text(h, R.id.speedometer_dis_unit));
		assertEquals(10.01, got[0].getLatitude(), 1e-9);
	}

	@Test
	public void orientationSensorSetsHeadingAndTurnsCompass() {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(sensor);
		HomeActivity h = home(true, true);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] {90, 0, 0}).build());
		assertEquals("E", text(h, R.id.speedometer_compass_direction));
		assertEquals("90.0", text(h, R.id.speedometer_compass_degree));
		RotateAnimation turn = (RotateAnimation) h.findViewById(R.id.speedometer_compass_view).getAnimation();
		assertEquals(-90f, (float) ReflectionHelpers.getField(turn, "mToDegrees"), 0);
		View d = digital(h);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] {200, 0, 0}).build());
		assertEquals("S", text(d, R.id.speedometer_compass_direction));
		assertEquals("200\u00B0", text(d, R.id.speedometer_compass_degree));
	}

	@Test
	public void permissionAndGpsSettings() {
		HomeActivity h = home(false, true);
		ShadowActivity.PermissionsRequest asked = shadowOf(h).getLastRequestedPermission();
		assertEquals(1, asked.requestCode);
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
		h.onRequestPermissionsResult(1, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("Location Permission denied.", ShadowToast.getTextOfLatestToast());

		h = home(true, false);
		Intent settings = shadowOf(h).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		shadowOf(h).receiveResult(settings, Activity.RESULT_OK, null);
		assertEquals("GPS is Enabled in your device", ShadowToast.getTextOfLatestToast());
		shadowOf(h).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertEquals("GPS is Disabled in your device", ShadowToast.getTextOfLatestToast());
		shadowOf(Start.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		app.sendBroadcast(new Intent("android.location.PROVIDERS_CHANGED"));
		idle();
		assertEquals("GPS is Enabled in your device", ShadowToast.getTextOfLatestToast());
		shadowOf(Start.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		app.sendBroadcast(new Intent("android.location.PROVIDERS_CHANGED"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals("GPS is Disabled in your device", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(h).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void hudImageAndButtonOpenHud() {
		new DBHelper(app).setFullPurchaseStatus("true");
		HomeActivity h = home(true, true);
		touch(h.findViewById(R.id.speedometer_hud));
		assertEquals(HudActivity.class.getName(),
				shadowOf(h).getNextStartedActivity().getComponent().getClassName());
		touch(digital(h).findViewById(R.id.speedometer_hud));
		assertEquals(HudActivity.class.getName(),
				shadowOf(h).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void popUpMeterStartsAndShowsLiveSpeedUntilClosed() {
		new DBHelper(app).setFullPurchaseStatus("true");
		HomeActivity h = home(true, true);
		touch(h.findViewById(R.id.speedometer_popup_meter));
		assertEquals(PopUpMeterService.class.getName(),
				shadowOf(h).getNextStartedService().getComponent().getClassName());
		touch(digital(h).findViewById(R.id.speedometer_popup_meter));
		assertEquals(PopUpMeterService.class.getName(),
				shadowOf(h).getNextStartedService().getComponent().getClassName());

		app.getSharedPreferences("Speedometer", 0).edit().putString("settings_adjustment", "-3").commit();
		ServiceController<PopUpMeterService> sc = Robolectric.buildService(PopUpMeterService.class).create();
		Start.fix(10.0, 10.0, 10, 0);
		idle();
		ShadowWindowManagerImpl wm = Shadow.extract(sc.get().getSystemService(Context.WINDOW_SERVICE));
		View pop = null;
		for (View w : wm.getViews()) {
			if (w.findViewById(R.id.popup_speed) != null) pop = w;
		}
		assertEquals("33 km/h", text(pop, R.id.popup_speed));
		pop.findViewById(R.id.popup_close).performClick();
		assertTrue(shadowOf(sc.get()).isStoppedBySelf());
		sc.destroy(); // the system ends a service that stopped itself
		assertFalse(wm.getViews().contains(pop));
	}
}
