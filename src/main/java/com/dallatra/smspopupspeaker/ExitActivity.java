/*
 * Shows a four-tile promotion screen before the app closes and reports the user's choice back to
 * the caller. onCreate advances a cursor kept in shared preferences, so each opening shows a
 * different window of four entries from the parallel image and package arrays. It then starts the
 * tiles pulsing and binds the listeners. A tile tap opens the store page for the package at the
 * same index as that tile's image. Exit and Cancel set distinct result codes and finish, and the
 * launching activity reads the code in onActivityResult.
 */
package com.dallatra.smspopupspeaker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class ExitActivity extends Activity implements Animation.AnimationListener {
	/**
	 * Codes shared with SMSSettingActivity. It starts this screen with exitRequest and finishes
	 * itself only when exitResult comes back.
	 */
	public static int exitResult = 52441;
	public static int cancelResult = 52442;
	public static int exitRequest = 52443;

	private ImageView adViewOne, adViewTwo, adViewThree, adViewFour;
	private ImageView exitView, cancelView;

	private int[] adImages;

	private Animation zoomInAnimation, zoomOutAnimation;

	/**
	 * Parallel to adImages in onCreate: entry i here is the store package for image i. Both arrays
	 * must keep the same order and hold at least ten entries.
	 */
	private String[] marketPackages = { "com.bhima.game2048",
			"com.bhima.powerfulcalculatorunitconvertor",
			"com.bhima.colorstriplivewallpaper" , "com.bhima.sokoban" , 
			"com.bhima.photobackground" , "com.dallatra.mobilenumbertraker" ,
			"com.dallatra.analogclock" , "com.dallatra.photopencilsketchfree" ,"com.dallatra.lovelivewallpaper",
			"com.dallatra.mobilenumbertraker" };

	/**
	 * Overwritten in onCreate before any tile is drawn or tapped. The window start is adCursor /
	 * 2, using integer division.
	 */
	private long adCursor = 1;

	/**
	 * Each tile reads the same offset used for its image in onCreate. A tap therefore opens the
	 * package whose image the tile shows.
	 */
	private void bindClickListeners() {

		adViewOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openMarket(marketPackages[(int) (adCursor / 2)
						+ 0]);
			}
		});

		adViewTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openMarket(marketPackages[(int) (adCursor / 2)
						+ 1]);
			}
		});

		adViewThree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openMarket(marketPackages[(int) (adCursor / 2)
						+ 2]);
			}
		});

		adViewFour.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openMarket(marketPackages[(int) (adCursor / 2)
						+ 3]);
			}
		});

		exitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(exitResult);
				finish();
			}
		});

		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(cancelResult);
				finish();
			}
		});
	}

	/**
	 * Asks an app-store client to show the details page for appId through a market: URI.
	 */
	private void openMarket(String appId) {
		try {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + appId)));
		} catch (ActivityNotFoundException e) {
			// Without an app-store client nothing opens the page, and the tap does nothing.
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Each time one zoom animation ends, the other starts on all four tiles. The tiles keep
		// alternating between zooming in and out while the screen is shown.
		if (animation == zoomInAnimation) {
			adViewOne.startAnimation(zoomOutAnimation);
			adViewTwo.startAnimation(zoomOutAnimation);
			adViewThree.startAnimation(zoomOutAnimation);
			adViewFour.startAnimation(zoomOutAnimation);
		}

		if (animation == zoomOutAnimation) {
			adViewOne.startAnimation(zoomInAnimation);
			adViewTwo.startAnimation(zoomInAnimation);
			adViewThree.startAnimation(zoomInAnimation);
			adViewFour.startAnimation(zoomInAnimation);
		}
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			//Only portrait mode allowed less than Oreo.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		adImages = new int[] { R.drawable.ad_2048,
				R.drawable.ad_calculator, R.drawable.ad_color_strip , 
				R.drawable.ad_pengben , R.drawable.ad_photo_back ,
				R.drawable.ad_call_tracker , R.drawable.ad_analog_clock ,
				R.drawable.ad_pencil_sketch ,  R.drawable.ad_my_name, R.drawable.ad_call_tracker  };

		SharedPreferences sharedPreferences = getSharedPreferences(
				"ExitActivity", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();

		// Steps the cursor by 3 on each opening. Traced from a fresh install: stored 0 gives 3,
		// then 6, 9 and 12, then 15 is over 12 and wraps to 0. Halved, these give window starts 1,
		// 3, 4, 6 and 0. The largest index read is 6 + 3 = 9, the last slot of both arrays.
		adCursor = sharedPreferences.getLong("exit_ad_count", 0) + 3;

		if (adCursor > 12) {
			adCursor = 0;
		}

		// commit writes the advanced cursor before the tiles are built, so the next opening starts
		// from it.
		editor.putLong("exit_ad_count", adCursor);
		editor.commit();

		zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
		zoomInAnimation.setAnimationListener(this);

		zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
		zoomOutAnimation.setAnimationListener(this);

		adViewOne = (ImageView) findViewById(R.id.imageViewAdOne);
		adViewTwo = (ImageView) findViewById(R.id.imageViewAdTwo);
		adViewThree = (ImageView) findViewById(R.id.imageViewAdThree);
		adViewFour = (ImageView) findViewById(R.id.imageViewAdFour);

		adViewOne.setImageResource(adImages[(int) (adCursor / 2)
				+ 0]);
		adViewTwo.setImageResource(adImages[(int) (adCursor / 2)
				+ 1]);
		adViewThree
				.setImageResource(adImages[(int) (adCursor / 2) + 2]);
		adViewFour.setImageResource(adImages[(int) (adCursor / 2) + 3]);

		adViewOne.startAnimation(zoomInAnimation);
		adViewTwo.startAnimation(zoomInAnimation);
		adViewThree.startAnimation(zoomInAnimation);
		adViewFour.startAnimation(zoomInAnimation);

		exitView = (ImageView) findViewById(R.id.imageViewExit);
		cancelView = (ImageView) findViewById(R.id.imageViewCancel);

		bindClickListeners();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	

}
