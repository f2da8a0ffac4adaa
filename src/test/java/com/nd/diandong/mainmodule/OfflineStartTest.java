/*
 * Checks that starting without an active network neither registers nor contacts the server, and
 * stores no device id.
 */
package com.nd.diandong.mainmodule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.nd.diandong.ads.DianDongPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineStartTest extends SdkTestSupport {

	@Test
	public void aStartWhileOfflineDoesNotRegister() throws Exception {
		Activity activity = newActivity();
		// No active network, so the start sees the device as offline.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		DianDongPlatform.initAd(activity, "app-sec-1");
		// Nothing happens that a poll could wait for, so a fixed second gives any registration
		// thread time to run.
		Thread.sleep(1000);
		assertFalse(MainModuleInstance.getInstance().isRegisterFlag());
		assertTrue(server.devices().isEmpty());
		assertNull(new DBAdapter(activity).loadRegister().getDrivesId());
	}
}
