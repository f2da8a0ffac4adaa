/*
 * Two pull-parser helpers that turn a UTF-8 XML stream into maps from element name to text. One
 * collects chosen elements from a register or code section into a single map; the other builds one
 * map per repeated record element. Both log and return what was gathered so far when parsing
 * throws.
 */
package com.nd.diandong.mainmodule;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 解析xml文档
 */
public class SAXReaderUtils {

	private static String logTag = "SAXReaderUtils";

	public static ConcurrentHashMap getHashMapByXml(InputStream stream,
			String[] key) {
		
		ConcurrentHashMap map = new ConcurrentHashMap(100);
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(stream, "UTF-8");
			int event = parser.getEventType();
			// Collection is on from a register or code start tag until a register or sec end tag.
			boolean addflag = false;
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if ("register".equals(name)) {
							addflag = true;
						}
						if ("code".equals(name)) {
							addflag = true;
						}
						if (addflag) {
							for (int i = 0; i < key.length; i++) {
								if (key[i].equals(name)) {
									// nextText leaves the parser on this element's end tag, which
									// the following next() steps past; a repeated name overwrites
									// the earlier value.
									map.put(name, parser.nextText());
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if ("register".equals(name)) {
							addflag = false;
						}
						if ("sec".equals(name)) {
							addflag = false;
						}
						break;
				}
				event = parser.next();

			}
		} catch (Exception e) {
			LogUtil.e(logTag, "getHashMapByXmlException:", e);
		}
		return map;

	}

	public static List getListByXml(InputStream stream, String[] key,
			String root) {
		ConcurrentHashMap map = null;
		List list = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(stream, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						// The list exists only once START_DOCUMENT is seen, so a failure before
						// that returns null.
						list = new ArrayList();
						break;
					case XmlPullParser.START_TAG:
						if (root.equals(name)) {
							map = new ConcurrentHashMap(100);
						} else {
							for (int i = 0; i < key.length; i++) {
								if (key[i].equals(name)) {
									// Key elements must sit inside a root element; before the
									// first one, map is null and the exception ends parsing.
									map.put(name, parser.nextText());
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if (root.equals(name)) {
							list.add(map);
						}
						break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			LogUtil.e(logTag, "getHashMapByXmlException:", e);
		}
		return list;
	}

}
