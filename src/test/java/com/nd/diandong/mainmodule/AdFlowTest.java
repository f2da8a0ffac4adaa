/*
 * Follows an ad request through download, storage and choice. The first requestAd for size 2101
 * returns null and only starts the download. Later requests return an ad unpacked with its
 * index.html and the server's title and content. Only the two 320 by 50 tasks are stored.
 * Reloading the task list leaves out an expired task, and a reply whose zip md5 does not match
 * stores no task. That reply's file and xmlpath row are removed all the same.
 */
package com.nd.diandong.mainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nd.diandong.ads.DianDongPlatform;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdFlowTest extends SdkTestSupport {

	/**
	 * Tids of the tasks, in list order.
	 */
	private static List<String> tids(List<TaskAdv> tasks) {
		List<String> tids = new ArrayList<String>();
		for (TaskAdv task : tasks) {
			tids.add(task.getTid());
		}
		return tids;
	}

	@Test
	public void requestAdDownloadsStoresAndChoosesAnAdOfTheSizeAskedFor() throws Exception {
		DianDongPlatform.initAd(newActivity(), "app-sec-1");
		final MainModuleInstance main = MainModuleInstance.getInstance();
		waitFor("registration", () -> main.isRegisterFlag());
		final MainModule module = MainModule.getInstance();
		// The first request for a size returns null and sets off the download.
		assertNull("the first request of a size only starts the download", module.requestAd(2101, 8));
		final AdvObject[] ad = new AdvObject[1];
		// The one-element array carries the result out of the lambda, so the ad found by the last
		// poll is the one checked.
		waitFor("an ad", () -> (ad[0] = module.requestAd(2101, 8)) != null);

		assertTrue(ad[0].getUrl().endsWith("/index.html"));
		assertTrue(new File(ad[0].getUrl()).exists());
		// The msg.xml the test server sent for this tid holds the title and content the ad must
		// report.
		String msg = new String(Files.readAllBytes(new File("stubs/ads/" + ad[0].getTid() + "/msg.xml").toPath()), "UTF-8");
		assertTrue(msg.contains("<title>" + ad[0].getResTitle() + "</title>"));
		assertTrue(msg.contains("<content>" + ad[0].getResContent() + "</content>"));
		assertEquals(320, ad[0].getWidth());
		assertEquals(50, ad[0].getHeight());
		assertEquals(5000, ad[0].getTime());
		assertEquals(8, ad[0].getShowtype());
		waitFor("both 320x50 ads", () -> storedTasks().size() == 2);
		assertTrue(tids(storedTasks()).containsAll(Arrays.asList("dd2101a", "dd2101b")));
		// Size 1201 was never requested, so its task is not fetched.
		assertTrue("the 240x320 ad was not asked for", !tids(storedTasks()).contains("dd1201a"));

		// An expired task is left out, and each live one goes in once.
		DBAdapter db = new DBAdapter(main.getContext());
		TaskAdv expired = new TaskAdv();
		expired.setTid("expired");
		expired.setPriValue(9);
		expired.setShowType(8);
		// Start and end times are in seconds: the task started two hours ago and ended one hour
		// ago.
		expired.setStime(System.currentTimeMillis() / 1000 - 7200);
		expired.setEtime(System.currentTimeMillis() / 1000 - 3600);
		db.saveTaskAdv(expired);
		// Reloading the list from the database must drop the expired row and leave the two live
		// ones once each.
		ClassificatedAdvTask.getInstance().loadAdvType();
		assertEquals(2, main.getTaskAdvList().size());
		assertTrue(!tids(main.getTaskAdvList()).contains("expired"));

		// A zip whose md5 does not match is not stored.
		File xml = new File(main.getContext().getCacheDir(), "bad.xml");
		FileWriter w = new FileWriter(xml);
		w.write("<?xml version=\"1.0\" encoding=\"utf-8\"?><response><task><tid>badmd5</tid><title>t</title>"
				+ "<showtype>8</showtype><priority>1</priority><width>320</width><height>50</height><url>"
				+ server.address() + "/zip/dd2101a.zip</url><md5>00000000000000000000000000000000</md5></task></response>");
		w.close();
		DBModuleInstance.getInstance().saveXmlPath(xml.getPath());
		waitFor("the xml handled", () -> {
			// Each poll starts a download pass, until the xmlpath table is empty.
			DownloadModuleInstance.getInstance().startDownload();
			return db.loadXmlPath().isEmpty();
		});
		assertTrue(db.loadTaskAdv("tid", "badmd5").isEmpty());
		assertTrue(!xml.exists());
	}
}
