/*
 * Parses a serial listing response into one LibSerialsData. The "serials" array becomes serial
 * items with their url maps, and the "entry" object fills the header fields. "source" becomes a
 * string list, and isFavorite is read from the top level. Each part is read only when its key is
 * present and not null.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibSerialsData {
	public List<serial> serials;
	public String thumbnail;
	public String category;
	public String name;
	public String cnName;
	public long airtime;
	public long publishTime;
	public String nextSerial;
    public boolean isFavorite;
	public List<String> source;
	
	public static class serial{
		public String id;
		public String type;
		public int index;
		public String name;
		public String status;
		public Map<String, String> urlsMap;
		/**
		 * The parser never sets this, so it starts false for each serial.
		 */
		public boolean isRead = false;
	}
	
	public static final String ENTRY = "entry";
	public static final String ISFAVORITE = "isFavorite";
	public static final String THUMBNAIL = "thumbnail";
	public static final String CNNAME = "cnName";
	public static final String NEXTSERIAL = "nextSerial";
	public static final String PUBLISHTIME = "publishTime";
	public static final String AIRTIME = "airtime";
	public static final String NAME = "name";
	public static final String CATEGORY = "category";

	public static LibSerialsData paresSerialDataListFromJSON(String response) {
		LibSerialsData data = new LibSerialsData();
		// serials and source are created before parsing, so they are never null on return, even
		// when the response fails to parse.
		data.serials = new ArrayList<LibSerialsData.serial>();
		data.source = new ArrayList<String>();
		try {
			JSONObject object = new JSONObject(response);
			if(!object.isNull("serials")){
				JSONArray array = object.getJSONArray("serials");
				for(int i = 0; i < array.length(); i++){
					LibSerialsData.serial ser = new LibSerialsData.serial();
					JSONObject o = array.getJSONObject(i);
					ser.id = o.optString("id");
					ser.type = o.optString("type");
					// optInt gives 0 for a missing index.
					ser.index = o.optInt("index");
					ser.name = o.optString("name");
					ser.status = o.optString("status");
					if(!o.isNull("urls")){
						// A LinkedHashMap keeps the url keys in the order keys() returns them.
						// urlsMap stays null when a serial has no "urls" object.
						ser.urlsMap = new LinkedHashMap<String, String>();
						JSONObject urlObj = o.getJSONObject("urls");
						Iterator <?> it = urlObj.keys();
						while(it.hasNext()){
							String key = it.next().toString();
							String value  = urlObj.getString(key);
							ser.urlsMap.put(key, value);
						}
					}
					data.serials.add(ser);
				}
			}
			if(!object.isNull(ENTRY)){
				JSONObject obj = object.getJSONObject(ENTRY);
				data.thumbnail = obj.optString(THUMBNAIL);
				data.category = obj.optString(CATEGORY);
				data.name = obj.optString(NAME);
				data.cnName = obj.optString(CNNAME);
				data.airtime = obj.optLong(AIRTIME);
				data.publishTime = obj.optLong(PUBLISHTIME);
				data.nextSerial = obj.optString(NEXTSERIAL);
			}
			if(!object.isNull("source")){
				JSONArray arr = object.getJSONArray("source");
				for(int i = 0; i < arr.length(); i++){
					data.source.add(arr.getString(i));
				}
			}
			// Read last with optBoolean, so a missing key, or a JSONException in an earlier step,
			// leaves it false.
			data.isFavorite = object.optBoolean(ISFAVORITE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return data;
	}

}
