/*
 * Singleton that starts RequestAdv on a new thread and uses threadFlag to skip a start while the
 * earlier request has not yet cleared it.
 */
package com.nd.diandong.mainmodule;

public class RequestModuleInstance {

	private static RequestModuleInstance instance = new RequestModuleInstance();
	
	private boolean threadFlag = false;
	
	public static RequestModuleInstance getInstance(){
		return instance;
	}
	/**
	 * 加载任务
	 */
	public void startRequestAdv(){
		LogUtil.i("RequestModuleInstance","startRequestAdv()>>>");
		try{
			MainModuleInstance mainModuleInstance = MainModuleInstance.getInstance();
			ConnManager cm = ConnManager.getInstance();
			// Starts only when registered, no request thread is flagged and the connection check
			// passes; the flag is set before the thread starts.
			if(mainModuleInstance.isRegisterFlag() && !threadFlag && cm.isConnecting(mainModuleInstance.getContext())){
				threadFlag = true;
				LogUtil.d("RequestModuleInstance", "start request===");
				new Thread(new RequestAdv()).start();
			}
		}catch(Exception e){
			LogUtil.e("RequestModuleInstance", "request adv Exception:", e);
		}
	}

	public boolean isThreadFlag() {
		return threadFlag;
	}

	public void setThreadFlag(boolean threadFlag) {
		this.threadFlag = threadFlag;
	}
}
