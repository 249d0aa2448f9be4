/*
 * Draws a horizontal track built from start, tiled middle and end bitmaps, with a filled bar over
 * it that grows on a timer. After 500 ms, a Timer thread adds 5.2% of the width every 250 ms and
 * requests a redraw. Once progress reaches 76% of the width, it calls onFillComplete, which is
 * empty here and can be overridden, and stops the timer. onMeasure fixes the height to the
 * unfilled start bitmap's height and resets progress to 24% of the width, where the filled bar
 * begins.
 */
package com.dallatra.smspopupspeaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class FillProgressView extends View {

	private Bitmap unfilledEnd, unfilledStart, unfilledMiddle, filledEnd,
			filledMiddle, filledStart;

	private float progress;

	public FillProgressView(Context context) {
		super(context);
		init();
	}

	private void init() {
		unfilledStart = BitmapFactory.decodeResource(getResources(),
				R.drawable.unfill_start);
		unfilledMiddle = BitmapFactory.decodeResource(getResources(),
				R.drawable.unfill_middle);
		unfilledEnd = BitmapFactory.decodeResource(getResources(),
				R.drawable.unfill_end);

		filledStart = BitmapFactory.decodeResource(getResources(),
				R.drawable.fill_start);
		filledMiddle = BitmapFactory.decodeResource(getResources(),
				R.drawable.fill_middle);
		filledEnd = BitmapFactory.decodeResource(getResources(),
				R.drawable.fill_end);

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				// Example: at width 1000, progress starts at 240 and grows by about 52 per tick,
				// so it reaches 760 after about ten ticks. If the width is still 0 when a tick
				// fires, the test fails and the fill completes at once.
				if (progress < getWidth() * 0.76f) {
					progress += (getWidth() * 0.052f);
					// run executes on the Timer's own thread, so it uses postInvalidate rather
					// than invalidate.
					postInvalidate();
				} else {
					onFillComplete();
					timer.cancel();
				}
			}
		}, 500, 250);
	}

	public void onFillComplete() {

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The empty track spans 20% to 80% of the view's width.
		int start = (int) (getWidth() * 0.2f);
		int end = (int) (getWidth() * 0.8f);

		canvas.drawBitmap(unfilledStart, start, 0, null);

		int middleCursor = unfilledStart.getWidth() + start;
		// Tiles stop once another one would reach the end cap's place, so the end cap starts at or
		// past end minus its width, overshooting by less than one tile.
		while (middleCursor < end - unfilledEnd.getWidth()) {
			canvas.drawBitmap(unfilledMiddle, middleCursor, 0, null);
			middleCursor += unfilledMiddle.getWidth();
		}

		canvas.drawBitmap(unfilledEnd, middleCursor, 0, null);

		// The filled bar starts at 24% of the width, inside the track, and sits 12% of the height
		// down.
		int progressStart = (int) (getWidth() * 0.24f);

		canvas
				.drawBitmap(filledStart, progressStart,
						getHeight() * .12f, null);

		int progressMiddle = progressStart + filledStart.getWidth();
		// Filled tiles advance until the end cap would pass progress, so the bar grows one tile at
		// a time.
		while (progressMiddle < progress - filledEnd.getWidth()) {
			canvas.drawBitmap(filledMiddle, progressMiddle, getHeight() * .12f,
					null);
			progressMiddle += filledMiddle.getWidth();
		}

		canvas.drawBitmap(filledEnd, progressMiddle, getHeight() * .12f, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				unfilledStart.getHeight());
		// Each measure pass restarts the fill at the filled bar's starting point.
		progress = getMeasuredWidth() * 0.24f;
	}

}
