/*
 * Checks how HomeActivity hosts its four pages (analog, digital, race and results fragments)
 * switched by the buttons in BUTTONS, plus the toolbar's reset and share actions. Each test builds
 * Home through open(), which prepares the host through Start and keeps the activity in home. It
 * then feeds fixes through Start and runs the main looper so the pages update. Pages are looked up
 * by their index in the fragment manager, which matches the order of BUTTONS.
 */
package com.velviria.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * Native graphics lets BitmapFactory really decode the JPEG that share writes, which shared()
 * depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {
	/**
	 * Indexed like the fragments: entry i opens page i.
	 */
	private static final int[] BUTTONS = { R.id.home_analog, R.id.home_digital, R.id.home_race,
			R.id.home_results };
	private HomeActivity home;

	private ActivityController<HomeActivity> open(Intent intent) {
		Start.prepareHost(true, true);
		ActivityController<HomeActivity> c = (intent == null
				? Robolectric.buildActivity(HomeActivity.class)
				: Robolectric.buildActivity(HomeActivity.class, intent)).setup();
		home = c.get();
		return c;
	}

	private Fragment page(int i) {
		return home.getSupportFragmentManager().getFragments().get(i);
	}

	private String text(int page, int id) {
		return ((TextView) page(page).getView().findViewById(id)).getText().toString();
	}

	/**
	 * Asserts that among the first four fragments exactly the one at index shown is not hidden.
	 */
	private void onlyShown(int shown) {
		for (int i = 0; i < 4; i++)
			assertEquals(i == shown, !page(i).isHidden());
	}

	private void menu(int id) {
		shadowOf(home).clickMenuItem(id);
	}

	/**
	 * Runs up to ten main-looper tasks one at a time, so queued work advances only a bounded
	 * amount.
	 */
	private void step() {
		for (int i = 0; i < 10; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
	}

	/**
	 * Only ACTION_DOWN is sent, at (1,1), so the race start button must act on touch-down, not on
	 * click.
	 */
	private void touchStart() {
		page(2).getView().findViewById(R.id.racemode_btn_start)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void startShowsFourPagesByButtonAndMenu() {
		open(null);
		Class<?>[] types = { SpeedometerActivity.class, DigitalspeedometerActivity.class,
				RacemodeActivity.class, ResultActivity.class };
		for (int i = 0; i < 4; i++)
			assertTrue(types[i].isInstance(page(i)));
		onlyShown(0);
		for (int i : new int[] { 1, 2, 3, 0 }) {
			home.findViewById(BUTTONS[i]).performClick();
			onlyShown(i);
		}
		Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
		for (int id : new int[] { R.id.action_share, R.id.action_reset, R.id.action_sort,
				R.id.action_settings })
			assertNotNull(menu.findItem(id));
		// Reopening with the extra show=results starts Home on the results page.
		open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("show",
				"results"));
		onlyShown(3);
	}

	@Test
	public void resetZeroesAnalogDigitalAndRaceFigures() {
		open(null);
		home.findViewById(R.id.home_race).performClick();
		touchStart();
		// Fixes at 10 m/s then 25 m/s about 111 m apart: every page should show 90 km/h as current
		// and maximum and 0.1 km travelled.
		Start.fix(48.0, 11.0, 10, 500);
		step();
		Start.fix(48.001, 11.0, 25, 520);
		step();
		int[][] ids = { { R.id.speed, R.id.speedometer_maxspeed, R.id.speedometer_distance_val },
				{ R.id.speedometer_text, R.id.speedometer_maxspeed, R.id.speedometer_distance_val },
				{ R.id.racemode_speed_text_val, R.id.racemode_maxspeed_text_val,
						R.id.racemode_distance_text_val } };
		String[][] zero = { { "0", "0", "0.0" }, { "0", "0", "0.0" }, { "0", "0.0", "0.0" } };
		// Reset acts on the visible page alone: the race page is reset first, yet the analog and
		// digital pages still read 90 when visited after it. The race maximum zeroes to 0.0, the
		// other two to 0.
		for (int p : new int[] { 2, 0, 1 }) {
			home.findViewById(BUTTONS[p]).performClick();
			assertEquals("90", text(p, ids[p][0]));
			assertEquals("90", text(p, ids[p][1]));
			assertEquals("0.1", text(p, ids[p][2]));
			menu(R.id.action_reset);
			for (int i = 0; i < 3; i++)
				assertEquals(zero[p][i], text(p, ids[p][i]));
			if (p == 2)
				touchStart();
		}
		// Resetting both speedometer pages leaves the sum of their trip clocks at zero.
		assertEquals(0, SpeedometerActivity.totaltimetaken + DigitalspeedometerActivity.totaltimetaken);
	}

	@Test
	public void pagesComeBackWorkingWhenTheSystemRecreatesHome() {
		ActivityController<HomeActivity> c = open(null);
		home.findViewById(R.id.home_digital).performClick();
		// After recreate() Home must still hold exactly four fragments with the digital page
		// shown, and both speedometer pages must update from the next fix.
		home = c.recreate().get();
		assertEquals(4, home.getSupportFragmentManager().getFragments().size());
		onlyShown(1);
		Start.fix(48.0, 11.0, 25, 500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("90", text(0, R.id.speed));
		assertEquals("90", text(1, R.id.speedometer_text));
		home.findViewById(R.id.home_analog).performClick();
		onlyShown(0);
	}

	/**
	 * Decodes the picture at path under external storage and checks it is a JPEG. It then checks
	 * that a chooser was started carrying text, and deletes the file so the next share must write
	 * it anew.
	 */
	private void shared(String path, String text) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		byte[] jpeg = Files.readAllBytes(file.toPath());
		BitmapFactory.Options picture = new BitmapFactory.Options();
		assertTrue(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, picture).getWidth() > 0);
		assertEquals("image/jpeg", picture.outMimeType);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
				.getStringExtra(Intent.EXTRA_TEXT));
		file.delete();
	}

	@Test
	public void shareWritesPictureAndOpensChooser() throws Exception {
		open(null);
		Start.fix(48.0, 11.0, 25, 500);
		shadowOf(Looper.getMainLooper()).idle();
		menu(R.id.action_share);
		shared("Speedometer/temp/speedometer.jpg", "Maximum Speed was 90 with SpeedoMeter");
		home.findViewById(R.id.home_digital).performClick();
		menu(R.id.action_share);
		shared("Speedometer/temp/speedometer.jpg", "Maximum Speed was 90 with SpeedoMeter");
		// Sharing from the analog and digital pages must not create the Speedometrics folder; only
		// the race page writes there.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Speedometrics").exists());
		home.findViewById(R.id.home_race).performClick();
		menu(R.id.action_share);
		shared("Speedometrics/temp/share.jpg", "Maximum Speed was "
				+ text(2, R.id.racemode_maxspeed_text_val) + " with SpeedoMetrics");
	}
}
