/*
 * Parses broadcast entries in two layers. parseBroDataFromJSON reads one entry from its JSON text.
 * parseBroDataListFromJSON walks the "entries" array, passes each element back through
 * parseBroDataFromJSON as a string, and stamps every result with the response's top-level "today"
 * value. Both methods catch JSONException, print it, and return what they have built so far.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibBroadcastData {
    private static final String TAG = "LibBroadcastData";
    private static final String ID = "id";
    private static final String CATEGORY = "category";
    private static final String NAME = "name";
    private static final String CNNAME = "cnName";
    private static final String THUMBNAIL = "thumbnail";
    private static final String PUBLISHTIME = "publishTime";
    private static final String AIRTIME = "airtime";
    private static final String PLAYTIME = "playtime";
    private static final String SOURCE = "source";
    private static final String ENTRIES = "entries";
    private static final String NEXTSERIAL = "nextSerial";
    public String id,category,name,cnName,thumbnail;
    public long publishTime,airtime,playtime;
    public List<String> source;
    public String nextSerial;
    /**
     * Set only by the list parser, to the response's "today" integer or to -1 when that key is
     * missing or null. Single-entry parsing leaves it at 0.
     */
    public int today;

    /**
     * Missing keys give empty strings and zero times. source is created before its check, so an
     * absent "source" gives an empty list rather than null. If the input text itself fails to
     * parse, source stays null.
     */
    public static LibBroadcastData parseBroDataFromJSON(String jsonString) {
        LibBroadcastData data = new LibBroadcastData();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            data.id = jsonObject.optString(ID);
            data.category = jsonObject.optString(CATEGORY);
            data.name = jsonObject.optString(NAME);
            data.cnName = jsonObject.optString(CNNAME);
            data.thumbnail = jsonObject.optString(THUMBNAIL);
            data.publishTime = jsonObject.optLong(PUBLISHTIME);
            data.airtime = jsonObject.optLong(AIRTIME);
            data.playtime = jsonObject.optLong(PLAYTIME);
            data.source = new ArrayList<String>();
            if (!jsonObject.isNull(SOURCE)){
                JSONArray arr = jsonObject.getJSONArray(SOURCE);
                for (int i = 0;i < arr.length();i++){
                    // A failing element stops the loop; the items already added to source are
                    // kept, and nextSerial is not read.
                    data.source.add(arr.getString(i));
                }
            }
            data.nextSerial = jsonObject.optString(NEXTSERIAL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }


    public static List<LibBroadcastData> parseBroDataListFromJSON(String jsonString) {
        List<LibBroadcastData> datas = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // -1 marks a response without a usable "today".
            int today = -1;
            if (!jsonObject.isNull("today")){
                // "today" is read before the entries, so a value getInt can't convert throws here
                // and the whole list comes back empty.
                today = jsonObject.getInt("today");
            }
            if (!jsonObject.isNull(ENTRIES)){
                JSONArray array = jsonObject.getJSONArray(ENTRIES);
                for (int i = 0;i < array.length();i++){
                    // Each element is fetched as text and parsed again. An entry whose text fails
                    // to parse is still added, with null fields, zero times and the shared today
                    // value.
                    LibBroadcastData data = parseBroDataFromJSON(array.getString(i));
                    data.today = today;
                    datas.add(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }
}
