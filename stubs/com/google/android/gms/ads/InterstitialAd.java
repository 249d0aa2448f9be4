/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. A load loads nothing, so
 * isLoaded() stays false and show() never shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	/**
	 * Unlike the SDK, the unit ID is ignored.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}

}
