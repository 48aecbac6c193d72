/*
 * Builds user models from server JSON in two ways that fill separate field sets.
 * parseUserDataFromJSON(String) reads a nested "user" object into the u-prefixed fields plus
 * top-level skey, loginCount and pushAlias, and returns null when no user id was found. The
 * JSONObject overload reads a bare user object into id, avatar, nickname, signature and thumbnail
 * and always returns an object. ViewpointData uses the overload for viewpoint authors.
 */
package com.yk.cosmo.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息model
 */
public class UserData {

	public static String USER = "user";
	public static String UID = "id";
	public static String NICKNAME = "nickname";
	public static String ACCOUNT = "account";
	public static String SIGNATURE = "signature";
	public static String SKEY = "skey";
	public static String AVATAR = "avatar";
	public static String TYPE = "type";
	public static String SHAREDFAVORITES = "sharedFavorites";
	public static String SHAREDCOMMENTS = "sharedComments";
	public static String LOGINCOUNT = "loginCount";
	public static String PUSHALIAS = "pushAlias";
	
	public String id;
	public String nickname;
	public String avatar;
	public String signature;
	public String thumbnail;

	/**
	 * null here is the marker the String parser checks to decide whether to return null; the other
	 * u-prefixed fields default to "" instead.
	 */
	public String uid = null;
	public String uname = "";
	public String uthumbnail = "";
	public String ufrom = "";
	public String utime = "";
	public String uAccount = "";
	public String uSignature = "";
	public String uskey = "";
	public String type = "";
	public String sharedfavorites = "";
	public String sharedcomments = "";
	public String system = "";
	public int loginCount;
	public String pushAlias;

	/**
	 * 从服务端返回的JSON构建一个用户model，无用户id时返回null
	 * 
	 * */
	public static UserData parseUserDataFromJSON(String response) {
		UserData userData = new UserData();

		try {
			JSONObject jsonO = new JSONObject(response);
			if (!jsonO.isNull(USER)) {
				JSONObject userJSON = jsonO.getJSONObject(USER);

				if (!userJSON.isNull(UID)) {
					userData.uid = userJSON.getString(UID);
				}

				if (!userJSON.isNull(NICKNAME)) {
					userData.uname = userJSON.getString(NICKNAME);
				}

				if (!userJSON.isNull(ACCOUNT)) {
					userData.uAccount = userJSON.getString(ACCOUNT);
				}

				if (!userJSON.isNull(SIGNATURE)) {
					userData.uSignature = userJSON.getString(SIGNATURE);
				}

				if ((!userJSON.isNull(AVATAR))) {
					userData.uthumbnail = userJSON.getString(AVATAR);
				}

			}

			// These keys are read from the top level, not from inside "user", so they are filled
			// even when "user" is absent.
			if (!jsonO.isNull(SKEY)) {
				userData.uskey = jsonO.getString(SKEY);
			}

			if (!jsonO.isNull(LOGINCOUNT)) {
				// getInt throws on a non-numeric value; the catch below then returns the object as
				// filled so far.
				userData.loginCount = jsonO.getInt(LOGINCOUNT);
			}
			
			if (!jsonO.isNull(PUSHALIAS)) {
				userData.pushAlias = jsonO.getString(PUSHALIAS);
			}
			// A response without "user", or with a null id, gives null; a JSONException jumps past
			// this check, so a failed parse returns the partly filled object even when uid is
			// still null.
			if (userData.uid == null) {
				userData = null;
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return userData;
	}

	/**
	 * 封装用户信息
	 * 
	 * @param object
	 * @return
	 */
	public static UserData parseUserDataFromJSON(JSONObject object) {
		// Every field uses optString, so missing keys become "" and this overload never returns
		// null.
		UserData user = new UserData();
		user.id = object.optString("id");
		user.avatar = object.optString(AVATAR);
		user.nickname = object.optString(NICKNAME);
		user.signature = object.optString(SIGNATURE);
		user.thumbnail = object.optString("thumbnail");

		return user;
	}

}
