/*
 * A mutable holder for the device's registration, filled by DBAdapter.loadRegister and by
 * RegisterModuleInstance after the server replies. Fields default to null or 0, and a did that is
 * null or empty counts as unregistered.
 */
package com.nd.diandong.mainmodule;

import java.util.Date;

/**
 * The device's registration with the ad server: drivesId is the did the server gave, sec the key
 * of every later request.
 */
public class Register {
	private int id;
	private String androidId;
	private String drivesId;
	private String distributorId;
	private String sec;
	/**
	 * Holds System.currentTimeMillis taken at registration; regis_time and id have setters but no
	 * getters here.
	 */
	private long register_time;
	private Date regis_time;

	public String getAndroidId() {
		return androidId;
	}

	public String getDistributorId() {
		return distributorId;
	}

	public String getDrivesId() {
		return drivesId;
	}

	public long getRegister_time() {
		return register_time;
	}

	public String getSec() {
		return sec;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public void setDistributorId(String distributorId) {
		this.distributorId = distributorId;
	}

	public void setDrivesId(String drivesId) {
		this.drivesId = drivesId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setRegis_time(Date regis_time) {
		this.regis_time = regis_time;
	}

	public void setRegister_time(long register_time) {
		this.register_time = register_time;
	}

	public void setSec(String sec) {
		this.sec = sec;
	}
}
