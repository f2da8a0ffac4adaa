/*
 * Carries one ad's metadata alongside its web content for AdView: time is the display length in
 * milliseconds that sets the next flip delay, tid and showType go into the display record, the
 * required size is copied into AdView, and last marks the end of a batch.
 */
package com.nd.diandong.ads;

import android.content.Context;
import android.webkit.WebView;

public class AdvWebView extends WebView {
	private long time;
	private int showType;
	private String tid;
	private int resWidth;
	private int resHeight;
	private boolean transparent;// 是否透明
	/**
	 * When true, showing this ad requests new ads and its exit removes the views shown so far.
	 */
	private boolean last;
	
	public AdvWebView(Context context) {
		super(context);
	}

	public int getResHeight() {
		return resHeight;
	}

	public int getResWidth() {
		return resWidth;
	}

	public int getShowType() {
		return showType;
	}

	public String getTid() {
		return tid;
	}

	public long getTime() {
		return time;
	}

	public boolean isLast() {
		return last;
	}

	public boolean isTransparent() {
		return transparent;
	}

	public void setLast(boolean last) {
		this.last = last;
	}

	public void setResHeight(int resHeight) {
		this.resHeight = resHeight;
	}

	public void setResWidth(int resWidth) {
		this.resWidth = resWidth;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

}
