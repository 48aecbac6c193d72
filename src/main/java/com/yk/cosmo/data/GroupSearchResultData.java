/*
 * Parses a search response's "results" array into GroupSearchResultData items holding id, type and
 * content strings, returning an empty list for invalid or missing input.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSearchResultData {
    public String id;
    public String type;
    public String content;
    public static List<GroupSearchResultData> parserResultDataListFromJSON(String string) {
        List<GroupSearchResultData> datalist = new ArrayList<GroupSearchResultData>();
        try {
            // optJSONArray gives null when "results" is absent or not an array, and the loop's
            // null check then ends the loop at once.
            JSONArray jsonArray = new JSONObject(string).optJSONArray("results");
            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                GroupSearchResultData data = new GroupSearchResultData();
                // A non-object element throws, and the catch returns the items already added.
                JSONObject object = jsonArray.getJSONObject(i);
                data.type = object.optString("type");
                data.id = object.optString("id");
                data.content = object.optString("content");
                datalist.add(data);
            }
            return datalist;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datalist;
    }
}
