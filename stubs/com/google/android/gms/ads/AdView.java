/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. A banner view that
 * layouts can hold; a load loads nothing, so its listener never hears of an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Unlike the SDK, the listener is discarded.
	 */
	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}

}
