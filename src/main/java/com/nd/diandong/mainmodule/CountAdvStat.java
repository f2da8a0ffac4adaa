/*
 * Turns stored ad statistics records into the XML body of a report request. statXmlByList groups
 * records by tid, splitting views (clickCount 0) from clicks, and builds one item per tid. As a
 * side effect it stores the comma-joined record ids and the quoted tids on the ReportInfoInstance
 * singleton. statDataXml wraps that body in a request envelope carrying the device id and sec from
 * the registration data.
 */
package com.nd.diandong.mainmodule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * 类名：CountAdvStat<br>
 * 本期功能：广告汇报xml拼接模块
 * </p>
 */

public class CountAdvStat {
	

	/**
	 * 汇报信息xml拼接
	 * 
	 * @param statData
	 *            需汇报数据库中的数据集合
	 * @return 需要汇报的xml
	 */
	public String statDataXml(List<StatData> statData) {
		LogUtil.e(
				"reportInfoModule",
				"数据库中需汇报的statData size：" + statData.size());

		Register register = MainModuleInstance.getInstance().getRegister();
		StringBuilder start = new StringBuilder(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		start.append("<request><device><did>").append(register.getDrivesId())
				.append("</did><sec>").append(register.getSec())
				.append("</sec></device>");
		start.append("<report>");

		String statDataXmlStr = statXmlByList(statData);
		// An empty body means nothing to report, so no envelope is built. The body is empty when
		// the list is empty or when every tid has only click records.
		if (statDataXmlStr.equals("")) {// 如果statDataXmlStr为空则不拼接
			return "";
		} else {
			start.append(statDataXmlStr).append("</report></request>");
		}

		LogUtil.d("reportInfoModule",
				"report data xml===" + start.toString());
		return start.toString();
	}

	/**
	 * 将统计信息拼接到xml<br>
	 * 
	 * @param list
	 * @return
	 */
	public String statXmlByList(List<StatData> list) {
		StringBuilder xml = new StringBuilder();
		// 定义需要汇报的map
		Map<String, List<StatData>> needReportData = new ConcurrentHashMap<String, List<StatData>>(
				100);
		List<StatData> tidStats = null;
		try {
			// 将 view/click 分开
			Map<String, List<StatData>> showMap = new HashMap<String, List<StatData>>();
			Map<String, List<StatData>> clickMap = new HashMap<String, List<StatData>>();

			for (StatData statData : list) {
				// 0 ----view上报
				if (0 == statData.getClickCount()) {
					if (showMap.get(statData.getTid()) == null) {
						tidStats = new ArrayList<StatData>();
						tidStats.add(statData);
						showMap.put(statData.getTid(), tidStats);
					}
					else {
						tidStats = showMap.get(statData
								.getTid());
						tidStats.add(statData);
						showMap.put(statData.getTid(), tidStats);
					}
				}
				// click map
				else {
					if (clickMap.get(statData.getTid()) == null) {
						tidStats = new ArrayList<StatData>();
						tidStats.add(statData);
						clickMap.put(statData.getTid(), tidStats);
					}
					else {
						tidStats = clickMap.get(statData
								.getTid());
						tidStats.add(statData);
						clickMap.put(statData.getTid(), tidStats);
					}
				}
			}
			LogUtil.e("reportInfoModule", "show map size=="
					+ showMap.size() + "===click map size===" + clickMap.size());
			
			String tidStr = "";
			// 展示map+点击map==总map
			for (Map.Entry<String, List<StatData>> entry : showMap.entrySet()) {
				String key = entry.getKey();
				List<StatData> value = entry.getValue();
				if (clickMap.get(key) != null) {
					value.addAll(clickMap.get(key));
				}
				// Builds the quoted tid list, for example '7','9' once the trailing comma is cut
				// below.
				tidStr += ("'"+key+"'" + ",");
				needReportData.put(key, value);

			}
			LogUtil.e("reportInfoModule", "===needReportData zise===" + needReportData.size());
			String statIdStr = "";
			// 遍历总map
			for (Map.Entry<String, List<StatData>> entry : needReportData.entrySet()) {
				// 一个tid下的所有展示和点击集合
				List<StatData> tidList = entry.getValue();
				// 根据tid记录 不同展示方式的展示次数
				int showCount = 0;
				int clickCount = 0;
				xml.append("<item>");
				// 标记是否拼接 <tid>和<view>
				boolean firstRecord = true;
				StringBuilder viewXml = new StringBuilder();
				StringBuilder clickXml = new StringBuilder();
				// 一个tid下 展示与点击集合
				for (StatData statData : tidList) {
					statIdStr += (statData.getId()+",");
					// xml 拼接
					if (firstRecord) {
						xml.append("<tid>").append(statData.getTid()).append("</tid>");
						xml.append("<view>");
						// 只拼接一次
						firstRecord = false;
					}
					int showType = statData.getShowType();
					// count sums showCount over every record of the tid, click records included,
					// while ccount sums only click records. For example, views with showCount 3
					// and 1 plus a click with showCount 0 and clickCount 1 give count 4 and ccount
					// 1.
					showCount += statData.getShowCount();
					// 拼接点击 click
					if (0 != statData.getClickCount()) {
						clickXml.append("<citem><time>").append(statData.getClickTime())
								.append("</time><showtype>").append(showType)
								.append("</showtype></citem>");
						clickCount += statData.getClickCount();
					}
					// 拼接展示 view
					else {
						viewXml.append("<vitem><showtype>").append(showType)
								.append("</showtype><time>").append(statData.getShowTime())
								.append("</time></vitem>");
					}
				}
				
				xml.append("<count>").append(showCount).append("</count>");
				xml.append(viewXml.toString()).append("</view>");
				// The click element is written only when this tid has at least one click record.
				if (!"".equals(clickXml.toString())) {
					xml.append("<click><ccount>").append(clickCount).append("</ccount>");
					xml.append(clickXml.toString()).append("</click>");
				}
				xml.append("</item>");
			}
				
			// 放在报文中
			ReportInfoInstance reportInfo = ReportInfoInstance.getInstance();
			// 存放 tid 为多条更新做准备
			if (!"".equals(statIdStr)) {
				// Cuts the trailing comma, so ids 5 and 6 give "5,6".
				statIdStr = statIdStr.substring(0, statIdStr.length()-1);
				reportInfo.setStatIdString(statIdStr);
			}
			// 为删除数据表留下tid
			if (!"".equals(tidStr)) {
				tidStr = tidStr.substring(0, tidStr.length()-1);
				reportInfo.setTidString(tidStr);
			}
		} catch (Exception e) {
			LogUtil.d("reportInfoModule", "report xml Error:",
					e);
		}
		return xml.toString();
	}
	
}
