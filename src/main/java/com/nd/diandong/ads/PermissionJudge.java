/*
 * Logs one warning per call for each of the three permissions that neither the app nor its caller
 * holds. A missing permission never blocks or throws. setContext must come before openSwitchFlag,
 * which dereferences the context.
 */
package com.nd.diandong.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Checks that the host app holds the permissions that the SDK uses, with a warning in the log
 * for each one that is missing.
 */
public class PermissionJudge {
	private static final String[] PERMISSIONS = { "android.permission.INTERNET",
			"android.permission.ACCESS_NETWORK_STATE", "android.permission.WRITE_EXTERNAL_STORAGE" };

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public void openSwitchFlag() {
		for (String permission : PERMISSIONS) {
			if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				Log.w("PermissionJudge", "DianDong SDK needs " + permission + " in the app's AndroidManifest.xml");
			}
		}
	}
}
