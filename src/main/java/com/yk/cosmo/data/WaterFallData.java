/*
 * Parses a JSON response into a list of flat waterfall item records, one per element of a
 * top-level array. parseDataListFromJSON reads the "contents" array and
 * parseEntiresDataListFromJSON reads the "entries" array, and both fill nearly the same fields
 * through the shared key constants. Each element's fields are read with opt* lookups, so a missing
 * key leaves a default instead of failing. Both methods swallow JSONException and return whatever
 * list has been built, which is empty when the response is not a JSON object or the array key is
 * absent.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description WaterFallData是解析瀑布流json使用的类
 */
public class WaterFallData{
	private static String TAG = "WaterFallData";
	public static String ID = "id";
	public static String TYPE = "type";
	public static String NAME = "name";
	public static String SKINTYPE = "skinType";
	public static String THUMBNAIL = "thumbnail";
	public static String WIDTH = "width";
	public static String HEIGHT = "height";
	public static String TITLE = "title";
	public static String SUBTITLE = "subtitle";
	public static String CORNERMARK = "cornerMark";
	public static String CONTENTS = "contents";
	public static String SERVERTIME = "serverTime";
	public static String CONTENT = "content";
	public static String APPURL = "appUrl";
	public static String TIME = "time";
	public static String CORNERMARKCOLOR = "cornerMarkColor";
	public static String DESCRIPTION = "description";
	
	
	
	public String id;
	public String type;
	public String name;
	public String skinType;
	public String serverTime;
	/**
	 * Only the entries parser fills this, from the "updateTime" key; the contents parser leaves it
	 * at 0.
	 */
	public long updateTime;
	public String thumbnail;
	/**
	 * Width and height are 0 when the item has no such key or holds a value that cannot be read as
	 * a number, because optInt falls back to 0.
	 */
	public int width;
	public int height;
	public String title;
	public String subtitle;
	public String cornerMark;
	public String cornerMarkColor;
	public String content;
	public String description;
	public String appUrl;
	public long time;
	
	
	/**
	 * 将json的contents转换为list
	 * @param response
	 * @return
	 */
	public static List<WaterFallData> parseDataListFromJSON(String response) {
		List<WaterFallData> wfList = new ArrayList<WaterFallData>();
		try{
			JSONObject jsonO = new JSONObject(response);
			// isNull is true both when "contents" is absent and when it is JSON null, so either
			// case returns the empty list without throwing.
			if (!jsonO.isNull(CONTENTS)) {
				JSONArray posterArr = jsonO.getJSONArray(CONTENTS);
				for(int i = 0 ; i < posterArr.length() ; i++) {
					// getJSONObject throws if an element is not an object, and the catch then
					// returns the items parsed so far; for example, [obj, obj, 5] yields two
					// items.
					JSONObject json = posterArr.getJSONObject(i);
					WaterFallData wfdata = new WaterFallData();
					wfdata.id = json.optString(ID);
					wfdata.type = json.optString(TYPE);
					wfdata.skinType = json.optString(SKINTYPE);
					wfdata.name = json.optString(NAME);
					wfdata.thumbnail =  json.optString(THUMBNAIL);
					wfdata.width = json.optInt(WIDTH);
					wfdata.height = json.optInt(HEIGHT);
					wfdata.title = json.optString(TITLE);
					wfdata.subtitle = json.optString(SUBTITLE);
					wfdata.cornerMark =  json.optString(CORNERMARK);
					wfdata.content =  json.optString(CONTENT);
					wfdata.appUrl =  json.optString(APPURL);
					wfdata.time = json.optLong(TIME);
					wfdata.description =  json.optString(DESCRIPTION);
					wfdata.cornerMarkColor = json.optString(CORNERMARKCOLOR);
					
					wfList.add(wfdata);
				}
			}
		}catch(JSONException e){
			// Errors are only printed, so a caller cannot tell a malformed response from an empty
			// one.
			e.printStackTrace();
		}
		return wfList;
	}
	/**
	 * @description 将Json数据转化为WaterFallData类型的List
	 * @param response Json格式的数据
	 * @return WaterFallData类型的List
	 */
	public static List<WaterFallData> parseEntiresDataListFromJSON(String response) {
		List<WaterFallData> wfList = new ArrayList<WaterFallData>();
		try{
			JSONObject jsonO = new JSONObject(response);
			// This has the same shape as the contents parser, but it reads the "entries" array and
			// also sets updateTime.
			if (!jsonO.isNull("entries")) {
				JSONArray posterArr = jsonO.getJSONArray("entries");
				for(int i = 0 ; i < posterArr.length() ; i++) {
					JSONObject json = posterArr.getJSONObject(i);
					WaterFallData wfdata = new WaterFallData();
					wfdata.id = json.optString(ID);
					wfdata.name = json.optString(NAME);
					wfdata.thumbnail =  json.optString(THUMBNAIL);
					wfdata.width = json.optInt(WIDTH);
					wfdata.height = json.optInt(HEIGHT);
					wfdata.type = json.optString(TYPE);
					wfdata.content =  json.optString(CONTENT);
					wfdata.title = json.optString(TITLE);
					wfdata.subtitle = json.optString(SUBTITLE);
					wfdata.description =  json.optString(DESCRIPTION);
					wfdata.cornerMark =  json.optString(CORNERMARK);
					wfdata.cornerMarkColor = json.optString(CORNERMARKCOLOR);
					wfdata.updateTime = json.optLong("updateTime");
					wfdata.skinType = json.optString(SKINTYPE);
					wfdata.appUrl =  json.optString(APPURL);
					wfdata.time = json.optLong(TIME);			
					wfList.add(wfdata);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return wfList;
	}
}
