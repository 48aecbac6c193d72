/*
 * Parses a single viewpoint detail response into a ViewpointBodyData and, as a side effect, splits
 * its content into text and image segments kept in the static mContentDatas list. The static
 * images and mContentDatas lists are shared by all instances and overwritten on each parse, so
 * they describe only the most recently parsed viewpoint. Images are collected before spliteContent
 * runs because it pairs each image tag with the next image in order. calGetPicSize sizes each
 * image from width and height found in its URL, using the width from setPicMaxWidth and the screen
 * info from setDeviceInfo, which should be set before parsing.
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

/**
 * 观点详情解析数据类
 */
public class ViewpointBodyData {

	public static final String ISFAVORITE = "isFavorite";
	public static final String VIEWPOINT = "viewpoint";
	public static final String ID = "id";
	public static final String IMAGES = "images";
	public static final String TOPICID = "topicId";
	public static final String BOOKS = "books";
	public static final String TOPICTITLE = "topicTitle";
	public static final String CONTENT = "content";
	public static final String TYPE = "type";
	public static final String USER = "user";
	public static final String CREATETIME = "createTime";
	public static final String UPDATATIME = "updateTime";
	
	public static final String USERID = "userId";
	public static final String NICKNAME = "nickname";
	public static final String AVATAR = "avatar";
	public static final String LIKECOUNT = "likeCount";
	public static final String UNLIKECOUNT = "unlikeCount";
	public static final String RESPONDCOUNT = "respondCount";
	public static final String TOTALCOUNT = "totalCount";
	public static final String MARK = "mark";

	private static String TAG = "ViewpointBodyData";
	public String id;
	/**
	 * Static and shared: cleared and refilled by each call to parseViewpointBodyDataFromJSON, then
	 * read by spliteContent.
	 */
	public static List<String> images = new ArrayList<String>();
	public String topicid;
	public String[] audios;
	public String[] books;
	public String[] videos;
	public String topicTitle;
	public String content;
	public String userid;
	/**
	 * The author of this viewpoint.
	 */
	public UserData userData = new UserData();
	public long createTime;
	public double updataTime;
	public long totalCount;
	public String mark;
	public int likeCount;
	public int unlikeCount;
	public int respondCount;
	public boolean isFavorite;
	private String splitNum;
	private String splitcontent;
	private String picDir = "";

	/** * 从服务端掉返回的JSON构建一个观点model */
	public static ViewpointBodyData parseViewpointBodyDataFromJSON(
			String response) {
		// Stays null unless the response has a non-null "viewpoint" object.
		ViewpointBodyData viewpointData = null;

		try {
			JSONObject jsonO = new JSONObject(response);

			if (!jsonO.isNull(VIEWPOINT)) {
				JSONObject vpJSONO = jsonO.getJSONObject(VIEWPOINT);

				viewpointData = new ViewpointBodyData();

				if (!vpJSONO.isNull(ID)) {
					viewpointData.id = vpJSONO.getString(ID);
				}

				// Images must be parsed before content, because spliteContent pairs each tag with
				// images in order. When images is missing, the list is left empty.
				images.clear();
				if (!vpJSONO.isNull(IMAGES)) {

					JSONArray arr = vpJSONO.getJSONArray(IMAGES);
					for (int i = 0; i < arr.length(); i++) {
						images.add(arr.getString(i));
					}

				}

				if (!vpJSONO.isNull(TOPICID)) {
					viewpointData.topicid = vpJSONO.getString(TOPICID);
				}

				if (!vpJSONO.isNull(TOPICTITLE)) {
					viewpointData.topicTitle = vpJSONO.getString(TOPICTITLE);
				}

				if (!vpJSONO.isNull(CONTENT)) {
					viewpointData.content = vpJSONO.getString(CONTENT);
					// Runs only when content is present; without it mContentDatas keeps the
					// segments of the previously parsed viewpoint.
					spliteContent(viewpointData.content);
				}

				if (!vpJSONO.isNull(USERID)) {
					viewpointData.userid = vpJSONO.getString(USERID);
				}

				if (!vpJSONO.isNull(USER)) {
					JSONObject userO = vpJSONO.getJSONObject(USER);
					// The author goes into uname, uthumbnail and type, not into the id/nickname
					// fields the JSONObject overload of UserData fills.
					viewpointData.userData.uname = userO.optString(NICKNAME);
					viewpointData.userData.uthumbnail = userO.optString(AVATAR);
					viewpointData.userData.type = userO.optString(TYPE);
				}

				if (!vpJSONO.isNull(LIKECOUNT)) {
					viewpointData.likeCount = vpJSONO.getInt(LIKECOUNT);
				}

				if (!vpJSONO.isNull(UNLIKECOUNT)) {
					viewpointData.unlikeCount = vpJSONO.getInt(UNLIKECOUNT);
				}

				if (!vpJSONO.isNull(RESPONDCOUNT)) {
					viewpointData.respondCount = vpJSONO.getInt(RESPONDCOUNT);
				}

				if (!vpJSONO.isNull(CREATETIME)) {
					viewpointData.createTime = vpJSONO.getLong(CREATETIME);
				}

				if (!vpJSONO.isNull(UPDATATIME)) {
					viewpointData.updataTime = vpJSONO.getDouble(UPDATATIME);
				}

				if (!vpJSONO.isNull(TOTALCOUNT)) {
					viewpointData.totalCount = vpJSONO.getLong(TOTALCOUNT);
				}

				if (!vpJSONO.isNull(MARK)) {
					viewpointData.mark = vpJSONO.getString(MARK);
				}

			}

			// isFavorite sits at the top level of the response, beside "viewpoint", and is read
			// only once a viewpoint was parsed.
			if (viewpointData != null && !jsonO.isNull(ISFAVORITE)) {
				viewpointData.isFavorite = jsonO.getBoolean(ISFAVORITE);
			}

		} catch (JSONException e) {
			// After a JSONException the result is null or partly filled, depending on where
			// parsing stopped.
			e.printStackTrace();
		}

		return viewpointData;
	}

	/**
	 * Static segment list rebuilt by spliteContent; each entry is a run of text, optionally
	 * followed by an image URL and display size.
	 */
	public static List<TopicBodyContentData> mContentDatas = new ArrayList<TopicBodyContentData>();
	private String contentUpload = "";

	/**
	 * 分割观点内容，按<MHBIMG>标签拆分文字和图片
	 * 
	 * @param content
	 */
	public static void spliteContent(String content) {
		// Text before each "<MHBIMG>" tag becomes one segment paired with the next unused image;
		// e.g. "ab<MHBIMG>cd" with one image u gives {"ab", u plus suffix} and then {"cd"}. A tag
		// with no image left gives a segment without picUrl.
		mContentDatas.clear();
		StringBuffer strb = new StringBuffer();
		char[] strs = content.toCharArray();
		int j = 0;
		for (int i = 0; i < strs.length; i++) {
			if (strs[i] == '<') {
				LogUtil.v(TAG, "--strs[" + i + "]=" + strs[i]);
				// The 8-character tag must fit before the end; with length 10 and "<" at index 2,
				// 2 + 8 <= 10 so the substring is safe, while "<" at index 3 is kept as plain
				// text.
				if (i + 8 <= strs.length) {
					String temp = content.substring(i, i + 8);
					LogUtil.v(TAG, "---标签-temp=" + temp);
					if (temp.equals("<MHBIMG>")) {
						TopicBodyContentData data = new TopicBodyContentData();
						data.content = strb.toString();
						if (images.size() > j) {
							data.picUrl = images.get(j)
									+ calGetPicSize(data, images.get(j));
							j++;
						}
						LogUtil.v(TAG, "----mContentDatas.size="
								+ mContentDatas.size());
						mContentDatas.add(data);
						strb.setLength(0);
						// Adding 7 plus the loop's own increment skips all 8 characters of the
						// tag.
						i += 7;
					} else {
						strb.append(strs[i]);
					}
				} else {
					strb.append(strs[i]);
				}

			} else {
				strb.append(strs[i]);
			}
		}
		// Text after the last tag becomes a final segment without an image; when content ends with
		// a tag, nothing is added here.
		if (strb.toString().length() > 0) {
			TopicBodyContentData data = new TopicBodyContentData();
			data.content = strb.toString();
			mContentDatas.add(data);
		}
		LogUtil.v(TAG, "---imgges.length=" + images.size() + "---content="
				+ content);
	}

	private static DeviceInfo mDeviceiInfo;

	/**
	 * Stored statically for calGetPicSize; while it is null no resize suffix is added.
	 */
	public static void setDeviceInfo(DeviceInfo deviceinfo) {
		mDeviceiInfo = deviceinfo;
	}

	public static int picMaxWidth;

	/**
	 * Until set, picMaxWidth is 0, so any image wider than 0 gets showW 0 and showH 0.
	 */
	public static void setPicMaxWidth(int sWidth) {
		picMaxWidth = sWidth;
	}

	/**
	 * 根据url中的宽高参数计算显示尺寸，图片过宽时返回缩放参数
	 */
	public static String calGetPicSize(TopicBodyContentData data, String url) {
		// Expects a URL like "a.jpg?size=800*600": split on "?" (the class also matches "|" and a
		// full-width question mark), then on "=", then on "*" or "|"; any other shape returns ""
		// and leaves showW and showH unchanged.
		LogUtil.v(TAG, "--url.split(?).length=" + url.split("[?|？]").length);

		if (url.split("[?|？]").length == 2) {
			String sizeStr = url.split("[?|？]")[1];
			if (sizeStr.split("=").length == 2) {
				String sizeStr1 = sizeStr.split("=")[1];
				if (sizeStr1.split("[*|*]").length == 2) {
					String[] size = sizeStr1.split("[*|*]");
					String w = size[0];
					String h = size[1];
					if (Utils.isDigit(w) && Utils.isDigit(h)) {
						int screenW = picMaxWidth;
						int realW = Integer.valueOf(w);
						int realH = Integer.valueOf(h);
						// Example with picMaxWidth 400 and a URL size of 800*600: 800 > 400, so
						// showW becomes 400 and showH (int)(400 / 800.0 * 600) = 300; an image 300
						// wide would keep its own size.
						if (realW <= screenW) {
							data.showW = realW;
							data.showH = realH;
						} else {
							data.showW = screenW;
							data.showH = (int) (screenW / (double) realW * realH);
							LogUtil.v(TAG, "-----data.showH=" + data.showH);
						}

						// The returned suffix is appended to the URL by spliteContent; with
						// screenWidth 720 the limit is 1080, so a 1200-wide image gets
						// "&imageView2/2/w/1080".
						if (mDeviceiInfo != null
								&& (mDeviceiInfo.screenWidth * 1.5) < Integer
										.valueOf(w)) {

							return "&imageView2/2/w/"
									+ ((int) (mDeviceiInfo.screenWidth * 1.5));
						}
					}

				}

			}

		}
		return "";
	}
}
