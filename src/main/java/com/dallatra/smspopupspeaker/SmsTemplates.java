/*
 * Built-in quick-reply texts that AppPreferences writes to preferences and returns the first time
 * templates are read.
 */
package com.dallatra.smspopupspeaker;

public interface SmsTemplates {

	/**
	 * Interface fields are implicitly public, static and final, but the array's contents can still
	 * be changed.
	 */
	static final String[] defaultTemplates = new String[] {
			"I am late. I will be there at",
			"I am in a meeting, Please call me later at",
			"I am busy right now, I will call you later.",
			"I will be arriving at",
			"Meeting is cancelled.",
			"See you at",
			"Please call me later.",
			"I love you too",
			"Thank you",
			"Wish you Happy Birthday." };

}
