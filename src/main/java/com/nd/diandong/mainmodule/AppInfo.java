/*
 * Mutable holder for one appinfo row in which every field can be set. Numbers default to zero and
 * the three update fields to null. values, wheres and whereValues have the shape of
 * DBModuleInstance.updateTable: the columns to write, a where clause with ? marks and one string
 * per mark, e.g. wheres "id=?" with whereValues {"3"}.
 */
package com.nd.diandong.mainmodule;

import android.content.ContentValues;

/**
 * One appinfo row. values, wheres and whereValues carry an update of existing rows through
 * AppInfoHandlerInstance.
 */
public class AppInfo {
	private int id;
	private int eventtype;
	private long stime;
	private long lasttime;
	private int count;
	private ContentValues values;
	private String wheres;
	private String[] whereValues;

	public int getCount() {
		return count;
	}

	public int getEventtype() {
		return eventtype;
	}

	public int getId() {
		return id;
	}

	public long getLasttime() {
		return lasttime;
	}

	public long getStime() {
		return stime;
	}

	public ContentValues getValues() {
		return values;
	}

	public String getWheres() {
		return wheres;
	}

	public String[] getWhereValues() {
		return whereValues;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setEventtype(int eventtype) {
		this.eventtype = eventtype;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLasttime(long lasttime) {
		this.lasttime = lasttime;
	}

	public void setStime(long stime) {
		this.stime = stime;
	}

	public void setValues(ContentValues values) {
		this.values = values;
	}

	public void setWheres(String wheres) {
		this.wheres = wheres;
	}

	public void setWhereValues(String[] whereValues) {
		this.whereValues = whereValues;
	}
}
