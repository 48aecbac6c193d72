/*
 * Parses one object stored under "viewpoints" in a JSON response into a TopicBodyReplyData. It
 * keeps flat copies of the author's nickname, avatar and type next to the counts, times and image
 * links. Each field is set only when its key is present and non-null; otherwise it keeps its
 * default.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicBodyReplyData {
	private static String TAG = "TopicBodyReplyData";
	public static final String CONTENT = "content";
	public static final String IMAGES = "images";
	public static final String ID = "id";
	public static final String USERID ="userId";//相应的字段字段值为创建者的用户id（详见下面 user）
	public static final String USER ="user";//创建者信息，其中包含 nickname、avatar
	public static final String AVATAR ="avatar";
	public static final String NICKNAME ="nickname";
	public static final String CREATETIME ="createTime";
	public static final String UPDATETIME ="updateTime";
	public static final String TOTALCOUNT ="totalCount";
	public static final String MARK = "mark";
	public static final String TYPE = "type";
	public static final String LIKECOUNT ="likeCount";
	public static final String UNLIKECOUNT = "unlikeCount";
	public static final String RESPONDCOUNT = "respondCount";//  评论的个数
	public static final String VIEWPOINTS = "viewpoints";
	
	public String id;
	public String userId;//相应的字段字段值为创建者的用户id（详见下面 user）
	public String type;
	public String nickname;
	public String avatar;
	public double createTime;//number类型，创建时间
	public double updateTime;//number类型，更新时间
	public int totalCount;
	public int likeCount;
	public int unlikeCount;
	public int respondCount;
	public String  mark;
	public String content;
	/**
	 * Starts empty and is filled in place, so an object without images ends with an empty list
	 * rather than null.
	 */
	public List<String> images = new ArrayList<String>();// 数组 ,图片链接数组
	
	
	

	

	/**
	 * Returns null when "viewpoints" is missing or null. A JSONException, such as "viewpoints"
	 * holding an array instead of an object, is caught, and the partly filled object or null is
	 * returned.
	 */
	public static TopicBodyReplyData parseTopicBodyReplyDataFromJSON(String data) {
		TopicBodyReplyData mbodyData = null;
		try {
			JSONObject jsonO = new JSONObject(data);
			if (!jsonO.isNull("viewpoints")){
				JSONObject topicJSONO = jsonO.getJSONObject("viewpoints");
				mbodyData = new TopicBodyReplyData();
				if (!topicJSONO.isNull(ID)) {
					mbodyData.id = topicJSONO.getString(ID);
				}
				if (!topicJSONO.isNull(CONTENT)) {
					mbodyData.content = topicJSONO.getString(CONTENT);
				}
				if (!topicJSONO.isNull(USERID)) {
					mbodyData.userId = topicJSONO.getString(USERID);
				}
				// nickname, avatar and type stay null when there is no user object. When the user
				// object lacks one of these keys, optString leaves that field empty instead.
				if (!topicJSONO.isNull(USER)) {
					JSONObject userO = topicJSONO.getJSONObject(USER);
					mbodyData.nickname = userO.optString(NICKNAME);
					mbodyData.avatar = userO.optString(AVATAR);
					mbodyData.type = userO.optString(TYPE);
				}
				// Each element is cast to String, so the array must hold strings; a number would
				// raise ClassCastException, which the JSONException catch does not handle.
				if (!topicJSONO.isNull(IMAGES)) {
					JSONArray jsarray = topicJSONO.getJSONArray(IMAGES);
					if (jsarray.length()>0) {
						for (int i = 0; i < jsarray.length(); i++) {
							mbodyData.images.add((String)jsarray.get(i));
						}
					}
				}
				if (!topicJSONO.isNull(TOTALCOUNT)) {
					mbodyData.totalCount = topicJSONO.getInt(TOTALCOUNT);
				}
				if (!topicJSONO.isNull(LIKECOUNT)) {
					mbodyData.likeCount = topicJSONO.getInt(LIKECOUNT);
				}
				if (!topicJSONO.isNull(UNLIKECOUNT)) {
					mbodyData.unlikeCount= topicJSONO.getInt(UNLIKECOUNT);
				}
				if (!topicJSONO.isNull(RESPONDCOUNT)) {
					mbodyData.respondCount= topicJSONO.getInt(RESPONDCOUNT);
				}
				// Times are stored as double here, while the topic parser stores them as long.
				if (!topicJSONO.isNull(CREATETIME)) {
					mbodyData.createTime = topicJSONO.getDouble(CREATETIME);
				}
				if (!topicJSONO.isNull(UPDATETIME)) {
					mbodyData.updateTime = topicJSONO.getDouble(UPDATETIME);
				}
				if (!topicJSONO.isNull(MARK)) {
					mbodyData.mark = topicJSONO.getString(MARK);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mbodyData;
	}

	
}
