package com.welrarex.hud.util;

import android.content.Context;
import android.telecom.TelecomManager;

/**
 * Answers and ends the ringing call for the HUD's gestures.
 */
public class PhoneUtils {

	public static void AnsPhone(Context context) {
		telecom(context).acceptRingingCall();
	}

	public static void DeclinePhone(Context context) {
		telecom(context).endCall();
	}

	private static TelecomManager telecom(Context context) {
		return (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
	}
}
