package com.velviria.speedometer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.time.Duration;

/**
 * Starts the app with Robolectric as its host: mvn -B -q test -Dtest=Start [-Dfixes=FILE], where
 * each line of FILE is "latitude,longitude,speed in m/s,altitude". The fixes come one second
 * apart, as a device's GPS gives them, on Robolectric's clock, which the app's clock follows. It
 * prints the shown texts and writes a picture of the window to target/start.png. The tests use its
 * host steps too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.velviria")
public class Start {

	/** What the device gives: the location permission, GPS on, and media info for the sounds. */
	static void prepareHost(boolean granted, boolean gpsOn) {
		Application app = RuntimeEnvironment.getApplication();
		if (granted) {
			shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION);
		}
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(500, 0);
			}
		});
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Hands one GPS fix to the location manager; it is delivered when the main looper runs. */
	static void fix(double latitude, double longitude, float speed, double altitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setSpeed(speed);
		location.setAltitude(altitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(location);
	}

	@Test
	public void start() throws Exception {
		prepareHost(true, true);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class)
				.setup();
		HomeActivity home = controller.get();
		String fixes = System.getProperty("fixes");
		if (fixes != null && !fixes.isEmpty()) {
			BufferedReader reader = new BufferedReader(new FileReader(fixes));
			for (String line; (line = reader.readLine()) != null;) {
				String[] f = line.trim().split(",");
				if (f.length == 4) {
					fix(Double.parseDouble(f[0]), Double.parseDouble(f[1]), Float.parseFloat(f[2]),
							Double.parseDouble(f[3]));
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				}
			}
			reader.close();
		}
		View root = home.getWindow().getDecorView();
		print(root);
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream("target/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture of the window: target/start.png");
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && view.getId() != View.NO_ID) {
			System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": "
					+ ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
