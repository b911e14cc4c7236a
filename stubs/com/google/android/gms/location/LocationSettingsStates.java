// Stand-in for Google Play services' LocationSettingsStates: the states of a settings check.
package com.google.android.gms.location;

public class LocationSettingsStates {
}
