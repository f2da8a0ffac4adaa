package com.nd.diandong.ads;

/**
 * 广告监听器
 * 
 * 
 */
 public interface AdListener {

	/**
	 * 广告获取成功
	 */
	public void receiveSucceed(AdView adIdentity);

	/**
	 * 广告获取失败
	 */
	public void receiveFailed(AdView adIdentity);

}
