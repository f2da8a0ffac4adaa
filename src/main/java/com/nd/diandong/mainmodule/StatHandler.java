/*
 * Runs StatDataHandlerInstance.running() on the given looper's thread for each message whose what
 * is 1, and ignores every other message.
 */
package com.nd.diandong.mainmodule;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * StatDataHandlerInstance's handler: message 1 runs one pass of its loop.
 */
public class StatHandler extends Handler {
	private final StatDataHandlerInstance owner;

	public StatHandler(StatDataHandlerInstance owner, Looper looper) {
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
