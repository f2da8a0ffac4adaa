/*
 * Follows a report through a restart. A show and a click for dd2101a are stored, then destoryAd
 * and initAd begin a new session. The 3-second report timer must send both stats and delete their
 * rows. It must also send the earlier session's app usage and delete that appinfo row. With the
 * server stopped, a direct report() keeps the new row.
 */
package com.nd.diandong.mainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nd.diandong.ads.DianDongPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends SdkTestSupport {

	/**
	 * Locks the list while reading it, since the server thread adds to it.
	 */
	private static boolean received(java.util.List<String> requests, String part) {
		synchronized (requests) {
			for (String request : requests) {
				if (request.contains(part)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void theTimerReportsStatsAndAppUsageAfterARestart() throws Exception {
		Activity activity = newActivity();
		DianDongPlatform.initAd(activity, "app-sec-1");
		final MainModuleInstance main = MainModuleInstance.getInstance();
		waitFor("registration and config", () -> main.isRegisterFlag()
				&& DBModuleInstance.getInstance().getAllSdkConfig() != null);
		long firstSession = AppInfoInstance.getInstance().getStime();
		MainModule.getInstance().saveShowNum(1000L, 6000L, "dd2101a", 8);
		MainModule.getInstance().saveClickOP("dd2101a", 8);
		waitFor("the show and the click stored", () -> storedStats().size() == 2);

		// Ends the first session and starts another, which gets a later start time.
		DianDongPlatform.destoryAd();
		DianDongPlatform.initAd(activity, "app-sec-1");
		final long session = AppInfoInstance.getInstance().getStime();
		assertTrue(session > firstSession);
		waitFor("the new session stored", () -> new DBAdapter(main.getContext()).countData(
				"select count(*) from appinfo where eventtype=6 and stime=" + session) == 1);

		// The stored config sets a 3 s report interval: one timer pass reports both.
		waitFor("the report", () -> received(server.reports(), "<tid>dd2101a</tid>"));
		assertTrue(received(server.reports(), "<tid>dd2101a</tid><view><count>1</count>"));
		assertTrue(received(server.reports(), "<click><ccount>1</ccount>"));
		waitFor("the reported rows deleted", () -> storedStats().isEmpty());
		// The usage line joins the app sec, event type 6 and the session start in seconds,
		// separated by a backslash and f; the start time is stored in milliseconds, hence the
		// division by 1000.
		waitFor("the app usage", () -> received(server.appInfos(), "app-sec-1\\f6\\f" + firstSession / 1000));
		waitFor("the sent rows deleted", () -> new DBAdapter(main.getContext()).countData(
				"select count(*) from appinfo where eventtype=6 and stime=" + firstSession) == 0);

		// No reply: the rows stay for the next report.
		server.stop();
		MainModule.getInstance().saveShowNum(1000L, 6000L, "dd2101b", 8);
		waitFor("the show stored", () -> storedStats().size() == 1);
		ReportInfoInstance.getInstance().report();
		Thread.sleep(1000);
		assertEquals(1, storedStats().size());
	}
}
