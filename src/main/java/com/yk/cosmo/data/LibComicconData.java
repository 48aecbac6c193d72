/*
 * Parses an "activities" array into LibComicconData events. Each event has text fields, start and
 * end times as longs, createTime kept as a string, and an optional location.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibComicconData {
    public String id,thumbnail,title,address,content,createTime,type;
    public long startTime, endTime;
    public double lat,lng;
    /**
     * Invalid input or a missing "activities" key gives an empty list. A non-object element ends
     * the loop with the earlier events kept.
     */
    public static List<LibComicconData> parseLibComicconDataListFromJSON(String string) {
        List<LibComicconData> datas = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(string);
            if (!jsonObject.isNull("activities")){
                JSONArray array = jsonObject.getJSONArray("activities");
                for (int i = 0;i < array.length();i++){
                    JSONObject object = array.getJSONObject(i);
                    LibComicconData data = new LibComicconData();
                    data.id = object.optString("id");
                    data.thumbnail = object.optString("thumbnail");
                    data.title = object.optString("title");
                    // optLong turns a missing time into 0.
                    data.startTime = object.optLong("startTime");
                    data.endTime = object.optLong("endTime");
                    data.address = object.optString("address");
                    data.content = object.optString("content");
                    data.createTime = object.optString("createTime");
                    data.type = object.optString("type");
                    // Without a "location" object, lat and lng keep their field default of 0.0.
                    // With one, optDouble gives NaN for a missing coordinate, so
                    // {"location":{"lat":35.6}} yields lat 35.6 and lng NaN.
                    if (!object.isNull("location")){
                        JSONObject location = object.optJSONObject("location");
                        data.lat = location.optDouble("lat");
                        data.lng = location.optDouble("lng");
                    }
                    datas.add(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }
}
