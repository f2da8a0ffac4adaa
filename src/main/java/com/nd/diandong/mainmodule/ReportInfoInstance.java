/*
 * Sends the stored show and click statistics as one encrypted report. report() goes ahead only
 * when the device is online and registered. It loads every statdata row and has CountAdvStat turn
 * them into XML, which also sets statIdString through its setter. The XML is deflated,
 * AES-encrypted with the registration's sec, and posted with its md5 and length in the query. Only
 * a reply entity hands the reported ids to StatDataHandlerInstance for deletion.
 */
package com.nd.diandong.mainmodule;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;

/**
 * Reports the stored show and click statistics to the ad server. CountAdvStat builds the report
 * and leaves here the ids of the statdata rows it holds; once the server has answered, those rows
 * are deleted.
 */
public class ReportInfoInstance {
	private static ReportInfoInstance instance = new ReportInfoInstance();

	/**
	 * Ids of the rows in the current report, written by CountAdvStat while it builds the XML; null
	 * after a build means no row went in.
	 */
	private String statIdString;
	private String tidString;

	public static ReportInfoInstance getInstance() {
		return instance;
	}

	public void setStatIdString(String statIdString) {
		this.statIdString = statIdString;
	}

	public void setTidString(String tidString) {
		this.tidString = tidString;
	}

	/**
	 * Sends nothing while offline, unregistered or with nothing to report.
	 */
	public synchronized void report() {
		try {
			MainModuleInstance mainModule = MainModuleInstance.getInstance();
			if (!ConnManager.getInstance().isConnecting(mainModule.getContext())
					|| !mainModule.isRegisterFlag()) {
				return;
			}
			List<StatData> stats = new DBAdapter(mainModule.getContext()).loadStat(null, null);
			// Cleared first, so ids left over from an earlier pass can never get rows deleted that
			// this report does not hold.
			statIdString = null;
			String xml = new CountAdvStat().statDataXml(stats);
			if ("".equals(xml) || statIdString == null) {
				return;
			}
			LogUtil.d("ReportInfoInstance", "report tids: " + tidString);
			Register register = mainModule.getRegister();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(new DeflaterOutputStream(os)));
			pw.print(xml);
			// Closing finishes the deflate stream, so it must come before os.toByteArray(), or the
			// compressed tail is missing.
			pw.close();
			byte[] encrypted = AESUtils.encodeAsByteArray(os.toByteArray(),
					new SecretKeySpec(register.getSec().getBytes(), "AES"));
			String url = ModuleConfig.REPORT_URL + "?md5=" + AESUtils.toMd5(encrypted) + "&len="
					+ encrypted.length + "&t=3&did=" + register.getDrivesId() + "&appsec="
					+ mainModule.getAppsec() + "&sv=91";
			HttpEntity entity = ConnectionModuleInstance.getInstance().sendDataToServer(url, encrypted);
			// With a null entity or any exception the rows stay in place and go out with the next
			// report.
			if (entity != null) {
				entity.getContent().close();
				StatDataHandlerInstance.getInstance().addToDelete(statIdString);
			}
		} catch (Exception e) {
			LogUtil.e("ReportInfoInstance", "report Exception:", e);
		}
	}
}
