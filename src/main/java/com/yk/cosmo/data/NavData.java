/*
 * Parses one JSON payload into three optional lists inside a single try block: banners as
 * PosterData, and barrages and eggs as the nested types. Each list stays null when its key is
 * missing or JSON null, so callers must null-check rather than expect an empty list. A
 * JSONException, for example from text that is not a JSON object, is printed and the partly filled
 * object is still returned.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavData {
	/**
	 * The parser sets only id, name, type, content and length; the other fields keep their
	 * defaults of 0, null or false.
	 */
	public static class Barrages{
		public String id;
		public String name;
		public String type;
		public String content;
		public int length;
		public float speed;
		public long duration;
		public long startTime;
		public int marginValue;
		public boolean isFirst = false;
		public String userId;
		public String avater;
	}
	public static class Eggs{
		public String id;
		public String title;
		public String thumbnail;
	}
	public List<PosterData>bannerDatas;
	public List<Barrages>barrageDatas;
	public List<Eggs>eggDatas;
	
	public static NavData parseNavDatasFromJSON(String JSONData, int ew, int size){
		NavData mData = new NavData();
		try {
			JSONObject jsonO = new JSONObject(JSONData);
			if(!jsonO.isNull("banners")){
				
				JSONArray bannerArr = jsonO.optJSONArray("banners");
				mData.bannerDatas = new ArrayList<PosterData>();
				for (int i = 0; i < bannerArr.length(); i++) {
					JSONObject jsonObject = bannerArr.optJSONObject(i);
					PosterData data = new PosterData();
					data.id = jsonObject.optString("id");
					data.name = jsonObject.optString("name");
					data.type = jsonObject.optString("type");
					data.content = jsonObject.optString("content");
					data.thumbnail = jsonObject.optString("thumbnail");
					data.width = jsonObject.optInt("width");
					data.height = jsonObject.optInt("height");
					mData.bannerDatas.add(data);
				}
			}
			if(!jsonO.isNull("barrages")){
				JSONArray barragesArr = jsonO.optJSONArray("barrages");
				mData.barrageDatas = new ArrayList<Barrages>();
				for (int i = 0; i < barragesArr.length(); i++) {
					Barrages data = new Barrages();
					JSONObject jsonObject = barragesArr.optJSONObject(i);
					data.id = jsonObject.optString("id");
					data.name = jsonObject.optString("name");
					data.type = jsonObject.optString("type");
					data.content = jsonObject.optString("content");
					// Display length comes from the name's character count, ew per character plus
					// size; e.g. name "abc" with ew 20 and size 10 gives 3*20+10 = 70, and a
					// missing name gives just size.
					data.length = data.name.length()*ew + size;
					mData.barrageDatas.add(data);
				}
			}	
			if(!jsonO.isNull("eggs")){
				JSONArray eggArr = jsonO.optJSONArray("eggs");
				mData.eggDatas = new ArrayList<Eggs>();
				for (int i = 0; i < eggArr.length(); i++) {
					JSONObject jsonObject = eggArr.optJSONObject(i);
					Eggs data = new Eggs();
					data.id = jsonObject.optString("id");
					data.title = jsonObject.optString("title");
					data.thumbnail = jsonObject.optString("thumbnail");
					mData.eggDatas.add(data);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mData;
	}
}
