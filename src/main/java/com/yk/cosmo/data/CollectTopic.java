/*
 * Turns the "topics" array of a JSON reply into CollectTopic records. Each record's author is
 * built by UserData from the nested "user" object. The result is never null; malformed text gives
 * an empty list.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectTopic {
	public UserData user;
	public long favoriteTime;
	public long createTime;
	public String userId;
	public String content;
	public String title;
	public String id;

	/**
	 * A JSONException stops the loop and keeps the items already added.
	 */
	public static List<CollectTopic> parseCollectTopicDataFromJSON(String jsonString) {
		List<CollectTopic> datas = new ArrayList<CollectTopic>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            
            JSONArray array = jsonObject.optJSONArray("topics");
            // A missing or non-array "topics" leaves array null, and the loop then yields an empty
            // list.
            for(int i = 0; array != null && i < array.length(); ++i) {
            	CollectTopic data = new CollectTopic();
            	// Each element must be an object. For any other value optJSONObject returns null,
            	// and the following reads throw a NullPointerException that the catch does not
            	// handle.
            	JSONObject obj = array.optJSONObject(i);
            	data.createTime = obj.optLong("createTime");
            	data.user = UserData.parseUserDataFromJSON(obj.optJSONObject("user"));
            	data.userId = obj.optString("userId");
            	data.content = obj.optString("content");
            	data.title = obj.optString("title");
            	data.id = obj.optString("id");
            	data.favoriteTime = obj.optLong("favoriteTime");
            	datas.add(data);
            }
        } catch (JSONException e) {
			e.printStackTrace();
		}
        return datas;
	}
}
