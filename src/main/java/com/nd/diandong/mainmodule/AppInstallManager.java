/*
 * Routes package-added and package-removed broadcast intents to the registered AppListener,
 * passing the intent's data string. When no listener is registered, it starts the service with the
 * action SZJService instead.
 */
package com.nd.diandong.mainmodule;

import android.content.Context;
import android.content.Intent;

public class AppInstallManager {
	private static AppInstallManager instance = new AppInstallManager();
	private AppListener listener;

	public static AppInstallManager getInstance() {
		return instance;
	}

	/**
	 * The intent must carry an action; other actions are ignored.
	 */
	public void handlerListener(Intent intent, Context context) {
		String pkg = intent.getDataString();
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			if (listener == null) {
				context.startService(new Intent("SZJService"));
			} else {
				listener.installApp(pkg);
			}
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			if (listener == null) {
				context.startService(new Intent("SZJService"));
			} else {
				listener.unInstallApp(pkg);
			}
		}
	}

	public void setOnAppListener(AppListener l) {
		this.listener = l;
	}

	public interface AppListener {

		void installApp(String pkg);

		void unInstallApp(String pkg);
	}
}
