/*
 * Builds home-screen data from one JSON response: the "entries" list through LibEntriesData, the
 * "banners" array as Topics, and the first element of "largeBanners" as a LargeBanner. The
 * response text is parsed here for the banner arrays and again inside LibEntriesData for the
 * entries.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibHomeData {

	

    public List<LibEntriesData> entriesDatas;
    public List<Topics> topicsDatas;
    public LargeBanner larBannerData;


	public static class Topics{
    	public String content;
    	public String id;
    	public String thumbnail;
    	public String title;
    	public String type;
    }
    
    /**
     * Same fields as Topics plus time and cornerMark, both kept as strings.
     */
    public static class LargeBanner{
    	public String content;
    	public String id;
    	public String thumbnail;
    	public String title;
    	public String type;
    	public String time;
    	public String cornerMark;
    }
    
    
	public static LibHomeData parseLibHomeDataFromJSON(String response) {
		LibHomeData data = new LibHomeData();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            // Once the response parses, entriesDatas always receives a list, which is empty when
            // there are no entries. topicsDatas and larBannerData stay null when their keys are
            // absent or null.
            data.entriesDatas = LibEntriesData.parseEntriesDataListFromJSON(response);
            if (!jsonObject.isNull("banners")) {
            	data.topicsDatas = parseTopicsDataListFromJSON(jsonObject.getJSONArray("banners"));
            }
            if(!jsonObject.isNull("largeBanners")){
            	data.larBannerData = parseLarBannerDataListFromJSON(jsonObject.getJSONArray("largeBanners"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
	}

	// Only the first large banner is used.
	public static LargeBanner parseLarBannerDataListFromJSON(JSONArray jsonArray) {
		// Starts with a blank banner, so an empty array returns an object with all fields null
		// rather than null.
		LargeBanner data = new LargeBanner();
		try {
			for(int i = 0; i < jsonArray.length(); i++){
				JSONObject object = jsonArray.getJSONObject(i);
				data = parseLarBannerDataFromJSON(object);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static LargeBanner parseLarBannerDataFromJSON(JSONObject object) {
	 	LargeBanner nData = new LargeBanner();
	 	nData.id = object.optString("id");
	 	nData.thumbnail = object.optString("thumbnail");
	 	nData.title = object.optString("title");
	 	nData.type = object.optString("type");
	 	nData.content = object.optString("content");
	 	nData.time = object.optString("time");
	 	nData.cornerMark = object.optString("cornerMark");
	 	return nData;
	}

	public static List<Topics> parseTopicsDataListFromJSON(JSONArray object) {
		List<Topics> list = new ArrayList<LibHomeData.Topics>();
		// The try sits inside the loop, so an element that is not an object is skipped and the
		// following banners are still read.
		for(int i = 0; i < object.length(); i++){
			try {
				Topics data = new Topics();
				JSONObject obj = object.getJSONObject(i);
				data.id = obj.optString("id");
				data.title = obj.optString("title");
				data.content = obj.optString("content");
				data.type = obj.optString("type");
				data.thumbnail = obj.optString("thumbnail");
				list.add(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
}
