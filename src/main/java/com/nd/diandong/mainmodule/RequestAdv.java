/*
 * Fetches ad data for the registered device on a background thread. When fewer than 100 tasks are
 * stored, it builds a small XML request with the device id, deflates it and AES-encrypts it with
 * the register's secret, then posts it with its MD5 and length in the URL. The reply is decrypted,
 * inflated and saved as an XML file whose path goes to the database, and a download is then
 * started.
 */
package com.nd.diandong.mainmodule;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;

public class RequestAdv implements Runnable {

	public void run() {
		DBModuleInstance dbInstance = DBModuleInstance.getInstance();
		MainModuleInstance mainModuleInstance = MainModuleInstance
				.getInstance();
		if (dbInstance.getTaskNum() < 100) {
			StringBuilder sb = new StringBuilder();
			String drivesId = mainModuleInstance.getRegister().getDrivesId();
			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
					.append("<request>").append("<device>")
					.append("<did>").append(drivesId).append("</did>")
					.append("</device>").append("<acquire/>")
					.append("</request>");
			try {
				SecretKeySpec key = new SecretKeySpec(mainModuleInstance
						.getRegister().getSec().getBytes(), "AES");
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				DeflaterOutputStream deflatOut = new DeflaterOutputStream(bo);
				PrintWriter writer = new PrintWriter(new OutputStreamWriter(
						deflatOut));
				writer.print(sb.toString());
				// Closing the writer also closes the deflater and the byte stream beneath it,
				// which writes the trailing compressed bytes, so the array is read only after
				// this.
				writer.close();
				deflatOut.close();
				// data deflate
				byte[] dflData = bo.toByteArray();
				// data Encode
				byte[] encodedData = AESUtils.encodeAsByteArray(dflData, key);
				String md5 = AESUtils.toMd5(encodedData);
				HashMap<Integer, Integer> sizeNOMap = mainModuleInstance
						.getSizeNoMap();
				// The URL stays empty, and nothing is sent, unless the size map has at least one
				// entry.
				String url = "";
				if (null != sizeNOMap && 0 < sizeNOMap.size()) {
					url = ModuleConfig.REQUESTADV_URL + "?md5=" + md5
							+ "&len=" + encodedData.length + "&t=2&did="
							+ mainModuleInstance.getRegister().getDrivesId()
							+ "&appsec=" + mainModuleInstance.getAppsec()
							+ "&sv=91";
					String sizeNoStr = "";
					// Each map value is appended in the map's iteration order with a trailing
					// comma, so values 3 and 5 give s=3,5, in the query.
					for (Map.Entry<Integer, Integer> size : sizeNOMap.entrySet()) {
						sizeNoStr += size.getValue() + ",";
					}
					url += "&s=" + sizeNoStr;
				}
				if (!"".equals(url)) {
					HttpEntity entity = ConnectionModuleInstance.getInstance()
							.sendDataToServer(url, encodedData);
					if (entity != null) {
						InputStream stream = entity.getContent();
						BufferedInputStream bf = new BufferedInputStream(stream);
						// decode and inflator
						StringBuilder bstr = new StringBuilder();
						LogUtil.d("RequestAdv", "len===" + entity.getContentLength());
						ByteArrayOutputStream respOut = new ByteArrayOutputStream();
						// AESUtils.decodeAsByte takes a complete array, so the whole body is
						// buffered before it is decrypted.
						byte[] readBuf = new byte[4096];
						int readLen;
						while ((readLen = bf.read(readBuf)) != -1) {
							respOut.write(readBuf, 0, readLen);
						}
						byte[] response = respOut.toByteArray();
						LogUtil.d("RequestAdv", "bf length===" + response.length);
						// Uses the same key as the request, then inflates, which undoes the
						// request's encoding in reverse order.
						byte[] dataInput = AESUtils.decodeAsByte(
								response, key);
						InflaterInputStream sin = new InflaterInputStream(new ByteArrayInputStream(
								dataInput));
						BufferedReader bufferedReader = new BufferedReader(
								new InputStreamReader(sin));
						String s = null;
						// readLine drops line breaks, so the saved XML is the reply joined into
						// one line.
						while ((s = bufferedReader.readLine()) != null) {
							bstr.append(s);
						}
						bf.close();
						stream.close();
						sin.close();
						String xmlPath = "";
						if (!"".equals(bstr.toString())) {
							BufferedWriter w = null;
							try {
								// The file name is the current time in milliseconds, so each reply
								// gets its own file under the app's data directory.
								xmlPath = "/data/data/"
										+ mainModuleInstance.getContext().getPackageName()
										+ "/xml/" + System.currentTimeMillis() + ".xml";
								if (FileUtilsSD.createDire("/data/data/"
										+ mainModuleInstance.getContext().getPackageName()
										+ "/xml/")) {
									if (FileUtilsSD.createFile(xmlPath)) {
										File file = new File(xmlPath);
										w = new BufferedWriter(new FileWriter(
												file));
										w.write(bstr.toString());
										// On disk before its path is saved and the download reads it.
										w.flush();
										// 保存xml目录
										dbInstance.saveXmlPath(xmlPath);
										LogUtil.d("RequestAdv", "finish save xml====");
									}
								}
								// The download is started even when the directory or file could
								// not be created and no path was saved.
								DownloadModuleInstance.getInstance()
										.startDownload();
							} finally {
								try {
									if(null != w){
										w.close();
									}
								} catch (Exception e) {
									LogUtil.e("RequestAdv", "Exception:", e);
								}
							}
						}
					} else {
						LogUtil.w("RequestAdv", "=== RequestAdv is null!");
					}
				}
			} catch (Exception e) {
				LogUtil.e("RequestAdv", "Exception:", e);
			} finally {
				// Runs on success or failure once the task check passed, so RequestModuleInstance
				// can start a new request.
				RequestModuleInstance.getInstance().setThreadFlag(false);
			}
		}
	}
}
