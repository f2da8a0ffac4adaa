/*
 * Two small helpers: a fallback for null or empty strings, which DownloadModuleInstance applies to
 * parsed values, and a read of the system screen brightness through the shared context.
 */
package com.nd.diandong.mainmodule;

import android.provider.Settings;

public class ObjectUtils {

	/**
	 * defaultValue where value is null or empty, else value.
	 */
	public static String getValue(String value, String defaultValue) {
		// Only null and the empty string fall back; a blank " " is returned as is.
		if (value == null || "".equals(value)) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * The screen brightness from the system settings, -1 when it can't be read.
	 */
	public static int getBackgroundLight() {
		try {
			return Settings.System.getInt(MainModuleInstance.getInstance().getContext()
					.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			LogUtil.e("ObjectUtils", "getBackgroundLight Exception:", e);
		}
		return -1;
	}
}
