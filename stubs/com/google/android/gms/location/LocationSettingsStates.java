// Stand-in for Google Play services' LocationSettingsStates: whether the GPS provider can be used.
package com.google.android.gms.location;

public class LocationSettingsStates {
	private final boolean gpsUsable;

	public LocationSettingsStates(boolean gpsUsable) {
		this.gpsUsable = gpsUsable;
	}

	public boolean isGpsUsable() {
		return gpsUsable;
	}
}
