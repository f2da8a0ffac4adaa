/*
 * Checks that requestAd picks only among ads of the requested size code and stops giving an ad
 * once its show limit is used up. After asking for both codes it waits for the three tasks. Twenty
 * rounds must alternate 1201 and 2101 ads correctly, and once dd1201a reaches its stored view
 * count it yields null.
 */
package com.nd.diandong.mainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nd.diandong.ads.DianDongPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSizeTest extends SdkTestSupport {

	@Test
	public void requestAdGivesOnlyAdsOfTheSizeAskedFor() throws Exception {
		DianDongPlatform.initAd(newActivity(), "app-sec-1");
		final MainModuleInstance main = MainModuleInstance.getInstance();
		waitFor("registration", () -> main.isRegisterFlag());
		final MainModule module = MainModule.getInstance();
		module.requestAd(2101, 8);
		module.requestAd(1201, 8);
		// Three tasks: the two 320 by 50 ones and the single 1201 one.
		waitFor("the ads of both sizes", () -> main.getTaskAdvList() != null && main.getTaskAdvList().size() == 3);

		for (int i = 0; i < 20; i++) {
			assertEquals("dd1201a", module.requestAd(1201, 8).getTid());
			AdvObject banner = module.requestAd(2101, 8);
			assertTrue(banner.getTid(), banner.getTid().startsWith("dd2101"));
			assertEquals(320, banner.getWidth());
		}
		// After its limit of shows the ad is left out.
		int limit = new DBAdapter(main.getContext()).loadTaskAdv("tid", "dd1201a").get(0).getViewCount();
		// Starts at 20, because the loop above already used 20 shows of this ad.
		for (int i = 20; i < limit; i++) {
			assertEquals("dd1201a", module.requestAd(1201, 8).getTid());
		}
		assertNull(module.requestAd(1201, 8));
	}
}
