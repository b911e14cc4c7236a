// Stand-in for Google Play services' LocationServices (a host program): the settings check asks the
// device's LocationManager whether the GPS provider is on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class LocationServices {
	public static final Api API = new Api();
	public static final Settings SettingsApi = new Settings();

	public static class Settings {
		/**
		 * Ignores the request; the GPS provider alone decides the status, where Play services
		 * weighs what the request needs.
		 */
		public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
				LocationSettingsRequest request) {
			LocationManager lm = (LocationManager) client.getContext()
					.getSystemService(Context.LOCATION_SERVICE);
			boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			Status status = new Status(gps ? LocationSettingsStatusCodes.SUCCESS
					: LocationSettingsStatusCodes.RESOLUTION_REQUIRED);
			return new PendingResult<LocationSettingsResult>(
					new LocationSettingsResult(status, new LocationSettingsStates()));
		}
	}
}
