package com.welrarex.hud.util;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

public class Utils {
	private static final String LOG_TAG = "HudHelper";

	public static int convertDpToPixelInt(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public static void logCat(String msg) {
		Log.d(LOG_TAG, msg);
	}

	/** Shrinks the view away, then puts it back at full size for its new label. */
	public static void boomOut(final View view, int ms) {
		view.animate().scaleX(0f).scaleY(0f).setDuration(ms).withEndAction(new Runnable() {
			@Override
			public void run() {
				view.setScaleX(1f);
				view.setScaleY(1f);
			}
		});
	}

	/** Grows the view from nothing to full size. */
	public static void boomIn(View view, int ms) {
		view.setVisibility(View.VISIBLE);
		view.setScaleX(0f);
		view.setScaleY(0f);
		view.animate().scaleX(1f).scaleY(1f).setDuration(ms);
	}
}
