/*
 * Turns each incoming SMS broadcast into a popup. When the popup setting is on, it joins the
 * message parts into one body and starts SmsDialogActivity with the sender and the text.
 */
package com.dallatra.smspopupspeaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class MySMSListener extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("SMS RECIVCED 1" , "SMS RECIVCED 1");
		if (!AppPreferences.getEnableSmsPopup(context)) {
			return;
		}
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			String number = "";
			String message = "";
			Bundle extras = intent.getExtras();
			if (extras != null) {
				try {
					// A long message arrives as several PDUs. Their bodies are joined in order,
					// and the number kept is the one from the last part. A missing or malformed
					// PDU array throws, and the catch below logs it, so no popup appears.
					Object[] pdus = (Object[]) extras.get("pdus");
					final SmsMessage[] smsMessages = new SmsMessage[pdus.length];
					for (int i = 0; i < smsMessages.length; i++) {
						smsMessages[i] = SmsMessage
								.createFromPdu((byte[]) pdus[i]);
						number = smsMessages[i].getOriginatingAddress();
						message += smsMessages[i].getMessageBody();
					}

					Log.d("SMS RECIVIED", "SMS RECIVIED");
					Intent popupIntent = new Intent(context, SmsDialogActivity.class);
					popupIntent.putExtra("PhoneNumber", number);
					popupIntent.putExtra("MsgBody", message);
					// A receiver's context has no activity task, so starting an activity from it
					// needs FLAG_ACTIVITY_NEW_TASK.
					popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					context.startActivity(popupIntent);
				} catch (Exception e) {
					Log.e("MySMSListener", "No popup for this SMS", e);
				}
			}
		}
	}
}
