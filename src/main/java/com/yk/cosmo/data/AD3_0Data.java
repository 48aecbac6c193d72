/*
 * Holds one advertisement and fills it from a JSON reply, using the static constants as key names.
 * Only the image, size, background, delay and start and end times are read. Any exception is
 * caught and printed, so a non-null object always comes back. Its id stays null when no ad element
 * was read.
 */
package com.yk.cosmo.data;

import com.yk.cosmo.tools.LogUtil;

import org.json.JSONObject;

public class AD3_0Data {
	public final static String TAG = "AD3_0Data";
	public static String ID = "_id";
	public static String IMG = "img";
	public static String WIDTH = "width";
	public static String HEIGHT = "height";
	public static String BGRGB = "bgRGB";
	public static String BGALPHA = "bgAlpha";
	public static String DELAY = "delay";
	
	public static String STARTTIME = "startTime";
	public static String ENDTIME = "endTime";
	
	public static String ADURL = "adUrl";
	public static String APPURL = "appUrl";
	
	public static String ADS = "ads";
	
	public String id = null;
	public String img;
	public int width;
	public int height;
	public String bgRGB;
	public double bgAlpha;
	public int delay;
	public long startTime;
	public long endTime;
	
	public String adUrl;
	public String appUrl;
	public String createTime;
	public String position;
	public String title;
	public String description;
	public boolean publish;
	
	public static AD3_0Data parserAD(String jsonString) {
		
		AD3_0Data ad = new AD3_0Data();
		try {
            JSONObject jsonO = new JSONObject(jsonString);
            if (!jsonO.isNull(ADS)) {
            	// An empty "ads" array is only logged, and the object keeps its default values.
            	if(jsonO.getString(ADS).toString().equals("[]")){
            		LogUtil.v(TAG,"----空广告  ---");
            	}else{
            		// Only the first ad is used, and any later entries are ignored.
            		JSONObject jsonObject = jsonO.getJSONArray(ADS).getJSONObject(0);
            		ad.id = jsonObject.optString(ID);
    				ad.img = jsonObject.optString(IMG);
    				ad.width = jsonObject.optInt(WIDTH);
    				ad.height = jsonObject.optInt(HEIGHT);
    				ad.bgRGB = jsonObject.optString(BGRGB);
    				// optDouble gives NaN for a missing bgAlpha, while the int and long reads give
    				// 0.
    				ad.bgAlpha = jsonObject.optDouble(BGALPHA);
    				ad.delay = jsonObject.optInt(DELAY);
    				ad.startTime = jsonObject.optLong(STARTTIME);
    				ad.endTime = jsonObject.optLong(ENDTIME);
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		return ad;
	}
}
