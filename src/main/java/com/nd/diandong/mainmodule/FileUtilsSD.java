/*
 * Static helpers that hash a string to lowercase hex and that create folders and files, including
 * choosing the folder where resources are saved. Failures are logged or printed and come back as
 * null, false or an empty string.
 */
package com.nd.diandong.mainmodule;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtilsSD {
	private static String logTag = "FileUtils.java";
	private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	/**
	 * Returns null when the algorithm name is unknown, and the string's bytes use the platform's
	 * default charset.
	 */
	public static String Encode(String Algorithm, String string) {
		String resultString = null;

		try {
			MessageDigest md = MessageDigest.getInstance(Algorithm);
			// md.digest() 该函数返回值为存放哈希值结果的byte数组
			resultString = byteArrayToHexString(md.digest(string.getBytes()));
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}

		return resultString;
	}

	public static String byteArrayToHexString(byte[] byteArray) {
		StringBuffer resultBuffer = new StringBuffer();
		for (byte temp : byteArray) {
			resultBuffer.append(byteToHexString(temp));
		}
		return resultBuffer.toString();
	}

	/**
	 * Adding 256 to a negative byte gives its unsigned value, e.g. -16 becomes 240, which splits
	 * into 15 and 0 for "f0".
	 */
	public static String byteToHexString(byte byteTemp) {
		int temp = byteTemp;
		// 将整数的负时候转换为正数
		if (temp < 0) {
			temp = 256 + byteTemp;
		}
		int d1 = temp / 16;// 获取高位
		int d2 = temp % 16;// 获取低位
		return hexDigits[d1] + hexDigits[d2];
	}

	/**
	 * True if the folder already exists or was just made; mkdir makes only the last level.
	 */
	public static boolean createDire(String folder) {
		File file = new File(folder);
		boolean result = false;
		try {
			if (!file.exists()) {
				result = file.mkdir();
			} else {
				result = true;
			}
		} catch (Exception e) {
			LogUtil.e(logTag, "createDireException", e);
		}
		return result;
	}

	/**
	 * External storage gets a fixed folder under /sdcard. Without it, the xml folder in the app's
	 * data directory must be made first, and the res folder is tried only if that worked. An empty
	 * string means no folder could be used.
	 */
	public static String createDireForSD() {
		File file;
		boolean result = false;
		boolean sdCardExist = AndroidMark
				.externalMemoryAvailable();// 判断sd卡是否存在
		String savePath = "";
		if (sdCardExist) {
			file = new File("/sdcard/.DIANDONG/RES/");
			if (!file.exists()) {
				result = file.mkdirs();
				if (result) {
					savePath = "/sdcard/.DIANDONG/RES/";
				}
			} else {
				savePath = "/sdcard/.DIANDONG/RES/";
			}
		} else {// 如果sd卡不存在，则存到data目录下
			MainModuleInstance mainInstance = MainModuleInstance.getInstance();
			result = createDire("/data/data/"
					+ mainInstance.getContext().getPackageName() + "/xml/");
			if (result) {
				file = new File("/data/data/"
						+ mainInstance.getContext()
								.getPackageName() + "/res/");
				if (!file.exists()) {
					result = file.mkdir();
					if (result) {
						savePath = "/data/data/"
								+ MainModuleInstance
										.getInstance().getContext()
										.getPackageName() + "/res/";
					}
				} else {
					savePath = "/data/data/"
							+ MainModuleInstance
									.getInstance().getContext()
									.getPackageName() + "/res/";
				}
			}
		}
		return savePath;
	}

	/**
	 * Returns true only when this call made the file; an existing file or a failure gives false.
	 */
	public static boolean createFile(String fileName) {
		boolean flag = false;
		File file = new File(fileName);
		try {
			if (!file.exists()) {
				flag = file.createNewFile();
			}
		} catch (Exception e) {
			LogUtil.e(logTag, "createFileException", e);
		}
		return flag;

	}
}
