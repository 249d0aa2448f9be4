/*
 * Drives the voice settings screen under Robolectric. It checks that saved values are shown on
 * opening, that spinner picks are saved, that the test button speaks in the saved voice, and that
 * destroying the screen shuts the engine down.
 */
package com.dallatra.smspopupspeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AudioSettingActivityTest {

	/**
	 * Selection callbacks are posted, so the main looper is idled for the listener to run and
	 * save.
	 */
	private static void choose(Spinner spinner, int position) {
		spinner.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chosenVoiceIsSavedAndSpokenByTheTestButton() {
		// Saved before the screen opens, so the pitch spinner must come up at 3 while speed shows
		// its default, 2.
		AppPreferences.setVoicePitch(RuntimeEnvironment.getApplication(), 3);
		ActivityController<AudioSettingActivity> controller = Robolectric
				.buildActivity(AudioSettingActivity.class).setup();
		AudioSettingActivity activity = controller.get();
		Spinner speed = activity.findViewById(R.id.spinnerSpeed);
		Spinner pitch = activity.findViewById(R.id.spinnerPitch);
		Spinner language = activity.findViewById(R.id.spinnerLanguage);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, speed.getSelectedItemPosition());
		assertEquals(3, pitch.getSelectedItemPosition());
		assertEquals("English (US)", language.getSelectedItem());
		assertNull(AppPreferences.getVoiceLocale(activity));

		choose(speed, 4);
		choose(pitch, 0);
		choose(language, 1);
		assertEquals(4, AppPreferences.getVoiceSpeed(activity));
		assertEquals(0, AppPreferences.getVoicePitch(activity));
		assertEquals("fr", AppPreferences.getVoiceLocale(activity));

		ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH);
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The listener is invoked by hand, as a bound engine would, so the engine counts as ready
		// before the button is pressed.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		activity.findViewById(R.id.btnTestVoice).performClick();
		assertEquals(Locale.FRENCH, shadowOf(tts).getCurrentLanguage());
		Bundle voice = ReflectionHelpers.getField(tts, "mParams");
		// Speed index 4 is RATES[4], 2.0, and pitch index 0 is PITCHES[0], 0.5; the engine keeps
		// both scaled by 100, giving 200 and 50.
		assertEquals(200, voice.getInt("rate"));
		assertEquals(50, voice.getInt("pitch"));
		assertEquals("This is how your messages will be read.", shadowOf(tts).getLastSpokenText());

		controller.destroy();
		assertTrue(shadowOf(tts).isShutdown());
	}
}
