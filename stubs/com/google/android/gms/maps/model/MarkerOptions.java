// Stand-in for Google Play services' MarkerOptions: position and snippet of a marker to add.
package com.google.android.gms.maps.model;

public class MarkerOptions {
	LatLng position;
	String snippet;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
