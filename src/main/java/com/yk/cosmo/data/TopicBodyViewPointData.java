/*
 * Parses the "viewpoints" array of a JSON response into a list of TopicBodyViewPointData, one per
 * element, with the author's details in a nested UserData1. Both classes implement Serializable,
 * so a parsed entry can be passed whole through Java serialization, and the fixed serialVersionUID
 * keeps its serialized form stable. The parser never sets isLike or isUnlike, so they stay false
 * until other code sets them.
 */
package com.yk.cosmo.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicBodyViewPointData implements Serializable {
	private static final long serialVersionUID = -7474304661445092100L;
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
	public static final String ATTITUDECOUNT = "attitudeCount";//  观点的个数
	public static final String VIEWPOINTS = "viewpoints";
	
	
	public String id;
	public String userId;//相应的字段字段值为创建者的用户id（详见下面 user）
	/**
	 * Null when the element has no user object.
	 */
	public UserData1 userdata;
	public boolean isLike;
	public boolean isUnlike;
	public long createTime;//number类型，创建时间
	public double updateTime;//number类型，更新时间
	public int totalCount;
	public int likeCount;//number类型，喜欢的人数
	public int unlikeCount;//number类型，不喜欢的人数
	public int respondCount;//number类型，评论的人数
	public int attitudeCount;//number类型，观点的人数
	public String  mark;
	public String content;
	/**
	 * Replaced by a fresh list when the element has images; otherwise it stays the empty list
	 * created here.
	 */
	public List<String> images = new ArrayList<String>();// 数组 ,图片链接数组
	
	public static class UserData1 implements Serializable{
		public String nickname;
		public String avatar;
		public String type;
	}

	/**
	 * Never returns null. If "viewpoints" is missing, getJSONArray throws and an empty list is
	 * returned. If a later element fails, the entries parsed before it are kept, and that element
	 * and the rest are dropped.
	 */
	public static List<TopicBodyViewPointData> parseTopicBodyViewpointDatasFromJSON(String data) {
		List<TopicBodyViewPointData> viewpointDatas = new ArrayList<TopicBodyViewPointData>();
		try {
			JSONObject jsonO = new JSONObject(data);
			JSONArray jsonarr = jsonO.getJSONArray("viewpoints");
			for (int i=0;i<jsonarr.length();i++) {
				TopicBodyViewPointData vpData = new TopicBodyViewPointData();
				JSONObject vpObj = jsonarr.getJSONObject(i);
				if (!vpObj.isNull(ID)) {
					vpData.id=vpObj.getString(ID);
				}
				if (!vpObj.isNull(CONTENT)) {
					vpData.content=vpObj.getString(CONTENT);
				}
				if (!vpObj.isNull(IMAGES)) {
					JSONArray arr = vpObj.getJSONArray(IMAGES);
					List<String> images = new ArrayList<String>();
					for (int j = 0; j < arr.length(); j++) {
						images.add(arr.getString(j));
					}
					vpData.images = images;
				}
				if (!vpObj.isNull(USERID)) {
					vpData.userId=vpObj.getString(USERID);
				}
				if (!vpObj.isNull(USER)) {
					// A new UserData1 is made for each element, so entries never share author
					// details.
					UserData1 userdata = new UserData1();
					JSONObject userObj = vpObj.getJSONObject(USER);
					userdata.nickname = userObj.optString(NICKNAME);
					userdata.avatar = userObj.optString(AVATAR);
					userdata.type = userObj.optString(TYPE);
					vpData.userdata = userdata;
				}
				if (!vpObj.isNull(TOTALCOUNT)) {
					vpData.totalCount=vpObj.getInt(TOTALCOUNT);
				}
				if (!vpObj.isNull(LIKECOUNT)) {
					vpData.likeCount=vpObj.getInt(LIKECOUNT);
				}
				if (!vpObj.isNull(UNLIKECOUNT)) {
					vpData.unlikeCount=vpObj.getInt(UNLIKECOUNT);
				}
				if (!vpObj.isNull(RESPONDCOUNT)) {
					vpData.respondCount=vpObj.getInt(RESPONDCOUNT);
				}
				if (!vpObj.isNull(ATTITUDECOUNT)) {
					vpData.attitudeCount=vpObj.getInt(ATTITUDECOUNT);
				}
				if (!vpObj.isNull(CREATETIME)) {
					// createTime is read as long and updateTime as double, matching the types of
					// the fields they fill.
					vpData.createTime=vpObj.getLong(CREATETIME);
				}
				if (!vpObj.isNull(UPDATETIME)) {
					vpData.updateTime=vpObj.getDouble(UPDATETIME);
				}
				if (!vpObj.isNull(MARK)) {
					vpData.mark=vpObj.getString(MARK);
				}
				viewpointDatas.add(vpData);
			}
			return viewpointDatas;
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return viewpointDatas;
	}
	
}
