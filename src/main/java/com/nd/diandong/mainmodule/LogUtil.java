/*
 * Offers logging at debug, error, info, verbose and warning levels, each with and without a
 * Throwable; every body is empty, so all messages are discarded.
 */
package com.nd.diandong.mainmodule;

public class LogUtil {

	public static void d(String tag,String msg){
	}

	public static void d(String tag,String msg,Throwable t){
	}
	
	public static void e(String tag,String msg){
	}
	
	public static void e(String tag,String msg,Throwable t){
	}
	
	public static void i(String tag,String msg){
	}
	
	public static void i(String tag,String msg,Throwable t){
	}
	
	public static void v(String tag,String msg){
	}
	
	public static void v(String tag,String msg,Throwable t){
	}
	public static void w(String tag,String msg){
	}

	public static void w(String tag,String msg,Throwable t){
	}
	
}
