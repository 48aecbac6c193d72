/*
 * Parses a category detail response into one top-level category and its list of second-level
 * categories. Every element is built by LibCategoriesData.parseLibEntriesDataFromJSON.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibCategoryData {
    public LibCategoriesData category;
    public List<LibCategoriesData> secondCategories;


    public static LibCategoryData parseLibCategoryDataFromJSON(String json) {
        LibCategoryData data = new LibCategoryData();
        try {
            JSONObject object = new JSONObject(json);
            // category and secondCategories stay null when their keys are missing or null. This
            // differs from an empty "secondCategories" array, which gives an empty list.
            if (!object.isNull("category")){
                data.category = LibCategoriesData.parseLibEntriesDataFromJSON(object.getJSONObject("category"));
            }
            if (!object.isNull("secondCategories")){
                data.secondCategories = parseLibEntriesDataListFromJSON(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * Takes the parent object, not the array, and reads "secondCategories" from it. A missing key
     * gives an empty list, and a non-object element gives a partial list; both errors are caught.
     */
    public static List<LibCategoriesData> parseLibEntriesDataListFromJSON(JSONObject object) {
        List<LibCategoriesData> datas = new ArrayList<LibCategoriesData>();
        try {

            JSONArray array = object.getJSONArray("secondCategories");
            for (int i = 0;i < array.length();i++){
                LibCategoriesData data = LibCategoriesData.parseLibEntriesDataFromJSON(array.getJSONObject(i));
                datas.add(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

}
