/*
 * Classifies Android network state into three int codes (none, GPRS, Wi-Fi) and reports it in two
 * ways. The query methods read the active network from ConnectivityManager on every call.
 * handleConnStateChanged instead classifies a NetworkInfo handed to it and dispatches it to the
 * single listener held in the shared singleton. The listener must be set before state changes
 * arrive; until then, each change starts a service and is not dispatched.
 */
package com.nd.diandong.mainmodule;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 管理网络连接状态的类。
 * 
 * 实现了网络连接状态的改变的处理。
 * 
 */

public class ConnManager {
	
	private static final String TAG = "ConnManager";
	
	private static final ConnManager instance = new ConnManager();
	
	//网络未连接
	public static final int NETWORK_TYPE_NONE = 0;
	//使用GPRS网络
	public static final int NETWORK_TYPE_GPRS = 1;
	//使用Wi-Fi网络
	public static final int NETWORK_TYPE_WIFI = 2;
	
	/**
	 * Only one listener is kept. Setting a new one replaces the previous one, and setting null
	 * sends handleConnStateChanged back to the service-starting path.
	 */
	private OnConnStateChangedListener listener; 
		
	private ConnManager() {
		
	}
	
	/**
	 * 网络连接状态监听器。
	 *
	 */
	public interface OnConnStateChangedListener {
		void onDisconnected(NetworkInfo info);
		void onWifiConnected(NetworkInfo info);
		void onGprsConnected(NetworkInfo info);
	}
	
	/**
	 * 返回ConnManager实例。
	 * @return ConnManager实例。
	 */
	public static ConnManager getInstance() {
		return instance;
	}
	
	/**
	 * CONNECTING counts as connected, and every connected type other than TYPE_WIFI is reported as
	 * GPRS. For example, a Wi-Fi network in CONNECTING yields 2, while null or a DISCONNECTED
	 * state yields 0.
	 */
	private static int toNetworkType(NetworkInfo info) {
		if (info != null) {
			NetworkInfo.State state = info.getState();
			if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
				return (info.getType() == ConnectivityManager.TYPE_WIFI) ? 
						NETWORK_TYPE_WIFI : NETWORK_TYPE_GPRS;
			}
		}
		return NETWORK_TYPE_NONE;
	}
	
	
	/**
	 * <p>
	 * 设置网络连接状态变化监听器。
	 * </p>
	 * @param listener 要设置的监听器。
	 */
	public void setOnConnStateChangedListener(OnConnStateChangedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * <p>
	 * 检测GPRS网络是否可用。
	 * </p>
	 * @param context 调用上下文。
	 * @return boolean 如果可用，返回true；否则，返回false。
	 */
	public boolean isGprsConnected(Context context) {
		return getCurrentNetworkType(context) == NETWORK_TYPE_GPRS;
	}
	
	/**
	 * <p>
	 * 检测Wi-Fi网络是否可用。
	 * </p>
	 * @param context 调用上下文。
	 * @return boolean 如果可用，返回true；否则，返回false。
	 */
	public boolean isWifiConnected(Context context) {
		return getCurrentNetworkType(context) == NETWORK_TYPE_WIFI;
	}
	
	/**
	 * 检测网络是否已连接。
	 * @param context 调用上下文。
	 * @return boolean 如果已连接（Wi-Fi或GPRS），返回true；否则，返回false。
	 */
	public boolean isConnecting(Context context) {
		return getCurrentNetworkType(context) != NETWORK_TYPE_NONE;
	}
	
	/**
	 * <p>
	 * 获取当前网络连接状态。
	 * </p>
	 * @param context 调用上下文。
	 * @return int 返回网络连接状态。
	 */
	public int getCurrentNetworkType(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
									.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and toNetworkType maps that
		// to NETWORK_TYPE_NONE.
		NetworkInfo info = connManager.getActiveNetworkInfo();
		return toNetworkType(info);
	} 
	
	/**
	 * <p>
	 * 调用监听器处理网络连接状态。
	 * </p>
	 * @param info
	 */
	public void handleConnStateChanged(NetworkInfo info, Context context) {
		// info must be non-null, because it is dereferenced here before any check.
		LogUtil.v(TAG, info.toString());
		if (listener == null) {
			context.startService(new Intent("SZJService"));
			return;
		}
		
		switch (toNetworkType(info)) {
		case NETWORK_TYPE_WIFI:
			LogUtil.i(TAG, "Wi-Fi is connecting...");
			listener.onWifiConnected(info);
			break;
		case NETWORK_TYPE_GPRS:
			LogUtil.i(TAG, "GPRS is connecting...");
			listener.onGprsConnected(info);
			break;
		case NETWORK_TYPE_NONE:
			LogUtil.w(TAG, "Lost connection!");
			listener.onDisconnected(info);
			break;
		default:
			break;
		}
	}
}
