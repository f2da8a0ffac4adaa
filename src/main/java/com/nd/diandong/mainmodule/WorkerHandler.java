/*
 * Runs AppInfoHandlerInstance.running() on the given looper's thread for each message whose what
 * is 1, and ignores every other message.
 */
package com.nd.diandong.mainmodule;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * AppInfoHandlerInstance's handler: message 1 runs one pass of its loop.
 */
public class WorkerHandler extends Handler {
	private final AppInfoHandlerInstance owner;

	public WorkerHandler(AppInfoHandlerInstance owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			owner.running();
		}
	}
}
