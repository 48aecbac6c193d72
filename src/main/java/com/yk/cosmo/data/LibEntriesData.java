/*
 * Turns JSON text about library entries into LibEntriesData objects and writes a few fields back
 * out. parseEntriesDataFromJSON reads one entry, and the list parsers pass it each "entries"
 * element as a string and collect the results. Roles and search-all responses have their own
 * readers, which fill narrower sets of fields. Every parser catches JSONException, prints it and
 * returns what it built so far rather than throwing. The two writers emit only id, name, cnName,
 * thumbnail and category.
 */
package com.yk.cosmo.data;

import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibEntriesData {
    private static final String ENTRIES = "entries";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String VALUE = "value";
    private static final String CNNAME = "cnName";
    private static final String CATEGORY = "category";
    private static final String PUBLISHTIME = "publishTime";
    private static final String THUMBNAIL = "thumbnail";
    @SuppressWarnings("unused")
	private static final String TAG = "LibEntriesData";

    public String id;
    public String name;
    public String cnName;
    public String originalName;
    public String author;
    public String thumbnail;
    public String category;
    public String secondCategory;
    public String createTime;
    public long publishTime;
    public String time;
    public long airtime;
    public String nextSerial;
    public long playtime;
    /**
     * Set only by the roles parser, so it stays null on entries read by the other parsers.
     */
    public List<String> tags;
    public String birthday;
    public details details;
    public boolean isTickOff = false;
    public List<String> source;

    public static class details {
        public String key;
        public String display;
        public String type;
        public String link;
    }


    /**
     * Missing keys give empty strings and 0 through the opt getters. On a failure, fields assigned
     * before the failing step keep their values and later ones stay at their defaults. Text that
     * is not a JSON object leaves every field unset. A malformed source array leaves source as the
     * empty list created just before it is read.
     */
    public static LibEntriesData parseEntriesDataFromJSON(String response) {
        LibEntriesData data = new LibEntriesData();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            data.id = jsonObject.optString(ID);
            data.name = jsonObject.optString(NAME);
            data.cnName = jsonObject.optString(CNNAME);
            // When StringUtils.isEmpty reports cnName empty, name is copied in, so a response with
            // only name "X" yields cnName "X".
            if(StringUtils.isEmpty(data.cnName))
            	data.cnName = data.name;
            data.originalName = jsonObject.optString("originalName");
            data.author = jsonObject.optString("author");
            data.thumbnail = jsonObject.optString(THUMBNAIL);
            data.category = jsonObject.optString(CATEGORY);
            data.secondCategory = jsonObject.optString("secondCategory");
            data.createTime = jsonObject.optString("createTime");
            data.publishTime = jsonObject.optLong(PUBLISHTIME);
            data.airtime = jsonObject.optLong("airtime");
            data.playtime = jsonObject.optLong("playtime");
            data.birthday = jsonObject.optString("birthday");
            data.source = new ArrayList<String>();
            if(!jsonObject.isNull("source")){
            	JSONArray arr = jsonObject.getJSONArray("source");
            	for(int i = 0; i < arr.length(); i++){
            		data.source.add(arr.getString(i));
            	}
            }
            data.nextSerial = jsonObject.optString("nextSerial");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;  
    }

    /**
     * entries:解析数组
     */
    public static List<LibEntriesData> parseEntriesDataListFromJSON(String response) {
        // A missing or null "entries" key returns an empty list. Each element is read as a string
        // and parsed again. A JSONException here ends the loop but keeps the entries already
        // added.
        List<LibEntriesData> datas = new ArrayList<LibEntriesData>();
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        try {
            jsonObject = new JSONObject(response);
            if (!jsonObject.isNull(ENTRIES)) {
                jsonArray = jsonObject.getJSONArray(ENTRIES);
                for (int i = 0; i < jsonArray.length(); i++) {
                    LibEntriesData data = parseEntriesDataFromJSON(jsonArray.getString(i));
                    datas.add(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }
    public static List<LibEntriesData> parseEntriesDataListFromJSON(JSONArray jsonArray) {
        List<LibEntriesData> datas = new ArrayList<LibEntriesData>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                LibEntriesData data = parseEntriesDataFromJSON(jsonArray.getString(i));
                datas.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * roles:解析数组
     */
    public static List<LibEntriesData> parseRolesDataListFromJSON(String response) {
        // Same loop as the entries list parser, but each element goes through
        // parseRolesDataFromJSON. The items therefore carry avatar, tags and details instead of
        // category, times and source.
        List<LibEntriesData> datas = new ArrayList<LibEntriesData>();
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        try {
            jsonObject = new JSONObject(response);
            if (!jsonObject.isNull(ENTRIES)) {
                jsonArray = jsonObject.getJSONArray(ENTRIES);
                for (int i = 0; i < jsonArray.length(); i++) {
                    LibEntriesData data = parseRolesDataFromJSON(jsonArray.getString(i));
                    datas.add(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }
    
    /**
     * roles:解析单个元素
     */
    public static LibEntriesData parseRolesDataFromJSON(String string) {
        // The "avatar" key fills thumbnail, and cnName has no fallback to name here. tags and
        // details are created before their keys are checked, so both are non-null whenever parsing
        // reaches them.
        LibEntriesData data = new LibEntriesData();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(string);
            data.id = jsonObject.optString(ID);
            data.name = jsonObject.optString(NAME);
            data.cnName = jsonObject.optString(CNNAME);
            data.thumbnail = jsonObject.optString("avatar");
            data.createTime = jsonObject.optString("createTime");
            data.tags = new ArrayList<String>();
            if(!jsonObject.isNull("tags")){
            	JSONArray arr = jsonObject.getJSONArray("tags");
            	for(int i = 0; i < arr.length(); i++){
            		data.tags.add(arr.getString(i));
            	}
            }
            data.details = new details();
            if(!jsonObject.isNull("details")){
            	// All elements write into one details object. key ends as the last element's,
            	// while display, type and link change only when an element has a non-null value.
            	// So [{key:a,value:{display:x}},{key:b}] leaves key b with display x.
            	JSONArray arr = jsonObject.getJSONArray("details");
            	for(int i = 0; i < arr.length(); i++){
            		JSONObject obj = arr.getJSONObject(i);
            		data.details.key = obj.optString("key");
            		if(!obj.isNull(VALUE)){
            			obj = obj.getJSONObject(VALUE);
            			data.details.display = obj.optString("display");
            			data.details.type = obj.optString("type");
            			data.details.link = obj.optString("link");
            		}
            	}
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;  
	}
    
	/**
     * SearchAll:区分种类,并且解析元素
     */
    public static LinkedHashMap<String,List<LibEntriesData>> parseSearchAllDataFromJSON(String response) {
    	// Groups entries by category in first-seen order, which LinkedHashMap keeps. Categories
    	// [anime, anime, book, anime] give anime with entries 1, 2 and 4, then book with entry 3.
    	// A missing category groups under the empty string. Only id, category, thumbnail, name,
    	// cnName, publishTime and birthday are copied.
    	LinkedHashMap<String,List<LibEntriesData>> map = new LinkedHashMap<String, List<LibEntriesData>>();
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        try {
        	String preCategory = null;
            jsonObject = new JSONObject(response);
            // There is no isNull check here, so a missing "entries" key throws, is caught, and
            // yields an empty map.
            jsonArray = jsonObject.getJSONArray(ENTRIES);
    		for(int i = 0; i < jsonArray.length(); i++){
    			LibEntriesData data = new LibEntriesData();
    			JSONObject obj = jsonArray.getJSONObject(i);
    			String category = obj.optString(CATEGORY);
    			// A repeat of the previous category skips the map lookup. A list is created only
    			// for an unseen category, so map.get below always finds one.
    			if(category.equals(preCategory)){
    			}else if(map.containsKey(category)){
    			}else{
    				List<LibEntriesData> datas = new ArrayList<LibEntriesData>();
    				map.put(category, datas);
    			}
    			preCategory = category;
    			data.id = obj.optString(ID);
    			data.category = category;
    			data.thumbnail = obj.optString(THUMBNAIL);
    			data.name = obj.optString(NAME);
    			data.cnName = obj.optString(CNNAME);
    			data.publishTime = obj.optLong(PUBLISHTIME);
    			data.birthday = obj.optString("birthday");
            	map.get(category).add(data);
    		}
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

	/**
	 * Writes each entry as an object with five keys inside one JSON array string. A null or empty
	 * list returns an empty string, not an empty array. put drops a key whose value is null, so
	 * that field is absent in the output.
	 */
	public static String DatasList2JsonObj(List<LibEntriesData> datas) {
		if(datas == null || datas.size() == 0)
			return "";
		JSONArray arr = new JSONArray();
		for(int i = 0; i < datas.size(); i++){
			LibEntriesData data = datas.get(i);
			try {
				JSONObject obj = new JSONObject();
				obj.put(ID, data.id);
				obj.put(NAME, data.name);
				obj.put(CNNAME, data.cnName);
				obj.put(THUMBNAIL, data.thumbnail);
				obj.put(CATEGORY, data.category);
				arr.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arr.toString();
	}

	/**
	 * Same five keys for a single entry, returned as JSON text.
	 */
	public String entry2jsonStr(){
		JSONObject obj = new JSONObject();
		try {
			obj.put(ID, id);
			obj.put(NAME, name);
			obj.put(CNNAME, cnName);
			obj.put(THUMBNAIL, thumbnail);
			obj.put(CATEGORY, category);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
    
}
