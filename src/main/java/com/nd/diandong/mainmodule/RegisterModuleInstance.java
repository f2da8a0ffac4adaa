/*
 * A singleton that obtains a did and sec from the server. startRegisterThread runs one background
 * register at a time while online. register posts a deflated XML request naming the android id,
 * with its md5 and length in the query, then inflates the reply. When the reply holds both did and
 * sec, it stores the Register, marks the device registered and triggers the config fetch and ad
 * request. stopRegister makes a pending reply be discarded, and restartRegister wipes the stored
 * registration first.
 */
package com.nd.diandong.mainmodule;

import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpEntity;

/**
 * Registers the device with the ad server on a thread of its own, one at a time. The register
 * request and its reply are deflated only: there is no key before registration. Once registered,
 * the SDK config is fetched and ads are asked for.
 */
public class RegisterModuleInstance {
	private static RegisterModuleInstance instance = new RegisterModuleInstance();

	/**
	 * Guarded by this object's lock: set in startRegisterThread and cleared from the thread
	 * through the synchronized setThreadFlag.
	 */
	private boolean threadFlag = false;
	private Thread registerThread;

	public static RegisterModuleInstance getInstance() {
		return instance;
	}

	/**
	 * Starts a register thread unless one is running or the device is offline.
	 */
	public synchronized void startRegisterThread() {
		MainModuleInstance mainInstance = MainModuleInstance.getInstance();
		// A start while offline is dropped, not retried here; a later isDevicesRegister or
		// restartRegister call tries again.
		if (threadFlag || !ConnManager.getInstance().isConnecting(mainInstance.getContext())) {
			return;
		}
		threadFlag = true;
		registerThread = new Thread(new Runnable() {
			public void run() {
				try {
					register();
				} finally {
					// Cleared in finally, so an exception or early return leaves the way open for
					// the next start.
					setThreadFlag(false);
				}
			}
		});
		registerThread.start();
	}

	private void register() {
		try {
			MainModuleInstance mainInstance = MainModuleInstance.getInstance();
			String androidId = Settings.Secure.getString(mainInstance.getContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			sb.append("<request><device><androidid>").append(androidId)
					.append("</androidid></device><register/></request>");
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(new DeflaterOutputStream(os)));
			pw.print(sb.toString());
			// Closing the writer finishes the deflate stream, so only after this does os hold the
			// whole compressed body.
			pw.close();
			byte[] data = os.toByteArray();
			// md5 and len describe the compressed bytes actually sent; did is empty because there
			// is none yet.
			String url = ModuleConfig.REGISTER_URL + "?md5=" + AESUtils.toMd5(data) + "&len="
					+ data.length + "&t=1&did=&appsec=" + mainInstance.getAppsec() + "&sv=91";
			HttpEntity entity = ConnectionModuleInstance.getInstance().sendDataToServer(url, data);
			if (entity == null) {
				// With no reply the device stays unregistered, and the finally in the thread
				// clears threadFlag.
				return;
			}
			InputStream in = new InflaterInputStream(entity.getContent());
			Map reply = SAXReaderUtils.getHashMapByXml(in, new String[] { "did", "sec" });
			in.close();
			// A reply missing either field stores nothing, and the interrupt check keeps a thread
			// cancelled by stopRegister from storing its result.
			if (reply.get("did") == null || reply.get("sec") == null
					|| Thread.currentThread().isInterrupted()) {
				return;
			}
			Register register = new Register();
			register.setAndroidId(androidId);
			register.setDrivesId((String) reply.get("did"));
			register.setSec((String) reply.get("sec"));
			register.setRegister_time(System.currentTimeMillis());
			// Saved to the register table before the in-memory state is set, so a later process
			// finds the did in storage.
			new DBAdapter(mainInstance.getContext()).saveRegister(register);
			mainInstance.setRegister(register);
			mainInstance.setRegisterFlag(true);
			GetConfigInstance.getInstance().start();
			RequestModuleInstance.getInstance().startRequestAdv();
		} catch (Exception e) {
			LogUtil.e("RegisterModuleInstance", "register Exception:", e);
		}
	}

	/**
	 * A register thread under way stores nothing more.
	 */
	public synchronized void stopRegister() {
		if (registerThread != null) {
			// Interrupting only sets the flag checked after the reply; threadFlag stays true until
			// the thread itself ends.
			registerThread.interrupt();
			registerThread = null;
		}
	}

	public synchronized void setThreadFlag(boolean threadFlag) {
		this.threadFlag = threadFlag;
	}

	/**
	 * Forgets the stored registration and registers again.
	 */
	public void restartRegister() {
		MainModuleInstance mainInstance = MainModuleInstance.getInstance();
		// The in-memory state is reset before the row is deleted. If a register thread is already
		// running, startRegisterThread returns without starting a new one.
		mainInstance.setRegisterFlag(false);
		mainInstance.setRegister(new Register());
		new DBAdapter(mainInstance.getContext()).deleteData("register", null, null);
		startRegisterThread();
	}
}
