/*
 * Turns the "viewpoints" array of a JSON reply into CollectViewpoint records. Each record gets its
 * author from UserData and an optional list of image strings.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectViewpoint {
	public UserData user;
	public long favoriteTime;
	public long createTime;
	public String topicTitle;
	public List<String> images;
	public String content;
	public String id;
	public String topicId;
	
	/**
	 * A JSONException keeps the items parsed before it.
	 */
	public static List<CollectViewpoint> parseCollectViewpointDataListFromJSON(String jsonString) {
		List<CollectViewpoint> datas = new ArrayList<CollectViewpoint>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray array = jsonObject.optJSONArray("viewpoints");
            // A missing "viewpoints" array gives an empty list instead of an exception.
            for(int i = 0; array != null && i < array.length(); ++i) {
            	CollectViewpoint data = new CollectViewpoint();
            	JSONObject obj = array.optJSONObject(i);
            	data.createTime = obj.optLong("createTime");
            	data.user = UserData.parseUserDataFromJSON(obj.optJSONObject("user"));
            	// images stays null, not empty, when the key is absent or JSON null, so readers
            	// must check it before use.
            	if (!obj.isNull("images")) {
            		data.images = new ArrayList<String>();
            		// A present "images" value must be an array; otherwise this throws, and the
            		// current item is dropped.
            		JSONArray array2 = obj.getJSONArray("images");
            		for (int j = 0;j<array2.length();j++) {
            			data.images.add(array2.getString(j));
            		}
            	}
            	data.content = obj.optString("content");
            	data.topicTitle = obj.optString("topicTitle");
            	data.topicId = obj.optString("topicId");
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
