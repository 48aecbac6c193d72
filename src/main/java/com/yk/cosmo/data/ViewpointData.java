/*
 * Turns the "viewpoints" array of a server response into lists of ViewpointData.
 * parseDataListFromJSON also fills the author through UserData's JSONObject parser, plus
 * updateTime and totalCount; parseViewpointDataListFromJSON reads fewer fields but adds isClosed.
 * Both return an empty list when the array is missing, and both return the entries parsed so far
 * when a JSONException stops the loop.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 观点列表解析数据类
 */
public class ViewpointData {

	public String id;
	public String topicTitle;
	public String topicId;
	public String content;

	public List<String> images;
	public String userId;
	public boolean isClosed = false;
	/**
	 * Filled by UserData.parseUserDataFromJSON(JSONObject); stays null when the entry has no
	 * "user" object.
	 */
	public UserData userInfo;
	/**
	 * Times and counts are kept as strings from optString, so a missing key gives "".
	 */
	public String createTime;
	public String updateTime;
	public String totalCount;


	public static class UserInfo {
		public String nickname;
		public String avatar;
		public String type;
	}

	/** * 从服务端掉返回的JSON构建一个观点model */
	public static List<ViewpointData> parseDataListFromJSON(String response) {
		List<ViewpointData> dataList = new ArrayList<ViewpointData>();

		try {
			JSONObject jsonO = new JSONObject(response);
			// A missing or null "viewpoints" key yields an empty list.
			if (jsonO.isNull("viewpoints")) {
				return dataList;
			}

			JSONArray posterArr = jsonO
					.getJSONArray("viewpoints");
			for (int i = 0; i < posterArr.length(); i++) {
				JSONObject json = posterArr.getJSONObject(i);
				ViewpointData data = new ViewpointData();

				// optString turns missing keys into "", while images below stays null when its key
				// is missing.
				data.id = json.optString("id");
				data.topicTitle = json.optString("topicTitle");
				data.topicId = json.optString("topicId");
				data.content = json.optString("content");

				if (!json.isNull("images")) {
					data.images = new ArrayList<String>();
					JSONArray array = json
							.getJSONArray("images");
					for (int j = 0; j < array.length(); j++) {
						data.images.add(array.getString(j));
					}
				}
				data.userId = json.optString("userId");
				if (!json.isNull("user")) {
					JSONObject jsonU = json.getJSONObject("user");
					// The author's fields land in UserData's id, avatar, nickname, signature and
					// thumbnail, all defaulting to "".
					data.userInfo = UserData.parseUserDataFromJSON(jsonU);
				}
				
				data.createTime = json.optString("createTime");
				data.updateTime = json.optString("updateTime");
				data.totalCount = json.optString("totalCount");

				dataList.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return dataList;
	}
	
	/** * 从服务端返回的JSON构建观点列表 */
	public static List<ViewpointData> parseViewpointDataListFromJSON(String response) {
		List<ViewpointData> datas = new ArrayList<ViewpointData>();
		
		try {
			// optJSONArray returns null when the key is missing or not an array; the loop
			// condition then ends at once and an empty list is returned.
			JSONArray array = new JSONObject(response).optJSONArray("viewpoints");
			for(int i=0;array != null && i<array.length();i++){
				ViewpointData data = new ViewpointData();
				JSONObject obj = array.optJSONObject(i);
				
				data.id = obj.optString("id");
				data.content = obj.optString("content");
				
				// Same images handling as the parser above: null when missing, and getString on an
				// entry can raise a JSONException that ends the loop.
				if(!obj.isNull("images")){
					data.images = new ArrayList<String>();
					JSONArray array2 = obj.getJSONArray("images");
					for(int j =0;j<array2.length();j++){
						data.images.add(array2.getString(j));
					}
					
				}
				
				data.topicId = obj.optString("topicId");
				data.topicTitle = obj.optString("topicTitle");
				data.createTime = obj.optString("createTime");
				// optBoolean gives false when "isClosed" is missing, matching the field's default.
				data.isClosed = obj.optBoolean("isClosed");
						
				datas.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return datas;
	}
	
}
