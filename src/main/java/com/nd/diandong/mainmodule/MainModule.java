/*
 * Serves as the main module's entry point. start prepares the database or registration, loads ad
 * types, starts scheduled work and primes the size table; destory saves usage figures and stops
 * those workers. requestAd finds a stored ad task for a size and show type and builds an AdvObject
 * from its downloaded folder. saveClickOP and saveShowNum record click and display statistics.
 * Shared state lives in MainModuleInstance: context, app secret, size maps and the destroy flag.
 */
package com.nd.diandong.mainmodule;

import android.content.Context;

import com.nd.diandong.ads.DianDongPlatform;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainModule {
	/**
	 * Created on the first getInstance call.
	 */
	private static MainModule instance = null;
	public static MainModule getInstance(){
		if(instance == null){
			instance = new MainModule();
		}
		return instance;
	}
	public void start(){
		// Cleared before anything starts, undoing an earlier destory.
		MainModuleInstance.getInstance().setDestoryFlag(false);
		DBModuleInstance dbInstance = DBModuleInstance.getInstance();
		try{
			// An existing database leads to a registration check; otherwise a registration thread
			// starts. Failures are logged, and the remaining startup steps still run.
			if(dbInstance.checkDatabase()){
				dbInstance.isDevicesRegister();
			}else{
				RegisterModuleInstance.getInstance().startRegisterThread();
			}
		}catch(Exception e){
			LogUtil.e("SZJModuleImpl_mainmodule", "databaseException:", e);
		}
		ClassificatedAdvTask.getInstance().loadAdvType();
		QuartzInstance.getInstance().start();
		// Called to cache the size table in MainModuleInstance; the returned map is ignored.
		getSizeNO();
	}
	public void destory(){
		// All steps share one try, so an exception skips every later step, including stopping the
		// scheduler.
		try{
			MainModuleInstance mainInstance = MainModuleInstance.getInstance();
			AppInfoInstance appInstance = AppInfoInstance.getInstance();
			//保存退出应用的时刻
			appInstance.saveExitAppTime();
			//统计某些应用的背屏点亮的时间并且保存出来
			appInstance.updateAppBackgroundLight();
			appInstance.updateInternetTime();
			mainInstance.setDestoryFlag(true);
			
			RegisterModuleInstance register = RegisterModuleInstance.getInstance();
			register.stopRegister();
			register.setThreadFlag(false);
			
			QuartzInstance.getInstance().stop();
			mainInstance.setSendAppInfoFlag(false); //通知应用信息上传的定时器线程关闭
		}catch(Exception e){
			LogUtil.e("SZJModuleImpl_mainmodule", "destory Exception:", e);
		}
	}
	/**
	 * Puts the stored feature, switch rate, interval, op and name under the key "sizeno". If
	 * getAllSdkConfig returns null, the first getter throws and an empty result map is returned.
	 */
	public HashMap getSdkconfig(){
		HashMap result = new HashMap();
		HashMap sdkconfig = new HashMap();
		try{
		    DBModuleInstance dbInstance = DBModuleInstance.getInstance();
	        SdkConfig sdk = dbInstance.getAllSdkConfig();
	        sdkconfig.put("sdkfeature", sdk.getSdkfeature());
	        sdkconfig.put("switchadrate", sdk.getSwitchadrate());
	        sdkconfig.put("enteradinterval", sdk.getEnteradinterval());
	        sdkconfig.put("op", sdk.getOp());
	        sdkconfig.put("name", sdk.getName());
	        result.put("sizeno", sdkconfig);
		}catch(Exception e){
			LogUtil.e("SZJModuleImpl_mainmodule", "getSdkConfig Exception:", e);
		}
		return result;
	}
	/**
	 * Builds the size table from stored SizeNO rows, or from built-in sizes when none exist. Each
	 * entry maps a size number to "width,height"; for example, width 320 and height 50 give
	 * "320,50".
	 */
	public HashMap getSizeNO(){
		MainModuleInstance mainInstance = MainModuleInstance.getInstance();
		HashMap hmap = mainInstance.getSizeNoHashMap();
		// Once the table is cached, calls here no longer reread the database.
		if(hmap == null){
			DBModuleInstance dbInstance = DBModuleInstance.getInstance();
			List<SizeNO> sizenos = dbInstance.getAllSizeNO();
			hmap = new HashMap();
			if(sizenos.size()>0){
				for(SizeNO s:sizenos){
					hmap.put(s.getSizeno(), s.getWidth() + "," + s.getHeight());
				}
			}else{
				hmap.put(DianDongPlatform.AD_SIZE_240_38, "240,38");
				hmap.put(DianDongPlatform.AD_SIZE_240_320, "240,320");
				hmap.put(DianDongPlatform.AD_SIZE_320_240, "320,240");
				hmap.put(DianDongPlatform.AD_SIZE_320_50, "320,50");
				hmap.put(DianDongPlatform.AD_SIZE_320_480, "320,480");
				hmap.put(DianDongPlatform.AD_SIZE_480_320, "480,320");
				hmap.put(DianDongPlatform.AD_SIZE_768_1024, "768,1024");
				hmap.put(DianDongPlatform.AD_SIZE_1024_768, "1024,768");
				hmap.put(DianDongPlatform.AD_SIZE_468_60, "468,60");
				hmap.put(DianDongPlatform.AD_SIZE_480_800, "480,800");
				hmap.put(DianDongPlatform.AD_SIZE_800_480, "800,480");
			}
			mainInstance.setSizeNoHashMap(hmap);
		}
		return hmap;
	}
	//初始化一些应用级别的变量
	public void initValue(Context context,String appsec){
		
		try{
			MainModuleInstance mainInstance = MainModuleInstance.getInstance();
			if(context != null){
				mainInstance.setContext(context);
			}
			if(appsec != null){
			    mainInstance.setAppsec(appsec);
			}
		}catch(Exception e){
			LogUtil.e("SZJModuleImpl_mainmodule", "initValue Exception:", e);
		}
	}
	
	/**
	 * 由指定尺寸信息获取符合该尺寸的广告
	 * @param sizeNO
	 */
	public AdvObject requestAd(int sizeNO,int showType){
		// For show type 8, the first request for a size only records it and starts an ad download,
		// returning null. Other show types leave resPath empty and return null.
		LogUtil.i("SZJModuleImpl_mainmodule","requestAd()>>>sizeNo="+sizeNO+">>>flag="+showType);
		try{
			EmbededAdvModuleInstance advModule = EmbededAdvModuleInstance.getInstance();
			MainModuleInstance mainInstance = MainModuleInstance.getInstance();
			//flag=8时，该尺寸第一次被请求则记录下来并发起广告请求
			if(showType==8&&sizeNO!=0){
				HashMap hmap = mainInstance.getSizeNoMap();
				if(hmap==null){
					hmap = new HashMap();
				}
				Object no = hmap.get(sizeNO);
				if(no== null){
					hmap.put(sizeNO, sizeNO);
					mainInstance.setSizeNoMap(hmap);
					RequestModuleInstance.getInstance().startRequestAdv();
					return null;
				}
			}
			// Queried for every show type, though its fields are read only when showType is 8.
			HashMap taskMap = advModule.getTaskByApp(showType, sizeNO);
			long showTime =0;
			String title = "";
			String content = "";
			String resPath = "";//存放下载下来的文件在本地的根目录
			int width =0 ;
			int height =0;
			String tid = "";
			int taskShowType = 0;
			if(showType==8){
				if(taskMap!=null&&taskMap.size()>0){
					resPath = (String) taskMap.get("resPath");
					// A value of another type than the cast expects throws; the error is logged
					// and null is returned.
					showTime = (Long) taskMap.get("time");
					width = (Integer) taskMap.get("width");
					height = (Integer) taskMap.get("height");
					tid = (String) taskMap.get("tid");
					taskShowType = (Integer) taskMap.get("showtype");
				}else{
					LogUtil.d("SZJModuleImpl_mainmodule", "从数据库没有找到合适的广告！！！");
				}
			}
			if(!"".equals(resPath)){
				File file = new File(resPath + "/msg.xml");
				if(file.exists()){
					FileInputStream inInput = null;
					try{
						inInput=new FileInputStream(file);
						 XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
						 XmlPullParser pullParser = pullFactory.newPullParser();
						 pullParser.setInput(inInput, "UTF-8");
						 int event = pullParser.getEventType();
						 while (event != XmlPullParser.END_DOCUMENT) {
							 switch (event) {
							 	case XmlPullParser.START_TAG:
						 		String tagName = pullParser.getName();
						 		// Repeated title or content tags overwrite earlier ones, so the
						 		// last wins.
						 		if("title".equals(tagName)){
						 			title = pullParser.nextText();
						 		}else if("content".equals(tagName)){
						 			content = pullParser.nextText();
						 		}
							 }
							 event = pullParser.next();
						}
					}catch(Exception  e){
						// A parse error keeps whatever title and content were read, and the ad can
						// still be returned.
						LogUtil.e("embededAdvModule", "Exception:", e);
					}finally{
					    if(inInput != null)
				             inInput.close();
					}
				}
				String indexPath = resPath + "/index.html";
				// Without index.html the method falls through and returns null.
				if(new File(indexPath).exists()){
					return new AdvObject(indexPath,showTime,width,height,title,content,tid,taskShowType);
				}
			}else{
				LogUtil.d("SZJModuleImpl_mainmodule","从数据库取到的广告的下载地址url为空！！！");
			}
		}catch(Exception e){
			LogUtil.e("SZJModuleImpl_mainmodule", "requestAd Exception:", e);
		}
		return null;
	}
	
	/**
	 * Records one click with show count 0, stamping show and click times with the current clock.
	 */
	public void saveClickOP(String tid,int showType){
		LogUtil.e("SZJModuleImpl_mainmodule", " 保存到数据库点击的view的tid："+tid);
		try{
			StatData adv = new StatData();
			adv.setTid(tid);
			adv.setShowType(showType);
			adv.setShowTime(System.currentTimeMillis());
			adv.setShowCount(0);
			adv.setClickCount(1);
			adv.setClickTime(System.currentTimeMillis());
			DBModuleInstance dbInstance = DBModuleInstance.getInstance();
			dbInstance.saveStat(adv);
		}catch(Exception e){
			LogUtil.e("SZJModuleImpl_mainmodule", "saveClickOp Exception:", e);
		}
	}
	/**
	 * Records one display over the given interval, with click count 0 and a click time of 0.
	 */
	public void saveShowNum(long showTime,long showEndTime,String tid,int showType){
		LogUtil.e("SZJModuleImpl_mainmodule", " 保存到数据库显示的view的tid："+tid);
		try{
			StatData adv = new StatData();
			adv.setTid(tid);
			adv.setShowType(showType);
			adv.setShowTime(showTime);
			adv.setShowEndTime(showEndTime);
			adv.setShowCount(1);
			adv.setClickCount(0);
			adv.setClickTime(0L);
			DBModuleInstance dbInstance = DBModuleInstance.getInstance();
			dbInstance.saveStat(adv);
		}catch(Exception e){
			LogUtil.e("SZJModuleImpl_mainmodule", "saveShowNum Exception:", e);
		}
	}
}
