/*
 * Builds an AdView from an attribute set as a layout inflater would give it, compiled into binary
 * XML by hand. It checks that the appsec attribute reaches MainModuleInstance and that the 320 by
 * 50 size selects code 2101 and a matching ad. It also checks that areas made in code get ids that
 * stay unique after one is removed, and that they are registered under those ids.
 */
package com.nd.diandong.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.res.XmlBlock;
import android.content.res.XmlResourceParser;
import android.view.ViewGroup;

import com.nd.diandong.mainmodule.MainModuleInstance;
import com.nd.diandong.mainmodule.SdkTestSupport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class LayoutAdViewTest extends SdkTestSupport {

	/**
	 * Namespace of the layout_width and layout_height attributes.
	 */
	private static final String ANDROID = "http://schemas.android.com/apk/res/android";
	/**
	 * Namespace of the SDK's own attributes; the appsec attribute is read from it.
	 */
	private static final String SDK = "http://schemas.android.com/apk/lib/com.nd.diandong";

	/**
	 * A layout's element as aapt compiles it (Android's binary XML), with string attributes:
	 * {namespace, name, value} each.
	 */
	private static XmlResourceParser compiledElement(String tag, String[][] attributes) throws Exception {
		// String pool: attribute i takes slots i*3 to i*3+2 (namespace, name, value), and the tag
		// comes last. For example, three attributes give 10 strings with the tag at index 9.
		String[] strings = new String[attributes.length * 3 + 1];
		for (int i = 0; i < attributes.length; i++) {
			System.arraycopy(attributes[i], 0, strings, i * 3, 3);
		}
		strings[strings.length - 1] = tag;
		int dataSize = 0;
		for (String s : strings) {
			// Each string is stored as a 2-byte length, two bytes per char and a 2-byte
			// terminator; "320dip" takes 2+12+2 = 16 bytes.
			dataSize += 2 + s.length() * 2 + 2;
		}
		// Pool size is the 28-byte header, one 4-byte offset per string, and the character data
		// rounded up to a multiple of 4; for example, data of 250 bytes takes 252.
		int poolSize = 28 + strings.length * 4 + ((dataSize + 3) & ~3);
		// The element header takes 36 bytes and each attribute 20; three attributes give 96.
		int startSize = 36 + attributes.length * 20;
		// Capacity is the 8-byte file header, the pool, the start element and a 24-byte end
		// element, so the header below can write the whole length.
		ByteBuffer b = ByteBuffer.allocate(8 + poolSize + startSize + 24).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) 0x0003).putShort((short) 8).putInt(b.capacity());
		b.putShort((short) 0x0001).putShort((short) 28).putInt(poolSize);
		b.putInt(strings.length).putInt(0).putInt(0).putInt(28 + strings.length * 4).putInt(0);
		int offset = 0;
		for (String s : strings) {
			b.putInt(offset);
			offset += 2 + s.length() * 2 + 2;
		}
		for (String s : strings) {
			b.putShort((short) s.length());
			for (char c : s.toCharArray()) {
				b.putChar(c);
			}
			b.putShort((short) 0);
		}
		// Jumps past the padding at the end of the pool, which the allocation left zeroed.
		b.position(8 + poolSize);
		b.putShort((short) 0x0102).putShort((short) 16).putInt(startSize).putInt(1).putInt(-1);
		// The element name is the tag's pool index, the last one.
		b.putInt(-1).putInt(strings.length - 1).putShort((short) 20).putShort((short) 20)
				.putShort((short) attributes.length).putShort((short) 0).putShort((short) 0).putShort((short) 0);
		for (int i = 0; i < attributes.length; i++) {
			b.putInt(i * 3).putInt(i * 3 + 1).putInt(i * 3 + 2);
			// Each attribute gives its value both as the raw string index and as a typed value
			// pointing at the same string.
			b.putShort((short) 8).put((byte) 0).put((byte) 0x03).putInt(i * 3 + 2);
		}
		b.putShort((short) 0x0103).putShort((short) 16).putInt(24).putInt(1).putInt(-1);
		b.putInt(-1).putInt(strings.length - 1);
		XmlResourceParser parser = new XmlBlock(b.array()).newParser();
		// Moves the parser onto the element's start tag, where a view's attribute-set constructor
		// expects it.
		while (parser.next() != XmlPullParser.START_TAG) {
		}
		return parser;
	}

	@Test
	public void anAdViewFromALayoutGetsAnAdOfItsWidth() throws Exception {
		Activity activity = newActivity();
		final AdView view = new AdView(activity, compiledElement("com.nd.diandong.ads.AdView", new String[][] {
				{ ANDROID, "layout_width", "320dip" }, { ANDROID, "layout_height", "50dip" },
				{ SDK, "appsec", "app-sec-layout" } }));
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
		showWindow(activity);
		// The layout's appsec attribute has become the SDK's app sec.
		assertEquals("app-sec-layout", MainModuleInstance.getInstance().getAppsec());

		waitFor("an ad in the view", () -> view.getChildCount() > 0);
		// A 320 by 50 layout size is matched to size code 2101.
		assertEquals(2101, view.getSizeNo());
		AdvWebView ad = (AdvWebView) view.getChildAt(0);
		assertEquals(320, ad.getResWidth());
		assertEquals(50, ad.getResHeight());

		// Areas made in code get ids of their own, also after another one has gone.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		AdView gone = new AdView(activity, "app-sec-layout", 320, 50);
		AdView kept = new AdView(activity, "app-sec-layout", 320, 50);
		content.addView(gone);
		content.addView(kept);
		// Removing one code-made area must not let the next new area take the id of one still
		// shown.
		content.removeView(gone);
		AdView added = new AdView(activity, "app-sec-layout", 320, 50);
		assertNotEquals(kept.getId(), added.getId());
		// The platform still finds the kept area under its own id.
		assertSame(kept, DianDongPlatform.instance.adViews.get(kept.getId()));
	}
}
