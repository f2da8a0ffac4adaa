/*
 * A read-only mount reports MEDIA_MOUNTED_READ_ONLY, so it counts as unavailable here.
 */
package com.nd.diandong.mainmodule;

import android.os.Environment;

public class AndroidMark {

	/**
	 * True when external storage is mounted and writable.
	 */
	public static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
