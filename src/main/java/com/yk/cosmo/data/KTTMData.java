/*
 * Parses a "topics" array into KTTMData summaries. Scalar fields use the opt readers, which
 * default to 0, false or an empty string. The user goes through UserData.parseUserDataFromJSON.
 * The full tag list is kept along with its first tag, and the first image is kept as a background
 * URL.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KTTMData {

	public KTTMData(){};
	private final static String TAG="KTTMData";
	public String id;
	public String title;
	public String userId;
	public String[] tags;
	public String bgUrl;
	public String tag;
	public long createTime;
	public long updateTime;
	public int viewpointCount;
	public int totalCount;
	public boolean isKototama;
	public UserData user;

	public static List<KTTMData> parseKTTMDataListFromJSON(String str) {
		List<KTTMData> datas = new ArrayList<KTTMData>();
		try {
			JSONObject jsonobj = new JSONObject(str);
			// optJSONArray returns null for a missing "topics", and the loop guard then yields an
			// empty list.
			JSONArray array = jsonobj.optJSONArray("topics");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				KTTMData data = new KTTMData();
				data.id = obj.optString("id");
				data.title = obj.optString("title");
				data.userId = obj.optString("userId");
				if (!obj.isNull("user")) {
					data.user = UserData.parseUserDataFromJSON(obj
							.optJSONObject("user"));
				}
				if (!obj.isNull("tags")) {
					JSONArray tagArr = obj.getJSONArray("tags");
					// The array is sized to the tag count. With "tags":["a","b"], tags is
					// {"a","b"} and tag is "a"; an empty array leaves tag null.
					data.tags = new String[tagArr.length()];
					for (int t = 0; t < tagArr.length(); t++) {
						data.tags[t] = tagArr.getString(t);
						if (t == 0) {
							data.tag = tagArr.getString(t);
						}
					}
				}
				if (!obj.isNull("images")) {
					JSONArray imgArr = obj.getJSONArray("images");
					// Only the first image is kept, as bgUrl; an empty or missing array leaves
					// bgUrl null.
					if (imgArr.length() > 0) {
						data.bgUrl = imgArr.getString(0);
					}
				}
				data.createTime = obj.optLong("createTime");
				data.updateTime = obj.optLong("updateTime");
				data.viewpointCount = obj.optInt("viewpointCount");
				data.totalCount = obj.optInt("totalCount");
				data.isKototama = obj.optBoolean("isKototama");
				datas.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}
}
