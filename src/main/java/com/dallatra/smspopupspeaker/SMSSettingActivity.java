/*
 * Runs the app's main settings screen. onCreate loads the stored settings into the toggle and
 * check boxes and binds listeners that write each change back through AppPreferences. It also
 * checks that text-to-speech voice data is installed, requests contact and SMS permissions after a
 * delay, and covers the screen with a loading view until that view fills. The interstitial is
 * shown when the loading view completes while the app is in front, and also after the templates or
 * audio screen opens. Back opens ExitActivity for a result, and only its exit code closes this
 * screen.
 */
package com.dallatra.smspopupspeaker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Timer;
import java.util.TimerTask;

public class SMSSettingActivity extends Activity {
	private ToggleButton enableToggle;
	private Button manageTemplatesButton;
	private CheckBox vibrationCheckBox;
	private CheckBox markReadCheckBox;
	private CheckBox readSenderCheckBox;
	private CheckBox readContentCheckBox;

	private Button helpButton;
	private Button moreAppsButton;
	private Button shareButton;
	private Button audioTestButton;
	private Button privacyButton;

	private InterstitialAd interstitialAd;
	/**
	 * Set by the lifecycle callbacks registered in onCreate and read when the loading view
	 * completes.
	 */
	private boolean inForeground;
	private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

	private void setupLoadingView() {
		LinearLayout llLoadingViewStart = (LinearLayout) findViewById(R.id.llLoadingViewStart);

		// FillProgressView calls onFillComplete when its fill ends. The work is posted with
		// runOnUiThread, so the view changes happen on the UI thread whichever thread makes that
		// call.
		FillProgressView progressView = new FillProgressView(this) {
			@Override
			public void onFillComplete() {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						LinearLayout startLayout = (LinearLayout) SMSSettingActivity.this.findViewById(R.id.startView);

						// Once startView is hidden, onBackPressed stops ignoring back and opens
						// ExitActivity instead.
						startLayout.removeAllViews();
						startLayout.setVisibility(View.GONE);

						Log.d("isFrogroind____", "" + inForeground);

						// Skips the interstitial when the last lifecycle callback was a pause, for
						// example when the app went to the background while the view was filling.
						if (inForeground) {
							showInterstitialIfReady();
						}
					}
				});
			}
		};

		llLoadingViewStart.addView(progressView);
		ImageView logoView = (ImageView) findViewById(R.id.logoImageViewStart);
		logoView.setImageResource(R.drawable.logo);
	}

	private void setupInterstitial() {

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.ADMOB_INTERSTITIAL_ID));
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});
	}

	private void loadSettings() {
		// Runs before bindListeners, so setting the boxes here fires no change listeners and
		// writes nothing back.
		enableToggle.setChecked(AppPreferences.getEnableSmsPopup(this));
		vibrationCheckBox.setChecked(AppPreferences.getVibrateOnSms(this));
		markReadCheckBox.setChecked(AppPreferences.getMarkRead(this));
		readSenderCheckBox.setChecked(AppPreferences.getReadSender(this));
		readContentCheckBox.setChecked(AppPreferences.getReadContent(this));
	}

	private void checkTtsData() {
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		// 1111 is the request code that onActivityResult matches to handle the voice-data check.
		startActivityForResult(checkIntent, 1111);
	}

	private void installTtsData() {
		Intent installIntent = new Intent();
		installIntent
				.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		// Hands off to the engine's installer; no result is awaited.
		startActivity(installIntent);
	}

	private void showHelpDialog() {
		final Dialog dialog = new Dialog(SMSSettingActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.help_dialog);
		final Button closeButton = (Button) dialog.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void bindListeners() {
		helpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showHelpDialog();
			}
		});

		audioTestButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SMSSettingActivity.this,
						AudioSettingActivity.class);
				startActivity(intent);
				showInterstitialIfReady();
			}
		});
		enableToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Flips the stored flag instead of reading the toggle's state. The two agree only
				// because loadSettings set the toggle from the same flag at creation.
				AppPreferences.setEnableSmsPopup(SMSSettingActivity.this,
						!AppPreferences.getEnableSmsPopup(SMSSettingActivity.this));
				ServiceHelper.toggleService(SMSSettingActivity.this,
						AppHeadService.class);
			}
		});
		manageTemplatesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SMSSettingActivity.this,
						QuickTemplateActivity.class);
				startActivity(intent);
				showInterstitialIfReady();
			}
		});
		// Each check box writes its new state straight to AppPreferences, so there is no separate
		// save step.
		vibrationCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean checked) {
						AppPreferences.setVibrateOnSms(SMSSettingActivity.this,
								checked);
					}
				});
		markReadCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean checked) {
						AppPreferences.setMarkRead(SMSSettingActivity.this,
								checked);
					}
				});
		readSenderCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean checked) {
						AppPreferences.setReadSender(SMSSettingActivity.this,
								checked);
					}
				});
		readContentCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean checked) {
						AppPreferences.setReadContent(SMSSettingActivity.this,
								checked);
					}
				});
		moreAppsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://search?q=pub:Example+Publisher")));
				} catch (ActivityNotFoundException e) {
					// Without an app-store client nothing opens the page, and the tap does nothing.
				}
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareApp();
			}
		});
		
		privacyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openPrivacyPolicy();				
			}
		});
	}
	
	private void openPrivacyPolicy() {
		Intent browserIntent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("http://publisher.example/2017/02/privacy-policy.html"));
		// Opens the policy page in a browser activity started in a new task.
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(browserIntent);		
	}

	private void shareApp() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "Get SMS Popup");
		String shareBody = "Check out this cool app Talking SMS Popup! You can get it at : \n https://play.google.com/store/apps/details?id=com.dallatra.smspopupspeaker";
		intent.putExtra(Intent.EXTRA_TEXT, shareBody);
		// A chooser lets the user pick which app receives the plain-text share each time.
		startActivity(Intent.createChooser(intent, "Share via"));
	}

	public void showInterstitialIfReady() {
		// The null check covers a call made before setupInterstitial has run. An ad that is not
		// yet loaded is skipped without notice.
		if (interstitialAd != null) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the exit code closes this screen. Cancel, or leaving ExitActivity with back,
		// returns here unchanged.
		if (requestCode == ExitActivity.exitRequest) {
			if (resultCode == ExitActivity.exitResult) {
				finish();
			}
		}
		
		if (requestCode == 1111) {
			// Any result other than a pass offers to install voice data. Choosing Cancel closes
			// this screen instead.
			if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("TTS ERROR");
				builder.setMessage("Insall Text To Speech!");
				builder.setPositiveButton("Install",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								installTtsData();
							}
						});
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								finish();
							}
						});
				builder.show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While the loading view is up, back is ignored. After that it opens ExitActivity rather
		// than closing. super is never called, so only an exit result from that screen finishes
		// this one.
		if (findViewById(R.id.startView).getVisibility() != View.VISIBLE) {
			startActivityForResult(new Intent(this, ExitActivity.class),ExitActivity.exitRequest);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Initializes the Mobile Ads SDK before the banner and interstitial requests below.
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

		AdView adView = (AdView) findViewById(R.id.adView);
		// Hidden until a banner loads, so a failed load takes up no room.
		adView.setVisibility(View.GONE);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
				adView.requestLayout();

			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		enableToggle = (ToggleButton) findViewById(R.id.enableButton);
		manageTemplatesButton = (Button) findViewById(R.id.manageQuickTempButton);
		vibrationCheckBox = (CheckBox) findViewById(R.id.checkBoxenableVibration);
		markReadCheckBox = (CheckBox) findViewById(R.id.checkBoxMarkRead);
		readSenderCheckBox = (CheckBox) findViewById(R.id.checkReadSMSsender);
		readContentCheckBox = (CheckBox) findViewById(R.id.checkReadSMSContent);
		helpButton = (Button) findViewById(R.id.btnHelp);
		moreAppsButton = (Button) findViewById(R.id.btnMoreApps);
		shareButton = (Button) findViewById(R.id.btnShare);
		privacyButton = (Button) findViewById(R.id.btnPrivacy);

		audioTestButton = (Button) findViewById(R.id.btnAudioTesting);
		loadSettings();
		bindListeners();
		checkTtsData();

		Timer timer = new Timer();
		// TimerTask runs on a timer thread, so the permission request is posted to the UI thread.
		// The one-second delay lets the screen appear first. The timer runs once, then ends its thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PermissionHelper.requestPermissions(
								SMSSettingActivity.this, new String[] {
										Manifest.permission.READ_CONTACTS,
										Manifest.permission.RECEIVE_SMS,
										Manifest.permission.READ_SMS },
								"Permission required");
					}
				});
			}
		}, 1000);

		setupInterstitial();
		Application application = getApplication();
		// Without these callbacks inForeground stays false, and the splash never shows the
		// interstitial. They hold this activity, so onDestroy unregisters them.
		if (application != null) {
			application
					.registerActivityLifecycleCallbacks(lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
						@Override
						public void onActivityCreated(Activity activity,
								Bundle bundle) {
						}

						@Override
						public void onActivityDestroyed(Activity activity) {
						}

						@Override
						public void onActivityPaused(Activity activity) {
							// These callbacks fire for every activity of the application. The flag
							// therefore tracks whichever activity last paused or resumed, not only
							// this one.
							inForeground = false;
						}

						@Override
						public void onActivityResumed(Activity activity) {
							inForeground = true;
						}

						@Override
						public void onActivitySaveInstanceState(
								Activity activity, Bundle bundle) {
						}

						@Override
						public void onActivityStarted(Activity activity) {
						}

						@Override
						public void onActivityStopped(Activity activity) {
						}
					});
		}
		setupLoadingView();
        // Calls ServiceHelper.toggleService for AppHeadService on each creation, the same call the
        // enable toggle makes.
        ServiceHelper.toggleService(this,AppHeadService.class);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
		super.onDestroy();
	}

}
