/*
 * Groups the record types of a message feed (topic posts, replies to viewpoints, likes, pinned
 * topics) with static parsers that fill them from JSON replies. Each list parser walks one named
 * top-level array and builds one record per element. The author comes from UserData under a key
 * that differs per parser. JSONExceptions are caught and printed, so callers get the items parsed
 * before a failure. Reply records reuse VPAtRespond and VPRespond for their nested objects.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynPostGroupData {

	/**
	 * The earlier response that a reply is aimed at.
	 */
	public static class VPAtRespond {
		public UserData user;
		public String content;
		public String viewpointId;
		public String atRespondId;
		public String userId;
		public String atUid;
		public String _id;

		/**
		 * json must be non-null, and missing string keys become "". A missing "user" object throws
		 * inside the inner try, so user stays null while the other fields are still returned.
		 */
		public static VPAtRespond parseAtRespondFromJSON(JSONObject json) {
			VPAtRespond data = new VPAtRespond();
			data._id = json.optString("_id");
			data.viewpointId = json.optString("viewpointId");
			data.content = json.optString("content");
			data.atUid = json.optString("atUid");
			data.userId = json.optString("userId");
			data.atRespondId = json.optString("atRespondId");
			try {
				data.user = UserData.parseUserDataFromJSON(json.getJSONObject("user"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return data;
		}
	}

	/**
	 * A reply's own response. The parser leaves viewpointId unset.
	 */
	public static class VPRespond {
		public String content;
		public String viewpointId;
		public String atRespondId;
		public long createTime;
		public String id;

		public static VPRespond parseRespondFromJSON(JSONObject json) {
			VPRespond data = new VPRespond();
			data.id = json.optString("id");
			data.content = json.optString("content");
			data.atRespondId = json.optString("atRespondId");
			data.createTime = json.optLong("createTime");
			return data;
		}
	}

	/**
	 * A like on a viewpoint. createTime is the viewpoint's time, and time is the like's.
	 */
	public static class toLike {
		public UserData user;
		public String viewpointId;
		public long time;
		public long createTime;
	}

	/**
	 * A viewpoint posted under a topic, with its text, images and both times.
	 */
	public static class toTopic {
		public UserData user;
		public List<String> images;
		public String topicTitle;
		public String topicId;
		public String viewpointId;
		public String content;
		public long createTime;
		public long time;
	}

	/**
	 * A topic with an operate time. Missing fields become "" or 0.
	 */
	public static class topTopic {
		public String title;
		public String thumbnail;
		public String id;
		public long operateTime;
	}

	/**
	 * A response to a viewpoint. respond, atRespond and atData are only filled for "reply"
	 * actions.
	 */
	public static class ToViewpoint {
		public UserData user;
		public String content;
		public long createTime;
		public VPRespond respond;
		public String viewpointId;
		public String atData;
		public VPAtRespond atRespond;
		public String respondId;
		public String action;
		public long time;
	}

	public static List<toTopic> parseToTopicDataListFromJSON(String jsonString) {
		List<toTopic> datas = new ArrayList<toTopic>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);

			// A missing "toTopics" makes getJSONArray throw, so the result is an empty list.
			JSONArray array = jsonObject.getJSONArray("toTopics");
			for (int i = 0; i < array.length(); ++i) {
				toTopic data = new toTopic();
				JSONObject obj = array.optJSONObject(i);
				// The author here comes from "viewpointUser".
				data.user = UserData.parseUserDataFromJSON(obj.optJSONObject("viewpointUser"));
				data.topicId = obj.optString("topicId");
				data.viewpointId = obj.optString("viewpointId");
				data.time = obj.optLong("time");
				// Each entry needs a "viewpoint" object containing createTime, content and
				// topicTitle. If one of these is missing, the get calls throw and parsing stops
				// after the earlier entries.
				JSONObject obj2 = obj.optJSONObject("viewpoint");
				data.createTime = obj2.getLong("createTime");
				data.content = obj2.getString("content");
				data.topicTitle = obj2.getString("topicTitle");
				// Unlike the collect parsers, images is always a list here, and it is empty when
				// the key is absent.
				data.images = new ArrayList<String>();
				if (!obj2.isNull("images")) {
					JSONArray imgArray = obj2.optJSONArray("images");
					for (int k = 0; k < imgArray.length(); k++) {
						data.images.add(imgArray.optString(k));
					}
				}
				datas.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}

	/**
	 * This expects a "respond" object in every entry, since a null one is not caught.
	 */
	public static List<ToViewpoint> paresToViewpointDataListFromJSON(String jsonString) {
		List<ToViewpoint> datas = new ArrayList<ToViewpoint>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray array = jsonObject.optJSONArray("toViewpoints");
			for (int i = 0; array != null && i < array.length(); ++i) {
				JSONObject obj = array.optJSONObject(i);
				ToViewpoint data = new ToViewpoint();
				data.user = UserData.parseUserDataFromJSON(obj.optJSONObject("respondUser"));
				data.viewpointId = obj.optString("viewpointId");
				data.respondId = obj.optString("respondId");
				data.time = obj.optLong("time");
				// createTime and content come from the nested respond object, while viewpointId,
				// respondId, time and action are read from the top level.
				JSONObject obj2 = obj.optJSONObject("respond");
				data.createTime = obj2.optLong("createTime");
				data.content = obj2.optString("content");
				data.action = obj.optString("action");

				// Only "reply" entries get atRespond and atData; in all other cases these stay
				// null. atData keeps the whole entry as JSON text.
				if ("reply".equals(data.action)) {
					// A reply entry needs an "atRespond" object, because parseAtRespondFromJSON
					// reads from it directly. The list parser never sets respond.
					data.atRespond = VPAtRespond.parseAtRespondFromJSON(obj.optJSONObject("atRespond"));
					data.atData = obj.toString();
				}

				datas.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}

	/**
	 * Parses one entry of the same shape as the list parser. For replies it also fills respond
	 * through VPRespond. On a JSONException it returns the partly filled object.
	 */
	public static ToViewpoint paresToViewpointDataFromJSON(String jsonString) {
		ToViewpoint data = new ToViewpoint();
		try {
			JSONObject obj = new JSONObject(jsonString);
			data.user = UserData.parseUserDataFromJSON(obj.optJSONObject("respondUser"));
			data.viewpointId = obj.optString("viewpointId");
			data.respondId = obj.optString("respondId");
			data.time = obj.optLong("time");
			JSONObject obj2 = obj.optJSONObject("respond");
			data.createTime = obj2.optLong("createTime");
			data.content = obj2.optString("content");
			data.action = obj.optString("action");

			if ("reply".equals(data.action)) {
				data.atRespond = VPAtRespond.parseAtRespondFromJSON(obj.optJSONObject("atRespond"));
				data.respond = VPRespond.parseRespondFromJSON(obj.optJSONObject("respond"));
				data.atData = obj.toString();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Missing fields become "" or 0.
	 */
	public static List<topTopic> parseTopTopicDataListFromJSON(String jsonString) {
		List<topTopic> datas = new ArrayList<topTopic>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray array = jsonObject.optJSONArray("topics");
			// A missing "topics" array gives an empty list.
			for (int i = 0; array != null && i < array.length(); ++i) {
				topTopic data = new topTopic();
				JSONObject o = array.optJSONObject(i);
				data.id = o.optString("id");
				data.title = o.optString("title");
				data.thumbnail = o.optString("thumbnail");
				data.operateTime = o.optLong("operateTime");
				datas.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}

	public static List<toLike> parseToLikeDataListFromJSON(String jsonString) {
		List<toLike> datas = new ArrayList<toLike>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray array = jsonObject.optJSONArray("toLikes");
			// A missing "toLikes" array gives an empty list.
			for (int i = 0; array != null && i < array.length(); ++i) {
				toLike data = new toLike();
				JSONObject o = array.optJSONObject(i);
				data.user = UserData.parseUserDataFromJSON(o.optJSONObject("likeUser"));
				data.viewpointId = o.optString("viewpointId");
				data.time = o.optLong("time");
				// Each like entry needs a "viewpoint" object. The stored createTime is that
				// viewpoint's, not the like's.
				data.createTime = o.optJSONObject("viewpoint").optLong("createTime");
				datas.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
	}
}
