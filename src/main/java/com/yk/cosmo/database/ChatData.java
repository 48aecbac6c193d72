/*
 * Parses a chat JSON response into one ChatData per message, each carrying both participants'
 * details. The users array is read first into a single shared record. Every message entry then
 * copies those participant fields and adds its own sender id, text and time. The same class also
 * serves as the row object for the chat table.
 */
package com.yk.cosmo.database;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description ChatData是处理聊天json数据的类
 */
public class ChatData {
	private static String TAG = "ChatData";
	public static String ID = "id";
	public static String NICKNAME = "nickname";
	public static String AVATAR = "avatar";
	public static String SYSTEM = "system";
	public static String USERID = "userId";
	public static String MESSAGE = "message";
	public static String TIME = "time";
	public static String USERS = "users";
	public static String MESSAGES = "messages";
	public String myId = "";
	public String myNickname = "";
	public String myAvatar = "";
	public String mySystem = "";
	public String taId = "";
	public String taNickname = "";
	public String taAvatar = "";
	public String taSystem = "";
	
	public int iid;
	public String userId;
	public String message;
	public long time;
	
	/**
	 * @description 将json数据转化为本类的形式，存进了ChatData模式
	 * @param response 需要转换的json数据
	 * @param myId 我的id
	 * @return chatData的List
	 */
	public static List<ChatData> parseChatDataListFromJSON(String response,String myId) {
		List<ChatData>  chatDatas = new ArrayList<ChatData>();
		// This is a scratch holder for participant details only; it is never added to the result
		// list.
		ChatData chatdata = new ChatData();
		try{
			JSONObject jsonO = new JSONObject(response);
			
			if (!jsonO.isNull(USERS)) {
				JSONArray users = jsonO.getJSONArray(USERS);
				for(int i = 0 ; i < users.length() ; i++) {
					JSONObject user = users.getJSONObject(i);
					// A user whose id equals myId fills the my* fields, and any other user
					// overwrites the ta* fields. With users [{id:"7"},{id:"9"}] and myId "7", the
					// other side is 9; with several other users, the last one wins. myId must be
					// non-null or equals throws.
					if (myId.equals(user.optString(ID))) {
						chatdata.myId = user.getString(ID);
						chatdata.myNickname = user.optString(NICKNAME);
						chatdata.myAvatar = user.optString(AVATAR);
						chatdata.mySystem = user.optString(SYSTEM);
					} else {
						// getString throws if the other user has no id, which aborts the parse and
						// returns an empty list.
						chatdata.taId = user.getString(ID);
						chatdata.taNickname = user.optString(NICKNAME);
						chatdata.taAvatar = user.optString(AVATAR);
						Log.v(TAG, "-------------taavatar = " + chatdata.taAvatar);
						chatdata.taSystem = user.optString(SYSTEM);
					}
				}

				// Messages are read only when a users array exists; without one, the method
				// returns an empty list.
				if (!jsonO.isNull(MESSAGES)) {
					JSONArray msgs = jsonO.getJSONArray(MESSAGES);
					for(int i = 0 ; i < msgs.length() ; i++) {
						JSONObject msg = msgs.getJSONObject(i);
						ChatData chatItem = new ChatData();
						
						chatItem.myId = chatdata.myId;
						chatItem.myNickname = chatdata.myNickname;
						chatItem.myAvatar = chatdata.myAvatar;
						chatItem.mySystem = chatdata.mySystem;
						
						chatItem.taId = chatdata.taId;
						chatItem.taNickname = chatdata.taNickname;
						chatItem.taAvatar = chatdata.taAvatar;
						chatItem.taSystem = chatdata.taSystem;
						
						chatItem.userId = msg.optString(USERID);
						chatItem.message = msg.optString(MESSAGE);
						// iid is not set by this parser and stays 0.
						chatItem.time = msg.optLong(TIME);
						
						chatDatas.add(chatItem);
					}
					return chatDatas;
					
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return chatDatas;
	}
	
}
