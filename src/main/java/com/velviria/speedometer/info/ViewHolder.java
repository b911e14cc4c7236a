package com.velviria.speedometer.info;

import android.widget.TextView;

/** The views of the race map's info window. */
public class ViewHolder {
	public TextView Speedtext;
}
