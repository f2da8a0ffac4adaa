/*
 * Static helpers for the module's files: hex digests of strings and of file contents, creation of
 * the resource folder on external storage or in the app's data directory, deletion of files and of
 * whole folders, building a zip file name from a URL, and decoding a bitmap from a file. Most
 * errors are caught and come back as false, null or an empty string.
 */
package com.nd.diandong.mainmodule;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {
	private static String logTag = "FileUtilsSD";
	private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	/**
	 * Hashes string with the named algorithm and returns lowercase hex, or null when the algorithm
	 * is unknown. getBytes() uses the platform's default charset, so non-ASCII input can hash
	 * differently across devices.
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
	 * Maps a signed byte to two lowercase hex digits: -1 becomes 255, which splits into 15 and 15
	 * for "ff", and 10 splits into 0 and 10 for "0a".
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
	 * True if the folder already exists or was just made; mkdir makes only the last level, so a
	 * missing parent gives false.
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
	 * Returns the folder to save resources in, with a trailing slash, or an empty string if it
	 * could not be made. With external storage it uses a fixed folder under /sdcard; otherwise it
	 * first makes an xml folder in the app's data directory and only then a res folder beside it.
	 */
	public static String createDireForSD() {
		File file;
		boolean result = false;
		boolean sdCardExist = AndroidMark.externalMemoryAvailable();// 判断sd卡是否存在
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
		} else {
			MainModuleInstance mainInstance = MainModuleInstance.getInstance();
			result = createDire("/data/data/" + mainInstance.getContext().getPackageName() + "/xml/");
			if (result) {
				file = new File("/data/data/" + mainInstance.getContext().getPackageName() + "/res/");
				if (!file.exists()) {
					result = file.mkdir();
					if (result) {
						savePath = "/data/data/" + MainModuleInstance.getInstance().getContext().getPackageName() + "/res/";
					}
				} else {
					savePath = "/data/data/" + MainModuleInstance.getInstance().getContext().getPackageName() + "/res/";
				}
			}
		}
		return savePath;
	}

	/**
	 * True only when this call made a new file; an existing file also gives false.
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

	public static boolean delFile(String fileName) {
		boolean result = false;
		try {
			File f = new File(fileName);
			result = f.delete();
		} catch (Exception e) {
			LogUtil.e(logTag, "delFileExceptione:", e);
		}
		return result;
	}

	/**
	 * Deletes a folder and everything below it depth first, stopping at the first child that
	 * fails. A path that is missing or is not a folder gives false.
	 */
	public static boolean deleteDirectory(String filePath) {
		File f;
		boolean flag = true;
		if (!filePath.endsWith(File.separator)) {
			filePath = filePath + File.separator;
		}
		f = new File(filePath);
		if (f.exists() && f.isDirectory()) {
			File[] delFile = f.listFiles();
			for (int i = 0; i < delFile.length; i++) {
				if (delFile[i].isFile()) {
					flag = deleteFile(delFile[i].getAbsolutePath());
					if (!flag) {
						break;
					}
				} else {
					flag = deleteDirectory(delFile[i].getAbsolutePath());
					if (!flag) {
						break;
					}
				}
			}
		} else {
			LogUtil.d("newZip", "===don't exist==");
			return false;
		}
		if (!flag)
			return false;
		return f.delete();
	}

	/**
	 * Only regular files are removed, so a folder or a missing path gives false.
	 */
	public static boolean deleteFile(String filePath) {
		File f;
		boolean result = false;
		f = new File(filePath);
		if (f.isFile() && f.exists()) { // 判断是否是一个文件，若果不存在返回false
			result = f.delete();
		}
		return result;
	}

	public static boolean existsFile(File file) {
		return file.exists();
	}

	public static String getFileName(String url) {

		String fileName = url.replaceAll("http://", "");
		fileName = fileName.replaceAll("/", "");
		fileName = fileName.replaceAll("\\.", "");
		fileName = fileName.substring(0, fileName.length() - 3) + ".zip";
		return fileName;
	}

	/**
	 * MD5 of the file's bytes, read in 1 KB chunks, as lowercase hex with a leading 0 for byte
	 * values below 16, so the result has 32 characters; any failure gives an empty string.
	 */
	public static String jarEncoder(String filePath) {
		String md5Str = "";
		try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(filePath))) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[1024];

			int length = bis.read(buffer);
			while (length > 0) {
				md.update(buffer, 0, length);
				length = bis.read(buffer);
			}
			byte[] digest = md.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
					hexString.append("0").append(Integer.toHexString(0xFF & digest[i]));
				} else {
					hexString.append(Integer.toHexString(0xFF & digest[i]));
				}
			}
			md5Str = hexString.toString();
			return md5Str;
		} catch (Exception e) {
		}
		return md5Str;

	}

	/**
	 * Returns null if the file cannot be opened or BitmapFactory cannot decode it, and the stream
	 * is closed either way.
	 */
	public static Bitmap readImageResource(File file) {
		Bitmap result = null;
		try (FileInputStream input = new FileInputStream(file)) {
			result = BitmapFactory.decodeStream(input);
		} catch (Exception e) {
			LogUtil.e(logTag, "readImageResourceException:", e);
		}
		return result;
	}


}
