/*
 * Parses the "topics" array of a JSON response into a list of TopicData holding each topic's id,
 * title, creation time and closed flag.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicData {
	// 话题的描述
	public String id; // 用唯一标识该条话题
	public String title; // <String>值，用于描述话题的标题。
	public long createTime; // <num>值，该条话题的创建时间
	public boolean isClosed; // <bool>值， true 表示该条话题已经关闭讨论。

	public static List<TopicData> parseTopicDataListFromJSON(String data) {
		List<TopicData> datas = new ArrayList<TopicData>();
		try {
			JSONObject object = new JSONObject(data);
			JSONArray array = object.optJSONArray("topics");
			// optJSONArray returns null for a missing key, and the loop guard turns that into an
			// empty list. Missing fields take the opt defaults of "", 0 and false.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				TopicData data1 = new TopicData();
				data1.id = obj.optString("id");
				data1.title = obj.optString("title");
				data1.createTime = obj.optLong("createTime");
				data1.isClosed = obj.optBoolean("isClosed");
				datas.add(data1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}
}
