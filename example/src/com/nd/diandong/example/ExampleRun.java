/*
 * A Robolectric test that starts ExampleActivity against a local ad server serving the stubs
 * folder. It waits up to 30 s for the ad area to show an ad, then prints that ad's url, tid,
 * msg.xml title, size and time. It then waits up to another 30 s for a statdata row with
 * show_count=1 and prints its recorded duration. The server address reaches the SDK only through
 * the diandong.server property, which therefore must be set before ModuleConfig first loads. The
 * test fails when no ad is shown or no show is recorded.
 */
package com.nd.diandong.example;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nd.diandong.ads.AdvWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.AdServer;

/**
 * Runs ExampleActivity under Robolectric against the stand-in ad server of stubs/, and prints what
 * its ad area shows and the show that the SDK records when the ad rotates.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	/** Runs the main looper, as the device would, while the SDK's threads work. */
	private static void runFor(long millis) throws Exception {
		// Sleeping lets the SDK's background threads make real progress. Idling the paused main
		// looper then runs the messages due within the same span, such as AdViewHandler's delayed
		// flips.
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * The first VISIBLE child is taken as the ad on show, and null means nothing is visible; the
	 * cast throws if that child is not an AdvWebView.
	 */
	private static AdvWebView shownAd(ViewGroup area) {
		for (int i = 0; i < area.getChildCount(); i++) {
			if (area.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (AdvWebView) area.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void run() throws Exception {
		AdServer server = new AdServer(0, new File("stubs"));
		// Set before the activity is built, because ModuleConfig reads the property once, when its
		// class loads.
		System.setProperty("diandong.server", server.address());
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class);
		// The device's part: the app's data folder exists before the app runs.
		new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName()).mkdirs();
		ExampleActivity activity = controller.setup().get();
		// Robolectric leaves the window at GONE; the window manager shows it.
		activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		ViewGroup area = (ViewGroup) activity.getWindow().getDecorView().findViewById(1);

		AdvWebView first = null;
		// 300 rounds of 100 ms give the first ad up to 30 s to appear.
		for (int i = 0; i < 300 && first == null; i++) {
			runFor(100);
			first = shownAd(area);
		}
		if (first == null) {
			throw new AssertionError("no ad was shown");
		}
		// The ad is loaded from a local index.html, and its msg.xml sits in the same unpacked
		// folder, so swapping the file name finds it.
		String url = shadowOf(first).getLastLoadedUrl();
		String msg = new String(Files.readAllBytes(new File(url.substring("file://".length())
				.replace("index.html", "msg.xml")).toPath()), "UTF-8");
		// A msg.xml without a title element prints an empty title rather than failing.
		Matcher title = Pattern.compile("<title>(.*)</title>").matcher(msg);
		System.out.println("ad area 1 shows " + url);
		System.out.println("  tid " + first.getTid() + ", title \"" + (title.find() ? title.group(1) : "")
				+ "\", " + first.getResWidth() + "x" + first.getResHeight() + ", for " + first.getTime() + " ms");

		String show = null;
		// Opened read-only, so the test reads the SDK's statdata without writing to it.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("DianDong").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		for (int i = 0; i < 300 && show == null; i++) {
			runFor(100);
			// Polls until a recorded show appears; its duration is show_endtime minus shwo_time.
			Cursor c = db.rawQuery("select tid, shwo_time, show_endtime from statdata where show_count=1", null);
			if (c.moveToFirst()) {
				show = "tid " + c.getString(0) + ", shown " + (c.getLong(2) - c.getLong(1)) + " ms";
			}
			c.close();
		}
		db.close();
		AdvWebView next = shownAd(area);
		System.out.println("after the rotation ad area 1 shows tid " + (next == null ? "-" : next.getTid()));
		System.out.println("recorded show: " + show);
		// The activity is destroyed before the server stops, so the SDK's teardown runs while the
		// server still answers.
		controller.pause().stop().destroy();
		server.stop();
		if (show == null) {
			throw new AssertionError("no show was recorded");
		}
	}
}
