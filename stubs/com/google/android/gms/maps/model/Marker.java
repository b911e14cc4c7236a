// Stand-in for Google Play services' Marker: a marker on the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
	private final GoogleMap map;
	private final LatLng position;
	private final String snippet;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		position = options.position;
		snippet = options.snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getSnippet() {
		return snippet;
	}

	/** No marker is drawn, so the icon is not kept. */
	public void setIcon(BitmapDescriptor icon) {
	}

	/** Asks the map's InfoWindowAdapter for the window, as a tap would; returns the View it gave. */
	public View showInfoWindow() {
		GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		if (adapter == null)
			return null;
		View v = adapter.getInfoWindow(this);
		return v != null ? v : adapter.getInfoContents(this);
	}
}
