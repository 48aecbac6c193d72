/*
 * Parses one news detail response into id, source, title, content, time and two string lists,
 * images and tags.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibNewDetailData {

	public String id;
    public String source;
    public String title;
    public String content;
    public String time;
    public List<String> images;
    public List<String> tags;
    
	public static LibNewDetailData parseLibNewDetailDataFromJSON(String response) {
		LibNewDetailData data = new LibNewDetailData();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(response);
			data.id = jsonObject.optString("id");
			data.source = jsonObject.optString("source");
			data.title = jsonObject.optString("title");
			data.content = jsonObject.optString("content");
			// images and tags are set to empty lists before their arrays are read, so an absent or
			// null key leaves an empty list. A JSONException part way leaves later fields,
			// including time, unset.
			data.images = new ArrayList<String>();
			if(!jsonObject.isNull("images")){
				JSONArray arr = jsonObject.getJSONArray("images");
				for(int i = 0; i < arr.length(); i++){
					data.images.add(arr.getString(i));
				}
			}
			data.tags = new ArrayList<String>();
			if(!jsonObject.isNull("tags")){
				JSONArray arr = jsonObject.getJSONArray("tags");
				for(int i = 0; i < arr.length(); i++){
					data.tags.add(arr.getString(i));
				}
			}
			data.time = jsonObject.optString("time");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
}
