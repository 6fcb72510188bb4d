/*
 * Tracks a 40-pixel square hit area that follows the finger: a press inside the square stores the
 * grab offset, and move or release events shift the square by it and redraw the old and new areas.
 */
package com.welrarex.hud.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CustomView extends ImageView {

	private static final int WIDTH = 40;
	private Rect rect;
	private int deltaX;
	private int deltaY;

	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rect = new Rect(0, 0, WIDTH, WIDTH);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			if (rect.contains(x, y)) {
				
				deltaX = x - rect.left;
				deltaY = y - rect.top;
				
			}else {
				// A down outside the square returns false, which declines the gesture, so its
				// later events do not arrive here.
				return false;
			}
			
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:	
			
			Rect invalidateRegion = new Rect(rect);
			
			rect.left = x - deltaX;
			rect.top = y - deltaY;
			rect.right = rect.left + WIDTH;
			rect.bottom = rect.top + WIDTH;
	
			invalidateRegion.union(rect);
			invalidate(invalidateRegion);			

			break;

		default:
			break;
		}
		return true;
		
	}
}
