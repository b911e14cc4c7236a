package com.velviria.utils;

/** Asset paths of the fonts (copies of DejaVu in assets/fonts). */
public class Font {
	public static final String[] fontpath = {"fonts/DejaVuSans.ttf", "fonts/DejaVuSansCondensed.ttf",
			"fonts/DejaVuSans-Bold.ttf", "fonts/DejaVuSansMono-Bold.ttf"};
}
