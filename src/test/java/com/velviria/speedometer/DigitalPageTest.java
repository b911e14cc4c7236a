/*
 * Drives the digital speedometer page, its purchase dialog and its ads inside a HomeActivity built
 * by Robolectric. home() stores the purchase flag and speed-limit preferences before setup, and
 * digital() clicks the digital button and returns that page's view. drive() and deliver() push a
 * fix through Start and run the main looper so the page redraws. Speeds go in as metres per second
 * and are shown in km/h, so 10 shows as 36. Purchase and ad switches are static, so undo() puts
 * them back after each test.
 */
package com.velviria.speedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.google.android.gms.ads.AdView;
import com.velviria.speedometer.database.DBHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DigitalPageTest {

	/**
	 * Product id passed to IabHelper.setBoughtForTest; undo() clears it so no later test starts
	 * with it bought.
	 */
	static final String SKU = "com.velviria.speedometer.enable_extra_features";
	/**
	 * Set by the MediaPlayer create listener in speedLimitAlarm, so it holds the shadow of the
	 * last player the app created.
	 */
	ShadowMediaPlayer player;

	/**
	 * Both statics outlive a single test, so each is put back to the value the other tests start
	 * from.
	 */
	@After
	public void undo() {
		IabHelper.setBoughtForTest(SKU, false);
		Utils.addstatus = true;
	}

	/**
	 * Returns the view of the first fragment in Home that is an instance of type, or null when
	 * none matches.
	 */
	static View page(HomeActivity home, Class<?> type) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		return null;
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * The purchase flag and both preferences are written before setup() so the pages read them as
	 * they are built; only paid writes the flag, so an unpaid start relies on what the database
	 * already holds.
	 */
	static ActivityController<HomeActivity> home(boolean paid, String speedlimit, int limit) {
		Start.prepareHost(true, true);
		Context app = RuntimeEnvironment.getApplication();
		if (paid) {
			new DBHelper(app).setFullPurchaseStatus("true");
		}
		app.getSharedPreferences("Speedometer", 0).edit().putString("speedlimit", speedlimit)
				.putInt("SpeedLimitVal", limit).commit();
		return Robolectric.buildActivity(HomeActivity.class).setup();
	}

	static View digital(HomeActivity home) {
		home.findViewById(R.id.home_digital).performClick();
		return page(home, DigitalspeedometerActivity.class);
	}

	/**
	 * Runs the main looper until idle, so any timer already due runs as well.
	 */
	static void drive(float speed, double lat) {
		Start.fix(lat, 13.0, speed, 40);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void digitalFigures() {
		View d = digital(home(true, "yes", 100).get());
		assertEquals(View.VISIBLE, d.findViewById(R.id.unlocklayout).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.locklayout).getVisibility());
		assertEquals("KM/H", text(d, R.id.speedometer_dis_unit));
		assertEquals("Speed Limit 100", text(d, R.id.speedometer_speed_limit));
		assertEquals(View.VISIBLE, d.findViewById(R.id.speedometer_speed_limit).getVisibility());
		Locale.setDefault(Locale.GERMANY); // a decimal comma
		// Starting the trip clock an hour back makes the average a plain quotient: the two fixes
		// lie 0.01 degrees of latitude apart, about 1.1 km, so 1.1 km in one hour reads 1.1 km/h,
		// with a dot despite the German locale.
		DigitalspeedometerActivity.totaltimetaken = System.currentTimeMillis() - 3600000;
		drive(20, 52.0);
		drive(10, 52.01);
		// The current figure follows the last fix, 10 m/s = 36 km/h, while the maximum keeps the
		// first, 20 m/s = 72 km/h.
		assertEquals("36", text(d, R.id.speedometer_text));
		assertEquals("72", text(d, R.id.speedometer_maxspeed));
		assertEquals("1.1", text(d, R.id.speedometer_distance_val));
		assertEquals("1.1", text(d, R.id.speedometer_avg_speed_val));
	}

	@Test
	public void speedLimitAlarm() {
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
				player = shadow;
			}
		});
		View d = digital(home(true, "yes", 50).get());
		TextView label = (TextView) d.findViewById(R.id.speedometer_speed_limit);
		TextView figure = (TextView) d.findViewById(R.id.speedometer_text);
		// The limit is 50, and 13.9 m/s is 50.04 km/h, shown as 50: reaching the limit is enough
		// to turn the label red, set an animation on the figure and start the alarm player.
		deliver(figure, 13.9f, "50");
		assertEquals(Color.RED, label.getCurrentTextColor());
		assertNotNull(figure.getAnimation());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// Dropping to 36 km/h undoes all three: white label, no animation, and the player
		// released, which leaves its shadow in END.
		deliver(figure, 10, "36");
		assertEquals(Color.WHITE, label.getCurrentTextColor());
		assertNull(figure.getAnimation());
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	// Runs only until the page shows the fix: idle() would also let the 500 ms alarm run out.
	static void deliver(TextView figure, float speed, String shown) {
		Start.fix(52.0, 13.0, speed, 40);
		// Gives up after 20 tasks, so a figure that never shows the expected text fails on the
		// assertions instead of looping.
		for (int n = 0; n < 20 && !figure.getText().toString().equals(shown); n++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/**
	 * Clicks the lock layout, which opens the purchase dialog, and returns the dialog shown most
	 * recently.
	 */
	static Dialog openPurchase(View page) {
		page.findViewById(R.id.locklayout).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void purchaseRefusedAndCancel() {
		HomeActivity home = home(false, "no", 0).get();
		View d = digital(home);
		assertEquals(View.VISIBLE, d.findViewById(R.id.locklayout).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.unlocklayout).getVisibility());
		Dialog dialog = openPurchase(d);
		assertTrue(dialog.isShowing());
		// Cancel only closes the dialog; no toast has been shown yet at this point.
		dialog.findViewById(R.id.dia_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		// With nothing bought, purchase and restore each end in their own toast, and neither
		// changes the stored flag nor starts an activity.
		openPurchase(d).findViewById(R.id.dia_purchase).performClick();
		assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
		openPurchase(d).findViewById(R.id.dia_restore).performClick();
		assertEquals("No purchase to restore", ShadowToast.getTextOfLatestToast());
		assertEquals("false", new DBHelper(home).getFullPurchaseStatus());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void purchaseBoughtOnDigital() {
		// The product counts as bought, so the purchase click succeeds: the flag is stored as true
		// and Home is started again.
		IabHelper.setBoughtForTest(SKU, true);
		ActivityController<HomeActivity> c = home(false, "no", 0);
		View d = digital(c.get());
		openPurchase(d).findViewById(R.id.dia_purchase).performClick();
		assertEquals("true", new DBHelper(c.get()).getFullPurchaseStatus());
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// Pausing and resuming makes the existing page read the new flag and swap the lock layout
		// for the unlock layout.
		c.pause().resume();
		assertEquals(View.VISIBLE, d.findViewById(R.id.unlocklayout).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.locklayout).getVisibility());
		View built = digital(Robolectric.buildActivity(HomeActivity.class, next).setup().get());
		assertEquals(View.VISIBLE, built.findViewById(R.id.unlocklayout).getVisibility());
		c.pause().stop().destroy(); // CLEAR_TOP ends the old Home: its pages take no more fixes
		// The test ends here, so it passes as long as this fix throws nothing with the old Home
		// destroyed.
		drive(10, 52.0);
	}

	@Test
	public void restoreBoughtOnResults() {
		IabHelper.setBoughtForTest(SKU, true);
		ActivityController<HomeActivity> c = home(false, "no", 0);
		c.get().findViewById(R.id.home_results).performClick();
		View r = page(c.get(), ResultActivity.class);
		// Restore from the results page also stores the flag, but it opens MainSettingsActivity,
		// not Home.
		openPurchase(r).findViewById(R.id.dia_restore).performClick();
		assertEquals("true", new DBHelper(c.get()).getFullPurchaseStatus());
		assertEquals(MainSettingsActivity.class.getName(),
				shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		c.pause().resume();
		assertEquals(View.VISIBLE, r.findViewById(R.id.unlocklayout).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.locklayout).getVisibility());
	}

	/**
	 * Fetches the ad view inside the first fragment of the given page class; it throws when Home
	 * holds no such page.
	 */
	static AdView ad(HomeActivity home, Class<?> page) {
		return (AdView) page(home, page).findViewById(R.id.ad_view);
	}

	@Test
	public void adsUntilPaid() {
		ActivityController<HomeActivity> c = home(false, "no", 0);
		for (Class<?> p : new Class<?>[] { SpeedometerActivity.class, RacemodeActivity.class }) {
			assertEquals(View.VISIBLE, ad(c.get(), p).getVisibility());
			assertNotNull(ad(c.get(), p).getAdRequest());
		}
		// Only c sees the purchase through pause and resume; paid is built while the flag is true,
		// so it must be built before the flag goes back to false.
		new DBHelper(c.get()).setFullPurchaseStatus("true");
		c.pause().resume();
		HomeActivity paid = Robolectric.buildActivity(HomeActivity.class).setup().get();
		new DBHelper(c.get()).setFullPurchaseStatus("false");
		// With the flag false but addstatus off, off keeps its ad views visible yet never loads a
		// request into them.
		Utils.addstatus = false;
		HomeActivity off = Robolectric.buildActivity(HomeActivity.class).setup().get();
		for (Class<?> p : new Class<?>[] { SpeedometerActivity.class, RacemodeActivity.class }) {
			assertEquals(View.GONE, ad(c.get(), p).getVisibility());
			assertEquals(View.GONE, ad(paid, p).getVisibility());
			assertEquals(View.VISIBLE, ad(off, p).getVisibility());
			assertNull(ad(off, p).getAdRequest());
		}
	}
}
