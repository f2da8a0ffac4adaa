/*
 * Carries one ad's data to the view that shows it. All eight fields are set once in the
 * constructor and only read afterwards, since there are no setters.
 */
package com.nd.diandong.mainmodule;

/**
 * One ad ready to be shown: the index.html path, how many milliseconds it stays, its size, the
 * title and content from its msg.xml, its task id and its show type.
 */
public class AdvObject {
	private String url;
	private long time;
	private int width;
	private int height;
	private String resTitle;
	private String resContent;
	private String tid;
	private int showtype;

	/**
	 * Nothing is checked: null strings and zero sizes are kept as given.
	 */
	public AdvObject(String url, long time, int width, int height, String resTitle,
			String resContent, String tid, int showtype) {
		this.url = url;
		this.time = time;
		this.width = width;
		this.height = height;
		this.resTitle = resTitle;
		this.resContent = resContent;
		this.tid = tid;
		this.showtype = showtype;
	}

	public int getHeight() {
		return height;
	}

	public String getResContent() {
		return resContent;
	}

	public String getResTitle() {
		return resTitle;
	}

	public int getShowtype() {
		return showtype;
	}

	public String getTid() {
		return tid;
	}

	public long getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}
}
