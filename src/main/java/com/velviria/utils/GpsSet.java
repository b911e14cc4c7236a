package com.velviria.utils;

import android.content.Context;

/** Compass direction names for an azimuth. */
public class GpsSet {

	private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

	public GpsSet(Context context) {
	}

	/** Each name covers 45 degrees centred on its direction; degrees in [0, 360]. */
	public String getDirection(float degrees) {
		return DIRECTIONS[(int) ((degrees + 22.5f) / 45) % 8];
	}
}
