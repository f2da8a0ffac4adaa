/*
 * Posts a raw byte array over HTTP and returns the response body only on status 200, returning
 * null on every other outcome. sendData wraps postData so that exceptions thrown while building
 * the request, such as a malformed URL, are logged rather than propagated. postData builds a fresh
 * client on each call and retries after a socket timeout. On a protocol error it can restart
 * registration through the registration singleton.
 */
package com.nd.diandong.mainmodule;

import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 网络连接管理类
 * <p>
 * 该类负责将数据通过网络发送到服务器端
 * </p>
 */
public class ConnectionManager {

	private static String logTag = "ConnectionModule";

	private static ConnectionManager instance = new ConnectionManager();

	/**
	 * 返回ConnectionManager实例。
	 * 
	 * @return 用户处理网络连接的ConnectionManager实例。
	 */
	public static ConnectionManager getInstance() {
		return instance;
	}

	/**
	  * 发送数据到平台端
	  * @param serverUrl 平台的地址
	  * @param data 要发送的数据
	 * @return 返回后台HttpEntity数据, 如果为null表示发送数据没有返回数据
	 */
	public HttpEntity sendData(String serverUrl, byte[] data) {
		HttpEntity entity = null;
		try {
			entity = postData(serverUrl, data);
		} catch (Exception e) {

			LogUtil.e(logTag, "sendRegisterDataException:", e);
		}
		// null here means either that the request failed or that the server did not answer with
		// 200.
		return entity;
	}

	/**
	 * 发送数据到后台
	 * @param serverUrl 后台地址
	 * @param data 要发送的数据
	 * @return 返回服务器端返回数据
	 */
	private static HttpEntity postData(String serverUrl, byte[] data) {
		HttpResponse response = null;
        //设置连接超时时间和socket传输超时时间
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		// A new client with 30-second connect and read timeouts is created on each call, so no
		// connection state is shared between calls.
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		// 创建HttpPost对象，并设置发送的数据
		HttpPost httpPost = new HttpPost(serverUrl);
		// Disabling Expect: 100-continue makes the client send the body at once instead of waiting
		// for an interim reply from the server.
		httpPost.getParams().setBooleanParameter(
				CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		ByteArrayEntity reqEntity = new ByteArrayEntity(data);
		httpPost.setEntity(reqEntity);
		try {
			// 向服务器发送数据
			response = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			LogUtil.e(logTag, "ClientProtocolException:", e);
			// 做重启处理
			// Registration restarts only when a registration flag is already set. Otherwise the
			// protocol error is just logged and null is returned.
			if (MainModuleInstance.getInstance().isRegisterFlag()) {
				RegisterModuleInstance.getInstance().restartRegister();
			}
		} catch (SocketTimeoutException e) {
			// 超时后最多重试3次
			for (int i = 0; i < 3; i++) {
				try {
					response = httpClient.execute(httpPost);
					// The first successful retry leaves the loop; if all three retries fail,
					// response stays null. The original timeout is logged afterwards either way.
					break;
				} catch (Exception e1) {
					LogUtil.e(logTag, "SocketTimeoutException Data(try again):",
							e1);
				}

			}
			LogUtil.e(logTag, "SocketTimeoutException", e);
		} catch (Exception e) {
			LogUtil.e(logTag, "send Data", e);
		}

		HttpEntity entity = null;
		if (null != response) {
			LogUtil.d(logTag,
					"code=="
							+ String.valueOf(response.getStatusLine()
									.getStatusCode()));
			// Only 200 yields an entity; any other status, including 303, returns null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				entity = response.getEntity();
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_SEE_OTHER) {// 临时替他方式
				String restartcode = "";
				if ("50003".equals(restartcode)) {
					RegisterModuleInstance.getInstance().restartRegister();
					entity = null;
				}
			}
		} else {
			LogUtil.w(logTag, "++++++ response is null.");
		}
		return entity;
	}

}
