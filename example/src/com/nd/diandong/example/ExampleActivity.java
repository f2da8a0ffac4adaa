/*
 * Starts the SDK when the activity is created: it passes the appsec, registers the activity as the
 * listener for ad results and asks for one 320x50 ad area at the bottom of the window. The SDK is
 * torn down in onDestroy. Every success prints a line, but only the first failure in the
 * activity's life prints one.
 */
package com.nd.diandong.example;

import android.app.Activity;
import android.os.Bundle;

import com.nd.diandong.ads.AdListener;
import com.nd.diandong.ads.AdView;
import com.nd.diandong.ads.DianDongPlatform;

/**
 * The host app's part: an Activity that starts the SDK and puts a 320x50 ad area at its bottom.
 */
public class ExampleActivity extends Activity implements AdListener {
	static final String APPSEC = "example-appsec";

	/**
	 * Set by the first receiveFailed call, so every later failure prints nothing.
	 */
	private boolean failedOnce = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DianDongPlatform.initAd(this, APPSEC);
		DianDongPlatform.setAdListener(this);
		// The leading 1 is the area's id; ExampleRun finds the area again with findViewById(1).
		DianDongPlatform.addAd(1, DianDongPlatform.AD_SIZE_320_50, DianDongPlatform.Bottom_Banner, 0, 0);
	}

	@Override
	protected void onDestroy() {
		DianDongPlatform.destoryAd();
		super.onDestroy();
	}

	public void receiveSucceed(AdView adIdentity) {
		System.out.println("AdListener.receiveSucceed: ad area " + adIdentity.getId() + " has its next ad");
	}

	public void receiveFailed(AdView adIdentity) {
		if (!failedOnce) {
			failedOnce = true;
			System.out.println("AdListener.receiveFailed: no ad yet for ad area " + adIdentity.getId() + ", the SDK is fetching");
		}
	}
}
