/*
 * Draws the sum of a base number and a progress value as text centred over the thumb; setBaseNum
 * and SetValue recompute the sum and request a redraw.
 */
package com.welrarex.hud.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that shows, above its thumb, the value that goes to the HUD: the base plus the
 * progress.
 */
public class mSeekBar extends SeekBar {
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int baseNum = 0;
	private int value = 0;

	public mSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextSize(getResources().getDisplayMetrics().density * 12);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setBaseNum(int base) {
		baseNum = base;
		// Recomputes from the current progress so a new base shows at once: base 50 and progress
		// 20 show 70.
		SetValue(getProgress());
	}

	/**
	 * The drawn number changes only through this call or setBaseNum; it does not follow the thumb
	 * by itself.
	 */
	public void SetValue(int progress) {
		value = baseNum + progress;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getThumb() != null) {
			// Left padding is added because the thumb bounds are measured from the padded track.
			// Using the text size as the baseline puts the text at the top of the view.
			canvas.drawText(String.valueOf(value), getPaddingLeft() + getThumb().getBounds().centerX(),
					textPaint.getTextSize(), textPaint);
		}
	}
}
