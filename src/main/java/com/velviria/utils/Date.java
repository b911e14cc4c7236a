package com.velviria.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Date {

	/** The time now as HH:mm:ss. */
	public static String getCurrentTime() {
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new java.util.Date());
	}

	/** Today's date as dd/MM/yyyy. */
	public static String getTodayDate() {
		return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new java.util.Date());
	}
}
