/*
 * Parses a user-attitudes response into a comma-separated id string, placing the "attitudes" value
 * into viewpoints or groupTopics according to the response's "type". At most one of the two fields
 * is filled per call; the other keeps its "" default, as do both when the type is unknown, the
 * value is too short, or parsing fails.
 */
package com.yk.cosmo.data;

import com.yk.cosmo.tools.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAttitudesData {

	private static final String TAG ="UserAttitudesData"; 
	
	private static final String VIEWPOINT = "viewpoint";
	private static final String GROUPTOPIC = "groupTopic";
	private static final String TYPE = "type";
	private static final String ATTITUDES = "attitudes";

	public String viewpoints = "";	// viewpoint_7740,viewpoint_7736,viewpoint_7732//无则为空
	public String groupTopics = "";	// groupTopic_36260,groupTopic_36261,groupTopic_36262//无则为空
	/**
	 * 从服务端掉返回的JSON构建一个用户态度model
	 * */
	public static UserAttitudesData parserResponseDataFromJSON(String response){
		UserAttitudesData data = new UserAttitudesData();
	
		try {
			JSONObject obj = new JSONObject(response);
			// optString gives "" for a missing type, which matches neither branch and leaves both
			// fields empty.
			String type = obj.optString(TYPE);
			if(VIEWPOINT.equals(type)){
				if(!obj.isNull(ATTITUDES)){
					String temp = obj.getString(ATTITUDES).toString();
					// Drops the first and last characters of the value's string form, so "[x,y]"
					// becomes "x,y"; a value of two characters or fewer, such as "[]", leaves the
					// field at "".
					if(temp.length() >2){
						data.viewpoints = temp.substring(1, temp.length()-1);
						LogUtil.v(TAG, "---viewpoint---user attitudes ="+data.viewpoints);
					}
				}
			}else if(GROUPTOPIC.equals(type)){
				// Same bracket stripping as the viewpoint branch, written to groupTopics instead.
				if(!obj.isNull(ATTITUDES)){
					String temp = obj.getString(ATTITUDES).toString();
					if(temp.length() > 2 ){
						data.groupTopics = temp.substring(1, temp.length()-1);
						LogUtil.v(TAG, "---groupTopic---user attitudes ="+data.groupTopics);
					}
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return data;
	}
}
