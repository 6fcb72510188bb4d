package com.welrarex.hud.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the number of an outgoing call for PhoneCallListener, which reads and clears it under
 * the same lock.
 */
public class MainReceiver extends BroadcastReceiver {
	public static String outGoingNumString = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			synchronized (MainReceiver.class) {
				outGoingNumString = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			}
		}
	}
}
