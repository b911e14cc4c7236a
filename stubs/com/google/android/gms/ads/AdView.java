// Stand-in for Google Play services' AdView: an ad service that can't be had here; shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdRequest request;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}

	/** The last request given to loadAd, or null. */
	public AdRequest getAdRequest() {
		return request;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
