/*
 * Posting always goes to the main looper, whatever thread builds the handler, so showNext and the
 * ad request run on the UI thread. Clearing running ends the flip chain after the next flip, since
 * flips already posted are not removed here.
 */
package com.nd.diandong.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * An AdView's handler on the main looper. MSG_FLIP shows the view's next ad and, while the view
 * runs, flips again after its flipDelay; UPDATE_RUNNING asks for the view's first ad.
 */
public class AdViewHandler extends Handler {
	private final AdView view;

	public AdViewHandler(AdView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case AdView.MSG_FLIP:
			view.showNext();
			// removeFinishedView has recorded the ad that went out and cleared adtime_in.
			if (view.adtime_in == 0) {
				view.adtime_in = System.currentTimeMillis();
			}
			if (view.running) {
				sendMessageDelayed(obtainMessage(AdView.MSG_FLIP), view.flipDelay);
			}
			break;
		case AdView.UPDATE_RUNNING:
			DianDongPlatform.instance.requestAdvById(view.getId());
			break;
		}
	}
}
