/*
 * Parses a "comments" array into LibCommentsData records, each built by
 * parseLibcommentsDataFromJSON. A record holds id, userId, createTime, score, content and an
 * optional nested user with id, avatar and nickname.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibCommentsData {
    public String id,userId;
public user user;
/**
 * score and createTime are kept as the strings optString returns and are not converted to numbers.
 */
public String createTime,score,content;


    public static List<LibCommentsData> parseLibcommentsDataListFromJSON(String string) {
        List<LibCommentsData> datas = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(string);
            // A missing or null "comments" gives an empty list. A non-object element ends the loop
            // with the earlier records kept.
            if (!object.isNull("comments")){
                JSONArray array = object.getJSONArray("comments");
                for (int i = 0;i < array.length();i++){
                    LibCommentsData data = parseLibcommentsDataFromJSON(array.getJSONObject(i));
                    datas.add(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    public static LibCommentsData parseLibcommentsDataFromJSON(JSONObject object){
        LibCommentsData data = new LibCommentsData();
        try {
            data.id = object.optString("id");
            data.userId = object.optString("userId");
            // A "user" value that isn't an object throws after user is created. The record is then
            // returned with an empty user and without createTime, score or content.
            if (!object.isNull("user")){
                data.user = new user();
                JSONObject jsonU = object.getJSONObject("user");
                data.user.id = jsonU.optString("id");
                data.user.avatar = jsonU.optString("avatar");
                data.user.nickname = jsonU.optString("nickname");
            }
            data.createTime = object.optString("createTime");
            data.score = object.optString("score");
            data.content = object.optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * Holds the commenter's id, avatar and nickname. The record's user field is left null when
     * "user" is absent or null.
     */
    public static class user{
        public String id,avatar,nickname;
    }
}
