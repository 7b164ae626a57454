/*
 * Shows a round 35dp badge in the top-right corner of a RelativeLayout that counts down "3s",
 * "2s", "1s", "0s" one second apart, then opens the activity named in the app's meta-data and
 * closes the host activity. A tap skips the rest of the countdown. The view's context must be that
 * Activity, because finish casts it.
 */
package com.dradero.cuterobot.l1.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradero.cuterobot.l1.utils.DisplayUtils;

public class CountDownView extends TextView {

	/**
	 * The second value of the tick that ran last; each tick updates it.
	 */
	private int mIndex;
	
	private Paint mPaint;

	// The pending tick, removed when a tap finishes first.
	private Runnable mTimer;
	
	public CountDownView(Context context) {
		super(context);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.LTGRAY);
		setGravity(Gravity.CENTER);
		setTextSize(14);
		setTextColor(getResources().getColor(android.R.color.white));
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removing the pending tick first keeps the countdown from calling finish a second
				// time after the tap.
				removeCallbacks(mTimer);
				finish();
			}
		});
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// A light gray disc as wide as the view, drawn before super.onDraw so the text lies on top
		// of it.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, mPaint);
		canvas.restore();
		super.onDraw(canvas);
	}
	
	public static final CountDownView add2Layout(Context context, ViewGroup viewGroup) {
		CountDownView closeView = new CountDownView(context);
		// With delay 0 the first tick is posted at once and shows "3s". Then "2s", "1s" and "0s"
		// follow 1000 ms apart, and finish runs on the "0s" tick, about three seconds in.
		closeView.mIndex = 3;
		closeView.runTimer(closeView.mIndex, 0);
		// A 35dp square placed 25dp from the parent's top and right edges; these rules assume the
		// parent is a RelativeLayout.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(context, 35), DisplayUtils.dip2px(context, 35));
		lp.rightMargin = DisplayUtils.dip2px(context, 25);
		lp.topMargin = DisplayUtils.dip2px(context, 25);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewGroup.addView(closeView, lp);
		return closeView;
	}
	
	private void runTimer(final int index, long delayTime) {
		// Each tick schedules the next one and stores it in mTimer, so mTimer holds the tick still
		// pending, which is the one a tap removes.
		postDelayed(mTimer = new Runnable() {
			
			@Override
			public void run() {
				mIndex = index;
				setText(index + "s");
				if (index > 0) {
					runTimer(index - 1, 1000);
				} else {
					finish();
				}
			}
		}, delayTime);
	}
	
	// Starts the activity named by the "PSTART" meta-data entry and closes the current one.
	private void finish() {
		String pkgName = "";
		try {
		    PackageManager packageManager = getContext().getPackageManager();
		    // Reads the "PSTART" entry from this app's own meta-data.
		    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
		    pkgName = applicationInfo.metaData.getString("PSTART");
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		
		Intent intent = new Intent();
		// The meta-data value is used as a class name within this app's context.
		intent.setClassName(getContext(), pkgName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
		((Activity)getContext()).finish();
	}
}
