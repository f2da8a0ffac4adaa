/*
 * One xmlpath row filled in through setters: the row id and the path of a saved ads reply file.
 */
package com.nd.diandong.mainmodule;

/**
 * One saved ads reply waiting for its download: the xmlpath row id and the file's path.
 */
public class XmlPath {
	private int id;
	private String xmlPath;

	public int getId() {
		return id;
	}

	public String getXmlPath() {
		return xmlPath;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setXmlPath(String xmlPath) {
		this.xmlPath = xmlPath;
	}
}
