package com.welrarex.hud.util;

import android.content.Context;

/**
 * Screen pixel helper that MainActivity creates on start; it needs nothing else from it.
 */
public class Pixels {

	public Pixels(Context context) {
	}
}
