/*
 * Exercises DBModuleInstance against a fresh database. The first checkDatabase call reports
 * missing tables and creates them; a second call finds them. Stat and appinfo rows are written
 * through the started handlers, so each read waits for the write. deleteAdTask removes the task
 * from memory and the database, along with its resource row and its unpacked folder, and leaves
 * the other task alone.
 */
package com.nd.diandong.mainmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest extends SdkTestSupport {

	/**
	 * A bare task with a fixed priority.
	 */
	private static TaskAdv task(String tid) {
		TaskAdv task = new TaskAdv();
		task.setTid(tid);
		task.setPriValue(1);
		return task;
	}

	@Test
	public void databaseFacadeCreatesTablesWritesThroughHandlersAndDeletesTasks() throws Exception {
		MainModule.getInstance().initValue(RuntimeEnvironment.getApplication(), "app-sec-1");
		final DBModuleInstance dbModule = DBModuleInstance.getInstance();
		// The first call returns false and creates the tables, so the second returns true.
		assertFalse("a new database lacks the tables", dbModule.checkDatabase());
		assertTrue("then they are all there", dbModule.checkDatabase());

		// Both handlers must be started before saving, because the writes below go through their
		// loops.
		StatDataHandlerInstance.getInstance().start();
		AppInfoHandlerInstance.getInstance().start();
		StatData stat = new StatData();
		stat.setTid("t1");
		stat.setShowCount(1);
		dbModule.saveStat(stat);
		AppInfo appInfo = new AppInfo();
		appInfo.setEventtype(5);
		appInfo.setStime(1234000L);
		dbModule.saveAppInfo(appInfo);
		// Polled, since the handler thread writes the row later.
		waitFor("the stat row", () -> storedStats().size() == 1 && "t1".equals(storedStats().get(0).getTid()));
		waitFor("the appinfo row", () -> dbModule.getAllAppInfo().size() == 1);
		assertEquals(1234000L, dbModule.getAllAppInfo().get(0).getStime());
		dbModule.deleteAppInfo(dbModule.getAllAppInfo());
		waitFor("the appinfo row deleted", () -> dbModule.getAllAppInfo().isEmpty());

		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "quoted");
		folder.mkdirs();
		new File(folder, "index.html").createNewFile();
		// The apostrophe in "it's" checks that the tid is quoted in the SQL; "other" must survive
		// the delete.
		for (String tid : new String[] { "it's", "other" }) {
			db.saveTaskAdv(task(tid));
			ResourceAdv res = new ResourceAdv();
			res.setTaskId(tid);
			// Only "it's" points at a real folder, so the test can check that the folder is
			// removed.
			res.setImagePath(tid.equals("other") ? "/nonexistent" : folder.getPath());
			db.saveTaskResource(res);
		}
		List<TaskAdv> inMemory = new ArrayList<TaskAdv>(db.loadTaskAdv(null, null));
		// deleteAdTask also edits the in-memory task list, so the list is loaded first.
		MainModuleInstance.getInstance().setTaskAdvList(inMemory);
		ClassificatedAdvTask.deleteAdTask(new String[] { "it's" });
		assertEquals(1, MainModuleInstance.getInstance().getTaskAdvList().size());
		assertTrue(db.loadTaskAdv("tid", "it's").isEmpty());
		assertEquals(1, db.loadTaskAdv("tid", "other").size());
		assertEquals(1, db.loadResourceAdv(null, null).size());
		assertEquals("other", db.loadResourceAdv(null, null).get(0).getTaskId());
		assertFalse("the task's unpacked folder goes too", folder.exists());
	}
}
