/*
 * Holds one poster or banner item and offers three parsers that turn a JSON payload into a list of
 * such items; NavData also fills these objects directly. parseDataListFromJSON reads the "posters"
 * array and requires id and type. The two banner parsers read "banners" and set a field only when
 * its key is present and not null, leaving the defaults otherwise. All three return an empty list
 * for a payload without their array, and on JSONException they print it and return the items
 * parsed so far.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosterData {
	/**
	 * The key names are public static but not final, so assigning one from elsewhere changes which
	 * JSON member every parser here reads.
	 */
	public static String THUMBNAIL = "thumbnail";
	public static String APPRUL = "appUrl";
	public static String POSTERS = "posters";
	public static String ID = "id";
	public static String NAME = "name";
	public static String IMAGEURL = "imageUrl";
	public static String TYPE = "type";
	public static String CONTENT = "content";
	public static String WIDTH = "width";
	public static String HEIGHT = "height";

	public static String BANNERS = "banners";
	public String id = "";
	public String type = "";
	public String name = "";
	/**
	 * Unlike the other strings, thumbnail and appUrl start null, and only parseDataListFromJSON
	 * sets appUrl.
	 */
	public String thumbnail;
	public String appUrl;
	public int width = 0;
	public int height = 0;
	public String content = "";

	public static List<PosterData> parseDataListFromJSON(String JSONdata) {
		List<PosterData> datas = new ArrayList<PosterData>();
		try {
			JSONObject jsonO = new JSONObject(JSONdata);
			if (!jsonO.isNull(POSTERS)) {
				JSONArray posterArr = jsonO.getJSONArray(POSTERS);
				for (int i = 0; i < posterArr.length(); i++) {
					JSONObject json = posterArr.getJSONObject(i);
					PosterData data = new PosterData();
					// getString throws when id or type is absent, which ends the loop; with three
					// posters whose second lacks "type", the list holds only the first.
					data.id = json.getString(ID);
					data.type = json.getString(TYPE);
					data.name = json.optString(NAME);
					data.thumbnail = json.optString(THUMBNAIL);
					data.width = json.optInt(WIDTH);
					data.height = json.optInt(HEIGHT);
					data.content = json.optString(CONTENT);
					data.appUrl = json.optString(APPRUL);
					datas.add(data);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return datas;
		}
		return datas;
	}
	
	// 组部头部
	public static List<PosterData> parseGroupDataListFromJSON(String JSONdata) {
		List<PosterData> dataList = new ArrayList<PosterData>();
		try {
			JSONObject jsonO = new JSONObject(JSONdata);
			if (!jsonO.isNull(BANNERS)) {
				JSONArray posterArr = jsonO.getJSONArray(BANNERS);
				for (int i = 0; i < posterArr.length(); i++) {
					JSONObject json = posterArr.getJSONObject(i);
					PosterData item = new PosterData();
					if(!json.isNull(ID))
						item.id = json.getString(ID);
					if(!json.isNull(NAME))		
						item.name = json.optString(NAME);
					// Group banners carry the image under "imageUrl", but it is stored in
					// thumbnail, the same field the other parsers fill from "thumbnail".
					if(!json.isNull(IMAGEURL))	
						item.thumbnail = json.optString(IMAGEURL);
					if(!json.isNull(TYPE))	
						item.type = json.getString(TYPE);
					if(!json.isNull(CONTENT))	
					item.content = json.optString(CONTENT);
					if(!json.isNull(WIDTH))	
						item.width = json.optInt(WIDTH);
					if(!json.isNull(HEIGHT))	
						item.height = json.optInt(HEIGHT);
					dataList.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return dataList;
		}
		return dataList;
	}
	
	// 推荐部头部
	public static List<PosterData> parseRecomDataListFromJSON(String JSONdata) {
		List<PosterData> dataList = new ArrayList<PosterData>();
		try {
			JSONObject jsonO = new JSONObject(JSONdata);
			if (!jsonO.isNull(BANNERS)) {
				JSONArray posterArr = jsonO.getJSONArray(BANNERS);
				for (int i = 0; i < posterArr.length(); i++) {
					JSONObject json = posterArr.getJSONObject(i);
					PosterData item = new PosterData();
				if(!json.isNull(ID))
					item.id = json.getString(ID);
				if(!json.isNull(NAME))		
					item.name = json.optString(NAME);
				if(!json.isNull(THUMBNAIL))	
					item.thumbnail = json.optString(THUMBNAIL);
				if(!json.isNull(TYPE))	
					item.type = json.getString(TYPE);
				if(!json.isNull(CONTENT))	
					item.content = json.optString(CONTENT);
				if(!json.isNull(WIDTH))	
					item.width = json.optInt(WIDTH);
				if(!json.isNull(HEIGHT))	
					item.height = json.optInt(HEIGHT);
					dataList.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return dataList;
		}
		return dataList;
	}
}
