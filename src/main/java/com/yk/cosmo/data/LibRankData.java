/*
 * Parses ranked entries from a response's "entries" array into LibRankData items.
 * parseRankDataListFromJSON reads each element as a string and hands it to parseRankDataFromJSON.
 * That method builds one item and catches its own JSONException, so an element that fails to parse
 * yields an item with default fields instead of ending the list.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibRankData {

	private static final String ENTRIES = "entries";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String RANK = "rank";
    private static final String CNNAME = "cnName";
    private static final String CATEGORY = "category";
    private static final String PUBLISHTIME = "publishTime";
    private static final String THUMBNAIL = "thumbnail";
	@SuppressWarnings("unused")
	private static final String TAG = "LibRankData";
    
    public String id;
    public String name;
    public String cnName;
    public String thumbnail;
    public String category;
    public long publishTime;
    /**
     * Read with optInt, so an entry without a rank gets 0, the same value as a real rank of 0.
     */
    public int rank;

	/**
     * @description 解析rank-item元素
	 */
	public static LibRankData parseRankDataFromJSON(String response) {
		LibRankData data = new LibRankData();
        JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(response);
            data.id = jsonObject.optString(ID);
            data.name = jsonObject.optString(NAME);
            data.cnName = jsonObject.optString(CNNAME);
            data.thumbnail = jsonObject.optString(THUMBNAIL);
            data.category = jsonObject.optString(CATEGORY);
            data.publishTime = jsonObject.optLong(PUBLISHTIME);
            data.rank = jsonObject.optInt(RANK);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	

	public static List<LibRankData> parseRankDataListFromJSON(String response) {
        List<LibRankData> datas = new ArrayList<LibRankData>();
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        try {
            jsonObject = new JSONObject(response);
            // An absent or null "entries" key gives an empty list. A JSONException from the outer
            // parse or from getString keeps only the items before it.
            if (!jsonObject.isNull(ENTRIES)) {
                jsonArray = jsonObject.getJSONArray(ENTRIES);
                for (int i = 0; i < jsonArray.length(); i++) {
                	LibRankData data = parseRankDataFromJSON(jsonArray.getString(i));
                    datas.add(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
	}

}
