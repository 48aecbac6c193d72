/*
 * Turns the JSON of a feed of tabs into plain holder objects. parseTabsDatasFromJSON is the entry
 * point for a whole feed. It walks the "tabs" array and uses each tab's type string to pick a
 * per-item parser for the entries under "contents". Those parsers read scalar fields with the opt
 * getters, so absent keys become empty strings or zero. parseUserDataFromJSON is shared by every
 * item that carries a nested user, and two list helpers parse standalone news and notice responses
 * through the same item parsers.
 */
package com.yk.cosmo.data;

import com.yk.cosmo.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static parsers and public static nested holder classes, with no instance state of its
 * own.
 */
public class DynamicData {

	//<-------------------动态-------------------->
	
	
	/**
	 * tabs返回json结构
	 */
	public static List<tabs> parseTabsDatasFromJSON(String response){
		// The list is returned as is after a parse error. Callers get the tabs parsed before the
		// failure, or an empty list when the response is not valid JSON or has no "tabs".
		List<tabs> datas = new ArrayList<tabs>();
		try {
			JSONObject o = new JSONObject(response);
			if(!o.isNull("tabs")){
				JSONArray array = o.getJSONArray("tabs");
				for(int i = 0; i < array.length(); i++) {
					tabs data = new tabs();
					JSONObject object = array.getJSONObject(i);
					
					// optString yields an empty string rather than null when "type" is missing, so
					// the equals checks below cannot throw. Such a tab matches no branch and is
					// still added with only type and count set.
					data.type = object.optString("type");
					// optInt gives 0 when "count" is absent or not numeric.
					data.count = object.optInt("count");
					
					// Only one holder on the tab, the one matching its type, is filled; the others
					// stay null.
					if(data.type.equals("onair")){
						data.onairs = new ArrayList<DynamicData.onair>();
						// Only this branch tolerates a missing or null "contents"; the tab then
						// keeps an empty onairs list.
						if(!object.isNull("contents")){
							JSONArray array2 = object.getJSONArray("contents");
							for(int j = 0; j < array2.length(); j++) {
								data.onairs.add(parseOnairDataFromJSON(array2.getJSONObject(j)));
							}
						}
					}else if(data.type.equals("group")){
						// Group contents is a single object, not an array. getJSONObject throws
						// JSONException when it is missing or not an object, which jumps to the
						// catch and ends parsing of this and every later tab.
						JSONObject obj = object.getJSONObject("contents");
						data.groups  = parseGroupDataFromJSON(obj);
					}else if(data.type.equals("system")){
						data.system = new ArrayList<DynamicData.system>();
						// getJSONArray throws when "contents" is absent, with the same early exit
						// as the group branch.
						JSONArray array2 = object.getJSONArray("contents");
						for(int j = 0; j < array2.length(); j++) {
							data.system.add(parseSystemDataFromJSON(array2.getJSONObject(j)));
						}
					}else if(data.type.equals("news")){
						data.news = new ArrayList<DynamicData.news>();
						JSONArray array2 = object.getJSONArray("contents");
						for(int j = 0; j < array2.length(); j++) {
							data.news.add(parseNewsDataFromJSON(array2.getJSONObject(j)));
						}
					}else if(data.type.equals("comiccon")){
						data.comiccons = new ArrayList<DynamicData.comiccon>();
						JSONArray array2 = object.getJSONArray("contents");
						for(int j = 0; j < array2.length(); j++) {
							data.comiccons.add(parseComicconDataFromJSON(array2.getJSONObject(j)));
						}
					}else if(data.type.equals("goods")){
						data.goods = new ArrayList<DynamicData.goods>();
						JSONArray array2 = object.getJSONArray("contents");
						for(int j = 0; j < array2.length(); j++) {
							data.goods.add(parseGoodsDataFromJSON(array2.getJSONObject(j)));
						}
					}
					
					// The add comes after the branch, so a tab whose contents throw is never
					// added.
					datas.add(data);
				}
			}
		} catch (JSONException e) {
			// The error is only printed; no exception reaches the caller.
			e.printStackTrace();
		}
		return datas;
	}
	
	
	/**
	 * [{
	 * count: 2,
	 * type: "onair"
	 * contents:[{
	 * id,  #动画番组id
	 * category,  #所属分类
	 * name,  #动画番组中文名
	 * cnName,  #动画番组原名
	 * thumbnail,  #缩略图
	 * nextSerial,  #更新集数
	 * type  #更新类型  1为完结，0为更新
	 * airtime
	 * }]}]
	 * cnName为空时使用name
	 */
	public static onair parseOnairDataFromJSON(JSONObject object){
		onair onair = new onair();
		onair.id = object.optString("id");
		onair.category = object.optString("category");
		onair.name = object.optString("name");
		onair.cnName = object.optString("cnName");
		// When StringUtil.isEmpty accepts cnName, cnName takes the value of name; optString gives
		// "" for a missing key. For example, name "X" with no cnName ends with cnName "X", while a
		// non-empty cnName is kept.
		if(StringUtil.isEmpty(onair.cnName)){
			onair.cnName = onair.name;
		}
		onair.thumbnail = object.optString("thumbnail");
		onair.nextSerial = object.optString("nextSerial");
		// optLong gives 0 when airtime is missing or cannot be read as a number.
		onair.airtime = object.optLong("airtime");
		onair.type = object.optString("type");
		return onair;
	}
	
	
	/**
	 * {
	 * _id: "500f52946ea2a76d5d5ded3c",
	 * type: "group",
	 * contents: { 
	 * toTopics: {
	 * 			count: 4,
	 * 	contents: [{viewpointUser,topicId,viewpoint,time}]
	 * }, 
	 * toViewpoints:{
	 * 			count: 15,
	 * 	contents: [{respondUser,viewpointId,respond,time},...]
	 * }, 
	 * topTopics: {
	 * 			count: 2,
	 * 	contents: [{id,title,thumbnail,content,viewpointCount,createTime,operateTime},...]
	 * }, 
	 * toLikes: {
	 * 			count: 8,
	 * 	contents: [{viewpointId,likeUser}， ...}
	 * }
	 * }]}
	 */
	public static group parseGroupDataFromJSON(JSONObject object){
		
		// The four sections are independent. A missing section leaves its list null and its count
		// 0, while a present section gets a list, which stays empty if it has no contents.
		group group = new group();
		try {
			if(!object.isNull("toTopics")){
				JSONObject obj = object.optJSONObject("toTopics");
				// The count is taken from the server and kept apart from the list, so it need not
				// equal the list size.
				group.toTopicCount = obj.optInt("count");
				group.toTopics = new ArrayList<DynamicData.toTopic>();
				
				if(!obj.isNull("contents")){
					JSONArray array = obj.optJSONArray("contents");
					for(int j = 0; j < array.length(); j++) {
						// getJSONObject throws on a non-object element. The catch then skips every
						// later section, so the group comes back partly filled.
						group.toTopics.add(parseToTopicDataFromJSON(array.getJSONObject(j)));
					}
				}
			}
			
			if(!object.isNull("toViewpoints")){
				JSONObject obj = object.optJSONObject("toViewpoints");
				group.toViewpointCount = obj.optInt("count");
				group.toViewpoints = new ArrayList<DynamicData.toViewpoint>();
				
				if(!obj.isNull("contents")){
					JSONArray array = obj.optJSONArray("contents");
					for(int j = 0; j < array.length(); j++) {
						group.toViewpoints.add(parseToViewpointDataFromJSON(array.getJSONObject(j)));
					}
				}
			}
			
			if(!object.isNull("topTopics")){
				JSONObject obj = object.optJSONObject("topTopics");
				group.topTopicCount = obj.optInt("count");
				group.topTopics = new ArrayList<DynamicData.topTopic>();
				
				if(!obj.isNull("contents")){
					// This section uses getJSONArray, which throws when "contents" is not an
					// array; the catch then returns the group filled so far.
					JSONArray array = obj.getJSONArray("contents");
					for(int j = 0; j < array.length(); j++) {
						group.topTopics.add(parseTopTopicDataFromJSON(array.getJSONObject(j)));
					}
				}
			}
			
			if(!object.isNull("toLikes")){
				JSONObject obj = object.optJSONObject("toLikes");
				group.toLikesCount = obj.optInt("count");
				group.toLikes = new ArrayList<DynamicData.toLikes>();
				
				if(!obj.isNull("contents")){
					JSONArray array = obj.optJSONArray("contents");
					for(int j = 0; j < array.length(); j++) {
						// optJSONObject returns null for an element that is not an object, and
						// that null is passed straight to the item parser.
						group.toLikes.add(parseToLikesDataFromJSON(array.optJSONObject(j)));
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return group;
	}
	
	public static toTopic parseToTopicDataFromJSON(JSONObject object){
		toTopic data = new toTopic();
		// Without viewpointUser, user stays null.
		if(!object.isNull("viewpointUser")){
			data.user = parseUserDataFromJSON(object.optJSONObject("viewpointUser"));
		}
		data.topicId = object.optString("topicId");
		// time is 0 when absent or non-numeric.
		data.time = object.optLong("time");
		return data;
	}
	public static toViewpoint parseToViewpointDataFromJSON(JSONObject object){
		toViewpoint toViewpoint = new toViewpoint();
		toViewpoint.user = parseUserDataFromJSON(object.optJSONObject("respondUser"));
		toViewpoint.viewpointId = object.optString("viewpointId");
		toViewpoint.time = object.optLong("time");
		return toViewpoint;
	}
	public static topTopic parseTopTopicDataFromJSON(JSONObject object){
		topTopic data = new topTopic();
		data.id = object.optString("id");
		data.title = object.optString("title");
		data.thumbnail = object.optString("thumbnail");
		// Both timestamps use optLong, so a missing or non-numeric value becomes 0.
		data.createTime = object.optLong("createTime");
		data.operateTime = object.optLong("operateTime");
		return data;
	}
	public static toLikes parseToLikesDataFromJSON(JSONObject object){
		toLikes toLikes = new toLikes();
		toLikes.viewpointId = object.optString("viewpointId");
		toLikes.user = parseUserDataFromJSON(object.optJSONObject("likeUser"));
		return toLikes;
	}
	/**
	 * {
	 * count
	 * type: "comiccon",
	 * contents: [{id,thumbnail,title,startTime,endTime},...]}]}
	 * 
	 * 
	 * id - 漫展的id,
	 * thumbnail - 展会的展示图,
	 * title - 展会的标题,
	 * startTime - 开始时间,
	 * endTime - 结束时间  */
	public static comiccon parseComicconDataFromJSON(JSONObject object){
		comiccon comiccon = new comiccon();
		comiccon.id= object.optString("id");
		comiccon.thumbnail = object.optString("thumbnail");
		comiccon.title = object.optString("title");
		// Timestamps are read as numbers. A missing value, or a date string that does not convert
		// to a number, becomes 0.
		comiccon.startTime  = object.optLong("startTime");
		comiccon.endTime  = object.optLong("endTime");
		
		return comiccon;
	}
	
	/**
	 * type:"news",
	 * contents: [{id,title,thumbnail,time,url},...]}]
	 * {"id":"active/编号","title":"标题","thumbnail":"缩略图","time":"时间戳","url":"相关链接"}
	 */
	public static news parseNewsDataFromJSON(JSONObject object){
		news news = new news();
		news.id = object.optString("id");
		news.title = object.optString("title");
		news.thumbnail = object.optString("thumbnail");
		// The JSON key "time" is stored in createTime.
		news.createTime = object.optLong("time");
		news.url = object.optString("url");
		
		return news;
		
	}
	public static List<news> parseNewsDataListFromJSON(String value){
		List<news> datas = new ArrayList<DynamicData.news>();
		try {
			JSONObject object = new JSONObject(value);
			// A missing "news" key gives a null array, which the loop condition turns into an
			// empty result. Invalid JSON is caught before any add and also yields an empty list.
			JSONArray array = object.optJSONArray("news");
			for(int i = 0; array != null && i < array.length(); i++){
				news data = parseNewsDataFromJSON(array.optJSONObject(i));
				datas.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
		
	}
	
	/**
	 * type: "system", //系统消息
	 * contents: [{userId, content, publishTime, user: {id, nickname}},...]}]
	 */
	public static system parseSystemDataFromJSON(JSONObject object){
		system system = new system();
		system.userId = object.optString("userId");
		// The nested "user" object is read by the shared user parser; userId stays a separate
		// plain string.
		system.user = parseUserDataFromJSON(object.optJSONObject("user"));
		system.content = object.optString("content");
		system.publishTime = object.optLong("publishTime");
		
		return system;
		
	}
	public static List<system> parseSystemDataListFromJSON(String value){
		List<system> datas = new ArrayList<DynamicData.system>();
		try {
			JSONObject object = new JSONObject(value);
			// Notices are read from the "notices" key, through the same null-tolerant loop as the
			// news list.
			JSONArray array = object.optJSONArray("notices");
			for(int i = 0; array != null && i < array.length(); i++){
				system data = parseSystemDataFromJSON(array.optJSONObject(i));
				datas.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return datas;
		
	}
	
	/**
	 * 
	 * Josn:
	 * type:"goods/份儿/私货", //份儿/私货
	 * contents: [{thumbnail,title,price,url,createTime},...]}]
	 */
	public static goods parseGoodsDataFromJSON(JSONObject object){
		goods data = new goods();
		data.thumbnail = object.optString("thumbnail");
		data.title = object.optString("title");
		// price is read with optString, so a numeric price arrives in its string form.
		data.price = object.optString("price");
		data.url = object.optString("url");
		data.createTime = object.optLong("createTime");
		return data;
	}
	
	public static user parseUserDataFromJSON(JSONObject object){
		user data = new user();
		// Every field is read with optString, so missing keys become empty strings. The object
		// passed in must be non-null, since optString is called on it directly.
		data.id = object.optString("id");
		data.avatar = object.optString("avatar");
		data.nickname = object.optString("nickname");
		data.signature = object.optString("signature");
		data.thumbnail = object.optString("thumbnail");
		return data;
	}
	
	/**
	 * count: 2,
	 * type: "onair",
	 * contents: [ { id,  #动画番组id
                    category,  #所属分类
					name,  #动画番组中文名
					cnName,  #动画番组原名
					thumbnail,  #缩略图
					type  #更新类型  1为完结，0为更新
		}]
	 */
	public static class onair{
		public String id;
		public String category;
		public String name;
		public String cnName;
		public String thumbnail;
		public String nextSerial;
		/**
		 * Set by parseOnairDataFromJSON with optLong, so 0 when the source had none.
		 */
		public long airtime;
		/**
		 * Kept as the raw string from the server; no numeric conversion is done.
		 */
		public String type;
	}
	
	/**
	 *  topTopics: {
	 *			count: 2,
	 *    contents: [{id,title,thumbnail,viewpointCount,createTime,operateTime},...]
	 *  },
	 *  toViewpoints:{
	 *			count: 15,
	 *    contents: [{respondUser,viewpointId,respond,time},...]
	 *  },
	 *  toTopics: {
	 *			count: 4,
	 *    contents: [{viewpointUser,topicId,viewpoint,time}]
	 *  },
	 *  toLikes: {
	 *			count: 8,
	 *    contents: [{viewpointId,likeUser}， ...}
	 *  }
	 */
	public static class group{
		/**
		 * These counts stay 0 when their section is missing from the group object.
		 */
		public int toTopicCount = 0;
		public int toViewpointCount = 0;
		public int topTopicCount = 0;
		public int toLikesCount = 0;
		/**
		 * Each list is null when its section was missing, and empty when the section was present
		 * without contents.
		 */
		public List<toTopic> toTopics;
		public List<toViewpoint> toViewpoints;
		public List<topTopic> topTopics;
		public List<toLikes> toLikes;
	}
	
	/**
	 * {
	 *    viewpointUser: {id, nickname, thumbnail},//原观点所属用户数据
	 *    topicId,
	 *    time,
	 * },
	 */
	public static class toTopic{
		/**
		 * Null when the source had no viewpointUser.
		 */
		public user user;
		public String topicId;
		public long time;
	}
	/**
	 * [{ respondUser: {id, nickname, thumbnail},//原观点所属用户数据
	 *    viewpointId: "rn",//回复的观点id
	 *    time: 1,
	 * }
	 */
	public static class toViewpoint{
		/**
		 * Filled from "respondUser" by parseToViewpointDataFromJSON.
		 */
		public user user;
		public String viewpointId;
		public long time;
	}
	/**
	 * [{
	 *    id,
	 *        title,
	 *        thumbnail,
	 *        createTime,
	 *        operateTime
	 * },...]
	 */
	public static class topTopic{
		public String id;
		public String title;
		public String thumbnail;
		public long createTime;
		public long operateTime;
	}
	/**
	 * 
	 *   {viewpointId: 529241db07e7ebae11000002,
	 *   likeUser: {id, nickname, thumbnail}
	 * }
	 */
	public static class toLikes{
		/**
		 * Filled from "likeUser" by parseToLikesDataFromJSON.
		 */
		public user user;
		public String viewpointId;
	}
	
	/**
	 * {
	 *   id: "529265b170e74d7a11000007",
	 *   thumbnail: "xxx",
	 *   title: "Mashup Japan 十一月日本后宫祭",
	 *   startTime: 2013-11-29T00:00:00.000Z,
	 *   endTime: 2013-11-29T23:00:00.000Z
	 * }
	 */
	public static class comiccon{
		public String id;
		public String thumbnail;
		public String title;
		public long startTime;
		/**
		 * 0 when the source value is missing or not numeric, as with startTime.
		 */
		public long endTime;
	}
	
	/**
	 *  {
		    id: "529283e771cdbc5415000007",
		    title: "1146期 封面故事 高达之二",
		    thumbnail: "imageUrl",
		    time: 2013-11-21T00:00:00.000Z,
		    url: "url"
		  }
	 *
	 */
	public static class news{
		public String id;
		public String title;
		public String thumbnail;
		public long createTime;
		public String url;
	}
	
	/**
	 * {	
		userId,
		content,
		publishTime,
		user: {
			id,
			nickname
		}
	 * }
	 */
	public static class system{
		public String userId;
		public user user;
		public String content;
		/**
		 * 0 when the source value is missing or not numeric.
		 */
		public long publishTime;
	}
	
	/**
	 * Josn:
	 * type:"goods/份儿/私货", //份儿/私货
	 * contents: [{thumbnail,title,price,url,createTime},...]}]
	 */
	public static class goods{
		public String thumbnail;
		public String title;
		public String price;
		public String url;
		public long createTime;
	}
	
	/**
	 * Shared user holder for topic viewpoints, replies, likes and notices; every field is a string
	 * and is empty when its key is missing.
	 */
	public static class user{
		public String id;
		public String avatar;
		public String nickname;
		public String signature;
		public String thumbnail;
	}
	
	/**
	 * One tab of the feed, as built by parseTabsDatasFromJSON.
	 */
	public static class tabs{
		public String type;
		/**
		 * Copied from the tab's "count", or 0 if absent; it is not derived from any list size.
		 */
		public int count = 0;
		/**
		 * Only the field matching type is set; for "group" that is groups, and all the rest stay
		 * null.
		 */
		public List<onair> onairs;
		public group groups;
		public List<comiccon> comiccons;
		public List<goods> goods;
		public List<news> news;
		public List<system> system;
	}
	
}
