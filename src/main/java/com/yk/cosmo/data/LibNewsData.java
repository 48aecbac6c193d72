/*
 * Parses the "news" array of a response into LibNewsData items, passing each element object to
 * parseNewsDataFromJSON. The list parser catches JSONException and keeps the items built before
 * it.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibNewsData {
    public String id;
    public String thumbnail;
    public String title;
    /**
     * Read with optLong, so a missing time is 0.
     */
    public long time;
    public String cornerMark;
    public String url;
    
	public static List<LibNewsData> parseNewsDataListFromJSON(String response) {
        List<LibNewsData> datas = new ArrayList<LibNewsData>();
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        try {
            jsonObject = new JSONObject(response);
            // An absent or null "news" key returns an empty list.
            if (!jsonObject.isNull("news")) {
                jsonArray = jsonObject.optJSONArray("news");
                for (int i = 0; i < jsonArray.length(); i++) {
                	JSONObject object = jsonArray.getJSONObject(i);
                	LibNewsData data = parseNewsDataFromJSON(object);
                    datas.add(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
	}

	/**
	 * Uses only opt getters, so it never throws JSONException. Absent keys give empty strings, and
	 * 0 for time.
	 */
	public static LibNewsData parseNewsDataFromJSON(JSONObject object) {
	 	LibNewsData nData = new LibNewsData();
	 	nData.id = object.optString("id");
	 	nData.thumbnail = object.optString("thumbnail");
	 	nData.title = object.optString("title");
	 	nData.time = object.optLong("time");
	 	nData.cornerMark = object.optString("cornerMark");
	 	nData.url = object.optString("url");
	 	return nData;
	}
    
}
