// Stand-in for RevMob's fullscreen ad: an ad service that can't be had here; shows nothing, so hide does nothing.
package com.revmob.ads.fullscreen;

public class RevMobFullscreen {
	public void hide() {
	}
}
