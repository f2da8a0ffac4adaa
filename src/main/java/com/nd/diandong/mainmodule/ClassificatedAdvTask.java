/*
 * Sorts stored ad tasks into shared lists held by MainModuleInstance, and removes tasks by id.
 * loadAdvType rebuilds the self, third-party and timed task lists and groups resources into a map
 * keyed by task id. deleteAdTask removes tasks from the in-memory task list and then from the
 * database in one call.
 */
package com.nd.diandong.mainmodule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ClassificatedAdvTask {
	private static volatile ClassificatedAdvTask instance = new ClassificatedAdvTask();

	/**
	 * Each id removes every matching task from memory and is added to a quoted list, with single
	 * quotes doubled. For example, the ids a and b'c give 'a','b''c' once the trailing comma is
	 * cut. An empty array leaves tids empty, so substring throws, the exception is logged, and no
	 * database delete happens.
	 */
	public static void deleteAdTask(String[] deleteTaskIdArray) {
		try {
			MainModuleInstance mainModule = MainModuleInstance.getInstance();
			List<TaskAdv> taskAdvs = mainModule.getTaskAdvList();
			if (taskAdvs == null || taskAdvs.size() <= 0) {
				return;
			}
			String tids = "";
			for (int i = 0; i < deleteTaskIdArray.length; i++) {
				String taskid = deleteTaskIdArray[i];
				LogUtil.d("ClassificatedAdvTask", "del task==" + taskid);
				// 先收集再删除，避免遍历时修改列表
				List<TaskAdv> removed = new ArrayList<TaskAdv>();
				for (TaskAdv ta : taskAdvs) {
					if (ta.getTid().equals(taskid)) {
						removed.add(ta);
						LogUtil.d("ClassificatedAdvTask", "ss__ remove task:"
								+ ta.getUid());
					}
				}
				taskAdvs.removeAll(removed);
				mainModule.setTaskAdvList(taskAdvs);
				tids += "'" + taskid.replace("'", "''") + "',";
			}
			tids = tids.substring(0, tids.length() - 1);
			DBModuleInstance.getInstance().deleteTask(tids);
		} catch (Exception ex) {
			LogUtil.e("ClassificatedAdvTask", "", ex);
		}
	}

	public static ClassificatedAdvTask getInstance() {
		return instance;
	}

	/**
	 * If the database has no tasks, this returns early and the previous lists stay as they were.
	 */
	public synchronized void loadAdvType() {
		try {
			MainModuleInstance mainModule = MainModuleInstance.getInstance();
			List<TaskAdv> selfAdvList = new ArrayList<TaskAdv>();// 自己广告
			List<TaskAdv> taskAdvList = new ArrayList<TaskAdv>();
			List<TaskAdv> thirdAdvList = new ArrayList<TaskAdv>();// 第三方广告
			DBModuleInstance dbModule = DBModuleInstance.getInstance();
			List<TaskAdv> allTaskAdvList = dbModule.loadTaskAdv();
			if (allTaskAdvList == null || allTaskAdvList.size() <= 0) {
				return;
			}
			mainModule.setTaskAdvTimer(new ArrayList<TaskAdv>());// 置空时间
			for (TaskAdv ta : allTaskAdvList) {
				// Any feetype with the 0x1 bit set is skipped. For example, 0x11 is dropped, 0x10
				// goes to the self list, 0x40 to the third-party list, and 0x20 is kept only
				// inside its time window.
				if ((ta.getFeetype() & 0x1) > 0) {
					continue;
				}
				if (ta.getFeetype() == 0x10) {
					selfAdvList.add(ta);
				} else if (ta.getFeetype() == 0x40) {
					thirdAdvList.add(ta);
				} else {
					long now = System.currentTimeMillis();
					// stime and etime are in seconds, so they are multiplied by 1000 to compare
					// with the millisecond clock. Both ends of the window are excluded.
					if (now > ta.getStime() * 1000 && now < ta.getEtime() * 1000) {
						taskAdvList.add(ta);
					}
				}
			} // 对上面的所有广告分类结束
			List<ResourceAdv> resList = dbModule.loadAllTaskRes();
			ConcurrentHashMap<String, List<ResourceAdv>> resourceMap = new ConcurrentHashMap<String, List<ResourceAdv>>(
					100);
			// Groups resources by task id, creating a list the first time an id appears.
			for (ResourceAdv res : resList) {
				if (resourceMap.get(res.getTaskId()) == null) {
					List<ResourceAdv> resources = new ArrayList<ResourceAdv>();
					resources.add(res);
					resourceMap.put(res.getTaskId(), resources);
				} else {
					List<ResourceAdv> resources = resourceMap.get(res.getTaskId());
					resources.add(res);
					resourceMap.put(res.getTaskId(), resources);
				}
			}
			LogUtil.e("ClassificatedAdvTask", "======分类广告结果！！！======");
			LogUtil.e("ClassificatedAdvTask", "taskAdvList=="
					+ taskAdvList.size() + "===thirdAdv size=="
					+ thirdAdvList.size() + "===selfAdvList size==="
					+ selfAdvList.size() + "======resource map size====="
					+ resourceMap.size());
			// The four results are published only after all loading succeeds, so an exception
			// keeps the old lists, but the timer list has already been reset.
			mainModule.setTaskAdvList(taskAdvList);
			mainModule.setSelfAdvList(selfAdvList);
			mainModule.setThirdAdvList(thirdAdvList);
			mainModule.setResourceMap(resourceMap);
		} catch (Exception ex) {
			LogUtil.e("ClassificatedAdvTask", "loadAdvType Exception:", ex);
		}
	}
}
