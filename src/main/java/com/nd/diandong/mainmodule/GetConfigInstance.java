/*
 * Fetches the SDK configuration from the server, decrypts and inflates the reply, parses its XML
 * into SdkConfig objects with their size mappings, and stores them through DBModuleInstance. start
 * sends a request only when the device is registered and a connection is available. It inserts the
 * parsed configurations when none are stored, and otherwise updates the row with id 1; then it
 * saves the size lists. getsdkconfigswtichRate copies the stored switch rate into
 * MainModuleInstance.
 */
package com.nd.diandong.mainmodule;

import android.content.ContentValues;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.InflaterInputStream;

import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GetConfigInstance {
	private static GetConfigInstance instance = new GetConfigInstance();
	/**
	 * Only set and returned through its accessors; nothing in this class reads it otherwise.
	 */
	private boolean startGetConfig = false;
	/**
	 * A configuration tag opens a new SdkConfig, and a mapping tag opens a SizeNO that its sizeno,
	 * width and height children fill in. Closing tags attach these objects to their parents. Any
	 * exception is logged, and the list built so far is returned, possibly empty.
	 */
	private static List parseSdkConfigs(InputStream xml) {
		SdkConfig config = null;
		List<SdkConfig> sdkConfigs = null;
		// One list is shared by the whole document, so every SdkConfig added holds the same list
		// object with every mapping seen.
		List<SizeNO> sizenos = new ArrayList<SizeNO>();
		SizeNO sizeno = null;
		// Taken once before parsing, so the stamp is the time parsing began.
		Date date = new Date();
		sdkConfigs = new ArrayList<SdkConfig>();
		String value = "";
		try {
			XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
			XmlPullParser pullParser = pullFactory.newPullParser();
			pullParser.setInput(xml, "UTF-8");
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = pullParser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if("configuration".equals(tagName)){
						config = new SdkConfig();
					}else if("mapping".equals(tagName)){
						sizeno = new SizeNO();
					}else if("sizeno".equals(tagName)){
						// nextText consumes through the matching end tag, so the END_TAG branch
						// never sees these leaf elements.
						value = pullParser.nextText();
						sizeno.setSizeno(Integer.parseInt(ObjectUtils.getValue(value, "0")));
					}else if("width".equals(tagName)){
						if(config!=null){
							value = pullParser.nextText();
						    sizeno.setWidth(Integer.parseInt(ObjectUtils.getValue(value, "0")));
						}
					}else if("height".equals(tagName)){
						if(config!=null){
							value = pullParser.nextText();
					        sizeno.setHeight(Integer.parseInt(ObjectUtils.getValue(value, "0"))); 
						}
					}else if("reportinterval".equals(tagName)){
						if(config != null){
							value = pullParser.nextText();
						    config.setReportinterval(Integer.parseInt(ObjectUtils.getValue(value, "0")));	
						}
					}else if("acquireinterval".equals(tagName)){
						if(config != null){
							value = pullParser.nextText();
						    config.setAcquireinterval(Integer.parseInt(ObjectUtils.getValue(value, "0")));	
						}
					}else if("op".equals(tagName)){
						if(config != null){
							value = pullParser.nextText();
						    config.setOp(Integer.parseInt(ObjectUtils.getValue(value, "0")));	
						}
					}else if("name".equals(tagName)){
						if(config != null){
							value = pullParser.nextText();
						    // The default handed to getValue here is the text "null", not a null
						    // reference.
						    config.setName(ObjectUtils.getValue(value, "null"));	
						}
					}else if("id".equals(tagName)){
						if(config != null){
							value = pullParser.nextText();
						    config.setFileId(Integer.parseInt(ObjectUtils.getValue(value, "0")));	
						}
					}else if("sdkfeature".equals(tagName)){
						if(config != null){
							value = pullParser.nextText();
						    config.setSdkfeature(Integer.parseInt(ObjectUtils.getValue(value, "0")));	
						}
					}else if("switchadrate".equals(tagName)){
						if(config != null){
							value = pullParser.nextText();
						    config.setSwitchadrate(Integer.parseInt(ObjectUtils.getValue(value, "0")));	
						}
					}else if("enteradinterval".equals(tagName)){
						if(config != null){
							value = pullParser.nextText();
						    config.setEnteradinterval(Integer.parseInt(ObjectUtils.getValue(value, "0")));	
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if ("mapping".equals(tagName)) {
						sizenos.add(sizeno);
					}
					// The null check skips a closing configuration tag that had no opening one.
					if ("configuration".equals(tagName)&&config!=null) {
						config.setSizeNOList(sizenos);
						sdkConfigs.add(config);
					}
					break;
				}	
				eventType = pullParser.next();
			}
			// Runs after the loop, so only the last configuration parsed is stamped; if none was
			// parsed, the exception is caught and the empty list is still returned.
			config.setInsertDate(date.getTime());
		} catch (Exception e) {
			LogUtil.e("GetConfigInstance", "getXmlInfo Error:", e);
		}
		return sdkConfigs;
	}
	
	public static GetConfigInstance getInstance(){
		return instance;
	}
	/**
	 * Publishes the stored switch rate, with -1 meaning no configuration is stored yet.
	 */
	public void getsdkconfigswtichRate(){
		DBModuleInstance dbInstance = DBModuleInstance.getInstance();
		MainModuleInstance mainInstance = MainModuleInstance.getInstance();
		SdkConfig sdk = dbInstance.getAllSdkConfig();
		if(sdk == null){
			mainInstance.setsdkconfigswitchadrate(-1);
		}else{
	       mainInstance.setsdkconfigswitchadrate(sdk.getSwitchadrate());
		}
	}
	public boolean isStartGetConfig() {
		return startGetConfig;
	}

	public void setStartGetConfig(boolean startGetConfig) {
		this.startGetConfig = startGetConfig;
	}

	public void start(){
		MainModuleInstance mainInstance = MainModuleInstance.getInstance();
		try{		
			ConnectionModuleInstance conInstance = ConnectionModuleInstance.getInstance();
			ConnManager connManager = ConnManager.getInstance();
			// Without both a finished registration and a live connection, start returns without
			// any request.
			if(mainInstance.isRegisterFlag()&&connManager.isConnecting(mainInstance.getContext())){
				String url = ModuleConfig.GETCONFIG + "?did=" + mainInstance.getRegister().getDrivesId()
						   + "&t=7&appsec=" + mainInstance.getAppsec() + "&sv=91";	
				LogUtil.e("GetConfigInstance", "请求SDK配置的url以及参数："+url);
				// The request body is empty, so zero bytes are sent.
				String parameterXml = "";
				LogUtil.e("GetConfigInstance","请求SDK配置的发送xml为空！！！");
				HttpEntity entity = conInstance.sendDataToServer(url, parameterXml.getBytes());
				if (entity != null) {
					InputStream input = entity.getContent();
					//解密并解压缩xml流
					LogUtil.d("GetConfigInstance", "sec====" +mainInstance.getRegister().getSec());
					// The registration's sec string supplies the raw AES key bytes in the platform
					// default charset.
					SecretKeySpec k = new SecretKeySpec(mainInstance.getRegister().getSec().getBytes(), "AES");  
					BufferedInputStream bis = new BufferedInputStream(input);
					long length = entity.getContentLength();
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					byte chunk[] = new byte[4096];
					long offset = 0;
					// With a known length, exactly that many bytes are read; for example, 10000
					// bytes arrive as 4096, 4096 and 1808. A negative length means unknown, so
					// reading continues to end of stream.
					while (length < 0 || offset < length) {
						int toRead = length < 0 ? chunk.length : (int) Math.min(chunk.length, length - offset);
						int n = bis.read(chunk, 0, toRead);
						if (n < 0) {
							break;
						}
						buffer.write(chunk, 0, n);
						offset += n;
					}
					byte b[] = buffer.toByteArray();
					// The body is decrypted and inflated twice because an InflaterInputStream can
					// be drained only once. This copy goes to the parser, and the next is read
					// into a string for the log.
					InflaterInputStream inInput = new InflaterInputStream(new ByteArrayInputStream(
							AESUtils.decodeAsByte(b, k)));
					InflaterInputStream inInputs = new InflaterInputStream(
							new ByteArrayInputStream(AESUtils.decodeAsByte(b, k)));
					BufferedReader br = new BufferedReader(new InputStreamReader(
							inInputs));
					StringBuilder dom = new StringBuilder();
					String line = null;
					while ((line = br.readLine()) != null) {
						dom.append(line);
					}
					LogUtil.e("GetConfigInstance",  "请求SDK配置返回的信息：" + dom.toString());
					List<SdkConfig> sdks = parseSdkConfigs(inInput);
					bis.close();
					input.close();
					inInput.close();
					br.close();
					DBModuleInstance dbInstance = DBModuleInstance.getInstance();
					SdkConfig sdk = dbInstance.getAllSdkConfig();
					if(sdk == null){
					    dbInstance.saveSdkConfig(sdks);
					}else{//update
						// One ContentValues is reused, so each configuration overwrites the
						// previous keys and only the last one's values reach row 1.
						ContentValues values = new ContentValues();
						for(SdkConfig s:sdks){
							values.put("sdkfeature",s.getSdkfeature());
							values.put("switchadrate",s.getSwitchadrate());
							values.put("enteradinterval",s.getEnteradinterval());
							values.put("reportinterval",s.getReportinterval());
							values.put("acquireinterval",s.getAcquireinterval());
							values.put("op",s.getOp());
							values.put("name",s.getName());
							values.put("fileId",s.getFileId());
							values.put("insertDate",s.getInsertDate());
						}
						dbInstance.updateTable("sdkconfig", values, "id=?", new String[]{"1"});
					}
					// Runs on both paths; since all configurations share one list, two
					// configurations pass that list twice.
					for(SdkConfig s:sdks){
						dbInstance.saveSizeNo(s.getSizeNOList());
					}
				}
			}
		}catch(Exception e){
			// Network, decryption, parse and database failures all end here, so start returns
			// normally.
			LogUtil.e("GetConfigInstance", "getConfigError:", e);
		}
	}
}
