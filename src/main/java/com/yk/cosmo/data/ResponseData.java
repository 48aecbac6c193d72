/*
 * Parses replies into ResponseData items through two independent readers of the same "responds"
 * array that fill different fields. parseDataListFromJSON sets id, content, userId, createTime
 * and, when a user object is present, userInfo through UserData. parseResponseDataListFromJSON
 * sets id, viewpointId, content, createTime and isClosed instead. Fields that a reader skips stay
 * null or false, so the caller must use the reader that matches the fields it later reads.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseData {
	public String id;
	public String viewpointId; 
	public String userId;
	
	public String content;
	/**
	 * This is a boxed Long, but both parsers assign it from optLong, which yields 0 rather than
	 * null when createTime is missing.
	 */
	public Long createTime;
	public UserData userInfo;
	public static final String RESPONSES = "responds";
	
	public static final String ID = "id";
	public static final String CONTENT = "content";
	public static final String AVATAR = "avatar";
	public static final String NICKNAME = "nickname";
	public static final String CREATETIME = "createTime"; 
	public static final String SYSTEM = "system";
	public static final String USERID = "userId";
	public static final String USER = "user";
	public boolean isClosed;
	public static final String TYPE = "type";
	
	public static List<ResponseData> parseDataListFromJSON(String JSONdata) {
		List<ResponseData> datas = new ArrayList<ResponseData>();
		try {
			JSONObject jsonO = new JSONObject(JSONdata);
			if (!jsonO.isNull(RESPONSES)) {
				JSONArray posterArr = jsonO.getJSONArray(RESPONSES);
				for (int i = 0; i < posterArr.length(); i++) {
					JSONObject json = posterArr.getJSONObject(i);
					ResponseData data = new ResponseData();
					data.id = json.optString(ID);
					data.content = json.optString(CONTENT);
				    data.userId =  json.optString(USERID);
				    // A user member that exists but is not an object makes getJSONObject throw,
				    // and the catch then returns only the replies before this one.
				    if(!json.isNull(USER)){
				    	JSONObject jsonU=json.getJSONObject(USER);
				    	data.userInfo = UserData.parseUserDataFromJSON(jsonU);
				    }
				    data.createTime = json.optLong(CREATETIME);
					datas.add(data);		
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return datas;
		}
		return datas;
	}
	
	public static List<ResponseData> parseResponseDataListFromJSON(String jsonData) {
		List<ResponseData> datas = new ArrayList<ResponseData>();
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			JSONArray array = jsonObject.optJSONArray("responds");
			// a response without "responds" yields an empty list
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					ResponseData data = new ResponseData();
					data.id = obj.optString("id");
					data.viewpointId = obj.optString("viewpointId");
					data.content = obj.optString("content");
					data.createTime = obj.optLong("createTime");
					data.isClosed = obj.optBoolean("isClosed");
					datas.add(data);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return datas;
		}
		return datas;
	}
	
}
