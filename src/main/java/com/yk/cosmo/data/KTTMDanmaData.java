/*
 * Parses the "viewpoints" array of a response into KTTMDanmaData entries. Each field is read only
 * when present and non-null, and the nested "user" object is passed to
 * UserData.parseUserDataFromJSON.
 */
package com.yk.cosmo.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KTTMDanmaData {
	public static final String ID = "id";
	public static final String CONTENT = "content";
	public static final String USERID = "userId";
	public static final String CREATETIME = "createTime";

	public static final String USER = "user";
	public static final String VIEWPOINTS = "viewpoints";

	private static String TAG = "KTTMDanmaData";

	public String id;
	public String content;
	public String userId;
	public UserData user;
	public long createTime;

	public static List<KTTMDanmaData> parseKTTMDanmatDatasFromJSON(String str) {
		List<KTTMDanmaData> viewpointDatas = new ArrayList<KTTMDanmaData>();
		try {
			JSONObject responseObj = new JSONObject(str);
			// getJSONArray throws when "viewpoints" is missing or not an array, so such input
			// gives an empty list.
			JSONArray jsonarr = responseObj.getJSONArray(VIEWPOINTS);
			for (int i = 0; i < jsonarr.length(); i++) {
				KTTMDanmaData vpData = new KTTMDanmaData();
				JSONObject vpObj = jsonarr.getJSONObject(i);
				// Absent or null keys leave the string fields and user null, and createTime at 0.
				if (!vpObj.isNull(ID)) {
					vpData.id = vpObj.getString(ID);
				}
				if (!vpObj.isNull(CONTENT)) {
					vpData.content = vpObj.getString(CONTENT);
				}
				if (!vpObj.isNull(USERID)) {
					vpData.userId = vpObj.getString(USERID);
				}
				if (!vpObj.isNull(USER)) {
					vpData.user = UserData.parseUserDataFromJSON(vpObj
							.getJSONObject(USER));
				}
				if (!vpObj.isNull(CREATETIME)) {
					// getLong throws if createTime can't be read as a number, which ends the loop
					// and returns the entries parsed before this one.
					vpData.createTime = vpObj.getLong(CREATETIME);
				}
				viewpointDatas.add(vpData);
			}
		} catch (

		JSONException e)

		{
			e.printStackTrace();
		}
		return viewpointDatas;
	}
}
