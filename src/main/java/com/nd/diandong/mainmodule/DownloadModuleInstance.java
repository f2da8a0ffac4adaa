/*
 * Turns saved ads replies into stored ads, and startDownload runs this on at most one background
 * thread. Each reply file is parsed for task elements, and every task whose tid is not yet in
 * taskadv goes through saveTask: fetch, md5 check, unpack, store. The reply file and its xmlpath
 * row are then removed whether parsing worked or not. Once all replies are done,
 * ClassificatedAdvTask reloads the ad lists.
 */
package com.nd.diandong.mainmodule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;

/**
 * Downloads the ads of the saved ads replies on a thread of its own, one at a time. Each ad's zip
 * is checked against its md5 and unpacked into a folder of its own (index.html, msg.xml); then
 * the task and its resource are stored and the ad lists reloaded.
 */
public class DownloadModuleInstance {
	private static DownloadModuleInstance instance = new DownloadModuleInstance();

	private static final String[] TASK_KEYS = { "tid", "title", "showtype", "priority", "feetype",
			"viewcount", "showtime", "stime", "etime", "width", "height", "url", "md5" };

	/**
	 * Volatile because the download thread clears it while startDownload reads it from other
	 * threads.
	 */
	private volatile boolean threadFlag = false;

	public static DownloadModuleInstance getInstance() {
		return instance;
	}

	public synchronized void startDownload() {
		// A call made while a download runs is dropped, not queued. Replies saved in the meantime
		// wait for the next call, because the running pass loaded its list once.
		if (threadFlag) {
			return;
		}
		threadFlag = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					download();
				} finally {
					// Cleared in finally, so an exception in download cannot block every later
					// start.
					threadFlag = false;
				}
			}
		}).start();
	}

	private void download() {
		// This thread uses a DBAdapter of its own, separate from the one DBModuleInstance shares.
		DBAdapter db = new DBAdapter(MainModuleInstance.getInstance().getContext());
		for (XmlPath xmlPath : db.loadXmlPath()) {
			try {
				InputStream in = new FileInputStream(xmlPath.getXmlPath());
				List tasks = SAXReaderUtils.getListByXml(in, TASK_KEYS, "task");
				in.close();
				for (Object task : tasks) {
					Map map = (Map) task;
					// Dedupes by tid: once a task is stored, the same tid in a later reply, or
					// later in the same reply, is skipped.
					if (db.loadTaskAdv("tid", (String) map.get("tid")).isEmpty()) {
						saveTask(db, map);
					}
				}
			} catch (Exception e) {
				// An error stops the remaining tasks of this reply but not the other replies.
				LogUtil.e("DownloadModuleInstance", "download Exception:", e);
			}
			// Removed even after a failure, so a broken reply is not retried on the next pass.
			FileUtils.delFile(xmlPath.getXmlPath());
			db.deleteData("xmlpath", "id=?", new String[] { String.valueOf(xmlPath.getId()) });
		}
		ClassificatedAdvTask.getInstance().loadAdvType();
	}

	private void saveTask(DBAdapter db, Map task) throws Exception {
		String url = (String) task.get("url");
		String savePath = FileUtils.createDireForSD();
		// An empty path means no folder could be made. The task is then skipped with no taskadv
		// row, so a later reply listing it tries again.
		if ("".equals(savePath)) {
			return;
		}
		String zipPath = savePath + FileUtils.getFileName(url);
		// The request carries an empty body; a null entity skips this task silently.
		HttpEntity entity = ConnectionModuleInstance.getInstance().sendDataToServer(url, new byte[0]);
		if (entity == null) {
			return;
		}
		InputStream content = entity.getContent();
		copy(content, new FileOutputStream(zipPath));
		content.close();
		// The result of jarEncoder is compared with the reply's md5 string exactly as given. A
		// mismatch deletes the zip and stores nothing.
		if (!FileUtils.jarEncoder(zipPath).equals(task.get("md5"))) {
			LogUtil.w("DownloadModuleInstance", "md5 mismatch: " + url);
			FileUtils.delFile(zipPath);
			return;
		}
		// Cuts the last four characters whatever they are, e.g. a zipPath ending in a1.zip gives
		// the folder a1 beside it.
		String folder = zipPath.substring(0, zipPath.length() - ".zip".length());
		new File(folder).mkdirs();
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
		ZipEntry entry;
		while ((entry = zin.getNextEntry()) != null) {
			// Only the last name of each entry is kept, so every file lands directly in folder and
			// directory entries are skipped; of two entries with the same name, the later one
			// remains.
			File file = new File(folder, new File(entry.getName()).getName());
			if (!entry.isDirectory()) {
				copy(zin, new FileOutputStream(file));
			}
		}
		zin.close();
		FileUtils.delFile(zipPath);

		// The task row is stored only after unpacking has worked, so a task that failed leaves no
		// row and is fetched again if listed later.
		TaskAdv taskAdv = new TaskAdv();
		taskAdv.setTid((String) task.get("tid"));
		taskAdv.setTitle((String) task.get("title"));
		taskAdv.setApp_id(MainModuleInstance.getInstance().getAppsec());
		taskAdv.setShowType(toInt(task, "showtype"));
		taskAdv.setPriValue(toInt(task, "priority"));
		taskAdv.setFeetype(toInt(task, "feetype"));
		taskAdv.setViewCount(toInt(task, "viewcount"));
		taskAdv.setShowtime(toInt(task, "showtime"));
		taskAdv.setStime(Long.parseLong(ObjectUtils.getValue((String) task.get("stime"), "0")));
		taskAdv.setEtime(Long.parseLong(ObjectUtils.getValue((String) task.get("etime"), "0")));
		db.saveTaskAdv(taskAdv);

		ResourceAdv resource = new ResourceAdv();
		resource.setTaskId(taskAdv.getTid());
		// The folder itself is stored, not index.html; DBModuleInstance.deleteTask removes this
		// path.
		resource.setImagePath(folder);
		resource.setClickUrl(url);
		resource.setWidth(toInt(task, "width"));
		resource.setHeight(toInt(task, "height"));
		db.saveTaskResource(resource);
	}

	private static int toInt(Map task, String key) {
		// A missing or empty value counts as 0, e.g. a width of "" gives 0; a non-numeric value
		// throws NumberFormatException and the task is not saved.
		return Integer.parseInt(ObjectUtils.getValue((String) task.get(key), "0"));
	}

	/**
	 * Copies in to out and closes out; in stays open.
	 */
	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[4096];
		int n;
		// read returns -1 at the end of the stream, and the > 0 test stops there.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		// Closing out flushes the zip before the md5 check reads it. in stays open because zin
		// must go on to its next entry.
		out.close();
	}
}
