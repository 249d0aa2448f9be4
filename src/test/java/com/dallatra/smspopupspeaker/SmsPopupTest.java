/*
 * Runs the SMS path under Robolectric against two content providers defined in the test, one for
 * contacts and one for the SMS inbox, registered under the platform authorities before each test.
 * A hand-built SMS-DELIVER broadcast goes through AppHeadService's receiver to start
 * SmsDialogActivity. Popups opened directly are then checked for the contact shown, vibration, the
 * spoken text and voice, and what Reply, Quick reply, Delete and closing do to the inbox. Spoken
 * text is checked after initSpeech has called the engine's init listener.
 */
package com.dallatra.smspopupspeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SmsPopupTest {
	/**
	 * A seven-digit number that ContactsProvider knows as Alice; its odd length means the PDU
	 * address needs a padding nibble.
	 */
	private static final String ALICE = "5551234";
	private static final String BODY = "See you at six";
	private static final Uri INBOX = Uri.parse("content://sms/inbox");

	private final Application app = RuntimeEnvironment.getApplication();

	/** The device's contacts: Alice, with a photo, is the only contact. */
	public static class ContactsProvider extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance; every contact lookup cursor is
		 * kept so a test can check that each was closed.
		 */
		static final List<Cursor> lookups = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String sortOrder) {
			// Photo requests are told apart by the end of the path; the reply is one row holding
			// the logo's bytes in the data15 column.
			if (uri.getPath().endsWith("/photo")) {
				MatrixCursor photo = new MatrixCursor(new String[] { "data15" });
				try {
					photo.addRow(new Object[] { getContext().getResources()
							.openRawResource(R.drawable.logo).readAllBytes() });
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				return photo;
			}
			MatrixCursor contacts = new MatrixCursor(new String[] { "_id", "display_name" });
			// A lookup matches only when the last path segment is exactly ALICE; any other number
			// gets an empty cursor, which the popup shows as Unknown.
			if (ALICE.equals(uri.getLastPathSegment())) {
				contacts.addRow(new Object[] { 7, "Alice" });
			}
			lookups.add(contacts);
			return contacts;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The device's SMS inbox, as one in-memory table. */
	public static class InboxProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// create(null) makes an in-memory database, so each provider instance starts with an
			// empty inbox.
			db = SQLiteDatabase.create(null);
			// read defaults to 0, so every inserted row starts unread.
			db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY, thread_id INTEGER,"
					+ " address TEXT, person TEXT, date INTEGER, body TEXT, read INTEGER DEFAULT 0)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String sortOrder) {
			// The URI is ignored: every query, update and delete goes to the one inbox table with
			// the caller's selection.
			return db.query("inbox", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, db.insert("inbox", null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete("inbox", selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update("inbox", values, selection, args);
		}
	}

	@Before
	public void registerProviders() {
		ContactsProvider.lookups.clear();
		// The authorities match the platform's contacts and SMS providers, so the app's content
		// URIs resolve to these classes.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		Robolectric.setupContentProvider(InboxProvider.class, "sms");
	}

	/** An SMS-DELIVER PDU (3GPP TS 23.040) from a national number, GSM 7-bit text. */
	private static byte[] deliverPdu(String sender, String text) {
		// The third byte is the sender's digit count, not its byte length; for ALICE it is 7.
		byte[] head = { 0, 0x04, (byte) sender.length(), (byte) 0x81 };
		byte[] address = new byte[(sender.length() + 1) / 2];
		for (int i = 0; i < sender.length(); i++) {
			// Digits are packed two per byte, first digit in the low nibble: 5551234 gives 0x55,
			// 0x15, 0x32 and then 0x04, which the next step pads to 0xF4.
			address[i / 2] |= (sender.charAt(i) - '0') << (4 * (i % 2));
		}
		if (sender.length() % 2 == 1) {
			// An odd digit count leaves the last high nibble empty, and it is filled with F.
			address[address.length - 1] |= (byte) 0xF0;
		}
		// Each character takes 7 bits, rounded up to whole bytes: 8 characters take 7 bytes and 6
		// take 6.
		byte[] septets = new byte[(text.length() * 7 + 7) / 8];
		for (int i = 0; i < text.length(); i++) {
			int bit = i * 7;
			// The character code is used as the septet, which matches the GSM default alphabet for
			// the letters and spaces used here; the compound assignment keeps only the low 8 bits
			// of the shifted value.
			septets[bit / 8] |= text.charAt(i) << (bit % 8);
			// A septet that starts at bit r of its byte spills over when r is above 1: the second
			// character starts at bit 7, so its low bit lands in byte 0 and its other six bits in
			// byte 1.
			if (bit % 8 > 1) {
				septets[bit / 8 + 1] |= text.charAt(i) >> (8 - bit % 8);
			}
		}
		// The last byte of this block is the message length in characters, not in bytes.
		byte[] middle = { 0, 0, 0x62, 0x21, 0x51, 0x21, 0x30, 0x00, 0x00, (byte) text.length() };
		byte[] pdu = new byte[head.length + address.length + middle.length + septets.length];
		System.arraycopy(head, 0, pdu, 0, head.length);
		System.arraycopy(address, 0, pdu, head.length, address.length);
		System.arraycopy(middle, 0, pdu, head.length + address.length, middle.length);
		System.arraycopy(septets, 0, pdu, pdu.length - septets.length, septets.length);
		return pdu;
	}

	private static SmsDialogActivity open(String number, String body) {
		// These are the same two extras the receiver puts on the popup intent in the first test.
		Intent intent = new Intent().putExtra("PhoneNumber", number).putExtra("MsgBody", body);
		return Robolectric.buildActivity(SmsDialogActivity.class, intent).setup().get();
	}

	private static TextView text(Dialog dialog, int id) {
		return (TextView) dialog.findViewById(id);
	}

	private static void press(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// The looper is idled so anything the click posts has run before the test checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls the engine's init as the device's engine would, once it is bound. */
	private static TextToSpeech initSpeech() {
		// Takes the engine created last, so it has to be called after the popup opens.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	private void addToInbox(String body) {
		ContentValues row = new ContentValues();
		row.put("thread_id", 3);
		row.put("address", ALICE);
		row.put("body", body);
		// Every row is on thread 3, from ALICE, and starts unread.
		app.getContentResolver().insert(INBOX, row);
	}

	private List<String> inbox(String column) {
		List<String> values = new ArrayList<String>();
		Cursor cursor = app.getContentResolver().query(INBOX, new String[] { column }, null, null,
				"_id");
		while (cursor.moveToNext()) {
			values.add(cursor.getString(0));
		}
		cursor.close();
		return values;
	}

	@Test
	public void incomingSmsOpensThePopupOnlyWhileThePopupIsOn() {
		ServiceController<AppHeadService> service = Robolectric.buildService(AppHeadService.class)
				.create();
		// Two PDUs from one sender split the message; the popup must receive them joined into
		// BODY.
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
				new Object[] { deliverPdu(ALICE, "See you "), deliverPdu(ALICE, "at six") });
		app.sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(SmsDialogActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals(ALICE, popup.getStringExtra("PhoneNumber"));
		assertEquals(BODY, popup.getStringExtra("MsgBody"));

		// With the popup flag off, the receiver is still registered but must start nothing.
		AppPreferences.setEnableSmsPopup(app, false);
		app.sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		service.destroy();
	}

	@Test
	public void popupShowsTheContactVibratesAndSpeaksInTheSavedVoice() {
		AppPreferences.setVoiceLocale(app, "fr");
		// Speed index 3 is RATES[3], 1.5, which the engine stores as 150.
		AppPreferences.setVoiceSpeed(app, 3);
		ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH);
		open(ALICE, BODY);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals(BODY, text(popup, R.id.smsBody).getText().toString());
		assertEquals(ALICE, text(popup, R.id.contactNumber).getText().toString());
		assertEquals("Alice", text(popup, R.id.contactName).getText().toString());
		assertNotNull(((ImageView) popup.findViewById(R.id.contactPhoto)).getDrawable());
		// Vibration is on by default, and the popup vibrates for 1000 ms.
		assertEquals(1000, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

		TextToSpeech tts = initSpeech();
		assertEquals("SMS From Alice, " + BODY, shadowOf(tts).getLastSpokenText());
		assertEquals(Locale.FRENCH, shadowOf(tts).getCurrentLanguage());
		assertEquals(150, ((Bundle) ReflectionHelpers.getField(tts, "mParams")).getInt("rate"));
		// Every contacts cursor the popup opened, two here, must already be closed.
		assertEquals(2, ContactsProvider.lookups.size());
		for (Cursor lookup : ContactsProvider.lookups) {
			assertTrue(lookup.isClosed());
		}

		shadowOf(tts).clearLastSpokenText();
		// Read is pressed twice after the spoken text is cleared, to show that it speaks the same
		// sentence again.
		press(popup, R.id.btnReadSMS);
		press(popup, R.id.btnReadSMS);
		assertEquals("SMS From Alice, " + BODY, shadowOf(tts).getLastSpokenText());
	}

	@Test
	public void unknownSenderIsSpelledOutAndReadSettingsAreFollowed() {
		AppPreferences.setVibrateOnSms(app, false);
		open("5550", BODY);
		assertEquals("Unknown", text(ShadowDialog.getLatestDialog(), R.id.contactName).getText()
				.toString());
		assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
		// An unknown number is read digit by digit as words, each followed by a space, before the
		// comma.
		assertEquals("SMS From five five five zero , " + BODY,
				shadowOf(initSpeech()).getLastSpokenText());

		AppPreferences.setReadSender(app, false);
		open("5550", BODY);
		TextToSpeech tts = initSpeech();
		// With sender reading off, only the comma and the body remain in each spoken entry.
		assertEquals(Arrays.asList(", " + BODY, ", " + BODY), shadowOf(tts).getSpokenTextList());
	}

	@Test
	public void replyOpensTheMessagingAppWithAnEmptyBodyAndCloses() {
		SmsDialogActivity activity = open(ALICE, BODY);
		press(ShadowDialog.getLatestDialog(), R.id.btnReply);
		Intent reply = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, reply.getAction());
		// Reply opens the messaging app addressed to the sender with an empty prefilled body, and
		// then the popup finishes.
		assertEquals("smsto:" + ALICE, reply.getDataString());
		assertEquals("", reply.getStringExtra("sms_body"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void quickReplySendsThePickedTemplateMarksReadAndCloses() {
		addToInbox(BODY);
		SmsDialogActivity activity = open(ALICE, BODY);
		press(ShadowDialog.getLatestDialog(), R.id.btnQuickReply);
		ListView templates = ShadowDialog.getLatestDialog().findViewById(R.id.listViewTemplatesDialog);
		// Picking row 2 sends that default template to the sender.
		templates.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		Intent reply = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, reply.getAction());
		assertEquals("smsto:" + ALICE, reply.getDataString());
		assertEquals(SmsTemplates.defaultTemplates[2], reply.getStringExtra("sms_body"));
		// The matching inbox row, the only one, is marked read before the popup closes.
		assertEquals(Arrays.asList("1"), inbox("read"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deleteRemovesOnlyTheMatchingInboxRowAndCloses() {
		addToInbox("Another message");
		addToInbox(BODY);
		SmsDialogActivity activity = open(ALICE, BODY);
		press(ShadowDialog.getLatestDialog(), R.id.btnDelete);
		// Both rows are from ALICE; only the one whose body equals the shown message is removed.
		assertEquals(Arrays.asList("Another message"), inbox("body"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closingThePopupMarksTheMatchingRowReadOnlyWithMarkReadOn() {
		addToInbox("Another message");
		addToInbox(BODY);
		open(ALICE, BODY);
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Back closes the dialog; with mark-read on by default, only the second row, whose body
		// matches, becomes 1.
		assertEquals(Arrays.asList("0", "1"), inbox("read"));

		AppPreferences.setMarkRead(app, false);
		addToInbox(BODY + "!");
		open(ALICE, BODY + "!");
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// With mark-read off, the new matching row stays 0 and the earlier rows are untouched.
		assertEquals(Arrays.asList("0", "1", "0"), inbox("read"));
	}
}
