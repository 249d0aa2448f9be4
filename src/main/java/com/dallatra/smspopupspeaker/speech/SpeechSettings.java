/*
 * Holds the speech rate and pitch multipliers that saved settings index into.
 */
package com.dallatra.smspopupspeaker.speech;

public interface SpeechSettings {

	/**
	 * Speech rates and pitches chosen by index. Both arrays have one length, and index 2 is the
	 * normal 1.0 that AppPreferences defaults to.
	 */
	static final float[] RATES = new float[] { 0.5f, 0.75f, 1.0f, 1.5f, 2.0f };

	/**
	 * Index 0 halves the pitch; index 4 gives 1.5.
	 */
	static final float[] PITCHES = new float[] { 0.5f, 0.75f, 1.0f, 1.25f, 1.5f };

}
