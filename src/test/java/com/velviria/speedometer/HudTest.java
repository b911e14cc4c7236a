/*
 * Tests the head-up display activity and its settings screen. HudActivity shows the speed from
 * fixes fed through Start, shifted by the settings_adjustment preference, in the colour and
 * orientation stored in the Speedometer preferences. HudSettingsActivity writes those preferences
 * and hands control back to HudActivity by intent. The helpers find the HUDView, read the next
 * started activity and send touch-downs.
 */
package com.velviria.speedometer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.velviria.hudview.HUDView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class HudTest {

	/**
	 * The HUDView is taken as the last child of the holder layout.
	 */
	private static HUDView hud(Activity a) {
		ViewGroup holder = (ViewGroup) a.findViewById(R.id.holder);
		return (HUDView) holder.getChildAt(holder.getChildCount() - 1);
	}

	/**
	 * Each call consumes one started intent and throws when nothing has been started since.
	 */
	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static void down(Activity a, int id) {
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	@Test
	public void hudShowsSpeedAndItsButtonsWork() {
		Start.prepareHost(true, true);
		RuntimeEnvironment.getApplication().getSharedPreferences("Speedometer", 0).edit()
				.putString("settings_adjustment", "+4").commit();
		ActivityController<HudActivity> c = Robolectric.buildActivity(HudActivity.class).setup();
		HudActivity a = c.get();
		Start.fix(10.0, 10.0, 10, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("40", hud(a).getText().toString()); // 36 km/h plus the adjustment
		c.pause().resume(); // the screen went off and on
		Start.fix(10.0, 10.0, 20, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// After the pause and resume fixes still arrive: 20 m/s is 72 km/h, plus 4 gives 76, in
		// the default green and portrait orientation.
		assertEquals("76", hud(a).getText().toString());
		assertEquals(Color.GREEN, hud(a).getCurrentTextColor());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		// Back finishes the HUD; once it is destroyed the wake lock it held must be released.
		down(a, R.id.hud_back);
		assertTrue(a.isFinishing());
		c.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		a = Robolectric.buildActivity(HudActivity.class).setup().get();
		// Settings opens HudSettingsActivity and also finishes the HUD.
		down(a, R.id.hud_settings);
		assertEquals(HudSettingsActivity.class.getName(), next(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingsPickColourAndOrientationSaveAndReturnToHud() {
		HudSettingsActivity s = Robolectric.buildActivity(HudSettingsActivity.class).setup().get();
		s.findViewById(R.id.hud_select_color).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The colour picker is reached as the latest AlertDialog; its positive button keeps the
		// hue picked on the strip.
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		picker.findViewById(R.id.ambilwarna_viewHue)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0)); // top: hue 0, red
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		s.findViewById(R.id.checkBox_landscape).performClick();
		// The menu action saves both choices to the Speedometer preferences and returns to the HUD
		// by an intent, finishing settings.
		shadowOf(s).clickMenuItem(R.id.action_hud_setting);
		SharedPreferences p = s.getSharedPreferences("Speedometer", Context.MODE_PRIVATE);
		assertEquals(Color.RED, p.getInt("color", 0));
		assertEquals("Landscape", p.getString("orientation", ""));
		Intent back = shadowOf(s).getNextStartedActivity();
		assertTrue(s.isFinishing());
		// A HUD built from that intent applies the saved red and landscape.
		HudActivity a = Robolectric.buildActivity(HudActivity.class, back).setup().get();
		assertEquals(Color.RED, hud(a).getCurrentTextColor());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());

		s = Robolectric.buildActivity(HudSettingsActivity.class).setup().get();
		assertTrue(((RadioButton) s.findViewById(R.id.checkBox_landscape)).isChecked());
		// Back and the last child of the control row each lead back to HudActivity; the row's last
		// child also finishes settings.
		s.onBackPressed();
		assertEquals(HudActivity.class.getName(), next(s));
		s = Robolectric.buildActivity(HudSettingsActivity.class).setup().get();
		ViewGroup controls = (ViewGroup) s.findViewById(R.id.hud_select_color).getParent();
		controls.getChildAt(controls.getChildCount() - 1).performClick();
		assertEquals(HudActivity.class.getName(), next(s));
		assertTrue(s.isFinishing());
	}
}
