/*
 * Turns category JSON into LibCategoriesData records of id, name, tag and thumbnail. The two list
 * parsers differ only in the array key they read, "categories" or "secondCategories". Both build
 * each element with parseLibEntriesDataFromJSON, which LibCategoryData also uses. A JSONException
 * in either list parser is printed, and the records added before it are returned.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibCategoriesData {
    private static final String NAME = "name";
    private static final String THUMBNAIL = "thumbnail";
    private static final String CATEGORIES = "categories";
    private static final String SECONDCATEGORIES = "secondCategories";
    public String id,name,tag,thumbnail;


    /**
     * Returns an empty list when the input isn't a JSON object or when "categories" is missing or
     * null.
     */
    public static List<LibCategoriesData> parseLibEntriesDataListFromJSON(String string) {
        List<LibCategoriesData> datas = new ArrayList<LibCategoriesData>();
        try {
            JSONObject jsonObject = new JSONObject(string);
            if (!jsonObject.isNull(CATEGORIES)){
                JSONArray array = jsonObject.getJSONArray(CATEGORIES);
                for (int i = 0;i < array.length();i++){
                    // getJSONObject throws on a non-object element, which ends the loop with the
                    // earlier records kept.
                    LibCategoriesData data = parseLibEntriesDataFromJSON(array.getJSONObject(i));
                    datas.add(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Reads all four fields with optString, so missing keys become empty strings and no checked
     * exception needs handling.
     */
    public static LibCategoriesData parseLibEntriesDataFromJSON(JSONObject jsonObject) {
        LibCategoriesData data = new LibCategoriesData();
        data.id = jsonObject.optString("id");
        data.name = jsonObject.optString(NAME);
        data.tag = jsonObject.optString("tag");
        data.thumbnail = jsonObject.optString(THUMBNAIL);
        return data;
    }


    /**
     * Same walk as the "categories" parser, but over "secondCategories".
     */
    public static List<LibCategoriesData> parseSecondCategoryListFromJSON(String string) {
        List<LibCategoriesData> datas = new ArrayList<LibCategoriesData>();
        try {
            JSONObject jsonObject = new JSONObject(string);
            if (!jsonObject.isNull(SECONDCATEGORIES)){
                JSONArray array = jsonObject.getJSONArray(SECONDCATEGORIES);
                for (int i = 0;i < array.length();i++){
                    LibCategoriesData data = parseLibEntriesDataFromJSON(array.getJSONObject(i));
                    datas.add(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }
}
