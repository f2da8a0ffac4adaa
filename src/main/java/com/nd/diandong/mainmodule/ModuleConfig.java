/*
 * The base is read once, when the class first loads, so changing the property afterwards has no
 * effect. Each endpoint is that base followed by a fixed path, e.g. REQUESTADV_URL is the base
 * plus /ads.
 */
package com.nd.diandong.mainmodule;

/**
 * The ad server's addresses. All lie under one base address, which the JVM system property
 * "diandong.server" sets; by default it is the stand-in ad server of stubs/ on this machine.
 */
public class ModuleConfig {
	public static final String SERVER = System.getProperty("diandong.server", "http://127.0.0.1:8765");
	public static final String REGISTER_URL = SERVER + "/register";
	public static final String GETCONFIG = SERVER + "/config";
	public static final String REQUESTADV_URL = SERVER + "/ads";
	public static final String APPINFO_URL = SERVER + "/appinfo";
	public static final String REPORT_URL = SERVER + "/report";
}
