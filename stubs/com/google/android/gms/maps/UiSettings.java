// Stand-in for Google Play services' UiSettings: holds the map's control switches.
package com.google.android.gms.maps;

public class UiSettings {
	private boolean zoomControlsEnabled = true;
	private boolean allGesturesEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		allGesturesEnabled = enabled;
	}
}
