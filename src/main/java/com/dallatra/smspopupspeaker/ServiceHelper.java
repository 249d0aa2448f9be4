/*
 * Starts or stops a service to match the enable-popup setting. It checks the running services by
 * class name first, so a start or stop is sent only when it would change the service's state.
 */
package com.dallatra.smspopupspeaker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

public class ServiceHelper {

	public static void toggleService(Context context, Class<?> cls) {		
		if (AppPreferences.getEnableSmsPopup(context)) {
			startServiceIfIdle(context, cls);
		} else {
			stopServiceIfRunning(context, cls);
		}
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; entries are matched on the fully
		// qualified class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static void startServiceIfIdle(Context context, Class<?> cls) {
		Intent i = new Intent(context, cls);
		if (!isServiceRunning(context, cls.getName())) {
			context.startService(i);
		}
	}

	public static void stopServiceIfRunning(Context context, Class<?> cls) {
		Intent i = new Intent(context, cls);
		if (isServiceRunning(context, cls.getName())) {
			context.stopService(i);
		}

	}

}
