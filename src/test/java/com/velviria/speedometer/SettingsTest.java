/*
 * Drives the settings screens through their own widgets, starting from HomeActivity's menu, and
 * checks what lands in the "Speedometer" preferences and what the speed pages show afterwards.
 * Robolectric records started activities instead of launching them, so each step takes the
 * recorded intent and builds the next activity from it.
 */
package com.velviria.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Pops the next recorded start from the activity's shadow and asserts its target class; the
	 * intent is returned so the caller can build that activity.
	 */
	static Intent next(Activity from, Class<?> expected) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	static MainSettingsActivity settings(ActivityController<HomeActivity> home) {
		shadowOf(home.get()).clickMenuItem(R.id.action_settings);
		Intent i = next(home.get(), MainSettingsActivity.class);
		return Robolectric.buildActivity(MainSettingsActivity.class, i).setup().get();
	}

	/**
	 * Mode 0 is MODE_PRIVATE, the same file the settings screens write to.
	 */
	static SharedPreferences pref() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Speedometer", 0);
	}

	@Test
	public void mainSettings() {
		Start.prepareHost(true, true);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		MainSettingsActivity s = settings(home);
		s.findViewById(R.id.settings_unit_mph).performClick();
		((Spinner) s.findViewById(R.id.settings_adjustment)).setSelection(13);
		// Runs pending main-looper work, such as the spinner's selection callback, before the
		// preferences are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("mph", pref().getString("unit", null));
		// Position 13 of the adjustment list is stored as "+3".
		assertEquals("+3", pref().getString("settings_adjustment", null));
		// The pages are expected to show MPH only after this pause and resume, when they pick up
		// the new unit.
		home.pause().resume();
		for (Class<?> page : new Class<?>[] { SpeedometerActivity.class, DigitalspeedometerActivity.class })
			assertEquals("MPH", DigitalPageTest.text(DigitalPageTest.page(home.get(), page),
					R.id.speedometer_dis_unit));
	}

	@Test
	public void speedLimitSettings() {
		Start.prepareHost(true, true);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		MainSettingsActivity m = settings(home);
		m.findViewById(R.id.settings_speedlimit).performClick();
		Intent i = next(m, SetSpeedLimitActivity.class);
		SetSpeedLimitActivity s = Robolectric.buildActivity(SetSpeedLimitActivity.class, i).setup().get();
		View curtain = s.findViewById(R.id.speeddial_curtain);
		// The curtain covers the dial until yes is checked; checking no brings it back.
		assertEquals(View.VISIBLE, curtain.getVisibility());
		s.findViewById(R.id.setspeedlimit_yes_checkBox).performClick();
		assertEquals(View.GONE, curtain.getVisibility());
		s.findViewById(R.id.setspeedlimit_no_checkBox).performClick();
		assertEquals(View.VISIBLE, curtain.getVisibility());
		s.findViewById(R.id.setspeedlimit_yes_checkBox).performClick();
		// 200 plus presses show 241; 300 minus presses then stop at 0 instead of going negative,
		// so 5 plus presses from there give exactly 5.
		press(s, R.id.button_plus, 200);
		assertEquals("241", DigitalPageTest.text(s.getWindow().getDecorView(), R.id.speeddialtext));
		press(s, R.id.button_minus, 300);
		assertEquals("0", DigitalPageTest.text(s.getWindow().getDecorView(), R.id.speeddialtext));
		press(s, R.id.button_plus, 5);
		((SeekBar) s.findViewById(R.id.seekBar_volume)).setProgress(3);
		AudioManager audio = (AudioManager) s.getSystemService(Context.AUDIO_SERVICE);
		// Moving the volume bar sets the music stream at once, before anything is saved.
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Done saves the checkbox, value and volume, then returns to the main settings.
		shadowOf(s).clickMenuItem(R.id.action_speedlimit_done);
		next(s, MainSettingsActivity.class);
		assertEquals("yes", pref().getString("speedlimit", null));
		assertEquals(5, pref().getInt("SpeedLimitVal", -1));
		assertEquals(3, pref().getInt("volumn", -1));
		home.pause().resume();
		View label = DigitalPageTest.page(home.get(), DigitalspeedometerActivity.class)
				.findViewById(R.id.speedometer_speed_limit);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertEquals("Speed Limit 5", ((TextView) label).getText().toString());

		// Reopening with the same intent shows the saved 5.
		s = Robolectric.buildActivity(SetSpeedLimitActivity.class, i).setup().get();
		assertEquals("5", DigitalPageTest.text(s.getWindow().getDecorView(), R.id.speeddialtext));
		s.findViewById(R.id.setspeedlimit_no_checkBox).performClick();
		press(s, R.id.button_plus, 1);
		((SeekBar) s.findViewById(R.id.seekBar_volume)).setProgress(9);
		// Back, after changing the checkbox, value and volume, returns to the main settings
		// without saving: the stored values below are still yes, 5 and 3.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			s.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		next(s, MainSettingsActivity.class);
		// Back starts only that one activity.
		assertNull(shadowOf(s).getNextStartedActivity());
		assertEquals("yes", pref().getString("speedlimit", null));
		assertEquals(5, pref().getInt("SpeedLimitVal", -1));
		assertEquals(3, pref().getInt("volumn", -1));
	}

	static void press(Activity a, int id, int times) {
		for (int n = 0; n < times; n++) {
			// Each press is one lone ACTION_UP touch at (1, 1), with no ACTION_DOWN before it; the
			// counts above show the buttons step once per such event.
			a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		}
	}
}
