package com.velviria.utils;

import android.content.Context;

/** Unit setting (SharedPreferences "Speedometer", key "unit") and the conversions for it. */
public class Data {

	private static final double KM_PER_MILE = 1.609344;
	private static final double EARTH_RADIUS = 6371000; // metres

	private Context context;

	public Data(Context context) {
		this.context = context;
	}

	private boolean miles() {
		return context.getSharedPreferences("Speedometer", Context.MODE_PRIVATE)
				.getString("unit", "kmh").equals("mph");
	}

	public String speedUnit() {
		return miles() ? "MPH" : "KM/H";
	}

	public String distanceUnit() {
		return miles() ? "MI" : "KM";
	}

	/** km/h to the chosen unit. */
	public double convertSpeed(double kmh) {
		return miles() ? kmh / KM_PER_MILE : kmh;
	}

	/** Metres between two fixes (haversine). */
	public float distFrom(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (float) (EARTH_RADIUS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/** Metres to km or miles. */
	public double convertdistance(float metres) {
		return metres / 1000.0 / (miles() ? KM_PER_MILE : 1);
	}

	/** A distance shown in the chosen unit back to km. */
	public double convertdistanceAvg(float distance) {
		return miles() ? distance * KM_PER_MILE : distance;
	}

	public double roundDecimal(double value, int places) {
		double scale = Math.pow(10, places);
		return Math.round(value * scale) / scale;
	}
}
