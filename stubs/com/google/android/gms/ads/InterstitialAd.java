// Stand-in for Google Play services' InterstitialAd: an ad service that can't be had here; the type only.
package com.google.android.gms.ads;

public class InterstitialAd {
}
