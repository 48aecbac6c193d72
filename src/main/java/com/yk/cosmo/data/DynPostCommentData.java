/*
 * Turns the "comments" array of a JSON reply into DynPostCommentData records. Each record's nested
 * "entry" object goes through parsePostEntryDataFromJSON.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynPostCommentData {

	public String entryId;
	public String score;
	public long createTime;
	public String content;
	public entry entry;

	public static class entry {
		public String thumbnail;
		public String category;
		public String cnName;
		public String name;
	}

	public static List<DynPostCommentData> parseDynPostCommentDataListFromJSON(String jsonString) {
		List<DynPostCommentData> datas = new ArrayList<DynPostCommentData>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			// getJSONArray throws when "comments" is missing, so the method returns an empty list
			// in that case.
			JSONArray array = jsonObject.getJSONArray("comments");
			for (int i = 0; i < array.length(); ++i) {
				DynPostCommentData data = new DynPostCommentData();
				JSONObject obj = array.optJSONObject(i);
				data.entryId = obj.optString("entryId");
				// Every comment needs an "entry" object. Without one, getJSONObject throws, which
				// keeps earlier comments and drops this one and all later ones.
				data.entry = parsePostEntryDataFromJSON(obj.getJSONObject("entry"));
				data.content = obj.optString("content");
				data.score = obj.optString("score");
				data.createTime = obj.optLong("createTime");
				datas.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}

	/**
	 * obj must be non-null. Each missing key becomes "".
	 */
	public static entry parsePostEntryDataFromJSON(JSONObject obj) {

		entry data = new entry();
		data.thumbnail = obj.optString("thumbnail");
		data.category = obj.optString("category");
		data.cnName = obj.optString("cnName");
		data.name = obj.optString("name");
		return data;
	}

}
