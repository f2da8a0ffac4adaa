/*
 * A singleton through which the SDK reads and writes its SQLite tables. Reads and direct writes go
 * through one DBAdapter, which is rebuilt whenever MainModuleInstance holds a different context,
 * so setContext must come before the first call. Inserts, updates and deletes for stat and appinfo
 * rows are queued to the two handler singletons instead of being written here.
 */
package com.nd.diandong.mainmodule;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

/**
 * The SDK's database facade over DBAdapter. Stats and appinfo rows are written through the
 * handler threads of StatDataHandlerInstance and AppInfoHandlerInstance.
 */
public class DBModuleInstance {
	private static DBModuleInstance instance = new DBModuleInstance();

	/**
	 * The tables that the SDK uses.
	 */
	private static final String[] TABLES = { "register", "statdata", "taskadv", "xmlpath",
			"resourceadv", "sdkconfig", "appinfo", "sizeno" };

	/**
	 * Records which context built adapter, compared by identity.
	 */
	private DBAdapter adapter;
	private Context adapterContext;

	public static DBModuleInstance getInstance() {
		return instance;
	}

	/**
	 * A DBAdapter on MainModuleInstance's current context.
	 */
	private synchronized DBAdapter getAdapter() {
		Context context = MainModuleInstance.getInstance().getContext();
		// A context swap, e.g. a new Activity after the old one is gone, yields a fresh adapter
		// instead of one tied to the old context.
		if (adapter == null || adapterContext != context) {
			adapter = new DBAdapter(context);
			adapterContext = context;
		}
		return adapter;
	}

	/**
	 * Creates the tables that are missing. True when they were all there already.
	 */
	public boolean checkDatabase() {
		DBAdapter db = getAdapter();
		// A first run therefore returns false after creating all eight tables; a later run returns
		// true and creates nothing.
		boolean all = true;
		for (String table : TABLES) {
			if (!db.isTableExist(table)) {
				db.createTable(table);
				all = false;
			}
		}
		return all;
	}

	/**
	 * A stored registration with a did becomes the current one; without one the device registers.
	 */
	public void isDevicesRegister() {
		Register register = getAdapter().loadRegister();
		// An empty did counts as unregistered, the same as null.
		if (register.getDrivesId() != null && !"".equals(register.getDrivesId())) {
			MainModuleInstance mainInstance = MainModuleInstance.getInstance();
			mainInstance.setRegister(register);
			mainInstance.setRegisterFlag(true);
		} else {
			// Registration runs on its own thread, so this returns at once and leaves registerFlag
			// untouched.
			RegisterModuleInstance.getInstance().startRegisterThread();
		}
	}

	public SdkConfig getAllSdkConfig() {
		return getAdapter().loadSdkConfig();
	}

	public void saveSdkConfig(List<SdkConfig> sdkConfigs) {
		for (SdkConfig sdkConfig : sdkConfigs) {
			getAdapter().saveSdkConfig(sdkConfig);
		}
	}

	/**
	 * Each size number keeps one row: its earlier mapping is replaced.
	 */
	public void saveSizeNo(List<SizeNO> sizenos) {
		for (SizeNO sizeno : sizenos) {
			// If sizeno 2 appears twice in the list, the second pass deletes the row the first
			// pass saved, so the last entry wins.
			getAdapter().deleteData("sizeno", "sizeno=?", new String[] { String.valueOf(sizeno.getSizeno()) });
			getAdapter().saveSizeNOConfig(sizeno);
		}
	}

	public List<SizeNO> getAllSizeNO() {
		return getAdapter().loadSizeNO();
	}

	public List<TaskAdv> loadTaskAdv() {
		return getAdapter().loadTaskAdv(null, null);
	}

	public List<ResourceAdv> loadAllTaskRes() {
		return getAdapter().loadResourceAdv(null, null);
	}

	public int getTaskNum() {
		return getAdapter().countData("select count(*) from taskadv");
	}

	public int countData(String sql) {
		return getAdapter().countData(sql);
	}

	public void saveXmlPath(String xmlPath) {
		getAdapter().saveXmlPath(xmlPath);
	}

	/**
	 * tids is the quoted, quote-escaped list that ClassificatedAdvTask.deleteAdTask builds, e.g.
	 * 'a','b''c'. The tasks, their resource rows and their unpacked folders go.
	 */
	public void deleteTask(String tids) {
		DBAdapter db = getAdapter();
		// The resource rows are read before anything is deleted, because the folder paths exist
		// only in those rows.
		for (ResourceAdv res : db.loadResourceAdv("tid in (" + tids + ")", null)) {
			// An empty path would name the root folder.
			if (!"".equals(res.getImagePath())) {
				FileUtils.deleteDirectory(res.getImagePath());
			}
		}
		// Both deletes use the same tids list as the lookup above, resource rows first and task
		// rows second.
		db.deleteData("delete from resourceadv where tid in (" + tids + ")");
		db.deleteData("delete from taskadv where tid in (" + tids + ")");
	}

	public void updateTable(String table, ContentValues values, String where, String[] whereValues) {
		getAdapter().updateTable(table, values, where, whereValues);
	}

	public void saveStat(StatData statData) {
		// The row is not written here but queued for StatDataHandlerInstance's thread, so it may
		// not be in the table yet when this returns.
		StatDataHandlerInstance.getInstance().addToInsert(statData);
	}

	public void saveAppInfo(AppInfo appInfo) {
		AppInfoHandlerInstance.getInstance().addToInsert(appInfo);
	}

	public void updateAppInfo(AppInfo appInfo) {
		AppInfoHandlerInstance.getInstance().addToUpdate(appInfo);
	}

	public List<AppInfo> getAllAppInfo() {
		return getAdapter().loadAppInfo();
	}

	public void deleteAppInfo(List<AppInfo> appInfos) {
		for (AppInfo appInfo : appInfos) {
			// Each row is queued for deletion by its id alone; an empty list queues nothing.
			AppInfoHandlerInstance.getInstance().addToDelete(new String[] { String.valueOf(appInfo.getId()) });
		}
	}
}
