/*
 * Keeps one SMS-received broadcast receiver registered exactly as long as the service lives,
 * registering it in onCreate and unregistering it in onDestroy.
 */
package com.dallatra.smspopupspeaker;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Runs while the popup is on. It keeps MySMSListener registered for incoming SMS for as long as it
 * lives.
 */
public class AppHeadService extends Service {
	private MySMSListener smsListener;

	@Override
	public void onCreate() {
		super.onCreate();
		smsListener = new MySMSListener();
		registerReceiver(smsListener, new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED"));
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so the service runs only when started.
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(smsListener);
		super.onDestroy();
	}

}
