package com.nd.diandong.mainmodule;

import org.apache.http.HttpEntity;

/**
 * <p>
 * 
 * 描述：将数据发送到服务器模块主要入口类.
 * </p>
 * 
 * 
 */

public class ConnectionModuleInstance {

	private static String logTag = "ConnectionModuleInstance";

	private static ConnectionModuleInstance instance = new ConnectionModuleInstance();

	/**
	 * 返回ConnectionModuleInstance实例。
	 * 
	 * @return 返回ConnectionModuleInstance实例。
	 */
	public static ConnectionModuleInstance getInstance() {
		return instance;
	}
	
	/** 发送数据到平台端
	  * @param serverUrl 平台的地址
	  * @param data 要发送的数据
	 * @return 返回后台HttpEntity数据, 如果为null表示发送数据没有返回数据
	 */
	public HttpEntity sendDataToServer(String serverUrl, byte[] data){
		
		HttpEntity entity = null;
		// Null means no response, a non-200 status or an exception. All of these are logged here
		// or below instead of being thrown.
		try {
			entity = ConnectionManager.getInstance().sendData(serverUrl, data);
		} catch (Exception e) {
			LogUtil.e(logTag, "EXCEPTION:", e);
		}
		return entity;
	}
}
