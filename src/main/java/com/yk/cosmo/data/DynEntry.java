/*
 * Turns the "entries" array of a JSON reply into DynEntry records, one per element, copying flat
 * string fields and a favorite time.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynEntry {
	public String id;
	public String name;
	public String cnName;
	public String thumbnail;
	public String category;	
	public long favoriteTime;
	
	/**
	 * Missing fields become "" or 0.
	 */
	public static List<DynEntry> parseDynEntryDataListFromJSON(String jsonString) {
		List<DynEntry> datas = new ArrayList<DynEntry>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray array = jsonObject.optJSONArray("entries");
            // A missing "entries" array makes the loop run zero times.
            for(int i = 0; array != null && i < array.length(); ++i) {
            	DynEntry data = new DynEntry();
            	// A non-object element gives null here, and the next read throws outside the
            	// JSONException catch.
            	JSONObject obj = array.optJSONObject(i);
            	data.id = obj.optString("id");
            	data.name = obj.optString("name");
            	data.cnName = obj.optString("cnName");
            	data.thumbnail = obj.optString("thumbnail");
            	data.category = obj.optString("category");
            	data.favoriteTime = obj.optLong("favoriteTime");
            	datas.add(data);
            }
        } catch (JSONException e) {
			e.printStackTrace();
		}
        return datas;
	}
}
