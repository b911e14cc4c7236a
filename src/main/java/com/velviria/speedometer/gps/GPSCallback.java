package com.velviria.speedometer.gps;

import android.location.Location;

/** Receives each GPS fix delivered by GPSManager. */
public interface GPSCallback {
	void onGPSUpdate(Location location);
}
