/*
 * Checks the app's rules against hand-worked values: unit names and conversions in both units,
 * average speed on the three speed pages, great-circle distance, compass names, trimming of a
 * whole number's point, and storage of trips and purchase status. The unit is switched by writing
 * the "unit" preference, so each unit-dependent check runs once per unit.
 */
package com.velviria.speedometer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velviria.speedometer.database.DBHelper;
import com.velviria.speedometer.info.TripInfo;
import com.velviria.utils.Data;
import com.velviria.utils.GpsSet;
import com.velviria.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Built once, before any miles call, yet its results follow the switch, so Data reads the unit
	 * preference at each call rather than at construction.
	 */
	private final Data data = new Data(context);

	private void miles(boolean on) {
		// commit writes synchronously, so the very next call already sees the new unit.
		context.getSharedPreferences("Speedometer", Context.MODE_PRIVATE).edit()
				.putString("unit", on ? "mph" : "kmh").commit();
	}

	@Test
	public void unitsConvertInBothUnits() {
		// A fresh app has no unit stored, and km/h is what it falls back to.
		assertEquals("KM/H", data.speedUnit());
		assertEquals("KM", data.distanceUnit());
		assertEquals(36.0, data.convertSpeed(36), 1e-9);
		// Distances come in metres: 1500 m is 1.5 km, and 1609.344 m is one mile.
		assertEquals(1.5, data.convertdistance(1500f), 1e-6);
		miles(true);
		assertEquals("MPH", data.speedUnit());
		assertEquals("MI", data.distanceUnit());
		// 160.9344 km/h divided by 1.609344 km per mile gives 100 mph.
		assertEquals(100.0, data.convertSpeed(160.9344), 1e-9);
		assertEquals(1.0, data.convertdistance(1609.344f), 1e-6);
		assertEquals(1.609344, data.convertdistanceAvg(1f), 1e-6);
		assertEquals(12.35, data.roundDecimal(12.346, 2), 1e-9);
	}

	@Test
	public void eachAverageSpeedGivesDistanceOverTimeInTheShownUnit() {
		Start.prepareHost(false, true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		SpeedometerActivity analog = null;
		DigitalspeedometerActivity digital = null;
		RacemodeActivity race = null;
		for (Object page : home.getSupportFragmentManager().getFragments()) {
			if (page instanceof SpeedometerActivity) analog = (SpeedometerActivity) page;
			if (page instanceof DigitalspeedometerActivity) digital = (DigitalspeedometerActivity) page;
			if (page instanceof RacemodeActivity) race = (RacemodeActivity) page;
		}
		for (boolean on : new boolean[] {false, true}) {
			miles(on);
			// 10 shown units (km, then miles) in half an hour: 20 an hour, in that unit.
			assertEquals(20.0, analog.AVGSpeed(0, 1800000, 10f), 1e-9);
			assertEquals(20.0, digital.AVGSpeed(0, 1800000, 10f), 1e-9);
			assertEquals(20.0, race.AVGSpeed(0, 1800000, 10f), 1e-9);
			// Equal start and end times give 0 instead of a division by zero.
			assertEquals(0.0, race.AVGSpeed(5, 5, 10f), 1e-9);
		}
	}

	@Test
	public void distanceOfAKnownLeg() {
		// One degree of longitude on the equator is 111.19 km.
		assertEquals(111195, data.distFrom(0, 0, 0, 1), 5);
		// Results are in metres; a point to itself is 0.
		assertEquals(0, data.distFrom(48.858, 2.294, 48.858, 2.294), 1e-6);
	}

	@Test
	public void directionNamesAtTheirBoundaries() {
		GpsSet gps = new GpsSet(context);
		// Each pair 22/23 and 337/338 straddles a sector edge, so N covers 338 through 22 and NE
		// starts at 23.
		String[] expected = {"N", "N", "NE", "E", "SE", "S", "SW", "W", "NW", "N", "N"};
		float[] degrees = {0, 22, 23, 90, 135, 180, 225, 270, 337, 338, 359};
		for (int i = 0; i < degrees.length; i++) {
			assertEquals("at " + degrees[i], expected[i], gps.getDirection(degrees[i]));
		}
	}

	@Test
	public void removeDotDropsOnlyAWholeNumbersPoint() {
		// Only a zero fraction is dropped, also when a unit follows; 90.5 and 100.05 keep their
		// point.
		assertEquals("90", Util.removeDot("90.0"));
		assertEquals("90 km/h", Util.removeDot("90.0 km/h"));
		assertEquals("90.5", Util.removeDot("90.5"));
		assertEquals("100.05 km/h", Util.removeDot("100.05 km/h"));
	}

	@Test
	public void tripsAndPurchaseStatusAreStored() {
		DBHelper db = new DBHelper(context);
		db.insertEntry(" ", "16/12/2026", "90 km/h", "1.5 km", "10:00:00", "/data/t.json",
				"01:02:03", "Racemode", "35.0 m");
		db.insertEntry(" ", "16/12/2026", "54.5 mph", "0.3 mi", "11:00:00", "/data/u.json",
				"00:10:00", "Racemode", "12.0 m");
		List<TripInfo> trips = db.getAllEntry();
		assertEquals(2, trips.size());
		// getMaxSpeed parses the number off the stored text, whatever the unit: "90 km/h" gives
		// 90.0 and "54.5 mph" gives 54.5. Entries come back in insertion order.
		assertEquals(90.0, trips.get(0).getMaxSpeed(), 1e-9);
		assertEquals("1.5 km", trips.get(0).getDistanceString());
		assertEquals("01:02:03", trips.get(0).gettimer());
		assertEquals("/data/t.json", trips.get(0).getFilePath());
		assertEquals(54.5, trips.get(1).getMaxSpeed(), 1e-9);

		// A fresh database reports "false"; a second helper reading "true" shows the status lives
		// in the database, not in the helper object.
		assertEquals("false", db.getFullPurchaseStatus());
		db.setFullPurchaseStatus("true");
		assertEquals("true", new DBHelper(context).getFullPurchaseStatus());
	}
}
