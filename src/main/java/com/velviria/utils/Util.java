package com.velviria.utils;

public class Util {

	/** Drops the ".0" of a whole number: "90.0" gives "90", "90.0 km/h" gives "90 km/h". */
	public static String removeDot(String text) {
		return text.replaceAll("\\.0(?!\\d)", "");
	}
}
