/*
 * Parses a topic JSON response into a TopicBodyData and splits the topic's content into text and
 * picture segments for display. parseTopicBodyDataFromJSON fills instance fields, but images, tags
 * and mContentDatas are static lists shared by every instance. Each parse that carries those keys
 * clears and refills them. Images are read before the content because spliteContent pairs each
 * image marker with the next URL in images. setPicMaxWidth has to be called before parsing, since
 * calGetPicSize sizes pictures against mPicMaxWidth.
 */
package com.yk.cosmo.data;

import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicBodyData {
	private static String TAG = "TopicBodyData";
	public static final String TOPIC = "topic";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String TAGS = "tags";
	public static final String IMAGES = "images";
	public static final String ID = "id";
	public static final String USERID ="userId";//相应的字段字段值为创建者的用户id（详见下面 user）
	public static final String USER ="user";//创建者信息，其中包含 nickname、avatar
	public static final String AVATAR ="avatar";
	public static final String NICKNAME ="nickname";
	public static final String CREATETIME ="createTime";
	public static final String UPDATATIME ="updateTime";
	public static final String TOTALCOUNT ="totalCount";
	public static final String HOT ="hot";
	public static final String VIEWPOINTCOUNT = "viewpointCount";
	public static final String MARK = "mark";
	public static final String ISFAVORITE = "isFavorite";
	public static final String BOOKS = "books";
	public static final String ENTRIES = "entries";
    public static final String TYPE = "type";
    public static final String SYSTEM = "system";
	
	
	public  String[] videos;
	public  String[] books; //书籍介绍
    public  String[] audios;
	public  List<LibEntriesData>entriesDatas; //词条介绍
	public static List<String> tags = new ArrayList<String>();//数组类型，话题标签
	public static List<String> images = new ArrayList<String>();//数组类型，话题相关图片的链接
	/**
	 * Segments built by spliteContent. Each one holds the text before an image marker and, while
	 * images remain, that image's URL; a last segment holds any text after the final marker.
	 */
	public static List<TopicBodyContentData> mContentDatas = new ArrayList<TopicBodyContentData>();
	public String id;//String类型，话题的 id
	public String userid;//相应的字段字段值为创建者的用户id（详见下面 user）
	public UserData userData = new UserData();//创建者信息，其中包含 nickname、avatar
	public long createTime;//number类型，话题的创建时间
	public long updataTime;//number类型，话题的更新时间
	public long totalCount;//number类型，该条话题被浏览的次数
	public int hot;//number类型，该条话题的热度
	public int viewpointCount;//number类型，话题所有的观点个数
	public String  mark;
	public String title;//String类型，话题的标题
	public String content;//String类型，话题的内容
	public boolean isPrefer = false;
	public boolean isFavorite = false; 
	private String splitcontent;
	private String splitNum;
	private String contentUpload = "";
	/**
	 * Width limit used by calGetPicSize; it stays 0 until setPicMaxWidth is called.
	 */
	public static int mPicMaxWidth;
	private static DeviceInfo mDeviceiInfo;
	private String picDir = "";

	/**
	 * Returns null when the response has no non-null "topic" object. On a JSONException it returns
	 * whatever was filled before the failure, which may be null. Keys that are absent or null
	 * leave the field at its default.
	 */
	public static TopicBodyData parseTopicBodyDataFromJSON(String data) {
		TopicBodyData mbodyData = null;
		try {
			JSONObject jsonO = new JSONObject(data);
			if (!jsonO.isNull("topic")) {
				JSONObject topicJSONO = jsonO.getJSONObject("topic");
				mbodyData = new TopicBodyData();
				if (!topicJSONO.isNull(ID)) {
					mbodyData.id = topicJSONO.getString(ID);
				}
				if (!topicJSONO.isNull(IMAGES)) {
					images.clear();
					JSONArray arr = topicJSONO.getJSONArray(IMAGES);
					for (int i = 0; i < arr.length(); i++) {
						images.add(arr.getString(i));
					}
				}
				if (!topicJSONO.isNull(TITLE)) {
					mbodyData.title = topicJSONO.getString(TITLE);
				}
				// Must come after the images block, because spliteContent reads the static images
				// list to attach URLs to the segments.
				if (!topicJSONO.isNull(CONTENT)) {
					mbodyData.content = topicJSONO.getString(CONTENT);
					spliteContent(mbodyData.content);
				}
				if (!topicJSONO.isNull(TAGS)) {
					tags.clear();
					JSONArray arr1 = topicJSONO.getJSONArray(TAGS);
					for (int i = 0; i < arr1.length(); i++) {
						tags.add(arr1.getString(i));
					}
				}
				if (!topicJSONO.isNull(USERID)) {
					mbodyData.userid = topicJSONO.getString(USERID);
				}
				if (!topicJSONO.isNull(USER)) {
					JSONObject userO = topicJSONO.getJSONObject(USER);
					// optString gives an empty string for a missing user key rather than throwing.
					mbodyData.userData.uname = userO.optString(NICKNAME);
					mbodyData.userData.uthumbnail = userO.optString(AVATAR);
                    mbodyData.userData.type = userO.optString(TYPE);
                    mbodyData.userData.system = userO.optString(SYSTEM);
				}
				if (!topicJSONO.isNull(CREATETIME)) {
					mbodyData.createTime = topicJSONO.getLong(CREATETIME);
				}
				if (!topicJSONO.isNull(UPDATATIME)) {
					mbodyData.updataTime = topicJSONO.getLong(UPDATATIME);
				}
				if (!topicJSONO.isNull(TOTALCOUNT)) {
					mbodyData.totalCount = topicJSONO.getLong(TOTALCOUNT);
				}
				if (!topicJSONO.isNull(HOT)) {
					mbodyData.hot = topicJSONO.getInt(HOT);
				}
				if (!topicJSONO.isNull(VIEWPOINTCOUNT)) {
					mbodyData.viewpointCount = topicJSONO.getInt(VIEWPOINTCOUNT);
				}
				if (!topicJSONO.isNull(MARK)) {
					mbodyData.mark = topicJSONO.getString(MARK);
				}
				if (!topicJSONO.isNull(ENTRIES)) {
					JSONArray entryArr = topicJSONO.getJSONArray(ENTRIES);
					mbodyData.entriesDatas = LibEntriesData
							.parseEntriesDataListFromJSON(entryArr);
				}
			}
			// isFavorite is read from the top level of the response, beside "topic", not from
			// inside it.
			if (mbodyData != null && !jsonO.isNull(ISFAVORITE)) {
				mbodyData.isFavorite = jsonO.getBoolean(ISFAVORITE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mbodyData;
	}

	

	/**
	 * Scans content one character at a time for the 8-character marker "<MHBIMG>". The text
	 * collected before each marker becomes one segment, paired with the next unused URL from
	 * images. For example, "ab<MHBIMG>cd" with images [u] gives {"ab", u plus its size suffix} and
	 * then {"cd"}. Markers beyond the number of images give segments with no picUrl. A null
	 * content throws.
	 */
	public static void spliteContent(String content) {
		mContentDatas.clear();
		StringBuffer strb = new StringBuffer();
		char[] strs = content.toCharArray();
		String temp;
		int j = 0;
		for (int i = 0; i < strs.length; i++) {
			if (strs[i] == '<') {
				LogUtil.v(TAG, "--strs["+i+"]="+strs[i]);
				// Checks for the marker only when 8 characters remain, so substring stays in
				// range; a '<' near the end is kept as text.
				if (i+8<=strs.length) {							
					temp = content.substring(i,i + 8);
					LogUtil.v(TAG, "---标签-temp="+temp);
					if (temp.equals("<MHBIMG>")) {
						TopicBodyContentData data = new TopicBodyContentData();
						data.content = strb.toString();
						// j points at the next unused image and advances only when one is
						// attached.
						if (images.size()>j) {
							data.picUrl = images.get(j)+calGetPicSize(data,images.get(j));
							j++;
						}
						LogUtil.v(TAG, "----mContentDatas.size="+mContentDatas.size());
						mContentDatas.add(data);
						strb.setLength(0);
						// skip the rest of the 8-character image marker
						i=i+7;
						continue;
					} else {
						strb.append(strs[i]);
						continue;
					}
				}else {
					strb.append(strs[i]);
					continue;
				}
			}else {
				strb.append(strs[i]);
				continue;
			}
		
		}
		// No trailing segment is added when the content ends with a marker.
		if (strb.toString().length()>0) {
			TopicBodyContentData data = new TopicBodyContentData();
			data.content = strb.toString();
			mContentDatas.add(data);
		}
		LogUtil.v(TAG, "---imgges.length="+images.size()+"--mcontentDatas.size="+mContentDatas.size());
	}
	
	public static void setDeviceInfo(DeviceInfo deviceinfo) {
		mDeviceiInfo = deviceinfo; 
	}
	
	public static void setPicMaxWidth(int maxWidth){
		mPicMaxWidth = maxWidth;
	}
	
	/**
	 * Reads the picture's original size from a URL shaped like base?key=W*H, sets data.showW and
	 * showH, and returns a suffix to append to the URL. Any other shape returns "" and leaves the
	 * sizes unset. The first split treats '?', full-width '？' and '|' as separators, and the last
	 * split treats '*' or '|' as separators.
	 */
	public static String calGetPicSize(TopicBodyContentData data, String url){
		LogUtil.v(TAG, "----mpicmmaxwidth="+mPicMaxWidth+"--url.split(?).length="+url.split("[?|？]").length);
		if (url.split("[?|？]").length==2) {
			final String sizeStr = url.split("[?|？]")[1];
			if (sizeStr.split("=").length==2){
				final String sizeStr1 = sizeStr.split("=")[1];
				if (sizeStr1.split("[*|*]").length == 2){
					final String[] size = sizeStr1.split("[*|*]");
					String w = size[0];
					String h = size[1];
					if (Utils.isDigit(w)&&Utils.isDigit(h)){
						int  screenW = mPicMaxWidth;
						int realW = Integer.valueOf(w);
						int realH = Integer.valueOf(h);
						// A picture no wider than the limit keeps its size. A wider one is scaled
						// to the limit with its aspect kept: with a limit of 720 and a size of
						// 1440*900, showW is 720 and showH is 720/1440*900 = 450.
						if (realW <= screenW) {
							data.showW = realW;
							data.showH = realH;
						} else {
						    data.showW = screenW;
						    data.showH = (int) ((double)screenW/realW*(double)realH);
						    LogUtil.v(TAG, "-----data.showH="+data.showH);
						}
						// Asks for a resized copy only when the original is wider than 1.5 times
						// the limit. For 1440 against 720 the suffix is "&imageView2/2/w/1080",
						// while a 1000-wide picture gets "". The suffix starts with '&' because
						// the URL already has a query.
						if (screenW*1.5<Integer.valueOf(w)){
							return "&imageView2/2/w/"+(int)(screenW*1.5);
						}
					} 
					return "";

				}else {
					return "";
				}
			}else {
				return "";
			}
		}else {
			return "";
		}
		
	}

	
}
