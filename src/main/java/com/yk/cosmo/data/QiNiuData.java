/*
 * Reads domain and uptoken from a JSON object into a new instance; a missing or null key leaves
 * that field empty, and any exception stops parsing and returns what was set so far.
 */
package com.yk.cosmo.data;

import org.json.JSONObject;

public class QiNiuData {
	
	public String domain = "";
	public String uptoken = "";
	
	public static String DOMAIN = "domain";
	public static String UPTOKEN = "uptoken";
    
	public static QiNiuData parserQINIU(String jsonStr){
		QiNiuData mData = new QiNiuData();
        JSONObject jsonO;  
		try {
			jsonO = new JSONObject(jsonStr);
			if(!jsonO.isNull(DOMAIN)){
				mData.domain = jsonO.getString(DOMAIN);
			}	
			if(!jsonO.isNull(UPTOKEN)){
				mData.uptoken = jsonO.getString(UPTOKEN);
			}	
		} catch (Exception e) {
			e.printStackTrace();  
		} 
		return mData;
	}
}
