/*
 * Serializable ad task with timing fields, a show type, resources, a priority and limits. Sorting
 * orders tasks by descending priority, and copyObject builds a new task from another task's
 * fields.
 */
package com.nd.diandong.mainmodule;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskAdv implements Serializable,Comparable {

	private int id;

	private String title;

	private String tid;

	private String uid;

	private String appId;
	// 设定显示次数
	private int viewCount;

	// 展示时间
	private long showtime;

	private long stime; //

	private long etime; //

	/**
	 * stime, etime, pstime, petime and showtime are longs that copyObject carries over; nothing in
	 * this class compares them.
	 */
	private long pstime;

	private long petime;

	/* 展示方式 */
	private int showType;

	// 分配资源
	private ArrayList resourceList;

	/*
	 * 广告ID
	 */
	private int adViewId;

	/* 优先值 */
	private Integer priValue;

	/* 应用限制 */
	private int appLimit;
	/* 收费类型 */
	private int feetype;

	/**
	 * Compares the other task's priValue to this one's, reversing natural order: priorities 2 and
	 * 5 sort as 5 then 2. Both priValue fields must be set, since a null one throws
	 * NullPointerException.
	 */
	public int compareTo(TaskAdv object) {
		return object.getPriValue().compareTo(priValue);
	}

	@Override
	public int compareTo(Object object) {
		return compareTo((TaskAdv) object);
	}

	/**
	 * Copies from the argument, not from this object; uid, resourceList and adViewId are not
	 * copied and stay at null or 0.
	 */
	public TaskAdv copyObject(TaskAdv advObject) {
		TaskAdv obj = new TaskAdv();

		obj.setId(advObject.getId());
		obj.setTid(advObject.getTid());
		obj.setApp_id(advObject.getApp_id());
		obj.setAppLimit(advObject.getAppLimit());
		obj.setStime(advObject.getStime());
		obj.setEtime(advObject.getEtime());
		obj.setViewCount(advObject.getViewCount());
		obj.setTitle(advObject.getTitle());
		obj.setShowType(advObject.getShowType());
		// Assigned directly because setPriValue takes an int, which would fail to unbox a null
		// priority.
		obj.priValue = advObject.getPriValue();
		obj.setPstime(advObject.getPstime());
		obj.setPetime(advObject.getPetime());
		obj.setShowtime(advObject.getShowtime());
		obj.setFeetype(advObject.getFeetype());
		return obj;
	}
	public int getAdViewId() {
		return adViewId;
	}

	public int getAppLimit() {
		return appLimit;
	}

	/**
	 * Reads and writes the appId field under the App_id name.
	 */
	public String getApp_id() {
		return appId;
	}

	public long getEtime() {
		return etime;
	}

	/**
	 * @return the feetype
	 */
	public int getFeetype() {
		return feetype;
	}

	public int getId() {
		return id;
	}

	public long getPetime() {
		return petime;
	}

	public Integer getPriValue() {
		return priValue;
	}

	public long getPstime() {
		return pstime;
	}

	public ArrayList getResourceList() {
		return resourceList;
	}

	public int getShowType() {
		return showType;
	}

	public long getShowtime() {
		return showtime;
	}

	public long getStime() {
		return stime;
	}

	public String getTid() {
		return tid;
	}

	public String getTitle() {
		return title;
	}

	public String getUid() {
		return uid;
	}

	public int getViewCount() {
		return viewCount;
	}
	public void setAdViewId(int adViewId) {
		this.adViewId = adViewId;
	}

	public void setAppLimit(int appLimit) {
		this.appLimit = appLimit;
	}

	public void setApp_id(String appId) {
		this.appId = appId;
	}

	public void setEtime(long etime) {
		this.etime = etime;
	}

	/**
	 * @param feetype
	 *            the feetype to set
	 */
	public void setFeetype(int feetype) {
		this.feetype = feetype;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public void setPetime(long petime) {
		this.petime = petime;
	}

	/**
	 * Boxes the int; a task whose priority was never set keeps null.
	 */
	public void setPriValue(int priValue) {
		this.priValue = priValue;
	}

	public void setPstime(long pstime) {
		this.pstime = pstime;
	}

	public void setResourceList(ArrayList resourceList) {
		this.resourceList = resourceList;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public void setShowtime(long showtime) {
		this.showtime = showtime;
	}

	public void setStime(long stime) {
		this.stime = stime;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

}
