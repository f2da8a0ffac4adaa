/*
 * Plain holder of an id, a sizeno value, a width and a height, with getters and setters that store
 * and return values unchanged.
 */
package com.nd.diandong.mainmodule;

public class SizeNO {

	private int id;
	private int sizeno;
	private int width;
	private int height;

	public int getHeight() {
		return height;
	}

	public int getId() {
		return id;
	}

	public int getSizeno() {
		return sizeno;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSizeno(int sizeno) {
		this.sizeno = sizeno;
	}

	public void setWidth(int width) {
		this.width = width;
	}

}
