/*
 * Runs the public ad API end to end against the test server. It adds area 1 and expects
 * receiveFailed while no ad is stored, then an ad loaded from a local index.html. After the ad's
 * 5000 ms the next ad takes its place and the finished show is recorded. A click opens the link in
 * a view intent and is recorded too. Closing and opening the area change its visibility, while an
 * unknown id changes nothing.
 */
package com.nd.diandong.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.nd.diandong.mainmodule.SdkTestSupport;
import com.nd.diandong.mainmodule.StatData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest extends SdkTestSupport {

	/**
	 * True when any stored stat row has this tid and exactly these counts, so separate show and
	 * click rows are each found.
	 */
	private static boolean hasStat(String tid, int showCount, int clickCount) {
		for (StatData stat : storedStats()) {
			if (tid.equals(stat.getTid()) && stat.getShowCount() == showCount && stat.getClickCount() == clickCount) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void addAdShowsRotatesAndRecordsShowsAndClicks() throws Exception {
		Activity activity = newActivity();
		final List<String> events = new ArrayList<String>();
		// Records each callback with the area id, so the order of failures and successes can be
		// checked.
		DianDongPlatform.setAdListener(new AdListener() {
			public void receiveSucceed(AdView adIdentity) {
				events.add("succeed " + adIdentity.getId());
			}

			public void receiveFailed(AdView adIdentity) {
				events.add("failed " + adIdentity.getId());
			}
		});
		DianDongPlatform.initAd(activity, "app-sec-1");
		DianDongPlatform.addAd(1, DianDongPlatform.AD_SIZE_320_50, DianDongPlatform.Bottom_Banner, 0, 0);
		showWindow(activity);
		final AdView view = (AdView) DianDongPlatform.instance.adViews.get(1);
		waitFor("receiveFailed while no ad is there", () -> events.contains("failed 1"));

		waitFor("an ad shown", () -> view.getChildCount() > 0 && view.getChildAt(0).getVisibility() == View.VISIBLE);
		final AdvWebView first = (AdvWebView) view.getChildAt(0);
		String url = shadowOf(first).getLastLoadedUrl();
		// The ad is loaded from a file URL ending in index.html, that is, from a folder unpacked
		// on the device.
		assertTrue(url, url.startsWith("file:///") && url.endsWith("/index.html"));
		assertTrue(first.getTid().startsWith("dd2101"));
		assertEquals(5000, first.getTime());
		// The ad's script reads the screen through the marked methods alone.
		Object es = shadowOf(first).getJavascriptInterface("es");
		assertTrue(es.getClass().getMethod("getScreen").isAnnotationPresent(JavascriptInterface.class));

		// After its show time the next ad comes in, and the show that ended is recorded.
		waitFor("the next ad", () -> view.getChildAt(0) != first && view.getChildAt(0).getVisibility() == View.VISIBLE);
		waitFor("the show recorded", () -> hasStat(first.getTid(), 1, 0));
		assertTrue(events.contains("succeed 1"));

		AdvWebView shown = (AdvWebView) view.getChildAt(0);
		// Calling the client straight away counts as the user following a link inside the ad.
		shadowOf(shown).getWebViewClient().shouldOverrideUrlLoading(shown, "https://example.org/ads/" + shown.getTid());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.org/ads/" + shown.getTid(), intent.getDataString());
		assertTrue(intent.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Stand-in ad"));
		waitFor("the click recorded", () -> hasStat(shown.getTid(), 0, 1));

		DianDongPlatform.closeAdView(1);
		assertEquals(View.INVISIBLE, view.getVisibility());
		DianDongPlatform.openAdView(1);
		assertEquals(View.VISIBLE, view.getVisibility());
		// An id with no area must leave area 1 as it is.
		DianDongPlatform.closeAdView(99);
		assertEquals(View.VISIBLE, view.getVisibility());
	}
}
