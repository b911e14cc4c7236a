package com.velviria.speedometer.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Setting the callback starts GPS updates (every fix, 0 ms / 0 m); each fix is passed on to the
 * callback until removeUpdates stops them. Without permission or a GPS provider no fixes arrive.
 */
public class GPSManager {

	private final LocationManager locationManager;
	private GPSCallback gpsCallback;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (gpsCallback != null)
				gpsCallback.onGPSUpdate(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public GPSManager(Context context) {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setGPSCallback(GPSCallback callback) {
		gpsCallback = callback;
		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
		} catch (SecurityException ex) {
		} catch (IllegalArgumentException ex) {
		}
	}

	public void removeUpdates() {
		gpsCallback = null;
		locationManager.removeUpdates(listener);
	}
}
