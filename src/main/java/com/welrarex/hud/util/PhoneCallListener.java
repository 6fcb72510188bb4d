/*
 * Follows phone call state changes and queues the caller's name, number and a state code onto the
 * shared data queue. Until a call rings or goes off-hook, callbacks are ignored. An outgoing
 * number left in a static field of MainReceiver is taken under a lock on that class and then
 * cleared.
 */
package com.welrarex.hud.util;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.welrarex.hud.data.DataQueue;
import com.welrarex.hud.data.DataStruct;

public class PhoneCallListener extends PhoneStateListener {
	private DataStruct.ContactInfo info;
	private Context mContext = null;
	/**
	 * Stays true until a RINGING or OFFHOOK state is seen, so an IDLE report before any call
	 * queues nothing.
	 */
	private boolean mFirst = true;
	/**
	 * Holds the last state code sent: 0 for idle, 1 for ringing, 3 for off-hook, and -1 before
	 * any.
	 */
	public static int phoneCallSt = -1;
	
	public PhoneCallListener(Context ctx) {
		mContext = ctx;
		info = new DataStruct.ContactInfo();
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		
		// Cleared before the early-return check, so the first RINGING or OFFHOOK is handled at
		// once.
		if(state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING ) {
			mFirst = false;
		}
		synchronized (MainReceiver.class) {
			if (MainReceiver.outGoingNumString != null) {
				info.name = ContactsController.getNameByNum(mContext,
						MainReceiver.outGoingNumString);
				info.number = MainReceiver.outGoingNumString;
				// Set to null so one outgoing number is used only once, by the next callback.
				MainReceiver.outGoingNumString = null;
			}
		}

		if (mFirst) {
			return;
		} else {

			if (state == TelephonyManager.CALL_STATE_RINGING) {
				info.name = ContactsController.getNameByNum(mContext,
						incomingNumber);
				info.number = incomingNumber;
			}

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				info.state =  0;
				phoneCallSt = 0;
				Utils.logCat(" IDLE");
				if (!info.number.isEmpty()) {
					DataQueue.getInstance().addData(info);
				}
				// The next call starts with no name or number; the queued state keeps this one's.
				info = new DataStruct.ContactInfo();
				break;

			case TelephonyManager.CALL_STATE_RINGING:
				Utils.logCat(" RINGING");
				info.state =  1;
				phoneCallSt = 1;
				mFirst = false;
				if (!info.number.isEmpty()) {
					DataQueue.getInstance().addData(info);
				}
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				Utils.logCat(" OFFHOOK");
				info.state =  3;
				phoneCallSt = 3;
				mFirst = false;
				if (!info.number.isEmpty()) {
					DataQueue.getInstance().addData(info);
				}
				break;

			default:
				break;
			}
		}
	}
}
