/*
 * Runs the SDK's periodic work on one daemon timer. start does nothing while a timer exists. On
 * first use it starts the stat and appinfo handler threads; it then records the app start and
 * queues a one-off app-open task plus the first acquire and report passes. Each pass reschedules
 * itself from the config stored at that moment, so a changed interval takes effect from the next
 * pass.
 */
package com.nd.diandong.mainmodule;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The SDK's scheduler. start records the app's start and then runs, on a timer, the config fetch
 * with the ad request (every acquireinterval seconds of the stored SdkConfig) and the statistics
 * report with the app-usage upload (every reportinterval seconds); 60 s while no config is stored.
 * stop cancels the timer.
 */
public class QuartzInstance {
	private static QuartzInstance instance = new QuartzInstance();

	private static final int DEFAULT_INTERVAL = 60;

	/**
	 * The two handler threads can't be started again once stopped, so they run for the process.
	 */
	private static boolean handlersStarted = false;

	private Timer timer;

	public static QuartzInstance getInstance() {
		return instance;
	}

	public synchronized void start() {
		if (timer != null) {
			return;
		}
		if (!handlersStarted) {
			StatDataHandlerInstance.getInstance().start();
			AppInfoHandlerInstance.getInstance().start();
			handlersStarted = true;
		}
		final AppInfoInstance appInfo = AppInfoInstance.getInstance();
		appInfo.setStime(System.currentTimeMillis());
		MainModuleInstance.getInstance().setSendAppInfoFlag(true);
		// A daemon timer, so its thread does not keep the JVM alive.
		timer = new Timer("diandong-quartz", true);
		// Recorded on the timer's thread, not the app's: saveOpenApp may send the open at once.
		timer.schedule(new TimerTask() {
			public void run() {
				appInfo.openAppTime();
				appInfo.saveOpenApp();
				appInfo.saveBackgroundLight();
				appInfo.updateInternetTime();
				appInfo.updateScreeInfo();
			}
		}, 0);
		// Both chains start one interval out: the first acquire waits acquireinterval seconds, or
		// 60 s when no config is stored.
		schedule(timer, true);
		schedule(timer, false);
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Schedules the next acquire pass (config and ads) or report pass (stats and app usage),
	 * which schedules the one after it when done.
	 */
	private synchronized void schedule(final Timer owner, final boolean acquire) {
		// A pass from a cancelled timer finds a different or null timer and ends its chain, so
		// stop followed by start never leaves two chains running.
		if (timer != owner) {
			return;
		}
		SdkConfig config = DBModuleInstance.getInstance().getAllSdkConfig();
		int seconds = config == null ? DEFAULT_INTERVAL
				: (acquire ? config.getAcquireinterval() : config.getReportinterval());
		// A zero or negative interval from the config falls back to 60 s, e.g. acquireinterval 0
		// gives a 60 s wait.
		if (seconds <= 0) {
			seconds = DEFAULT_INTERVAL;
		}
		owner.schedule(new TimerTask() {
			public void run() {
				try {
					if (acquire) {
						GetConfigInstance.getInstance().start();
						RequestModuleInstance.getInstance().startRequestAdv();
					} else {
						ReportInfoInstance.getInstance().report();
						if (MainModuleInstance.getInstance().isSendAppInfoFlag()) {
							AppInfoInstance.getInstance().sendAppInfo();
						}
					}
				} catch (Exception e) {
					// Caught so that one failed pass cannot end the Timer thread, which would stop
					// every chain on it.
					LogUtil.e("QuartzInstance", "timer Exception:", e);
				}
				// Rescheduled after the work finishes rather than at a fixed rate, so a slow pass
				// pushes back the next one.
				schedule(owner, acquire);
			}
		}, seconds * 1000L);
	}
}
