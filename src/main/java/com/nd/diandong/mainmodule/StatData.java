/*
 * Mutable record of one ad display statistic: a row id, a task id, the show type, show and click
 * timestamps and counters. toString joins every field for logging.
 */
package com.nd.diandong.mainmodule;

public class StatData {
	
    private int id;  
    
    private String tid;
      
    private int showType; 
    
    // 展示开始时间 
    private long showTime;
    
    //展示次数 
    private int showCount = 0; 
    //点击次数
    private int clickCount = 0;
    // 点击内容的时间 
    private long clickTime; 
    // 展示结束时间   
    private long showEndTime;
    
    
    
	/**
	 * The counters start at 0 and change only through these setters; nothing here increments them.
	 */
	public int getClickCount() {
		return clickCount;
	}
	public long getClickTime() {
		return clickTime;
	}
	public int getId() {
		return id;
	}
	
	public int getShowCount() {
		return showCount;
	}
	public long getShowEndTime() {
		return showEndTime;
	}
	public long getShowTime() {
		return showTime;
	}
	public int getShowType() {
		return showType;
	}
	public String getTid() {
		return tid;
	}
	
	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}
	public void setClickTime(long clickTime) {
		this.clickTime = clickTime;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public void setShowCount(int showCount) {
		this.showCount = showCount;
	}
	public void setShowEndTime(long showEndTime) {
		this.showEndTime = showEndTime;
	}
	public void setShowTime(long showTime) {
		this.showTime = showTime;
	}
	public void setShowType(int showType) {
		this.showType = showType;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	@Override
	public String toString() {
		// Each field is written as a label and value followed by three spaces; the tid label has
		// no colon, so id 3 and tid "a" start as "id:3   tida   ".
		StringBuffer sb = new StringBuffer();
		sb.append("id:" + id + "   ")
		.append("tid" + tid + "   ")
		.append("showType:" + showType + "   ")
		.append("showTime:" + showTime + "   ")
		.append("showCount:" + showCount + "   ")
		.append("clickCount:" + clickCount + "   ")
		.append("clickTime:" + clickTime + "   ")
		.append("showEndTime:" + showEndTime + "   ");
		return sb.toString();
	}
}
