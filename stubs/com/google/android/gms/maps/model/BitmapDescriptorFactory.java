// Stand-in for Google Play services' BitmapDescriptorFactory: makes BitmapDescriptors.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
