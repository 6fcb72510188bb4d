/*
 * Keeps light and angle limits in the private "welrarex" preferences file behind a lazily created
 * shared instance, and rebuilds them as a SettingData object.
 */
package com.welrarex.hud.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrarex.hud.data.SettingData;

public class SharePrefer {
	private static SharedPreferences sp = null;
	private static SharePrefer _instance = null;

	public static SharePrefer getInstance(Context context) {
		if (_instance == null) {
			_instance = new SharePrefer();
			// Only the first caller's context opens the file; later calls reuse it.
			sp = context.getSharedPreferences("welrarex", Context.MODE_PRIVATE);
		}
		return _instance;
	}

	public void clearShare() {
		if (sp != null) {
			sp.edit().clear().commit();
		}
	}

	public void setSetting(int minLight, int maxLight, int minAngle,
			int maxAngle) {

		if (sp != null) {
			// Each key gets its own commit, so four synchronous writes happen.
			sp.edit().putInt("lightmin", minLight).commit();
			sp.edit().putInt("lightmax", maxLight).commit();

			sp.edit().putInt("anglemin", minAngle).commit();
			sp.edit().putInt("anglemax", maxAngle).commit();
		}
	}

	public SettingData getSetting() {
		
		SettingData setting = null;

		if (sp != null) {
			setting = new SettingData();
			
			// Unsaved keys read as 0 for the minimums and 100 for the maximums.
			setting.lightMax = sp.getInt("lightmax", 100);
			setting.lightMin = sp.getInt("lightmin", 0);
			setting.angleMin = sp.getInt("anglemin", 0);
			setting.angleMax = sp.getInt("anglemax", 100);

		}
		return setting;
	}
}
