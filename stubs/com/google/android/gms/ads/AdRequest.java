/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. A request carries
 * nothing, since there is no ad network to send it to.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		/**
		 * Unlike the SDK, the device ID is dropped.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}

}
