/*
 * Stores the app's settings in one shared preferences file: switches for the popup, vibration,
 * marking messages read and reading the sender and content aloud, the voice language, speed and
 * pitch, and a list of quick-reply texts. Each accessor opens the file itself, and each setter
 * commits synchronously, so the next read sees the new value. Getters supply defaults for absent
 * keys: true for every switch, 2 for speed and pitch, and null for the language. Templates live
 * under numbered string keys, and a separate boolean key under the bare prefix records that the
 * defaults have been written.
 */
package com.dallatra.smspopupspeaker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Vector;

public class AppPreferences {

	/**
	 * Every accessor opens this one file; renaming it leaves all earlier saved settings behind in
	 * the old file.
	 */
	private static String PREFS_FILE = "com.dallatra.smspopupspeaker.f1";

	/**
	 * Only these four keys are shared constants; the others are string literals that must be
	 * spelled the same in their setter and getter.
	 */
	private static String vibrateOnSmsKey = "VibrateOnSMS";
	private static String enablePopupKey = "EnableSMSPopUP";
	private static String markReadKey = "MarkRead";
	private static String quickTemplatesKey = "QuickTemplates";

	public static String getVoiceLocale(Context context) {
		// MODE_MULTI_PROCESS reloads the file if another process changed it.
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_MULTI_PROCESS);

		// Null until a language is saved; setUpVoice then falls back to US English.
		return prefs.getString("VoiceLocale", null);
	}

	public static void setVoiceSpeed(Context context, int value) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_MULTI_PROCESS);

		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt("VoiceSpeed", value);

		// commit writes to disk before returning and reports success as a boolean, which every
		// setter here ignores.
		editor.commit();
	}

	public static void setVoiceLocale(Context context, String localeKey) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_MULTI_PROCESS);

		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("VoiceLocale", localeKey);

		editor.commit();
	}

	public static void setReadSender(Context context, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_MULTI_PROCESS);

		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean("ReadSender", value);

		editor.commit();
	}

	/**
	 * Writes one key per entry: QuickTemplates0, QuickTemplates1 and so on, then an empty slot at
	 * values.length. Reading stops at the first missing or empty slot, so that slot ends a shorter
	 * list and older slots beyond it are never read.
	 */
	public static void saveTemplates(Context context, String[] values) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = prefs.edit();

		// Example: three values write QuickTemplates0, QuickTemplates1 and QuickTemplates2, and
		// the next line writes "" to QuickTemplates3.
		for (int i = 0; i < values.length; i++) {
			editor.putString(quickTemplatesKey + i, values[i]);
		}
		// An empty string inside values also stops the reader, so any entries after it are not
		// returned.
		editor.putString(quickTemplatesKey + values.length, "");

		editor.commit();
	}

	private static String[] getDefaultTemplates() {
		// Returns the interface's own array without copying, so the first getQuickTemplates call
		// hands callers that same array.
		return SmsTemplates.defaultTemplates;
	}

	public static void setVoicePitch(Context context, int value) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_MULTI_PROCESS);

		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt("VoicePitch", value);

		editor.commit();
	}

	public static void setReadContent(Context context, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_MULTI_PROCESS);

		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean("ReadContent", value);

		editor.commit();
	}

	public static boolean getReadSender(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_MULTI_PROCESS);

		// Default true: the sender is announced unless the user has turned it off.
		return prefs.getBoolean("ReadSender", true);
	}

	public static void setVibrateOnSms(Context context, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_MULTI_PROCESS);

		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean(vibrateOnSmsKey, value);

		editor.commit();
	}

	public static boolean getReadContent(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_MULTI_PROCESS);

		return prefs.getBoolean("ReadContent", true);
	}

	public static int getVoiceSpeed(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_MULTI_PROCESS);

		// Default 2 is an index into SpeechSettings.RATES, which setUpVoice looks up, not a rate
		// itself.
		return prefs.getInt("VoiceSpeed", 2);
	}

	public static void setEnableSmsPopup(Context context, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_MULTI_PROCESS);

		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean(enablePopupKey, value);

		editor.commit();
	}

	public static int getVoicePitch(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_MULTI_PROCESS);

		// Default 2 is likewise an index into SpeechSettings.PITCHES.
		return prefs.getInt("VoicePitch", 2);
	}

	public static void setMarkRead(Context context, boolean value) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_MULTI_PROCESS);

		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean(markReadKey, value);

		editor.commit();
	}

	public static boolean getVibrateOnSms(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_MULTI_PROCESS);

		return prefs.getBoolean(vibrateOnSmsKey, true);
	}

	public static boolean getEnableSmsPopup(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_MULTI_PROCESS);

		return prefs.getBoolean(enablePopupKey, true);
	}

	public static boolean getMarkRead(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_MULTI_PROCESS);

		return prefs.getBoolean(markReadKey, true);
	}

	public static String[] getQuickTemplates(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE,
				Context.MODE_MULTI_PROCESS);

		// The bare key holds a boolean and never clashes with the numbered string keys; its
		// absence means the defaults have never been written.
		if (!prefs.contains(quickTemplatesKey)) {
			SharedPreferences.Editor editor = prefs.edit();

			// Writing the marker first sends every later call down the reading path below.
			editor.putBoolean(quickTemplatesKey, true);

			editor.commit();
			String[] defaultTemplates = getDefaultTemplates();
			saveTemplates(context, defaultTemplates);
			return defaultTemplates;
		}

		// Reads slots 0, 1, 2 and so on until one is missing or empty; for example, slots "A",
		// "B", "" give {"A", "B"}.
		Vector<String> temp = new Vector<String>();
		int index = 0;
		while (true) {
			String val = prefs.getString(quickTemplatesKey + index, null);
			index++;

			if (val == null) {
				break;
			} else {
				if (val.equals("")) {
					break;
				}
			}

			temp.add(val);

		}
		
		// Copies into an array of exactly the count read; when nothing is stored, the result is a
		// zero-length array rather than null.
		String[] templates = new String[temp.size()];
		temp.copyInto(templates);
		return templates;
	}

}
