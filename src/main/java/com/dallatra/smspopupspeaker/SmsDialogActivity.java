/*
 * Shows an incoming SMS, passed as the extras "PhoneNumber" and "MsgBody", in a popup dialog,
 * reads it aloud, and offers reply, quick reply and delete. onCreate starts the text-to-speech
 * engine, whose init callback sets up the voice, speaks and checks the read toggle; the toggle's
 * listener stops or replays speech. Every way of closing the dialog runs its dismiss listener,
 * which marks the message read and finishes the activity. The inbox row is found by matching
 * address and body, then cached in smsId for both marking and deleting. onDestroy stops and
 * releases the engine.
 */
package com.dallatra.smspopupspeaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dallatra.smspopupspeaker.speech.SpeechSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SmsDialogActivity extends Activity {

	private Dialog dialog;
	private Button replyButton, deleteButton, quickReplyButton;
	private ImageView photoView;
	private TextView bodyText, nameText, numberText;
	private ToggleButton readToggle;
	/**
	 * senderLabel stays "" unless the init callback sets it, so with sender reading off, a replay
	 * speaks ", " followed by the body.
	 */
	private String msgBody, phoneNumber, senderLabel = "";
	private TextToSpeech speech;
	private String threadId = null;
	/**
	 * Null until findThreadId finds a matching inbox row; markAsRead and deleteMessage both reuse
	 * it.
	 */
	private String smsId = null;

	private void markAsRead() {
		if (smsId == null) {
			// The lookup runs even when marking read is turned off; only the update below depends
			// on that setting.
			findThreadId(msgBody, phoneNumber);
		}
		if (smsId != null && AppPreferences.getMarkRead(this)) {
			ContentValues values = new ContentValues();
			values.put("read", true);
			getContentResolver().update(Uri.parse("content://sms/inbox"),
					values, "_id=" + smsId, null);
		}
	}

	private void findThreadId(String msgBody, String msgNumber) {
		Uri uri = Uri.parse("content://sms/inbox");
		// Get thread id
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(
					uri,
					new String[] { "_id", "thread_id", "address", "person",
							"date", "body" }, null, null, null);

			// A null cursor or an empty inbox leaves both ids null.
			if (cursor == null || !cursor.moveToFirst()) {
				return;
			}

			// Loop to match phone number and body
			do {

				// Column indexes follow the projection order: 0 is _id, 1 is thread_id, 2 is
				// address and 5 is body.
				long id = cursor.getLong(0);
				long thread_id = cursor.getLong(1);
				String phone = cursor.getString(2);
				String body = cursor.getString(5);
				Log.d("Thread Id ", "" + thread_id);

				// Needs an exact match on both text and address; if the stored address is
				// formatted differently from the extra, no row matches and the ids stay null.
				if (msgBody.equals(body) && phone.equals(msgNumber)) {
					threadId = "" + thread_id;
					smsId = "" + id;
					return;
				}

			} while (cursor.moveToNext());

		} catch (Exception e) {
			// Any failure during the scan is only logged, leaving the ids as they were.
			Log.d("execption ", " getSmsThreadId() " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void vibrate() {

		if (AppPreferences.getVibrateOnSms(this)) {
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// One 1000 ms buzz, and only when the vibrate setting is on.
			v.vibrate(1000);
		}

	}

	private void sendReply(String message) {
		// Send SMS Reply Message
		Uri smsUri = Uri.parse("smsto:" + phoneNumber);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
		intent.putExtra("sms_body", message);

		startActivity(intent);
	}

	private void setListeners() {
		readToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean checked) {
						// Unchecking while speaking stops speech; checking while idle replays the
						// sender label and body from the start.
						if (!checked
								&& (speech != null && speech.isSpeaking())) {
							speech.stop();
						} else if (checked
								&& (speech != null && !speech.isSpeaking())) {
							speak(senderLabel + ", " + msgBody);
						}
					}
				});

		replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing after the compose screen starts runs the dismiss listener, which
				// marks the message read and finishes this activity.
				sendBlankReply();
				dialog.dismiss();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting before dismissing caches smsId, so markAsRead then skips its own
				// lookup.
				deleteMessage();
				dialog.dismiss();
			}
		});

		quickReplyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup stays open until a template is picked.
				showTemplates();

			}
		});

	}

	/**
	 * Lists the quick-reply templates. Picking one opens the compose screen with that text and
	 * dismisses the popup, which marks the message read and finishes this activity.
	 */
	private void showTemplates() {
		final Dialog templateDialog = new Dialog(this);
		templateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		templateDialog.setContentView(R.layout.quick_reply_templates_dialog);

		ListView templatesDialogListView = (ListView) templateDialog
				.findViewById(R.id.listViewTemplatesDialog);

		ArrayList<String> list = new ArrayList<String>();
		String[] temps = AppPreferences.getQuickTemplates(this);
		for (int i = 0; i < temps.length; i++) {
			list.add(temps[i]);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, android.R.id.text1, list);

		templatesDialogListView.setAdapter(adapter);

		templatesDialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				final String item = (String) parent.getItemAtPosition(position);
				sendReply(item);
				templateDialog.dismiss();
				dialog.dismiss();
			}
		});
		templateDialog.show();
	}

	private void sendBlankReply() {
		sendReply("");
	}

	/**
	 * Deletes the inbox row that markAsRead would mark, looked up the same way.
	 */
	private void deleteMessage() {
		if (smsId == null) {
			findThreadId(msgBody, phoneNumber);
		}
		if (smsId != null) {
			getContentResolver().delete(Uri.parse("content://sms/inbox"),
					"_id=?", new String[] { smsId });
		}
	}

	private void populateViews() {
		bodyText.setText(msgBody);
		numberText.setText(phoneNumber);

		Object[] contactDetails = ContactUtils.lookupContact(this, phoneNumber);

		// Shows "Unknown" when no contact matches the number.
		nameText.setText((String) (contactDetails[0] == null ? "Unknown"
				: contactDetails[0]));

		if (contactDetails[1] != null) {
			photoView.setImageBitmap((Bitmap) contactDetails[1]);
		}
	}

	/**
	 * Sets the engine to the saved language, speed and pitch. AudioSettingActivity's sample voice
	 * is set up here too.
	 */
	static void setUpVoice(Context context, TextToSpeech speech) {
		String localeKey = AppPreferences
				.getVoiceLocale(context);

		// The saved key is passed to Locale as a language code; US English is used when none is
		// saved.
		Locale locale = Locale.US;

		if (localeKey != null) {
			locale = new Locale(localeKey);
		}

		int result = speech.setLanguage(locale);

		// For a missing or unsupported language, only an error is logged and rate and pitch are
		// left unchanged.
		if (result == TextToSpeech.LANG_MISSING_DATA
				|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
			Log.e("TTS", "This Language is not supported");
		} else {

			// The stored speed and pitch are indexes into the SpeechSettings arrays.
			speech.setSpeechRate(SpeechSettings.RATES[AppPreferences
					.getVoiceSpeed(context)]);
			speech.setPitch(SpeechSettings.PITCHES[AppPreferences
					.getVoicePitch(context)]);
		}
	}

	public void speak(String message) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The completion listener is called only for utterances that carry an id. QUEUE_FLUSH
		// drops whatever was still queued or speaking.
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");
		speech.speak(message, TextToSpeech.QUEUE_FLUSH, params);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On Init Listener for text-to-speech
		TextToSpeech.OnInitListener listener = new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(final int status) {
				if (status == TextToSpeech.SUCCESS) {
					// Uncheck the read toggle once speaking has finished
					speech.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
						@Override
						public void onUtteranceCompleted(String utteranceId) {
							Log.d("compleete ---", "compleete");

							// The completion callback may arrive off the UI thread, so unchecking
							// the toggle is posted to it.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									readToggle.setChecked(false);
								};
							});

						}
					});

					setUpVoice(SmsDialogActivity.this, speech);

					// Looks the contact up again here, separately from populateViews.
					Object[] contactDetails = ContactUtils.lookupContact(
							SmsDialogActivity.this, phoneNumber);

					String textToSpeak = "";

					// Example: contact "Ann" with body "Hi" and both settings on gives "SMS From
					// Ann, Hi"; with only content on it gives ", Hi".
					if (AppPreferences.getReadSender(SmsDialogActivity.this)) {
						senderLabel = "SMS From "
								+ (contactDetails[0] == null ? ContactUtils
										.spellOut(phoneNumber)
										: (String) contactDetails[0]);
						textToSpeak = senderLabel;
					}

					if (AppPreferences.getReadContent(SmsDialogActivity.this)) {
						textToSpeak = textToSpeak + ", " + msgBody;
					}

					speak(textToSpeak);

					// With both settings off, the text is empty, so the toggle stays unchecked.
					if (textToSpeak.trim().length() > 0) {
						readToggle.setChecked(true);
					}

				} else {
					Log.e("TTS", "Initilization Failed!");
				}
			}
		};

		speech = new TextToSpeech(this, listener);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			phoneNumber = extras.getString("PhoneNumber");
			msgBody = extras.getString("MsgBody");
		}

		// Missing extras become "" so the matching, display and speech code never gets null.
		if (phoneNumber == null) {
			phoneNumber = "";
		}

		if (msgBody == null) {
			msgBody = "";
		}

		setContentView(R.layout.activity_sms_dialog);
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent background and no title let the inflated layout set the popup's look.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.sms_dialog, null);
		dialog.setContentView(layout);
		// Touching outside does not close the popup; the buttons or the back key must be used.
		dialog.setCanceledOnTouchOutside(false);

		replyButton = (Button) dialog.findViewById(R.id.btnReply);
		deleteButton = (Button) dialog.findViewById(R.id.btnDelete);

		quickReplyButton = (Button) dialog.findViewById(R.id.btnQuickReply);

		photoView = (ImageView) dialog.findViewById(R.id.contactPhoto);
		bodyText = (TextView) dialog.findViewById(R.id.smsBody);
		nameText = (TextView) dialog.findViewById(R.id.contactName);
		numberText = (TextView) dialog.findViewById(R.id.contactNumber);

		readToggle = (ToggleButton) dialog.findViewById(R.id.btnReadSMS);

		// Both calls need the view fields assigned just above.
		populateViews();
		setListeners();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Reached from every close path: reply, quick reply, delete and back.
				markAsRead();
				finish();

			}
		});
		dialog.show();

		vibrate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_sms_dialog, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Releases the engine when the activity ends, including after finish from the dismiss
		// listener.
		if (speech != null) {
			speech.stop();
			speech.shutdown();
			speech = null;
		}
		super.onDestroy();
	}
}
