package com.velviria.speedometer;

public class Utils {
	/** Ads are requested only while this is set. */
	public static boolean addstatus = true;
}
