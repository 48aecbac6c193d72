/*
 * Turns a JSON response describing one entry into an EntryDetailData object whose public fields
 * hold a header block, an ordered list of tab types and one data holder per recognised tab type.
 * parseEntryDetailDataFromJSON first reads the top-level flags, then the basic object (extra
 * key/value pairs and at most four previews), then walks the tabs array and dispatches on each
 * tab's type string to fill the matching field. The static nested classes are plain field holders
 * with no behaviour, and the string constants are the JSON keys both parsers look up.
 * parsePreviewsListFromJSON separately reads an uncapped image list from an images array. Both
 * parsers catch JSONException and return whatever they had built before the failure.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse result; a field belonging to a tab the response lacks stays null, so readers must
 * null-check each tab field, while tabsList always exists.
 */
public class EntryDetailData {

    public String category;
    
    /**
     * Stays false when the key is missing or holds JSON null, because the parser only assigns it
     * when present.
     */
    public boolean isFavorite = false;

    /**
     * Null when the response has no basic object, otherwise always set with non-null otherMap and
     * previewsList.
     */
    public Basic mBasicData;

    private String tabs;

    private String basic;

    /**
     * Type string of every tab in response order, including types the parser does not recognise,
     * so a listed tab may have no filled data field.
     */
    public List<String> tabsList = new ArrayList<String>();

    /**
     * Filled from a tab of type details; keys keep the order they had in the response.
     */
    public D_T_S_Class mDetailData;

    public Grade mGrade;

    public Broadcast mBroadcast;

    public List<Topic> mTopicsList;

    public List<News> mNewsList;

    public List<Goods> mGoodsList;

    public List<Related> mRelatedList;

    public List<Production> mProducList;

    /**
     * Filled from a tab of type specifications, parsed exactly like mDetailData.
     */
    public D_T_S_Class mSpecification;
    
    /**
     * Filled from a tab of type staffs; entries sharing one key are merged into a single list.
     */
    public D_T_S_Class2 mStaff;
    
    public List<Role> mRolesList;

    /**
     * JSON key and tab-type names shared by both parsers; the tab dispatch compares each tab's
     * type against DETAILS, GRADE, BROADCAST, ROLES, NEWS, TOPICS, GOODS, RELATED, PRODUCTIONS,
     * SPECIFICATIONS and STAFFS.
     */
    public static final String CATEGORY = "category";

    public static final String ISFAVORITE = "isFavorite";
    
    public static final String PREVIEWS = "previews";

    public static final String NORMAL = "normal";

    public static final String TEXTAREA = "textarea";
    
    public static final String DETAILS = "details";
    
    public static final String CONTENTS = "contents";
    
    public static final String VALUE = "value";
    
    public static final String DISPLAY = "display";
    
    public static final String LINK = "link";
    
    public static final String TYPE = "type";
    
    public static final String KEY = "key";
    
    public static final String RANKING = "ranking";
    
    public static final String COMMENTCOUNT = "commentCount";
    
    public static final String RANK = "rank";
    
    public static final String SCORE = "score";

    public static final String BROADCAST = "broadcast";
    
    public static final String LASTOPTIME = "lastOpTime";
    
    public static final String OPCOUNT = "opCount";
    
    public static final String TOTALCOUNT = "totalCount";
    
    public static final String TOPICS = "topics";
    
    public static final String ID = "id";
    
    public static final String TITLE = "title";
    
    public static final String THUMBNAIL = "thumbnail";
    
    public static final String DISCUSSCOUNT = "discussCount";
    
    public static final String CREATETIME = "createTime";
    
    public static final String URL = "url";
    
    public static final String NEWS = "news";
    
    public static final String TIME = "time";
    
    public static final String GOODS = "goods";
    
    public static final String PRICE = "price";
    
    public static final String RELATED = "related";
    
    public static final String NAME = "name";
    
    public static final String AIRTIME = "airtime";
    
    public static final String CNNAME = "cnName";
    
    public static final String PRODUCTIONS = "productions";
    
    public static final String JOB = "job";
    
    public static final String PUBLISCHTIME = "publishTime";
    
    public static final String SPIDERID = "spiderId";
    
    public static final String SPECIFICATIONS = "specifications";
    
    public static final String STAFFS = "staffs";
    
    public static final String ROLES = "roles";
    
    public static final String AVATER = "avatar";

    public static final String IMAGES = "images";

    public static final String DATENUMBER = "dateNumber";

    public static final String SOURCE = "source";

    public static final String AUTHOR = "author";

    public static final String JOBS = "jobs";

    public static final String TAG = "EntryDatailData";

    public static final String ENTRYID = "entryId";

    public static final String INDEX = "index";

    public static final String HEIGHT = "height";

    public static final String WIDTH = "width";

    public static final String BACKGROUNDIMAGE = "backgroundImage";

    public static final String OTHERS = "others";

    public static final String BASIC = "basic";

    public static final String TABS = "tabs";
    
    public static final String TAGS = "tags";

    public static final String GRADE = "grade";

    /**
     * Header block read from the basic object of the response.
     */
    public static class Basic {

        public String backgroundImage;

        public String thumbnail;

        public String name;

        public String cnName;

        /**
         * Key/value pairs from the others array in response order; a repeated key keeps its first
         * position but takes the last value.
         */
        public Map<String, String> otherMap;

        /**
         * Holds at most four previews, the fourth marked with type "more".
         */
        public List<BPreviews> previewsList;
        
        /**
         * The whole previews array as JSON text, not cut down to four like previewsList.
         */
        public String previewsStr;

    }

    /**
     * One preview image; a missing string field becomes an empty string and a missing number
     * becomes 0 through the opt getters.
     */
    public static class BPreviews {

        public String thumbnail;

        public String url;

        public String type;

        public String entryId;

        public int index;

        public String normal;

        public int height;

        public int width;

        public String source;

        public String author;

        public long createTime;

    }

    /**
     * Backed by a LinkedHashMap so iteration follows the order keys first appeared; putting an
     * existing key again replaces its value without moving it.
     */
    public static class D_T_S_Class {

        public Map<String, D_T_S_Value> map;

        public D_T_S_Class() {
            map = new LinkedHashMap<String, D_T_S_Value>();
        }

    }
    
    /**
     * Backed by a HashMap, so iteration order of the staff groups does not follow response order,
     * though each group's list does.
     */
    public static class D_T_S_Class2 {

        public Map<String, List<D_T_S_Value>> map;

        public D_T_S_Class2() {
            map = new HashMap<String, List<D_T_S_Value>>();
        }

    }

    public static class D_T_S_Value {

        public String display;

        public String link;

        public String type;

        public String spiderId;

    }

    /**
     * Filled from a grade tab; score stays a string as sent rather than a number.
     */
    public static class Grade {

        public int commentCount;

        public int rank;

        public String score;

    }

    /**
     * One entry of the roles tab; tag holds only the first element of the role's tags array.
     */
    public static class Role {

        public Map<String, RoleValue> roleDetail;

        public String cnName;

        public String name, id, spiderId, avatar, tag, roleType;
    }

    public static class RoleValue {

        public String display;

        public String link;

        public String type;

    }

    /**
     * Filled from a broadcast tab; missing counts and time read as 0.
     */
    public static class Broadcast {

        public long lastOpTime;

        public int opCount;

        public int totalCount;

    }

    public static class Topic {

        public String id;

        public String title;

        public String thumbnail;

        public int discussCount;

        public long createTime;

    }

    public static class News {

        public String id;

        public String title;

        public String thumbnail;

        /**
         * Boxed, but the parser stores an optLong result, so it is 0 rather than null when time is
         * absent.
         */
        public Long time;

        public String url;

        public long createTime;

    }

    public static class Goods {

        public String thumbnail;

        public String title;

        /**
         * Read with optDouble, which yields NaN when the price is missing or not numeric.
         */
        public double price;

        public String url;

    }

    public static class Related {

        public String id;

        public String thumbnail;

        public String name;

        public long airtime;

        public String category;

        public String cnName;

    }

    public static class Production {

        public String id;

        public String thumbnail;

        public String name;

        public String cnName;

        public String category;

        public String job;

        public long publishTime;

        public String spiderId;

    }

    /**
     * 解析EntryDetailData
     * 
     * @param response
     * @return
     */
    public static EntryDetailData parseEntryDetailDataFromJSON(String response) {

        // Created before the try so that a partly filled object can still be returned after a
        // JSONException.
        EntryDetailData entryData = new EntryDetailData();

        JSONObject jsonO;

        try {
            jsonO = new JSONObject(response);
            int i, j;
            
            // isNull is true for both an absent key and an explicit JSON null, so category stays
            // null in either case.
            if(!jsonO.isNull(CATEGORY)){
                entryData.category = jsonO.getString(CATEGORY);
            }
            
            if(!jsonO.isNull(ISFAVORITE)){
                entryData.isFavorite = jsonO.getBoolean(ISFAVORITE);
            }

            // A basic value that is not a JSON object makes getJSONObject throw, which skips basic
            // and all tabs.
            if (!jsonO.isNull(BASIC)) {

                JSONObject basicObj = jsonO.getJSONObject(BASIC);

                Basic basicData = new Basic();

                // optString returns an empty string for a missing key, so these fields are never
                // null once basic exists.
                basicData.backgroundImage = basicObj.optString(BACKGROUNDIMAGE);
                basicData.thumbnail = basicObj.optString(THUMBNAIL);
                basicData.name = basicObj.optString(NAME);
                basicData.cnName = basicObj.optString(CNNAME);

                // Created before checking others so callers get an empty map rather than null when
                // the array is absent.
                basicData.otherMap = new LinkedHashMap<String, String>();
                if (!basicObj.isNull(OTHERS)) {

                    JSONArray otherJArr = basicObj.optJSONArray(OTHERS);

                    for (i = 0; i < otherJArr.length(); i++) {

                        JSONObject otherObj = otherJArr.getJSONObject(i);

                        // put on an existing key overwrites the earlier value, so the last
                        // duplicate wins.
                        basicData.otherMap.put(otherObj.optString(KEY), otherObj.optString(VALUE));

                    }

                }

                // Created up front so a response without previews yields an empty list, not null.
                basicData.previewsList = new ArrayList<EntryDetailData.BPreviews>();
                if (!basicObj.isNull(PREVIEWS)) {

                    JSONArray previewMap = basicObj.getJSONArray(PREVIEWS);
                    // Captured before the loop trims the list, so consumers of previewsStr still
                    // see every preview.
                    basicData.previewsStr = previewMap.toString();

                    BPreviews preview = null;
                    JSONObject previewObj = null;

                    // Trace: indexes 0 to 2 are added unchanged, index 3 is relabelled "more" and
                    // added, and index 4 hits the break; a 10-item array yields 4 entries, while a
                    // 3-item array yields 3 with no "more" marker.
                    for (i = 0; i < previewMap.length(); i++) {

                        previewObj = previewMap.getJSONObject(i);

                        preview = new BPreviews();

                        preview.thumbnail = previewObj.optString(THUMBNAIL);
                        preview.url = previewObj.optString(URL);
                        preview.type = previewObj.optString(TYPE);
                        preview.entryId = previewObj.optString(ENTRYID);
                        preview.index = previewObj.optInt(INDEX);
                        preview.normal = previewObj.optString(NORMAL);
                        preview.height = previewObj.optInt(HEIGHT);
                        preview.width = previewObj.optInt(WIDTH);
                        preview.source = previewObj.optString(SOURCE);
                        preview.author = previewObj.optString(AUTHOR);
                        preview.createTime = previewObj.optLong(CREATETIME);
                        
                        // 只保留前四张预览，第四张标记为"more"
                        if(i==3){
                            
                            preview.type = "more";
                            
                        }
                        
                        if(i>3){
                            break;
                        }
                        basicData.previewsList.add(preview);
                    }

                }

                entryData.mBasicData = basicData;

            }

            // Without a tabs array, tabsList stays empty and every tab field stays null.
            if (!jsonO.isNull(TABS)) {

                JSONArray tabsArr = jsonO.getJSONArray(TABS);

                JSONObject tabsObj;

                String type;

                for (i = 0; i < tabsArr.length(); i++) {

                    tabsObj = tabsArr.getJSONObject(i);

                    // A tab with no type reads as an empty string, matches no branch and is only
                    // recorded in tabsList.
                    type = tabsObj.optString(TYPE);

                    // Recorded before dispatch, so the type appears even when its contents later
                    // fail to parse.
                    entryData.tabsList.add(type);

                    // Each branch assigns a fresh holder, so if two tabs share a type the later
                    // one replaces the earlier one's data.
                    if (DETAILS.equals(type)) {

                        // getJSONArray and getJSONObject throw when contents or a value object is
                        // missing or of the wrong type; the exception reaches the outer catch and
                        // abandons all remaining tabs.
                        JSONArray detailArr = tabsObj.getJSONArray(CONTENTS);

                        JSONObject keyValueObj, valueObj;

                        D_T_S_Class dts = new D_T_S_Class();

                        D_T_S_Value value;

                        for (j = 0; j < detailArr.length(); j++) {

                            keyValueObj = detailArr.getJSONObject(j);

                            valueObj = keyValueObj.getJSONObject(VALUE);

                            value = new D_T_S_Value();

                            value.display = valueObj.optString(DISPLAY);
                            value.link = valueObj.optString(LINK);
                            value.type = valueObj.optString(TYPE);

                            // A detail row without a key is stored under the empty string; a
                            // repeated key replaces the earlier value in its original position.
                            dts.map.put(keyValueObj.optString(KEY), value);

                        }

                        entryData.mDetailData = dts;

                    } else if (GRADE.equals(type)) {

                        JSONObject gradeObj;

                        // The holder is assigned before contents is read, so a missing contents
                        // object leaves a Grade with default zero and null fields.
                        entryData.mGrade = new Grade();

                        gradeObj = tabsObj.getJSONObject(CONTENTS);

                        entryData.mGrade.commentCount = (gradeObj.optInt(COMMENTCOUNT));
                        entryData.mGrade.rank = (gradeObj.optInt(RANK));
                        entryData.mGrade.score = (gradeObj.optString(SCORE));

                    } else if (BROADCAST.equals(type)) {

                        JSONObject broadObj;

                        // As with grade, the object exists before contents is read and keeps zero
                        // fields if that read throws.
                        entryData.mBroadcast = new Broadcast();

                        broadObj = tabsObj.getJSONObject(CONTENTS);

                        entryData.mBroadcast.lastOpTime = broadObj.optLong(LASTOPTIME);
                        entryData.mBroadcast.opCount = broadObj.optInt(OPCOUNT);
                        entryData.mBroadcast.totalCount = broadObj.optInt(TOTALCOUNT);

                    } else if (ROLES.equals(type)) {

                        JSONArray rolesArr = tabsObj.getJSONArray(CONTENTS);

                        JSONObject roleObj;

                        Role role;
                        Map<String, RoleValue> detailMap;
                        RoleValue value;
                        String key;
                        JSONArray detailArr;

                        // Replaced on each roles tab, so only the last roles tab's list survives.
                        entryData.mRolesList = new ArrayList<EntryDetailData.Role>();

                        for (j = 0; j < rolesArr.length(); j++) {

                            role = new Role();
                            // A fresh map per role, so roles without details still get an empty,
                            // non-null roleDetail.
                            detailMap = new LinkedHashMap<String, EntryDetailData.RoleValue>();

                            roleObj = rolesArr.getJSONObject(j);

                            role.cnName = roleObj.optString(CNNAME);
                            role.name = roleObj.optString(NAME);
                            role.id = roleObj.optString(ID);
                            role.spiderId = roleObj.optString(SPIDERID);
                            role.avatar = roleObj.optString(AVATER);

                            // optJSONArray gives null for a missing or non-array tags value, so
                            // tag stays null then, as it does for an empty array.
                            JSONArray tagsArr = roleObj.optJSONArray(TAGS);
                            if (tagsArr != null && tagsArr.length() > 0) {

                                role.tag = tagsArr.getString(0);

                            }

                            if (!roleObj.isNull(DETAILS)) {

                                detailArr = roleObj.getJSONArray(DETAILS);

                                for (int m = 0; m < detailArr.length(); m++) {

                                    JSONObject detailObj = detailArr.getJSONObject(m);

                                    key = detailObj.optString(KEY);
                                    // A detail without a value object throws here and stops
                                    // parsing of this role and all later tabs.
                                    JSONObject valueObj = detailObj.getJSONObject(VALUE);

                                    value = new RoleValue();

                                    value.display = valueObj.optString(DISPLAY);
                                    value.link = valueObj.optString(LINK);
                                    value.type = valueObj.optString(TYPE);

                                    detailMap.put(key, value);

                                }

                            }

                            role.roleDetail = detailMap;

                            entryData.mRolesList.add(role);

                        }

                    } else if (NEWS.equals(type)) {

                        // Assigned before reading contents, so a failure below can leave an empty
                        // or partly filled list.
                        entryData.mNewsList = new ArrayList<EntryDetailData.News>();

                        JSONArray newsArr = tabsObj.getJSONArray(CONTENTS);

                        JSONObject newsObj;
                        News news;
                        for (j = 0; j < newsArr.length(); j++) {

                            newsObj = newsArr.getJSONObject(j);

                            news = new News();

                            news.id = newsObj.optString(ID);
                            news.title = newsObj.optString(TITLE);
                            news.thumbnail = newsObj.optString(THUMBNAIL);
                            // optLong returns 0 when time is absent; the result is autoboxed into
                            // the Long field.
                            news.time = newsObj.optLong(TIME);
                            news.url = newsObj.optString(URL);
                            news.createTime = newsObj.optLong(CREATETIME);

                            entryData.mNewsList.add(news);

                        }

                    } else if (TOPICS.equals(type)) {

                        entryData.mTopicsList = new ArrayList<EntryDetailData.Topic>();

                        JSONArray topicArr = tabsObj.getJSONArray(CONTENTS);

                        JSONObject topicObj;
                        Topic topic;

                        for (j = 0; j < topicArr.length(); j++) {

                            topicObj = topicArr.getJSONObject(j);

                            topic = new Topic();

                            topic.id = topicObj.optString(ID);
                            topic.title = topicObj.optString(TITLE);
                            topic.thumbnail = topicObj.optString(THUMBNAIL);
                            topic.discussCount = topicObj.optInt(DISCUSSCOUNT);
                            topic.createTime = topicObj.optLong(CREATETIME);

                            entryData.mTopicsList.add(topic);

                        }

                    } else if (GOODS.equals(type)) {

                        entryData.mGoodsList = new ArrayList<EntryDetailData.Goods>();

                        JSONArray goodsArr = tabsObj.getJSONArray(CONTENTS);

                        JSONObject goodsObj;
                        Goods goods;

                        for (j = 0; j < goodsArr.length(); j++) {

                            goodsObj = goodsArr.getJSONObject(j);

                            goods = new Goods();

                            goods.url = goodsObj.optString(URL);
                            goods.title = goodsObj.optString(TITLE);
                            goods.thumbnail = goodsObj.optString(THUMBNAIL);
                            // NaN rather than 0 marks a missing price, so formatting code must
                            // handle it.
                            goods.price = goodsObj.optDouble(PRICE);

                            entryData.mGoodsList.add(goods);

                        }

                    } else if (RELATED.equals(type)) {

                        entryData.mRelatedList = new ArrayList<EntryDetailData.Related>();

                        JSONArray relatedArr = tabsObj.getJSONArray(CONTENTS);

                        JSONObject relatedObj;

                        Related related;
                        for (j = 0; j < relatedArr.length(); j++) {

                            relatedObj = relatedArr.getJSONObject(j);

                            related = new Related();

                            related.id = relatedObj.optString(ID);
                            related.thumbnail = relatedObj.optString(THUMBNAIL);
                            related.name = relatedObj.optString(NAME);
                            related.category = relatedObj.optString(CATEGORY);
                            // 0 when airtime is absent or not numeric.
                            related.airtime = relatedObj.optLong(AIRTIME);
                            related.cnName = relatedObj.optString(CNNAME);

                            entryData.mRelatedList.add(related);

                        }

                    } else if (PRODUCTIONS.equals(type)) {

                        entryData.mProducList = new ArrayList<EntryDetailData.Production>();

                        JSONArray proArr = tabsObj.getJSONArray(CONTENTS);

                        JSONObject proObj;
                        Production produc;

                        for (j = 0; j < proArr.length(); j++) {

                            proObj = proArr.getJSONObject(j);

                            produc = new Production();

                            produc.id = proObj.optString(ID);
                            produc.thumbnail = proObj.optString(THUMBNAIL);
                            produc.name = proObj.optString(NAME);
                            produc.cnName = proObj.optString(CNNAME);
                            produc.category = proObj.optString(CATEGORY);
                            produc.job = proObj.optString(JOB);
                            produc.publishTime = proObj.optLong(PUBLISCHTIME);
                            produc.spiderId = proObj.optString(SPIDERID);

                            entryData.mProducList.add(produc);

                        }

                    } else if (SPECIFICATIONS.equals(type)) {

                        // Same parsing as the details branch, but the map lands in mSpecification.
                        JSONArray specifArr = tabsObj.getJSONArray(CONTENTS);

                        JSONObject keyValueObj, valueObj;

                        D_T_S_Class dts = new D_T_S_Class();

                        D_T_S_Value value;

                        for (j = 0; j < specifArr.length(); j++) {

                            keyValueObj = specifArr.getJSONObject(j);

                            valueObj = keyValueObj.getJSONObject(VALUE);

                            value = new D_T_S_Value();

                            value.display = valueObj.optString(DISPLAY);
                            value.link = valueObj.optString(LINK);
                            value.type = valueObj.optString(TYPE);

                            dts.map.put(keyValueObj.optString(KEY), value);

                        }

                        entryData.mSpecification = dts;

                    } else if (STAFFS.equals(type)) {

                        JSONArray staArr = tabsObj.getJSONArray(CONTENTS);

                        JSONObject keyValueObj, valueObj;

                        D_T_S_Class2 dts = new D_T_S_Class2();

                        List<D_T_S_Value> valueList;
                        D_T_S_Value value;
                        String key;
                        boolean isMerge;

                        // Trace of merging: rows director A, music B, director C give director [A,
                        // C] and music [B]; the lists keep response order within a key, while the
                        // HashMap does not order keys.
                        for (j = 0; j < staArr.length(); j++) {

                            // Reset per row, since it records only whether this row's key already
                            // had a group.
                            isMerge = false;

                            keyValueObj = staArr.getJSONObject(j);

                            key = keyValueObj.optString(KEY);

                            valueObj = keyValueObj.getJSONObject(VALUE);

                            // A new one-item list per row; when merging it becomes the replacement
                            // list for the key.
                            valueList = new ArrayList<EntryDetailData.D_T_S_Value>();

                            value = new D_T_S_Value();

                            value.display = valueObj.optString(DISPLAY);
                            value.link = valueObj.optString(LINK);
                            value.type = valueObj.optString(TYPE);

                            valueList.add(value);

                            // 相同 key 的条目合并到同一个列表中
                            for (java.util.Map.Entry<String, List<D_T_S_Value>> entry : dts.map.entrySet()) {

                                // A linear scan over all groups, so each row costs time
                                // proportional to the number of distinct keys seen so far.
                                if (entry.getKey().equals(key)) {

                                    // Earlier values are inserted at the front, placing the new
                                    // value last so the merged list follows response order.
                                    valueList.addAll(0, dts.map.get(key));

                                    // Replacing the value of an existing key is not a structural
                                    // change, and the loop breaks immediately after, so iteration
                                    // is not disturbed.
                                    dts.map.put(key, valueList);

                                    isMerge = true;

                                    break;

                                }

                            }

                            // First row for this key starts its own group.
                            if (!isMerge) {

                                dts.map.put(key, valueList);

                            }

                        }

                        entryData.mStaff = dts;

                    }

                }

            }

        } catch (JSONException e) {

            // The error is only printed; the caller receives the partly filled object and cannot
            // tell that parsing stopped early.
            e.printStackTrace();

        }

        // Always non-null, even when response is not valid JSON.
        return entryData;

    }

    /**
     * Reads every item of the images array into BPreviews, unlike the basic previews path it
     * neither caps the list at four nor marks a "more" item; returns an empty list when images is
     * absent or JSON null.
     */
    public static List<BPreviews> parsePreviewsListFromJSON(String response) {

        // Created outside the try so the same list, empty or partial, is returned on every path.
        List<BPreviews> datas = new ArrayList<BPreviews>();

        try {
            JSONObject baseObj = new JSONObject(response);

            if (!baseObj.isNull(IMAGES)) {

                JSONArray jsonArr = baseObj.getJSONArray(IMAGES);
                JSONObject jsonObj;
                BPreviews previewsData;

                for (int i = 0; i < jsonArr.length(); i++) {

                    // A non-object element throws here; items already parsed stay in datas and are
                    // returned.
                    jsonObj = jsonArr.getJSONObject(i);

                    previewsData = new BPreviews();

                    previewsData.thumbnail = jsonObj.optString(THUMBNAIL);
                    previewsData.url = jsonObj.optString(URL);
                    previewsData.type = jsonObj.optString(TYPE);
                    previewsData.entryId = jsonObj.optString(ENTRYID);
                    previewsData.index = jsonObj.optInt(INDEX);
                    previewsData.normal = jsonObj.optString(NORMAL);
                    previewsData.height = jsonObj.optInt(HEIGHT);
                    previewsData.width = jsonObj.optInt(WIDTH);
                    previewsData.source = jsonObj.optString(SOURCE);
                    previewsData.author = jsonObj.optString(AUTHOR);
                    previewsData.createTime = jsonObj.optLong(CREATETIME);

                    datas.add(previewsData);

                }

                // Returns the same list as the final return; it only skips the remaining code.
                return datas;
            }
        } catch (JSONException e) {
            // Printed and swallowed, so an invalid response yields an empty list rather than an
            // exception.
            e.printStackTrace();
        }

        return datas;
    }

}
