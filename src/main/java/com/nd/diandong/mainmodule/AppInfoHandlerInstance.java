/*
 * Records app-usage events as database rows through a single shared handler thread. The public add
 * methods wrap one operation in a map keyed 1 for delete, 2 for insert and 3 for update, then push
 * it onto a bounded queue. start() must be called first: it creates the thread, its looper and the
 * WorkerHandler, and sends message 1. running() takes at most one map per pass, applies it through
 * a DBAdapter, and re-sends message 1 until stop() clears keepRunning.
 */
package com.nd.diandong.mainmodule;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AppInfoHandlerInstance {
	static String TAG = "DataHandler";
	public static AppInfoHandlerInstance appInfoInstance = new AppInfoHandlerInstance();
	private WorkerHandler handler;
	private Looper looper;
	private Context context = MainModuleInstance.getInstance().getContext();
	private Message message;
	private volatile boolean keepRunning = true;
	private HandlerThread handlerThread;
	/**
	 * Holds at most 10 pending maps, so putMessage blocks the caller while the queue is full.
	 */
	private LinkedBlockingQueue messageQueue = new LinkedBlockingQueue(10);

	private AppInfoHandlerInstance() {
	}

	public static AppInfoHandlerInstance getInstance() {
		return appInfoInstance;
	}

	public void addToDelete(String[] whereValues) {
		HashMap map = new HashMap();
		map.put(1, whereValues);
		putMessage(map);
	}

	public void addToInsert(AppInfo appInfo) {
		HashMap map = new HashMap();
		map.put(2, appInfo);
		putMessage(map);
	}

	public void addToUpdate(AppInfo appInfo) {
		HashMap map = new HashMap();
		map.put(3, appInfo);
		putMessage(map);
	}

	public void exitLooper() {
		if (looper != null) {
			looper.quit();
			looper = null;
		}
	}

	/**
	 * Waits up to 30 seconds for a map and returns null on timeout or interrupt, so an idle queue
	 * makes running() skip the database step.
	 */
	@SuppressWarnings("rawtypes")
	public HashMap getMessageQueue() {
		HashMap messageMap = null;
		try {
			messageMap = (HashMap) messageQueue.poll(30, TimeUnit.SECONDS);
		} catch (Exception ex) {
			LogUtil.d(TAG, "stat get MessageQueue", ex);
		}
		return messageMap;
	}

	@SuppressWarnings("rawtypes")
	public void putMessage(HashMap m) {
		try {
			messageQueue.put(m);
		} catch (Exception ex) {
			LogUtil.d(TAG, "stat put MessageQueue", ex);
		}
	}

	/**
	 * Each call handles one queued map and then either posts message 1 again or quits the looper.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void running() {

		// Created only when a map entry needs it and closed in finally, so an empty poll opens no
		// connection.
		DBAdapter dbAdapter = null;
		try {
			HashMap messageQueue = getMessageQueue();
			if (messageQueue != null) {
				Iterator i = messageQueue.entrySet().iterator();
				while (i.hasNext()) {
					Map.Entry entry = (Map.Entry) i.next();
					switch ((Integer) entry.getKey()) {
					case 1:
						if (dbAdapter == null) {
							dbAdapter = new DBAdapter(context);
						}
						dbAdapter.deleteData("appinfo", "id=?",
								(String[]) entry.getValue());
						break;
					case 2:
						if (dbAdapter == null) {
							dbAdapter = new DBAdapter(context);
						}
						dbAdapter.saveAppInfo((AppInfo) entry.getValue());
						break;
					case 3:
						if (dbAdapter == null) {
							dbAdapter = new DBAdapter(context);
						}
						AppInfo appInfo = (AppInfo) entry.getValue();
						dbAdapter.updateTable("appinfo", appInfo.getValues(),
								appInfo.getWheres(), appInfo.getWhereValues());
						break;
					default:
						break;
					}
				}
			}
		} catch (Exception ex) {
			LogUtil.e(TAG, "statDataHandler Running Exception:", ex);
		} finally {
			if (dbAdapter != null) {
				dbAdapter.close();
			}
		}

		// stop() takes effect only here, so the looper can keep running for up to one 30-second
		// poll after stop().
		if (keepRunning) {
			Message msg = Message.obtain();
			msg.what = 1;
			handler.sendMessage(msg);
		} else {
			handler.removeMessages(1);
			exitLooper();
		}
	}

	/**
	 * The handler must exist before running() can post to it, so start() has to run before any
	 * pass of running().
	 */
	public void start() {
		handlerThread = new HandlerThread("handler_thread");
		handlerThread.start();
		looper = handlerThread.getLooper();
		handler = new WorkerHandler(this, looper);
		message = handler.obtainMessage(1);
		message.sendToTarget();
	}

	public void stop() {
		keepRunning = false;
	}
}
