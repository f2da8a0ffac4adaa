/*
 * Tests SDK pieces that need no server. The report envelope is deflated, AES-encrypted with the
 * registration's sec and decoded back, and another key fails. ConnManager and AppInstallManager
 * give events to a listener when one is set, and otherwise start the SZJService service through
 * the context they are given. PermissionJudge logs one warning for each permission the app lacks.
 */
package com.nd.diandong.mainmodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.nd.diandong.ads.PermissionJudge;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SdkPartsTest {

	/**
	 * The receiver's context, handed in by the caller. It keeps the services started: Robolectric
	 * refuses a service intent with an action alone, as the SDK's is.
	 */
	private static class ReceiverContext extends ContextWrapper {
		/**
		 * Actions of the intents handed to startService, in call order.
		 */
		final List<String> started = new ArrayList<String>();

		ReceiverContext() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public ComponentName startService(Intent service) {
			started.add(service.getAction());
			return null;
		}
	}

	@Test
	public void envelopeRoundTripsOnlyWithTheRegistersSec() throws Exception {
		Register register = new Register();
		// Sixteen characters, so getBytes gives a 16-byte AES key.
		register.setSec("Ab3dEf6hIj9kLm2n");
		byte[] xml = "<request><report/></request>".getBytes("UTF-8");
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DeflaterOutputStream dos = new DeflaterOutputStream(os);
		dos.write(xml);
		// Deflated the same way report() does before encrypting.
		dos.close();
		byte[] sent = AESUtils.encodeAsByteArray(os.toByteArray(), new SecretKeySpec(register.getSec().getBytes(), "AES"));

		byte[] opened = AESUtils.decodeAsByte(sent, new SecretKeySpec(register.getSec().getBytes(), "AES"));
		// Decrypting with the same key and inflating must give back the exact XML bytes.
		assertArrayEquals(xml, new InflaterInputStream(new ByteArrayInputStream(opened)).readAllBytes());
		try {
			// A different 16-byte key must make decoding throw rather than return bytes.
			AESUtils.decodeAsByte(sent, new SecretKeySpec("0000000000000000".getBytes(), "AES"));
			fail("another key opened the envelope");
		} catch (Exception expected) {
		}
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", AESUtils.toMd5(new byte[0]));
	}

	@Test
	public void networkChangesReachTheListenerByStateOrStartTheService() {
		ReceiverContext app = new ReceiverContext();
		final List<String> events = new ArrayList<String>();
		ConnManager manager = ConnManager.getInstance();
		manager.setOnConnStateChangedListener(new ConnManager.OnConnStateChangedListener() {
			public void onDisconnected(NetworkInfo info) {
				events.add("none");
			}

			public void onWifiConnected(NetworkInfo info) {
				events.add("wifi");
			}

			public void onGprsConnected(NetworkInfo info) {
				events.add("gprs");
			}
		});
		// A connected wifi info, reused after the listener is cleared.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		manager.handleConnStateChanged(wifi, app);
		// A mobile network that is still connecting is also reported as gprs, as the expected
		// order shows.
		manager.handleConnStateChanged(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING), app);
		manager.handleConnStateChanged(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED), app);
		assertEquals("[wifi, gprs, none]", events.toString());
		// While a listener is set, no event starts the service.
		assertTrue(app.started.isEmpty());

		// With no listener, the same wifi event starts the service and reaches no listener.
		manager.setOnConnStateChangedListener(null);
		manager.handleConnStateChanged(wifi, app);
		assertEquals("[SZJService]", app.started.toString());
		assertEquals(3, events.size());
	}

	@Test
	public void packageEventsReachTheListenerOrStartTheService() {
		ReceiverContext app = new ReceiverContext();
		final List<String> events = new ArrayList<String>();
		AppInstallManager manager = AppInstallManager.getInstance();
		manager.setOnAppListener(new AppInstallManager.AppListener() {
			public void installApp(String pkg) {
				events.add("installed " + pkg);
			}

			public void unInstallApp(String pkg) {
				events.add("removed " + pkg);
			}
		});
		manager.handlerListener(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:a.b")), app);
		manager.handlerListener(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:c.d")), app);
		// The listener receives the intent's data string whole, including the "package:" scheme.
		assertEquals("[installed package:a.b, removed package:c.d]", events.toString());

		manager.setOnAppListener(null);
		// With no listener, a removal starts the service once and adds no event.
		manager.handlerListener(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:c.d")), app);
		assertEquals("[SZJService]", app.started.toString());
		assertEquals(2, events.size());
	}

	@Test
	public void initAdWarnsOfEachPermissionTheAppLacks() {
		Application app = RuntimeEnvironment.getApplication();
		// Only these two are granted, so WRITE_EXTERNAL_STORAGE is the one left missing.
		shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
		PermissionJudge judge = new PermissionJudge();
		judge.setContext(app);
		// Runs the check, whose warnings are read from the log under the PermissionJudge tag.
		judge.openSwitchFlag();
		List<String> warnings = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PermissionJudge")) {
			warnings.add(item.msg);
		}
		// Exactly one warning: one for the missing permission and none for the granted ones.
		assertEquals(1, warnings.size());
		assertTrue(warnings.get(0).contains("WRITE_EXTERNAL_STORAGE"));
	}
}
