/*
 * Plain holder for an SDK configuration record: ids, a name, an op value, several interval and
 * rate ints, a feature value, its insert time and a list of size entries. It has no logic; each
 * setter stores its argument as given.
 */
package com.nd.diandong.mainmodule;

import java.util.List;

public class SdkConfig {

    private int id; 
    private String name; 
    private int fileId; 
    private int op; 
    private int enteradinterval; 
    private int acquireinterval; 
    private int reportinterval; 
    private int switchadrate;
    private int sdkfeature;
    
    /**
     * 插入时间
     */
    private long insertDate;
    
    /**
     * Raw List, so the element type is up to the callers that fill it; the getter returns this
     * same reference, not a copy.
     */
    private List sizeNOList;

	public int getAcquireinterval() {
		return acquireinterval;
	}

	public int getEnteradinterval() {
		return enteradinterval;
	}

	public int getFileId() {
		return fileId;
	}

	public int getId() {
		return id;
	}

	public long getInsertDate() {
		return insertDate;
	}

	public String getName() {
		return name;
	}

	public int getOp() {
		return op;
	}

	public int getReportinterval() {
		return reportinterval;
	}

	public int getSdkfeature() {
		return sdkfeature;
	}

	public List getSizeNOList() {
		return sizeNOList;
	}

	public int getSwitchadrate() {
		return switchadrate;
	}

	public void setAcquireinterval(int acquireinterval) {
		this.acquireinterval = acquireinterval;
	}

	public void setEnteradinterval(int enteradinterval) {
		this.enteradinterval = enteradinterval;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setInsertDate(long insertDate) {
		this.insertDate = insertDate;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOp(int op) {
		this.op = op;
	}

	public void setReportinterval(int reportinterval) {
		this.reportinterval = reportinterval;
	}

	public void setSdkfeature(int sdkfeature) {
		this.sdkfeature = sdkfeature;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through this object.
	 */
	public void setSizeNOList(List sizeNOList) {
		this.sizeNOList = sizeNOList;
	}

	public void setSwitchadrate(int switchadrate) {
		this.switchadrate = switchadrate;
	}

}
