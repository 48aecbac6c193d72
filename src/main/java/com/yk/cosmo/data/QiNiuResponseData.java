/*
 * Copies name, size, w, h and key from a JSON object into string fields through optString, so
 * absent keys become empty strings and numeric values arrive as their text. If the input is not
 * valid JSON, the exception is printed and all five fields stay empty.
 */
package com.yk.cosmo.data;

import org.json.JSONObject;

public class QiNiuResponseData {
	private static final String NAME = "name";
	private static final String SIZE = "size";
	private static final String W = "w";
	private static final String H = "h";
	private static final String KEY = "key";
	public  String name = "";
	public  String size = "";
	public  String w = "";
	public  String h = "";
	public  String key = "";

	public static QiNiuResponseData parserQINIU(String jsonStr) {
		QiNiuResponseData mData = new QiNiuResponseData();
		JSONObject jsonO;
		try {
			jsonO = new JSONObject(jsonStr);
			
			mData.name =jsonO.optString(NAME);
			mData.size = jsonO.optString(SIZE);
			mData.w =  jsonO.optString(W);
			mData.h =  jsonO.optString(H);
			mData.key =  jsonO.optString(KEY);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mData;
	}
}
