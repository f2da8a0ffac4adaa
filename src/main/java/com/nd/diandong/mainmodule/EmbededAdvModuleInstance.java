/*
 * Picks one ad to show for a requested display type and, for type 8, a size slot, then counts that
 * show. getTaskByApp tries the self, timer, task and third-party lists from the main module in a
 * fixed order and stops at the first one that yields an ad. getTaskAdvByList filters one list by
 * type and by the show limit that joinToList checks, and for type 8 also by size through
 * matchSizeNo, then draws at random within the top priority tier. Per-tid show counts live in the
 * main module's shared stat map. matchSizeNo fills resourceInfoMap, which getTaskByApp reads for
 * type 8 and then clears.
 */
package com.nd.diandong.mainmodule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class EmbededAdvModuleInstance {
	/**
	 * Used only for the draw among equal-priority ads; switchRandomSource below serves the
	 * percentage roll for the self-ad list.
	 */
	private static final Random randomSource = new Random(System.currentTimeMillis());// 广告随机源
	private static final Random switchRandomSource = new Random(System.currentTimeMillis());// 机制随机源
	/**
	 * Eagerly built singleton, so every caller shares the fields below, including resourceInfoMap.
	 */
	private static EmbededAdvModuleInstance instance = new EmbededAdvModuleInstance();
	private String appid;
	private String tid;
	private String title;
	private String content;
	private int showtype;
	private boolean reportFlag = false;
	/**
	 * Maps a task id to a map holding imagePath, width and height for resources that passed a size
	 * check. matchSizeNo fills it, and getTaskByApp reads it and sets it to null after a type-8
	 * pick, so entries build up across calls until such a pick happens.
	 */
	private HashMap resourceInfoMap;

	private EmbededAdvModuleInstance() {

	}

	public static EmbededAdvModuleInstance getInstance() {
		return instance;
	}

	public String getAppid() {
		return appid;
	}

	public String getContent() {
		return content;
	}

	public int getShowtype() {
		return showtype;
	}

	/**
	 * Returns an ad from list whose type matches showtype 1, 2 or 8 and which is still under its
	 * show limit, or a newly constructed TaskAdv when none qualifies, so callers test the tid
	 * rather than null. For any other showtype nothing is added and the new TaskAdv comes back.
	 */
	public TaskAdv getTaskAdvByList(List list, int showtype, int sizeNo) {
		TaskAdv adv = new TaskAdv();
		// -100 marks that no priority tier has been fixed yet.
		int priValue = -100;
		TaskAdv taskAdv;
		Map.Entry entry;
		List taskadvList = new ArrayList();// 被选择的广告list
		List randomList = new ArrayList();
		MainModuleInstance mainInstance = MainModuleInstance.getInstance();
		for (int i = 0; i < list.size(); i++) {
			taskAdv = (TaskAdv) list.get(i);
			if (showtype == 1) {
				if (taskAdv.getShowType() == 1) {
					// joinToList also loads the tid's count into the shared stat map.
					if (joinToList(taskAdv.getTid(), taskAdv.getViewCount())) {
						taskadvList.add(taskAdv);
					}
				}
			} else if (showtype == 2) {
				if (taskAdv.getShowType() == 2) {
					if (joinToList(taskAdv.getTid(), taskAdv.getViewCount())) {
						taskadvList.add(taskAdv);
					}
				}
			} else if (showtype == 8) {
				if (taskAdv.getShowType() == 8) {
					if (joinToList(taskAdv.getTid(), taskAdv.getViewCount())) {
						// The size map is scanned for the key equal to sizeNo, and its value is
						// split as "width,height", e.g. "320,50" gives width 320 and height 50. If
						// no key matches, the ad is dropped without a log line.
						Iterator iterator = mainInstance.getSizeNoHashMap().entrySet().iterator();
						while (iterator.hasNext()) {
							entry = (Map.Entry) iterator.next();
							if (((Integer) entry.getKey()).intValue() == sizeNo) {
								String[] sizeArr = ((String) entry.getValue()).split(",");
								if (matchSizeNo(Integer.parseInt(sizeArr[0]), Integer.parseInt(sizeArr[1]),
										taskAdv.getTid())) {
									taskadvList.add(taskAdv);
								} else {
									LogUtil.d("EmbededAdvModuleInstance", "matchSizeNo()==false");
								}
								// Only one entry can hold sizeNo, so the scan stops after it
								// whether or not a resource matched.
								break;
							}
						}
					}
				}
			}
		}
		// The order comes from TaskAdv's own compareTo, and the first element after sorting sets
		// the tier that is drawn from.
		Collections.sort(taskadvList);
		for (int i = 0; i < taskadvList.size(); i++) {
			taskAdv = (TaskAdv) taskadvList.get(i);

			if (priValue == -100) {
				randomList.add(taskAdv);
				priValue = taskAdv.getPriValue().intValue();
			} else {
				// Ads with the same priority as the first join the pool, the loop ends at the
				// first lower priority, and a higher one is skipped without ending it. E.g.
				// priorities 5, 5, 3 give a pool of the two 5s.
				if (priValue == taskAdv.getPriValue().intValue()) {
					randomList.add(taskAdv);
				} else if (priValue > taskAdv.getPriValue().intValue()) {
					break;
				}

			}
		}
		if (randomList.size() > 0) {
			// Uniform draw within the tier, e.g. a pool of 3 gives each ad a one-in-three chance.
			adv = (TaskAdv) randomList.get(randomSource.nextInt(randomList.size()));
		}
		return adv;
	}

	/**
	 * Holds the singleton's monitor for the whole pick; joinToList takes the same monitor, which
	 * Java lets this thread reenter. Only showtype 8 puts keys into the returned map, so for other
	 * types it comes back empty even when an ad was picked and counted.
	 */
	public synchronized HashMap getTaskByApp(int showtype, int sizeNo) {
		LogUtil.e("EmbededAdvModuleInstance", "======开始筛选广告！！！======");
		MainModuleInstance mainInstance = MainModuleInstance.getInstance();
		TaskAdv taskAdv = null;
		boolean notFound = true;
		HashMap taskmap = new HashMap();
		List timerList = mainInstance.getTaskAdvTimer();// 定时广告list
		List selfList = mainInstance.getSelfAdvList();// 自身广告list
		List sdkTaskadvList = mainInstance.getTaskAdvList();// 任务广告list
		List thirdList = mainInstance.getThirdAdvList();// 第三方广告list
		GetConfigInstance configInstance = GetConfigInstance.getInstance();
		try {
			int rate = mainInstance.getsdkconfigswitchadrate();
			if (rate == -1) {// 在没有获取sdk配置的时候，先调用sdk配置接口
				// The rate is read again after the config call, and if it is still -1 the self-ad
				// branch is skipped because it needs rate > 0.
				configInstance.getsdkconfigswtichRate();
				rate = mainInstance.getsdkconfigswitchadrate();
			}
			if ((sdkTaskadvList != null && sdkTaskadvList.size() > 0)
					|| (timerList != null && timerList.size() > 0)
					|| (selfList != null && selfList.size() > 0)
					|| (thirdList != null && thirdList.size() > 0)) {

				// The self list is tried only on a percentage roll: nextInt(100) gives 0 to 99, so
				// rate 30 passes about 30 times in 100, and any rate of 100 or more always passes.
				if (rate > 0 && (selfList != null && selfList.size() > 0)
						&& switchRandomSource.nextInt(100) < rate) {
					taskAdv = getTaskAdvByList(selfList, showtype, sizeNo);
					if (taskAdv != null
							&& taskAdv.getTid() != null && !"".equals(taskAdv.getTid())) {
						notFound = false;
					}
				}

				if (notFound && timerList != null && timerList.size() > 0) {
					// The timer ad is taken without filtering by showtype. For showtype 8 it needs a
					// resource of the size asked for, which matchSizeNo records as for the other lists.
					TaskAdv timerAdv = (TaskAdv) timerList.get(0);
					// sizeNo is boxed to an Integer key here, matching the Integer keys compared
					// in getTaskAdvByList.
					String size = (String) mainInstance.getSizeNoHashMap().get(sizeNo);
					if (showtype != 8 || (size != null && matchSizeNo(Integer.parseInt(size.split(",")[0]),
							Integer.parseInt(size.split(",")[1]), timerAdv.getTid()))) {
						taskAdv = timerAdv;
						notFound = false;
					}
				}

				// Task ads come before third-party ads, and each later list is tried only while
				// notFound holds.
				if (notFound && (sdkTaskadvList != null && sdkTaskadvList.size() > 0)) {
					taskAdv = getTaskAdvByList(sdkTaskadvList, showtype, sizeNo);
					if (taskAdv != null
							&& taskAdv.getTid() != null && !"".equals(taskAdv.getTid())) {
						notFound = false;
					}
				}

				if (notFound && (thirdList != null && thirdList.size() > 0)) {
					taskAdv = getTaskAdvByList(thirdList, showtype, sizeNo);
					if (taskAdv != null
							&& taskAdv.getTid() != null && !"".equals(taskAdv.getTid())) {
						notFound = false;
					}
				}
				
				if (notFound) {
					LogUtil.e("EmbededAdvModuleInstance", "======没有筛选到广告！！！======");
				}

				if (taskAdv != null && taskAdv.getTid() != null) {
					// resourceInfoMap is read by the chosen tid, so matchSizeNo must have filled
					// it during this same pick; setting it to null afterwards makes the next
					// type-8 pick start from a new map.
					if (showtype == 8) {
						HashMap resourceInfo = (HashMap) resourceInfoMap.get(taskAdv.getTid());
						taskmap.put("resPath", resourceInfo.get("imagePath"));
						// showtime is scaled by 1000L, e.g. 5 becomes the long 5000.
						taskmap.put("time", taskAdv.getShowtime() * 1000L);
						taskmap.put("width", resourceInfo.get("width"));
						taskmap.put("height", resourceInfo.get("height"));
						taskmap.put("tid", taskAdv.getTid());
						taskmap.put("showtype", taskAdv.getShowType());
						resourceInfoMap = null;
					}
					// A tid with no entry gets a new counter at 0 stored in the shared map, so the
					// increment below leaves it at 1. An existing counter is raised in place, and
					// joinToList compares it with the view limit on later picks.
					AtomicInteger adCount = new AtomicInteger();
					ConcurrentHashMap taskCountMap = mainInstance.getTaskStatMap();
					if (taskCountMap.get(taskAdv.getTid()) != null) {
						adCount = (AtomicInteger) taskCountMap.get(taskAdv.getTid());
					} else {
						taskCountMap.put(taskAdv.getTid(), adCount);
						mainInstance.setTaskStatMap(taskCountMap);
					}
					adCount.incrementAndGet();
				} 
			} else {
				// With all four lists empty nothing is picked: it requests ads when already
				// registered, otherwise starts registration, and returns an empty map this time.
				LogUtil.e("EmbededAdvModuleInstance", "======所有广告的list为空！！！======");
				if (MainModuleInstance.getInstance().isRegisterFlag()) {
					RequestModuleInstance.getInstance().startRequestAdv();
				} else {
					RegisterModuleInstance.getInstance().startRegisterThread();
				}
			}
		} catch (Exception e1) {
			// Any exception is only logged, and the map is returned with whatever keys were put
			// before it.
			LogUtil.e("EmbededAdvModuleInstance", "getTaskByApp Exception:", e1);
		}
		return taskmap;
	}

	public String getTid() {
		return tid;
	}

	public String getTitle() {
		return title;
	}

	public boolean isReportFlag() {
		return reportFlag;
	}

	/**
	 * Tells whether tid is still under limitCount shows. The count comes from the shared stat map
	 * or, the first time, from the database as the statdata rows for tid with click_count 0. A
	 * count of 0 is not cached, so that tid is queried again on each call until getTaskByApp
	 * stores a counter. E.g. count 3 with limit 5 gives true, and 5 with limit 5 gives false.
	 */
	public boolean joinToList(String tid, int limitCount) {
		MainModuleInstance mainInstance = MainModuleInstance.getInstance();
		ConcurrentHashMap taskCountMap = mainInstance.getTaskStatMap();
		AtomicInteger adCount = new AtomicInteger();
		// The lookup and the database load run under the singleton's monitor, so two callers
		// cannot both query and store a counter for the same tid.
		synchronized (this) {
			if (taskCountMap.get(tid) != null) {
				adCount = (AtomicInteger) taskCountMap.get(tid);
			} else {
				// 转义单引号，防止SQL注入
				String sql = "select count(*) from statdata where tid='" + String.valueOf(tid).replace("'", "''")
						+ "' and click_count=0";
				DBModuleInstance dbInstance = DBModuleInstance.getInstance();
				int count = dbInstance.countData(sql);
				adCount = new AtomicInteger(count);
				if (adCount.get() != 0) {
					taskCountMap.put(tid, adCount);
				}
			}
			LogUtil.d("EmbededAdvModuleInstance", "tid===" + tid + "===count===" + adCount.get() + "====totalCount====" + limitCount);
			mainInstance.setTaskStatMap(taskCountMap);
		}

		// An ad that has had its limit of shows is left out.
		return adCount.get() < limitCount;

	}

	/**
	 * Returns true if tid has at least one resource of exactly width by height. A null or empty
	 * resource map, or no list for tid, gives false. Entries are only added to resourceInfoMap
	 * here, so results from earlier calls stay until getTaskByApp sets the map to null.
	 */
	public boolean matchSizeNo(int width, int height, String tid) {
		boolean flag = false;
		// Created lazily because getTaskByApp sets it to null after each type-8 pick.
		if (resourceInfoMap == null) {
			resourceInfoMap = new HashMap();
		}
		try {
			MainModuleInstance mainInstance = MainModuleInstance.getInstance();
			ConcurrentHashMap resourceMap = mainInstance.getResourceMap();
			if (resourceMap == null || resourceMap.size() <= 0) {
				return flag;
			}
			// Each resource of the tid with the width and height asked for is recorded under its
			// own task id. The match succeeds if at least one such resource exists.
			List list = (List) resourceMap.get(tid);
			if (list != null) {
				ResourceAdv obj = null;
				for (int i = 0; i < list.size(); i++) {
					obj = (ResourceAdv) list.get(i);
					if (obj.getWidth() != width || obj.getHeight() != height) {
						continue;
					}
					flag = true;
					HashMap resourceInfo = new HashMap();
					resourceInfo.put("imagePath", obj.getImagePath());
					resourceInfo.put("width", obj.getWidth());
					resourceInfo.put("height", obj.getHeight());
					resourceInfoMap.put(obj.getTaskId(), resourceInfo);
				}
			}
		} catch (Exception e) {
			// The flag reached so far is returned, and resources recorded before the failure stay
			// in resourceInfoMap.
			LogUtil.e("EmbededAdvModuleInstance", "error", e);
		}
		return flag;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setReportFlag(boolean reportFlag) {
		this.reportFlag = reportFlag;
	}

	public void setShowtype(int showtype) {
		this.showtype = showtype;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
