/*
 * Drives an AdView's rotation on Robolectric's main looper, moving the fake clock by hand. The
 * first test checks that an area left empty after its last ad's time still shows an ad added
 * later. The second checks that an ad whose time ends while offline is hidden but kept, and goes
 * once the network is back.
 */
package com.nd.diandong.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nd.diandong.mainmodule.MainModule;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class AdViewRotationTest {

	/**
	 * Every ad here has a 20000 ms show time, so the later idle times are set relative to it.
	 */
	private static AdvWebView ad(Activity activity, String tid) {
		AdvWebView ad = new AdvWebView(activity);
		ad.setTid(tid);
		ad.setTime(20000);
		return ad;
	}

	/** Runs the main looper until the ad is shown, for at most the given time. */
	private static void runUntilShown(AdvWebView ad, long millis) {
		// Moves the clock 50 ms per step and stops as soon as the ad is visible; for example, a
		// limit of 1000 allows at most 20 steps.
		for (long t = 0; t < millis && ad.getVisibility() != View.VISIBLE; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** An ad area on the activity's shown window, with the given ad, the last one, shown in it. */
	private static AdView areaShowing(Activity activity, int id, AdvWebView first) {
		// The SDK is set up with an app sec before the AdView is created.
		MainModule.getInstance().initValue(activity.getApplicationContext(), "app-sec-1");
		AdView view = new AdView(activity, id);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
		// Called directly, to tell the area that its window is shown.
		view.onWindowVisibilityChanged(View.VISIBLE);
		view.addView(first, -1, null);
		first.setLast(true);
		runUntilShown(first, 1000);
		assertEquals(View.VISIBLE, first.getVisibility());
		return view;
	}

	@Test
	public void anAdAddedAfterTheLastOneWentIsShown() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdView view = areaShowing(activity, 7, ad(activity, "t1"));

		// No next ad came: after its time the shown one goes, and the area is empty.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(21000));
		assertEquals(0, view.getChildCount());

		AdvWebView second = ad(activity, "t2");
		view.addView(second, -1, null);
		runUntilShown(second, 5000);
		assertEquals(View.VISIBLE, second.getVisibility());
	}

	@Test
	public void aFinishedAdStaysWhileOfflineAndGoesWhenOnlineAgain() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(connectivity);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		AdvWebView first = ad(activity, "t1");
		AdView view = areaShowing(activity, 8, first);

		// Its time runs out while offline, and several more flips pass.
		network.setActiveNetworkInfo(null);
		// 28000 ms runs past the 20000 ms show time while no network is active: the ad turns
		// invisible but stays as the area's only child.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(28000));
		assertEquals(View.INVISIBLE, first.getVisibility());
		assertEquals(1, view.getChildCount());

		// Restores the network info captured before going offline.
		network.setActiveNetworkInfo(online);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(0, view.getChildCount());
	}
}
