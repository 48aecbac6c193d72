/*
 * Turns the server's message-list JSON into GroupMessageData records, each carrying sender details
 * and, depending on its "to" value, a nested Viewpoint or Respond plus a one-line content summary.
 * parseGroupMessageDataListFromJSON does all of this inline. The other static parsers each build a
 * single UserInfo, Viewpoint, GroupTopic or Respond from a JSONObject the caller already holds.
 * Every parser except parseUserInfoFromJSON catches JSONException itself, prints it, and returns
 * whatever it had built up to that point; parseUserInfoFromJSON passes the exception to its caller
 * instead.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessageData {
    public String type;
    public String to;
    public String description;
    public String id;
    public String time;
    public UserInfo userInfo;
    public Viewpoint viewpoint;
    public Respond respond;
    /**
     * The list parser never fills this field. GroupTopic values come only from
     * parseGroupTopicFromJSON, which returns them rather than storing them here.
     */
    public GroupTopic groupTopic;
    /**
     * The list parser sets this to the string "true" for every message it returns.
     */
    public String isNew;
    /**
     * nickname and userId are copies of the sender's fields from userInfo. content holds the
     * summary text chosen from the viewpoint or respond payload, and stays null when neither
     * supplies one.
     */
    public String nickname,content,userId;
    /**
     * Some parsers fill only nickname, avatar and type, leaving id and system null.
     */
    public static class UserInfo{
        public String nickname;
        public String avatar;
        public String type;
        public String id;
        public String system;
    }
    public static class GroupTopic{
        public String title;
        public String shortContent;
        public String createTime;
        public String userId;
        public UserInfo userInfo;
        public List<String> tags;
    }
    public static class Respond{
        public String content;
        public String createTime;
        public UserInfo userInfo;
        public String userId;
        public String id;
    }
    public static class Viewpoint{
        public String content;
        public String createTime;
        public String id;
        public List<String> images;
        public String topicId;
        public String topicTitle;
        public String userId;
        public UserInfo userInfo;
    }

    /**
     * Parses {"messages":[...]} into one record per kept message, in input order. Input that isn't
     * a JSON object, or that lacks "messages", yields an empty list. A JSONException partway
     * through stops the loop and returns the messages already added.
     */
    public static List<GroupMessageData> parseGroupMessageDataListFromJSON(String s) {
        List<GroupMessageData> datas = new ArrayList<GroupMessageData>();
        try {
            JSONObject jsonObject= new JSONObject(s);
            if (!jsonObject.isNull("messages")){
                JSONArray array = jsonObject.getJSONArray("messages");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    GroupMessageData data = new GroupMessageData();
                    // optString returns an empty string for a missing key, so to and type are
                    // never null and the equals calls below cannot fail on null.
                    data.type=object.optString("type");
                    data.to=object.optString("to");
                    data.id=object.optString("id");
                    data.time=object.optString("time");
                    data.description=object.optString("description");
                    if (!object.isNull("user")){
                        data.userInfo=new UserInfo();
                        // getJSONObject throws if "user" holds a non-object value, which ends
                        // parsing of the whole list.
                        JSONObject jsonU=object.getJSONObject("user");
                        data.userInfo.nickname=jsonU.optString("nickname");
                        data.userInfo.avatar=jsonU.optString("avatar");
                        data.userInfo.type=jsonU.optString("type");
                        data.userInfo.id=jsonU.optString("id");
                        data.userInfo.system=jsonU.optString("system");
                    }
                    // When no user was present, nickname and userId remain null.
                    if (data.userInfo!=null){
                        data.nickname=data.userInfo.nickname;
                        data.userId=data.userInfo.id;
                    }
                    data.isNew="true";
                    // A message without an "object" is kept whatever its "to" value, with no
                    // viewpoint, respond or content. Only messages that have an object and an
                    // unrecognised "to" are dropped by the continue below.
                    if (!object.isNull("object")){
                        JSONObject jsonObject1=object.optJSONObject("object");
                        if (data.to.equals("viewpoint")){
                            data.viewpoint=new Viewpoint();
                            // A "send" message carries the topic itself: its "title" goes into
                            // topicTitle and becomes the content, and the user block is read for
                            // nickname, avatar and type only.
                            if (data.type.equals("send")){
                                data.viewpoint.topicTitle=jsonObject1.optString("title");
                                data.viewpoint.createTime=jsonObject1.optString("createTime");
                                data.viewpoint.userId=jsonObject1.optString("userId");
                                if (!jsonObject1.isNull("user")){
                                    data.viewpoint.userInfo=new UserInfo();
                                    JSONObject jsonU=jsonObject1.getJSONObject("user");
                                    data.viewpoint.userInfo.nickname=jsonU.optString("nickname");
                                    data.viewpoint.userInfo.avatar=jsonU.optString("avatar");
                                    data.viewpoint.userInfo.type=jsonU.optString("type");
                                }
                                data.content=data.viewpoint.topicTitle;
                            }else {
                                // Any other type carries a full viewpoint, so content, images and
                                // all five user fields are read.
                                data.viewpoint.topicId=jsonObject1.optString("topicId");
                                data.viewpoint.topicTitle=jsonObject1.optString("topicTitle");
                                data.viewpoint.content=jsonObject1.optString("content");
                                data.viewpoint.createTime=jsonObject1.optString("createTime");
                                if (!jsonObject1.isNull("images")){
                                    data.viewpoint.images=new ArrayList<String>();
                                    JSONArray arrayImg=jsonObject1.optJSONArray("images");
                                    for (int j = 0;j<arrayImg.length();j++){
                                        data.viewpoint.images.add(arrayImg.getString(j));
                                    }
                                }
                                if (!jsonObject1.isNull("user")){
                                    data.viewpoint.userInfo=new UserInfo();
                                    JSONObject jsonU=jsonObject1.getJSONObject("user");
                                    data.viewpoint.userInfo.nickname=jsonU.optString("nickname");
                                    data.viewpoint.userInfo.avatar=jsonU.optString("avatar");
                                    data.viewpoint.userInfo.type=jsonU.optString("type");
                                    data.viewpoint.userInfo.id=jsonU.optString("id");
                                    data.viewpoint.userInfo.system=jsonU.optString("system");
                                }
                                // The content is the viewpoint text if it is non-empty; otherwise
                                // it is the placeholder when at least one image exists. With
                                // "content":"" and "images":[], content stays null.
                                if (data.viewpoint.content!=null&&!data.viewpoint.content.equals("")){
                                    data.content=data.viewpoint.content;
                                }else {
                                    if (data.viewpoint.images!=null&&data.viewpoint.images.size()>0){
                                        data.content="[此处有图]";
                                    }
                                }

                            }
                        }else if (data.to.equals("respond")){
                            data.respond=new Respond();
                            data.respond.id=jsonObject1.optString("id");
                            data.respond.content=jsonObject1.optString("content");
                            data.respond.createTime=jsonObject1.optString("createTime");
                            if (!jsonObject1.isNull("user")){
                                data.respond.userInfo=new UserInfo();
                                JSONObject jsonU=jsonObject1.getJSONObject("user");
                                data.respond.userInfo.nickname=jsonU.optString("nickname");
                                data.respond.userInfo.avatar=jsonU.optString("avatar");
                                data.respond.userInfo.type=jsonU.optString("type");
                                data.respond.userInfo.id=jsonU.optString("id");
                                data.respond.userInfo.system=jsonU.optString("system");
                            }
                            // Unlike the viewpoint branch, empty respond text gets the placeholder
                            // even when no image is present.
                            if (data.respond.content!=null&&!data.respond.content.equals("")){
                                data.content=data.respond.content;
                            }else {
                                data.content="[此处有图]";
                            }
                        }else {
                            // messages aimed at other targets are skipped
                            continue;
                        }

                    }
                    // Reached for every message except those skipped by the continue.
                    datas.add(data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Copies the five user fields, and missing keys become empty strings. This is the only parser
     * here with no catch; it declares JSONException for the caller.
     */
    public static UserInfo parseUserInfoFromJSON(JSONObject jsonObject) throws JSONException {
        UserInfo data = new UserInfo();
        data.nickname=jsonObject.optString("nickname");
        data.avatar=jsonObject.optString("avatar");
        data.type=jsonObject.optString("type");
        data.id=jsonObject.optString("id");
        data.system=jsonObject.optString("system");
        return data;
    }

    /**
     * Builds one Viewpoint from an object shaped either like a full viewpoint or like a topic
     * summary. id falls back from "id" to "_id", and content from "content" to "shortContent". A
     * JSONException leaves the remaining fields unset and returns the partly filled object.
     */
    public static Viewpoint parseViewpointFromJSON(JSONObject jsonObject){
        Viewpoint data = new Viewpoint();
        try {
            data.userId=jsonObject.optString("userId");
            // A non-object "user" throws after userInfo is created, so the result keeps an empty
            // userInfo and none of the fields read after this point.
            if (!jsonObject.isNull("user")){
                data.userInfo=new UserInfo();
                JSONObject jsonU=jsonObject.getJSONObject("user");
                data.userInfo.nickname=jsonU.optString("nickname");
                data.userInfo.avatar=jsonU.optString("avatar");
                data.userInfo.type=jsonU.optString("type");
            }
            if (!jsonObject.isNull("images")){
                data.images=new ArrayList<String>();
                JSONArray imageArray=jsonObject.getJSONArray("images");
                for (int j = 0;j<imageArray.length();j++){
                    data.images.add(imageArray.optString(j));
                }
            }
            // If both "id" and "_id" are absent or null, id stays null.
            if (!jsonObject.isNull("id")){
                data.id=jsonObject.optString("id");
            }else if (!jsonObject.isNull("_id")){
                data.id=jsonObject.optString("_id");
            }
            data.topicId=jsonObject.optString("topicId");
            data.topicTitle=jsonObject.optString("topicTitle");
            if (!jsonObject.isNull("content")){
                data.content=jsonObject.optString("content");
            }else if (!jsonObject.isNull("shortContent")){
                data.content=jsonObject.optString("shortContent");
            }
            if (!jsonObject.isNull("images")){
                data.images=new ArrayList<String>();
                JSONArray array=jsonObject.getJSONArray("images");
                for (int j=0;j<array.length();j++){
                    data.images.add(array.getString(j));
                }
            }
            data.createTime=jsonObject.optString("createTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Fills title, createTime, userId and a three-field user (nickname, avatar, type).
     * shortContent and tags are not read, so they stay null.
     */
    public static GroupTopic parseGroupTopicFromJSON(JSONObject jsonObject){
        GroupTopic groupTopic=new GroupTopic();
        try {
            groupTopic.title=jsonObject.optString("title");
            groupTopic.createTime=jsonObject.optString("createTime");
            groupTopic.userId=jsonObject.optString("userId");
            if (!jsonObject.isNull("user")){
                groupTopic.userInfo=new UserInfo();
                JSONObject jsonU=jsonObject.getJSONObject("user");
                groupTopic.userInfo.nickname=jsonU.optString("nickname");
                groupTopic.userInfo.avatar=jsonU.optString("avatar");
                groupTopic.userInfo.type=jsonU.optString("type");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return groupTopic;
    }

    /**
     * Fills content, createTime, id and a three-field user, and userId stays null. A non-object
     * "user" throws and is caught, so the respond comes back with a created but empty userInfo.
     */
    public static Respond parseRespondFromJSON(JSONObject jsonObject){
        Respond respond=new Respond();
        try {
            respond.content=jsonObject.optString("content");
            respond.createTime=jsonObject.optString("createTime");
            respond.id=jsonObject.optString("id");
            if (!jsonObject.isNull("user")){
                respond.userInfo=new UserInfo();
                JSONObject jsonU=jsonObject.getJSONObject("user");
                respond.userInfo.nickname=jsonU.optString("nickname");
                respond.userInfo.avatar=jsonU.optString("avatar");
                respond.userInfo.type=jsonU.optString("type");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return respond;
    }
}
