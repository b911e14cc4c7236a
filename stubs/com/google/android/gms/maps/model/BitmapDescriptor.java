// Stand-in for Google Play services' BitmapDescriptor: a marker image; nothing is drawn.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
