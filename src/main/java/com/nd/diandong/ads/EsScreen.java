/*
 * Holds one shared width and height that ad pages read through the JavaScript bridge named es;
 * requestAdvById sets them before each load, and getScreen returns them as "width,height", such as
 * "320,50".
 */
package com.nd.diandong.ads;

import android.webkit.JavascriptInterface;

public class EsScreen {
	private static final EsScreen instance = new EsScreen();
	
	private int width;
	private int height;
	
	public static EsScreen getInstance(){
		return instance;
	}
	@JavascriptInterface
	public int getHeight() {
		return height;
	}
	
	@JavascriptInterface
	public String getScreen(){
		StringBuilder sb = new StringBuilder();
		sb.append(instance.width);
		sb.append(",");
		sb.append(instance.height);
		
		return sb.toString();
	}
	@JavascriptInterface
	public int getWidth() {
		return width;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	
}
