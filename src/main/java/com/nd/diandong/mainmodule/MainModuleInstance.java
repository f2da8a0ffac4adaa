/*
 * A singleton holding state that the SDK's modules share across threads. Setters replace whole
 * objects and getters hand out the live ones, with no locking beyond what ConcurrentHashMap gives
 * its own entries. setContext and setAppsec must come first, since DBModuleInstance,
 * DownloadModuleInstance and RegisterModuleInstance read the context and appsec without checks.
 * The size maps, ad lists and resource map stay null until something sets them.
 */
package com.nd.diandong.mainmodule;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide state of the SDK: the app's context and appsec, the device's registration, the
 * size maps, the ad lists that ClassificatedAdvTask loads and the per-task show counts.
 */
public class MainModuleInstance {
	private static MainModuleInstance instance = new MainModuleInstance();

	private Context context;
	private String appsec;
	/**
	 * Starts as an empty Register with a null did, the same state restartRegister returns to.
	 */
	private Register register = new Register();
	/**
	 * Set true when a did is known: by DBModuleInstance.isDevicesRegister from storage, or by
	 * RegisterModuleInstance after the server replies. restartRegister clears it.
	 */
	private boolean registerFlag = false;
	private boolean destoryFlag = false;
	/**
	 * Set by QuartzInstance.start; while it is true, each report pass also calls
	 * AppInfoInstance.sendAppInfo.
	 */
	private boolean sendAppInfoFlag = false;
	/**
	 * Size number -> "width,height", built once by MainModule.getSizeNO.
	 */
	private HashMap sizeNoHashMap;
	/**
	 * The size numbers that ads were asked for, each as key and value.
	 */
	private HashMap sizeNoMap;
	private List<TaskAdv> taskAdvList;
	private List<TaskAdv> selfAdvList;
	private List<TaskAdv> thirdAdvList;
	private List taskAdvTimer;
	/**
	 * Task id -> its resources.
	 */
	private ConcurrentHashMap resourceMap;
	/**
	 * Task id -> how often it was shown; read without a null check, so it exists from the start.
	 */
	private ConcurrentHashMap taskStatMap = new ConcurrentHashMap();
	/**
	 * -1 until the SDK config has been read.
	 */
	private int sdkconfigswitchadrate = -1;

	public static MainModuleInstance getInstance() {
		return instance;
	}

	public String getAppsec() {
		return appsec;
	}

	public Context getContext() {
		return context;
	}

	public Register getRegister() {
		return register;
	}

	public ConcurrentHashMap getResourceMap() {
		return resourceMap;
	}

	public int getsdkconfigswitchadrate() {
		return sdkconfigswitchadrate;
	}

	public List<TaskAdv> getSelfAdvList() {
		return selfAdvList;
	}

	public HashMap getSizeNoHashMap() {
		return sizeNoHashMap;
	}

	public HashMap getSizeNoMap() {
		return sizeNoMap;
	}

	public List<TaskAdv> getTaskAdvList() {
		return taskAdvList;
	}

	public List getTaskAdvTimer() {
		return taskAdvTimer;
	}

	public ConcurrentHashMap getTaskStatMap() {
		return taskStatMap;
	}

	public List<TaskAdv> getThirdAdvList() {
		return thirdAdvList;
	}

	public boolean isRegisterFlag() {
		return registerFlag;
	}

	public boolean isSendAppInfoFlag() {
		return sendAppInfoFlag;
	}

	public void setAppsec(String appsec) {
		this.appsec = appsec;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setDestoryFlag(boolean destoryFlag) {
		this.destoryFlag = destoryFlag;
	}

	public void setRegister(Register register) {
		this.register = register;
	}

	public void setRegisterFlag(boolean registerFlag) {
		this.registerFlag = registerFlag;
	}

	public void setResourceMap(ConcurrentHashMap resourceMap) {
		this.resourceMap = resourceMap;
	}

	public void setsdkconfigswitchadrate(int sdkconfigswitchadrate) {
		this.sdkconfigswitchadrate = sdkconfigswitchadrate;
	}

	public void setSelfAdvList(List<TaskAdv> selfAdvList) {
		this.selfAdvList = selfAdvList;
	}

	public void setSendAppInfoFlag(boolean sendAppInfoFlag) {
		this.sendAppInfoFlag = sendAppInfoFlag;
	}

	public void setSizeNoHashMap(HashMap sizeNoHashMap) {
		this.sizeNoHashMap = sizeNoHashMap;
	}

	public void setSizeNoMap(HashMap sizeNoMap) {
		this.sizeNoMap = sizeNoMap;
	}

	public void setTaskAdvList(List<TaskAdv> taskAdvList) {
		this.taskAdvList = taskAdvList;
	}

	public void setTaskAdvTimer(List taskAdvTimer) {
		this.taskAdvTimer = taskAdvTimer;
	}

	/**
	 * Anyone still holding the replaced map keeps counting into the old one.
	 */
	public void setTaskStatMap(ConcurrentHashMap taskStatMap) {
		this.taskStatMap = taskStatMap;
	}

	public void setThirdAdvList(List<TaskAdv> thirdAdvList) {
		this.thirdAdvList = thirdAdvList;
	}
}
