/*
 * Lets the user pick voice speed, pitch and language from three spinners, saving each pick to
 * AppPreferences at once, and hear a sample from a TextToSpeech engine that this screen owns.
 * onCreate creates the engine, finds the views, reads the language codes and shows the saved
 * values, and only then binds the listeners; onDestroy shuts the engine down. Speed and pitch are
 * stored as bare spinner positions, so the spinner entries have to line up with the SpeechSettings
 * arrays.
 */
package com.dallatra.smspopupspeaker;

import android.app.Activity;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import java.util.Arrays;

/**
 * Voice settings: speed and pitch are saved as indexes into SpeechSettings, the language as a
 * language code. The test button speaks a sample the way SmsDialogActivity speaks an SMS.
 */
public class AudioSettingActivity extends Activity {
	private Spinner speedSpinner, pitchSpinner, languageSpinner;
	private Button testButton;
	private String[] languageCodes;
	/**
	 * Position of the language last shown or saved; the language listener compares against it, so
	 * a report of the same position writes nothing.
	 */
	private int languageIndex;
	private TextToSpeech speech;

	private void loadSettings() {
		// Saved speed and pitch are spinner positions and go straight back into setSelection.
		speedSpinner.setSelection(AppPreferences.getVoiceSpeed(this));
		pitchSpinner.setSelection(AppPreferences.getVoicePitch(this));
		// With no saved language, the first entry, US English, is shown.
		languageIndex = Math.max(0, Arrays.asList(languageCodes).indexOf(
				AppPreferences.getVoiceLocale(this)));
		languageSpinner.setSelection(languageIndex);
	}

	private void bindListeners() {
		speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Fires for the position shown on opening too, which rewrites the loaded value
				// unchanged, and then for every later pick.
				AppPreferences.setVoiceSpeed(AudioSettingActivity.this, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		pitchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				AppPreferences.setVoicePitch(AudioSettingActivity.this, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner also reports the language shown on opening. Only a change is saved,
				// so that with none chosen the popup keeps Locale.US.
				if (position != languageIndex) {
					languageIndex = position;
					AppPreferences.setVoiceLocale(AudioSettingActivity.this,
							languageCodes[position]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		testButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				speakSample();
			}
		});
	}

	/**
	 * Speaks a sample in the saved language, speed and pitch, set up as the popup sets them.
	 */
	private void speakSample() {
		// The voice is set up again on every press, so picks made since the last test are heard.
		SmsDialogActivity.setUpVoice(this, speech);
		speech.speak("This is how your messages will be read.",
				TextToSpeech.QUEUE_FLUSH, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_setting);

		speech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status != TextToSpeech.SUCCESS) {
					Log.e("TTS", "Initilization Failed!");
				}
			}
		});

		speedSpinner = (Spinner) findViewById(R.id.spinnerSpeed);
		pitchSpinner = (Spinner) findViewById(R.id.spinnerPitch);
		languageSpinner = (Spinner) findViewById(R.id.spinnerLanguage);
		testButton = (Button) findViewById(R.id.btnTestVoice);
		languageCodes = getResources().getStringArray(R.array.voice_language_codes);

		// Views and languageCodes have to be assigned before loadSettings, which reads all of
		// them.
		loadSettings();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		// Stopping and then shutting down releases the engine this screen created; it is not used
		// after destroy.
		speech.stop();
		speech.shutdown();
		super.onDestroy();
	}

}
