/*
 * Exercises the launcher's settings screen under Robolectric. It covers the splash, the saved
 * check boxes and enable toggle, starting and stopping AppHeadService, the voice data check and
 * its error dialog, the delayed permission request and its rationale, the outside links, and the
 * exit screen reached by Back. Helpers start the screen exactly as the launcher would and wait out
 * the splash by sleeping and idling the main looper in turn. Within a test, each launch reads back
 * what the previous one saved in AppPreferences.
 */
package com.dallatra.smspopupspeaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMSSettingActivityTest {
	/**
	 * The three permissions in the order the screen must request them; the array comparisons
	 * depend on that order.
	 */
	private static final String[] PERMISSIONS = { Manifest.permission.READ_CONTACTS,
			Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS };

	private final Application app = RuntimeEnvironment.getApplication();

	/** Builds the activity the manifest names MAIN/LAUNCHER, started as the launcher starts it. */
	static ActivityController<? extends Activity> launcher() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Resolving the intent through the package manager ties these tests to the manifest;
		// launch() then casts the result, so a different launcher class fails there.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		return Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
	}

	static SMSSettingActivity launch() throws Exception {
		// setup() runs create, start and resume and makes the window visible, so the screen's
		// start-up requests have already been made when it returns.
		return (SMSSettingActivity) launcher().setup().get();
	}

	/** The fill runs on the view's own timer thread: wait for it, running what it posts. */
	static void finishSplash(Activity activity) throws InterruptedException {
		View start = activity.findViewById(R.id.startView);
		// Polls for at most 150 rounds of 100 ms, about 15 seconds, idling after each sleep so the
		// updates the fill posts can run.
		for (int i = 0; i < 150 && start.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(View.GONE, start.getVisibility());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchShowsSplashAndSettingsChecksVoiceDataAndStartsService() throws Exception {
		// Vibration is turned off first, so an unchecked vibration box proves that the screen
		// reads the saved value instead of a default.
		AppPreferences.setVibrateOnSms(app, false);
		// The application's registered lifecycle callbacks are counted here and again after
		// destroy; equal counts show the screen removes whatever it registers.
		List<?> callbacks = ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks");
		int registered = callbacks.size();
		// Just created: the fill's timer has half a second to go, so the splash is still up.
		ActivityController<? extends Activity> controller = launcher().create();
		SMSSettingActivity activity = (SMSSettingActivity) controller.get();

		assertNotNull(((ImageView) activity.findViewById(R.id.logoImageViewStart)).getDrawable());
		assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxenableVibration)).isChecked());
		// Mark-read and the enable toggle have saved nothing yet, so these show their defaults:
		// both on.
		assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxMarkRead)).isChecked());
		assertTrue(((ToggleButton) activity.findViewById(R.id.enableButton)).isChecked());
		// Creating the screen alone must already ask for the voice data check, with code 1111, and
		// start AppHeadService.
		ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		assertEquals(1111, check.requestCode);
		assertEquals(AppHeadService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Back while the splash is up must not open the exit screen: nothing new is started for a
		// result.
		activity.onBackPressed();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		finishSplash(activity);
		controller.destroy();
		assertEquals(registered, callbacks.size());
	}

	@Test
	public void enableToggleFlipsTheFlagAndStopsOrStartsTheService() throws Exception {
		SMSSettingActivity activity = launch();
		// Clears the start made at launch, so the next started service checked below is the
		// toggle's own.
		shadowOf(app).clearStartedServices();
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, AppHeadService.class);
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The shadow activity manager reports AppHeadService as running, which is what the toggle
		// sees while the popup is on.
		shadowOf(manager).setServices(Collections.singletonList(running));

		activity.findViewById(R.id.enableButton).performClick();
		assertFalse(AppPreferences.getEnableSmsPopup(app));
		// Turning the popup off saves false and stops the service listed as running.
		assertEquals(running.service, shadowOf(app).getNextStoppedService().getComponent());

		// With no running services listed, turning the popup back on must save true and start the
		// service again.
		shadowOf(manager).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
		activity.findViewById(R.id.enableButton).performClick();
		assertTrue(AppPreferences.getEnableSmsPopup(app));
		assertEquals(running.service, shadowOf(app).getNextStartedService().getComponent());
	}

	@Test
	public void checkBoxesAreSavedAndShownOnTheNextLaunch() throws Exception {
		int[] ids = { R.id.checkBoxenableVibration, R.id.checkBoxMarkRead,
				R.id.checkReadSMSsender, R.id.checkReadSMSContent };
		SMSSettingActivity activity = launch();
		// One click each flips every box from its checked default to unchecked, and each click
		// saves at once.
		for (int id : ids) {
			activity.findViewById(id).performClick();
		}
		assertFalse(AppPreferences.getVibrateOnSms(app));
		assertFalse(AppPreferences.getMarkRead(app));
		assertFalse(AppPreferences.getReadSender(app));
		assertFalse(AppPreferences.getReadContent(app));

		// A second launch in the same test must show all four boxes as saved, unchecked.
		SMSSettingActivity again = launch();
		for (int id : ids) {
			assertFalse(((CheckBox) again.findViewById(id)).isChecked());
		}
	}

	@Test
	public void helpDialogOpensAndItsCloseButtonClosesIt() throws Exception {
		SMSSettingActivity activity = launch();
		activity.findViewById(R.id.btnHelp).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());

		help.findViewById(R.id.btnClose).performClick();
		assertFalse(help.isShowing());
	}

	@Test
	public void missingVoiceDataOffersInstallOrClosesTheScreen() throws Exception {
		SMSSettingActivity activity = launch();
		Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A pass result replays the check's intent and must show no dialog.
		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("TTS ERROR", shadowOf(error).getTitle());
		// The positive button opens the engine's install screen and keeps settings open; dialog
		// button clicks are delivered through the main looper, so it is idled first.
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA,
				shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(activity.isFinishing());

		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		// A second failure is answered with the negative button, which must finish the settings
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void permissionsAreRequestedASecondAfterLaunchAndRationaleComesFirst() throws Exception {
		// Created only: the permission request must not be made at once, only after a delay.
		SMSSettingActivity activity = (SMSSettingActivity) launcher().create().get();
		assertNull(shadowOf(activity).getLastRequestedPermission());
		// Sleeps in real time past the delay, then idles so the posted request runs; code 56 and
		// all three permissions must be asked for together.
		Thread.sleep(1500);
		idle();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(56, request.requestCode);
		assertArrayEquals(PERMISSIONS, request.requestedPermissions);

		// With a rationale due for READ_SMS, requestPermissions must show the explanation dialog
		// first; declining it requests nothing, and accepting it requests all three.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
				Manifest.permission.READ_SMS, true);
		SMSSettingActivity asked = launch();
		PermissionHelper.requestPermissions(asked, PERMISSIONS, "Permission required");
		assertNull(shadowOf(asked).getLastRequestedPermission());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(shadowOf(asked).getLastRequestedPermission());

		PermissionHelper.requestPermissions(asked, PERMISSIONS, "Permission required");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertArrayEquals(PERMISSIONS, shadowOf(asked).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void moreAppsShareAndPrivacyOpenTheirPages() throws Exception {
		SMSSettingActivity activity = launch();
		// Drops activities started at launch, such as the voice data check, so each
		// getNextStartedActivity below returns the one the click started.
		shadowOf(activity).clearNextStartedActivities();

		activity.findViewById(R.id.btnMoreApps).performClick();
		shadowOf(app).checkActivities(false);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pub:Example+Publisher", market.getDataString());

		activity.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Share wraps an ACTION_SEND intent in a chooser; its text must carry the app's store id.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.dallatra.smspopupspeaker"));

		activity.findViewById(R.id.btnPrivacy).performClick();
		Intent privacy = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("http://publisher.example/2017/02/privacy-policy.html", privacy.getDataString());

		// With activity checking on, nothing resolves the market link and startActivity throws
		// ActivityNotFoundException; the click must not let it escape.
		shadowOf(app).checkActivities(true);
		activity.findViewById(R.id.btnMoreApps).performClick();
		shadowOf(app).checkActivities(false);
	}

	@Test
	public void backAfterSplashOpensExitScreenThatRotatesAndExitsOrCancels() throws Exception {
		SMSSettingActivity activity = launch();
		finishSplash(activity);
		shadowOf(activity).clearNextStartedActivities();
		// After the splash, Back must start ExitActivity for a result, with
		// ExitActivity.exitRequest as the code.
		activity.onBackPressed();
		ShadowActivity.IntentForResult toExit = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ExitActivity.class.getName(), toExit.intent.getComponent().getClassName());
		assertEquals(ExitActivity.exitRequest, toExit.requestCode);

		// The zoom in and out never ends: run as on a device, where it advances only as frames are drawn.
		ShadowView.setUseRealViewAnimations(true);
		ExitActivity first = Robolectric.buildActivity(ExitActivity.class, toExit.intent).setup().get();
		// Two exit screens built from the same intent show the ads rotated: the first slot opens a
		// different store page in each.
		ExitActivity second = Robolectric.buildActivity(ExitActivity.class, toExit.intent).setup().get();
		for (int id : new int[] { R.id.imageViewAdOne, R.id.imageViewAdTwo,
				R.id.imageViewAdThree, R.id.imageViewAdFour }) {
			assertNotNull(((ImageView) first.findViewById(id)).getDrawable());
		}
		first.findViewById(R.id.imageViewAdOne).performClick();
		assertEquals("market://details?id=com.bhima.powerfulcalculatorunitconvertor",
				shadowOf(first).getNextStartedActivity().getDataString());
		second.findViewById(R.id.imageViewAdOne).performClick();
		assertEquals("market://details?id=com.bhima.sokoban",
				shadowOf(second).getNextStartedActivity().getDataString());
		// As with More apps, an ad whose market link cannot be resolved must not crash the click.
		shadowOf(app).checkActivities(true);
		second.findViewById(R.id.imageViewAdTwo).performClick();
		shadowOf(app).checkActivities(false);

		second.findViewById(R.id.imageViewCancel).performClick();
		// Cancel returns cancelResult, and handing that back to settings must leave it open.
		assertEquals(ExitActivity.cancelResult, shadowOf(second).getResultCode());
		shadowOf(activity).receiveResult(toExit.intent, ExitActivity.cancelResult, null);
		assertFalse(activity.isFinishing());

		first.findViewById(R.id.imageViewExit).performClick();
		assertTrue(first.isFinishing());
		// Exit finishes the exit screen with exitResult, and handing that back must finish
		// settings as well.
		assertEquals(ExitActivity.exitResult, shadowOf(first).getResultCode());
		shadowOf(activity).receiveResult(toExit.intent, ExitActivity.exitResult, null);
		assertTrue(activity.isFinishing());
	}
}
