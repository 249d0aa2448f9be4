/*
 * Helpers that turn a phone number into speakable words and look up the contact behind a number
 * through the contacts provider. SmsDialogActivity uses the lookup for the popup and the spoken
 * sender, and uses spellOut when no name is found.
 */
package com.dallatra.smspopupspeaker;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.InputStream;

public class ContactUtils {

	/**
	 * Maps one ASCII digit to its English word; any other character, such as '+' or '-', comes
	 * back unchanged as a one-character string.
	 */
	public static String digitToWord(char c) {
		if (c == '9') {
			return "nine";
		}

		if (c == '8') {
			return "eight";
		}

		if (c == '7') {
			return "seven";
		}

		if (c == '6') {
			return "six";
		}

		if (c == '5') {
			return "five";
		}

		if (c == '4') {
			return "four";
		}

		if (c == '3') {
			return "three";
		}

		if (c == '2') {
			return "two";
		}

		if (c == '1') {
			return "one";
		}

		if (c == '0') {
			return "zero";
		}

		return c + "";
	}

	/**
	 * Example: "+12" gives "+ one two ", with a space after every character, the last one
	 * included.
	 */
	public static String spellOut(String phoneNumber) {
		String spelledOutNumber = "";
		for (int i = 0; i < phoneNumber.length(); i++) {
			spelledOutNumber = spelledOutNumber
					+ digitToWord(phoneNumber.charAt(i)) + " ";
		}
		return spelledOutNumber;
	}

	/**
	 * Lookup the contact details for the given phone number.
	 * 
	 * @param context
	 *            The context to use.
	 * @param phoneNumber
	 *            The phone number to lookup.
	 * @return Object[] First element is contactName, Second is contactPhoto
	 */
	public static Object[] lookupContact(Context context, String phoneNumber) {

		// Both slots start null and stay null when no contact matches; the photo slot also stays
		// null when loading the photo fails.
		Object[] result = new Object[2];

		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

		Cursor cursor = context.getContentResolver().query(uri, null, null,
				null, null);

		// Only the first matching row is used.
		if (cursor.moveToFirst()) {
			final int contactIdIdx = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
			result[0] = cursor.getString(cursor
					.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			try {
				Uri photoUri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI,
						cursor.getInt(contactIdIdx));
				InputStream iStream = ContactsContract.Contacts
						.openContactPhotoInputStream(
								context.getContentResolver(), photoUri);

				result[1] = BitmapFactory.decodeStream(iStream);
				if (iStream != null) {
					iStream.close();
				}
			} catch (Exception e) {
				// Any exception while loading the photo is logged only; the name is already set in
				// slot 0.
				Log.d("Exception", e.toString());
			}
		}
		// Closed whether or not a row matched.
		cursor.close();

		return result;
	}
}
