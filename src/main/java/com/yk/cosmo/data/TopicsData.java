/*
 * Parses a server response whose "topics" array holds topic entries into a list of TopicsData
 * models, with nested UserInfo and TopViewpoint holders for authors and featured viewpoints. The
 * two static parsers read the same array but fill different fields: parseTopicDataListFromJSON
 * fills thumbnail, operate time, tag, type, banner and a list of rotating viewpoints, while
 * parseBestDataListFromJSON fills content, images, hot and a single topViewpoint. Both return an
 * empty list when "topics" is missing or null. On a JSONException both return the entries added
 * before the failure. The string constants are the JSON key names the parsers read.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务首页数据model
 */
public class TopicsData {
	private static final String TAG="topicsdata";

	public static String TOPICS = "topics";
	public static String ID = "id";
	public static String TITLE = "title";
	public static String THUMBNAIL = "thumbnail";
	public static String USERID = "userId";
	public static String CREATETIME = "createTime";
	public static String UPDATETIME = "updateTime";
	public static String OPERATETIME = "operateTime";
	public static String TOTALCOUNT = "totalCount";
	public static String USER = "user";
	public static String NICKNAME = "nickname";
	public static String AVATAR = "avatar";
	public static String TYPE = "type";
	public static String CONTENT = "content";
	public static String IMAGES = "images";
	public static String HOT = "hot";
	public static String TOPVIEWPOINTID = "topViewpointId";
	public static String TOPVIEWPOINT = "topViewpoint";

	public String id;
	public String userId;
	public String title;
	/**
	 * Defaults to "" so a topic without the key, or any topic built by parseBestDataListFromJSON
	 * (which never sets it), holds an empty string rather than null.
	 */
	public String thumbnail = "";
	public UserInfo userInfo;
	public long createTime;
	public String updateTime;
	public long operateTime;
	public String totalCount;
	public String content;
	public List<String> images;
	public String topViewpointId;
	public String banner;
	public TopViewpoint topViewpoint;
	public String hot;
	public String type;
	public String topicId;
	public List<TopViewpoint> viewpoints;//轮抛的几条热点
	public String tag;
	public boolean isKototama;

	/** * 从服务端返回的JSON构建一个任务首页数据model，例如话题或者热点列表 */
	public static List<TopicsData> parseTopicDataListFromJSON(String response) {
		// This list is returned on every path; topics parsed before a JSON failure stay in it.
		List<TopicsData> dataList = new ArrayList<TopicsData>();

		try {
			JSONObject jsonO = new JSONObject(response);
			// isNull is true both for a missing key and an explicit JSON null, so either case
			// yields an empty list.
			if (jsonO.isNull(TOPICS)) {
				return dataList;
			}

			JSONArray posterArr = jsonO.getJSONArray(TOPICS);
			for (int i = 0; i < posterArr.length(); i++) {
				JSONObject json = posterArr.getJSONObject(i);
				TopicsData data = new TopicsData();

				if (!json.isNull(ID)) {
					// Guarded by isNull, so id stays null when the key is missing or null.
					data.id = json.getString(ID);
				}

				if (!json.isNull(USERID)) {
					data.userId = json.getString(USERID);
				}

				if (!json.isNull(TITLE)) {
					data.title = json.optString(TITLE);
				}

			
				if (!json.isNull(THUMBNAIL)) {
					data.thumbnail = json.optString(THUMBNAIL);
				}

				if (!json.isNull(USER)) {
					data.userInfo = new UserInfo();
					JSONObject jsonU = json.getJSONObject(USER);
					data.userInfo.nickname = jsonU.optString(NICKNAME);
					data.userInfo.avatar = jsonU.optString(AVATAR);
					data.userInfo.type = jsonU.optString(TYPE);
				}

				if (!json.isNull(CREATETIME)) {
					// optLong gives 0 when the value can't be read as a number, so createTime is 0
					// in that case as well as when the key is missing.
					data.createTime = json.optLong(CREATETIME);
				}

				if (!json.isNull(UPDATETIME)) {
					data.updateTime = json.optString(UPDATETIME);
				}

				// Read without an isNull guard; optLong falls back to 0 when the key is missing or
				// null.
				data.operateTime = json.optLong(OPERATETIME);

				if (!json.isNull(TOTALCOUNT)) {
					data.totalCount = json.optString(TOTALCOUNT);
				}
					// These optional reads run for every topic, so a missing key gives false or ""
					// instead of leaving the field null; type here is the topic's own "type",
					// separate from the author's type in userInfo.
					data.isKototama = json.optBoolean("isKototama");
					data.tag=json.optString("tag");
					data.type=json.optString("type");
					data.banner = json.optString("banner");
					// Always created, so in this parser viewpoints is an empty list rather than
					// null when "topViewpoints" is missing.
					data.viewpoints=new ArrayList<TopViewpoint>();
				if (!json.isNull("topViewpoints")) {

					JSONArray arr = json.getJSONArray("topViewpoints");
					for (int j = 0; j < arr.length(); j++) {
						TopViewpoint viewpoint=new TopViewpoint();
						JSONObject object = arr.getJSONObject(j);
						// Each viewpoint field uses optString, so a missing id, content or userId
						// becomes "".
						viewpoint.id=object.optString("id");
						viewpoint.content=object.optString(CONTENT);
						viewpoint.userId=object.optString(USERID);
						if (!object.isNull(USER)) {
							viewpoint.userInfo = new UserInfo();
							JSONObject jsonU = object.getJSONObject(USER);
							viewpoint.userInfo.nickname = jsonU.optString(NICKNAME);
							viewpoint.userInfo.avatar = jsonU.optString(AVATAR);
							viewpoint.userInfo.type = jsonU.optString(TYPE);
						}
						// Only the first viewpoint of each topic starts visible; with three
						// entries, index 0 gets isShow true and indexes 1 and 2 keep the default
						// false.
						if (j==0) {
							viewpoint.isShow=true;
						}
						data.viewpoints.add(viewpoint);
					}
				}
				dataList.add(data);
			}
		} catch (JSONException e) {
			// A JSONException, e.g. a "topics" entry that isn't an object, ends the whole loop;
			// the trace is printed and the partly filled list is returned.
			e.printStackTrace();
		}

		return dataList;
	}

	/** * 从服务端返回的JSON构建一个任务首页数据model，例如话题或者热点列表 */
	public static List<TopicsData> parseBestDataListFromJSON(String response) {
		// Same contract as the parser above: empty list without "topics", partial list on a JSON
		// failure.
		List<TopicsData> dataList = new ArrayList<TopicsData>();

		try {
			JSONObject jsonO = new JSONObject(response);
			if (jsonO.isNull(TOPICS)) {
				return dataList;
			}

			JSONArray posterArr = jsonO.getJSONArray(TOPICS);
			for (int i = 0; i < posterArr.length(); i++) {
				JSONObject json = posterArr.getJSONObject(i);
				TopicsData data = new TopicsData();

				if (!json.isNull(ID)) {
					data.id = json.getString(ID);
				}

				if (!json.isNull(USERID)) {
					data.userId = json.getString(USERID);
				}

				if (!json.isNull(TITLE)) {
					data.title = json.optString(TITLE);
				}

				if (!json.isNull(USER)) {
					data.userInfo = new UserInfo();
					JSONObject jsonU = json.getJSONObject(USER);
					data.userInfo.nickname = jsonU.optString(NICKNAME);
					data.userInfo.avatar = jsonU.optString(AVATAR);
					data.userInfo.type = jsonU.optString(TYPE);
				}

				if (!json.isNull(CONTENT)) {
					data.content = json.optString(CONTENT);
				}

				// Unlike viewpoints in the other parser, images stays null when the key is
				// missing.
				if (!json.isNull(IMAGES)) {
					data.images = new ArrayList<String>();
					JSONArray array = json.getJSONArray(IMAGES);
					for (int j = 0; j < array.length(); j++) {
						data.images.add(array.getString(j));
					}
				}

				if (!json.isNull(CREATETIME)) {
					data.createTime = json.optLong(CREATETIME);
				}

				if (!json.isNull(UPDATETIME)) {
					data.updateTime = json.optString(UPDATETIME);
				}

				if (!json.isNull(TOTALCOUNT)) {
					data.totalCount = json.optString(TOTALCOUNT);
				}

				if (!json.isNull(HOT)) {
					data.hot = json.optString(HOT);
				}

				if (!json.isNull(TOPVIEWPOINTID)) {
					data.topViewpointId = json.optString(TOPVIEWPOINTID);
				}

				// The single featured viewpoint gets content, userId, author and images; its id
				// and isShow are not set here.
				if (!json.isNull(TOPVIEWPOINT)) {
					data.topViewpoint = new TopViewpoint();
					JSONObject object = json.getJSONObject(TOPVIEWPOINT);
					data.topViewpoint.content = object.optString(CONTENT);
					data.topViewpoint.userId = object.optString(USERID);

					if (!object.isNull(USER)) {
						data.topViewpoint.userInfo = new UserInfo();
						JSONObject jsonU = object.getJSONObject(USER);
						data.topViewpoint.userInfo.nickname = jsonU
								.optString(NICKNAME);
						data.topViewpoint.userInfo.avatar = jsonU
								.optString(AVATAR);
						data.topViewpoint.userInfo.type = jsonU.optString(TYPE);
					}

					if (!object.isNull(IMAGES)) {
						data.topViewpoint.images = new ArrayList<String>();
						JSONArray array = object.getJSONArray(IMAGES);
						for (int j = 0; j < array.length(); j++) {
							data.topViewpoint.images.add(array.getString(j));
						}
					}
				}

				dataList.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return dataList;
	}

	/**
	 * Author holder filled from a "user" object with optString, so missing keys become "".
	 */
	public static class UserInfo {
		public String nickname;
		public String avatar;
		public String type;
	}

	/**
	 * 轮抛热点
	 */
	public static class TopViewpoint {
		public String id;// viewpoint_8323
		public String content;
		public boolean isShow = false;
		public List<String> images;
		public String userId;
		public UserInfo userInfo;

	}
}
