/*
 * Parses the "goods" array of a JSON response into a list of LibGoodsData, each holding id,
 * thumbnail, title, price and url as strings.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibGoodsData {
	
    public String id;
    public String url;
    public String title;
    public String price;
    public String thumbnail;
    
	public static List<LibGoodsData> parseLibGoodsDataListFromJSON(String response) {
        List<LibGoodsData> datas = new ArrayList<LibGoodsData>();
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        try {
            jsonObject = new JSONObject(response);
            if (!jsonObject.isNull("goods")) {
                jsonArray = jsonObject.getJSONArray("goods");
                for (int i = 0; i < jsonArray.length(); i++) {
                	LibGoodsData data = new LibGoodsData();
                	
                	// getJSONObject throws for an element that is not an object, and the catch
                	// outside the loop then ends parsing while keeping the goods already added. A
                	// missing or null "goods" key gives an empty list.
                	JSONObject obj = jsonArray.getJSONObject(i);
                	data.id = obj.optString("id");
                	data.thumbnail = obj.optString("thumbnail");
                	data.title = obj.optString("title");
                	data.price = obj.optString("price");
                	data.url = obj.optString("url");
                    datas.add(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
	}
}
