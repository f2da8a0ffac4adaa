/*
 * Writes display statistics to the database on its own HandlerThread. Callers queue insert or
 * delete requests; each run takes one request from a bounded queue, applies it through a
 * DBAdapter, then posts message 1 to its handler again, the same message start sends. start must
 * be called before any run; stop takes effect at the end of the current run.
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

public class StatDataHandlerInstance {

	static String logTag = "DataHandler";
	/**
	 * Read when the class first creates its singleton, so the main module's context must be set
	 * before this class is first used.
	 */
	private Context context = MainModuleInstance.getInstance().getContext();
	public static StatDataHandlerInstance statDataInstance = new StatDataHandlerInstance();

	private HandlerThread handlerThread;
	private Looper looper;
	private StatHandler handler;
	private Message message;

	private volatile boolean keepRunning = true;
	/**
	 * Holds at most 10 requests; putMessage blocks while it is full.
	 */
	private LinkedBlockingQueue messageQueue = new LinkedBlockingQueue(10);

	private StatDataHandlerInstance() {
	}

	public static StatDataHandlerInstance getInstance() {
		return statDataInstance;
	}

	public void addToDelete(String deleteStr) {
		HashMap map = new HashMap();
		// Key 1 marks a delete; deleteStr goes into the SQL in(...) list as is, e.g. "3,5" deletes
		// rows 3 and 5.
		map.put(1, deleteStr);
		putMessage(map);
	}

	public void addToInsert(StatData stat) {
		HashMap map = new HashMap();
		map.put(2, stat);
		putMessage(map);
	}

	public void exitLooper() {
		if (looper != null) {
			looper.quit();
			looper = null;
		}
	}

	public HashMap getMessageQueue() {
		HashMap map = null;
		try {
			// Waits up to 30 seconds and returns null if nothing arrived, so a run with an empty
			// queue writes nothing.
			map = (HashMap) messageQueue.poll(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			LogUtil.d(logTag, "stat get MessageQueue", e);
		}
		return map;
	}

	public void putMessage(HashMap msg) {
		try {
			messageQueue.put(msg);
		} catch (Exception e) {
			LogUtil.d(logTag, "stat put MessageQueue", e);
		}
	}

	public void running() {
		DBAdapter adapter = null;
		try {
			HashMap data = getMessageQueue();
			if (data != null) {
				Iterator dataIterator = data.entrySet().iterator();
				while (dataIterator.hasNext()) {
					Map.Entry entry = (Map.Entry) dataIterator.next();
					int type = (Integer) entry.getKey();
					switch (type) {
						case 1: {
							String deleteStr = (String) entry.getValue();
							if (adapter == null) {
								adapter = new DBAdapter(context);
							}
							adapter.deleteData("delete from statData where id in(" + deleteStr + ")");
							break;
						}
						case 2: {
							StatData stat = (StatData) entry.getValue();
							if (adapter == null) {
								adapter = new DBAdapter(context);
							}
							adapter.saveStat(stat);
							break;
						}
					}

				}
			}
		} catch (Exception e) {
			LogUtil
					.e(logTag, "statDataHandler Running Exception:", e);
		} finally {
			if (adapter != null) {
				adapter.close();
			}
		}
		// The next run is queued only while keepRunning is true; otherwise pending run messages
		// are removed and the looper quits.
		if(keepRunning){
			Message message = Message.obtain();
			message.what = 1;
			handler.sendMessage(message);
		}else{
			handler.removeMessages(1);
			exitLooper();
		}
	}

	public void start() {

		handlerThread = new HandlerThread("handler_thread");

		handlerThread.start();

		looper = handlerThread.getLooper();
		handler = new StatHandler(this,looper);
		message = handler.obtainMessage(1);
		message.sendToTarget();
	}

	public void stop(){
		keepRunning = false;
	}
}
