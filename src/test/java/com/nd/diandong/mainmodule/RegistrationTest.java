/*
 * Follows registration across restarts. After the first start, the server's device map holds the
 * stored device id with the same sec. The config is fetched too, giving a switch rate of 30 and
 * only the server's three size mappings. A second start() with the flag cleared reuses the stored
 * registration without calling the server. restartRegister registers a new device and stores its
 * id.
 */
package com.nd.diandong.mainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nd.diandong.ads.DianDongPlatform;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends SdkTestSupport {

	@Test
	public void startRegistersOnceFetchesTheConfigAndRegistersAgainOnRestart() throws Exception {
		DianDongPlatform.initAd(newActivity(), "app-sec-1");
		final MainModuleInstance main = MainModuleInstance.getInstance();
		waitFor("registration", () -> main.isRegisterFlag());
		String did = main.getRegister().getDrivesId();
		// The server keeps each device's sec under its device id, and the SDK must hold the same
		// sec.
		assertEquals(server.devices().get(did), main.getRegister().getSec());
		Register stored = new DBAdapter(main.getContext()).loadRegister();
		assertEquals(did, stored.getDrivesId());
		assertEquals(main.getRegister().getSec(), stored.getSec());

		final DBModuleInstance db = DBModuleInstance.getInstance();
		// The server sends three size mappings, and the test waits for all of them.
		waitFor("the config and its mappings", () -> db.getAllSdkConfig() != null && db.getAllSizeNO().size() == 3);
		GetConfigInstance.getInstance().getsdkconfigswtichRate();
		assertEquals(30, main.getsdkconfigswitchadrate());
		// Cleared so the lookup below cannot return a map built earlier.
		main.setSizeNoHashMap(null);
		HashMap sizes = MainModule.getInstance().getSizeNO();
		assertEquals("240,320", sizes.get(1201));
		assertEquals("468,60", sizes.get(8102));
		// Code 1101 is not among the server's mappings, so it has no entry.
		assertNull("only the server's mappings", sizes.get(1101));

		// The next start of the app finds the registration stored.
		main.setRegisterFlag(false);
		main.setRegister(new Register());
		MainModule.getInstance().start();
		assertTrue(main.isRegisterFlag());
		assertEquals(did, main.getRegister().getDrivesId());
		// start() reads the stored registration, so the server still counts one device.
		assertEquals(1, server.devices().size());

		// A forced new registration must give a new device id, count a second device and store it.
		RegisterModuleInstance.getInstance().restartRegister();
		waitFor("a new registration", () -> main.isRegisterFlag() && !did.equals(main.getRegister().getDrivesId()));
		assertEquals(2, server.devices().size());
		assertEquals(main.getRegister().getDrivesId(), new DBAdapter(main.getContext()).loadRegister().getDrivesId());
	}
}
