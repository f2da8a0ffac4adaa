/*
 * Gives SDK tests a shared setup: once per test class an AdServer on a free local port serves data
 * from the stubs folder, and its address sits in the diandong.server system property until the
 * class ends. Tests build an activity over an emptied app data folder, wait on conditions while
 * the main looper runs, and read stored stats and tasks through DBAdapter on MainModuleInstance's
 * context.
 */
package com.nd.diandong.mainmodule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;

/**
 * Starts the stand-in ad server for a test class and points the SDK at it; does the device's part
 * (its /data/data/<package>/ folder, cleared of what an earlier run left) and reads the SDK's
 * tables for tests of other packages.
 */
public abstract class SdkTestSupport {
	protected static AdServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so the real port is known only from address()
		// once the server is built.
		server = new AdServer(0, new File("stubs"));
		System.setProperty("diandong.server", server.address());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Goes depth first; listFiles gives null for a plain file or a missing path, which ends the
	 * recursion, and a failed delete is ignored, so a folder that does not exist yet raises no
	 * error.
	 */
	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}

	public static Activity newActivity() {
		File data = new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName());
		deleteTree(data);
		data.mkdirs();
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * The window manager's part: Robolectric leaves the activity's window at GONE, so its views
	 * are told here that it is shown.
	 */
	public static void showWindow(Activity activity) {
		activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
	}

	/**
	 * Lets the SDK's threads work and runs the main looper until the condition holds.
	 */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + Duration.ofSeconds(40).toNanos();
		while (!condition.call()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// The condition is checked before any sleep, so one already true returns at once;
			// otherwise each round gives background threads 50 ms of real time, then moves the
			// main looper 100 ms forward so posted and delayed tasks run.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private static DBAdapter db() {
		return new DBAdapter(MainModuleInstance.getInstance().getContext());
	}

	public static List<StatData> storedStats() {
		return db().loadStat(null, null);
	}

	public static List<TaskAdv> storedTasks() {
		return db().loadTaskAdv(null, null);
	}
}
