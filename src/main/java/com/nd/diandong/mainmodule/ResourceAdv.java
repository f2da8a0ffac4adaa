/*
 * Serializable bean describing one ad resource: its task id and own id, a resource type, click
 * URL, image path, text, SMS and email fields, and width, height, size, position and animation
 * values. Each accessor is final and stores or returns the field unchanged, without checks; toID
 * is the only derived value.
 */
package com.nd.diandong.mainmodule;

import java.io.Serializable;

/**
 * Implements Serializable without a serialVersionUID, so the JVM computes one from the class
 * shape.
 */
final public class ResourceAdv implements Serializable {

	private int id;
	private String taskId;
	private int resType;
	private String clickUrl;
	private String imagePath;
	private String adtext;
	private String smsBody;
	private String emailSubject;
	private String emailContent;
	private int width;
	private int height;
	private int size;
	private int position;
	private int animation;
	

	public final String getAdtext() {
		return adtext;
	}
	public final int getAnimation() {
		return animation;
	}

	public final String getClickUrl() {
		return clickUrl;
	}
	public final String getEmailContent() {
		return emailContent;
	}

	public final String getEmailSubject() {
		return emailSubject;
	}

	public final int getHeight() {
		return height;
	}

	public final int getId() {
		return id;
	}

	public final String getImagePath() {
		return imagePath;
	}

	public final int getPosition() {
		return position;
	}

	public final int getResType() {
		return resType;
	}



	public final int getSize() {
		return size;
	}

	public final String getSmsBody() {
		return smsBody;
	}


	public final String getTaskId() {
		return taskId;
	}

	public final int getWidth() {
		return width;
	}
	
	public final void setAdtext(String adtext) {
		this.adtext = adtext;
	}
	public final void setAnimation(int animation) {
		this.animation = animation;
	}

	public final void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
	
	public final void setEmailContent(String emailContent) {
		this.emailContent = emailContent;
	}

	public final void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final void setId(int id) {
		this.id = id;
	}
	public final void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public final void setPosition(int position) {
		this.position = position;
	}

	public final void setResType(int resType) {
		this.resType = resType;
	}

	public final void setSize(int size) {
		this.size = size;
	}

	public final void setSmsBody(String smsBody) {
		this.smsBody = smsBody;
	}
	public final void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public final void setWidth(int width) {
		this.width = width;
	}
	
	/**
	 * Joins taskId and id as text with no separator, e.g. taskId "T7" and id 12 give "T712"; a
	 * null taskId yields "null12".
	 */
	public final String toID(){
		return taskId + id;
	}
}
