/*
 * Asks the user for a set of runtime permissions. When the platform says any of them warrants an
 * explanation, it first shows the given rationale in a dialog. Ok goes on to the request, and
 * Cancel closes the dialog without requesting. The outcome reaches the activity's
 * permission-result callback with request code 56.
 */
package com.dallatra.smspopupspeaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

public class PermissionHelper {

	public static void requestPermissions(final Activity activity,
			final String[] permissions, String rationale) {
		// The activity must compare against this same value to recognise the result.
		final int requestCode = 56;

		boolean showRationale = false;

		// One permission needing a rationale is enough to show the dialog for the whole set.
		for(int i=0; i<permissions.length; i++) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
				showRationale = true;
				break;
			}
		}

		if (showRationale) {
			AlertDialog alertDialog = new AlertDialog.Builder(activity)
					.create();

			alertDialog
					.setMessage(rationale);
			alertDialog
					.setTitle("Permissions are Required to run this app properly.");

			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							ActivityCompat
							.requestPermissions(activity,
									permissions,
									requestCode);
						}
					});
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alertDialog.show();
		} else {
			ActivityCompat
					.requestPermissions(activity, permissions,
							requestCode);
		}
	}

}
