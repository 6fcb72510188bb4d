/*
 * Stores and reads a cached Bluetooth address in the private "hudhelper" preferences file, reached
 * through one lazily created shared instance.
 */
package com.welrarex.hud.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigController {
	private static ConfigController _instance = null;
	private Context mContext = null;

	public ConfigController(Context ctx) {
		mContext = ctx;
	}

	/**
	 * The context passed on the first call is the one kept, and later calls ignore their argument;
	 * the lazy check is not synchronized.
	 */
	public static ConfigController getInstance(Context context) {
		if (_instance == null) {
			_instance = new ConfigController(context);
		}

		return _instance;
	}

	/** 获得缓存蓝牙地址 */
	public String getBtAddr() {
		SharedPreferences configure = mContext.getSharedPreferences("hudhelper", 
				Context.MODE_PRIVATE);
		// Returns null when no address has been saved yet.
		return configure.getString("btaddr", null);
	}
	
	public boolean setBtAddr(String addr) {
		SharedPreferences configure = mContext.getSharedPreferences("hudhelper", 
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = configure.edit();
		
		editor.putString("btaddr", addr);
		// commit writes to disk synchronously before the method returns true.
		editor.commit();
		return true;
	}

}
