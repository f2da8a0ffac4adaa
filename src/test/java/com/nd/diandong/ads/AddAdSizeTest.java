/*
 * Checks that addAd sizes an area by the size code mapping kept in the database. The test saves
 * four mappings, including code 4000, which appears nowhere else. It then initialises through the
 * Context overload and adds area 5 with code 4000. The area's layout params must come out at the
 * mapped 300 by 250.
 */
package com.nd.diandong.ads;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.nd.diandong.mainmodule.DBModuleInstance;
import com.nd.diandong.mainmodule.MainModule;
import com.nd.diandong.mainmodule.SdkTestSupport;
import com.nd.diandong.mainmodule.SizeNO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddAdSizeTest extends SdkTestSupport {

	@Test
	public void addAdWithACodeFromTheStoredMappingGetsThatCodesSize() throws Exception {
		Activity activity = newActivity();
		// An earlier start stored the server's mapping, with a code that only the server names.
		MainModule.getInstance().initValue(activity.getApplicationContext(), "app-sec-1");
		DBModuleInstance.getInstance().checkDatabase();
		List<SizeNO> mapping = new ArrayList<SizeNO>();
		// Each row is {size code, width, height}.
		int[][] sizes = { { 2101, 320, 50 }, { 1201, 240, 320 }, { 8102, 468, 60 }, { 4000, 300, 250 } };
		for (int[] size : sizes) {
			SizeNO sizeNo = new SizeNO();
			sizeNo.setSizeno(size[0]);
			sizeNo.setWidth(size[1]);
			sizeNo.setHeight(size[2]);
			mapping.add(sizeNo);
		}
		DBModuleInstance.getInstance().saveSizeNo(mapping);

		// The Context overload, as a layout's AdView calls it.
		DianDongPlatform.initAd((Context) activity, "app-sec-1");
		// Code 4000 maps to 300 by 250 only through the mapping saved above.
		DianDongPlatform.addAd(5, 4000, DianDongPlatform.Middle_Banner, 0, 0);
		View view = (View) DianDongPlatform.instance.adViews.get(5);
		assertEquals(300, view.getLayoutParams().width);
		assertEquals(250, view.getLayoutParams().height);
	}
}
