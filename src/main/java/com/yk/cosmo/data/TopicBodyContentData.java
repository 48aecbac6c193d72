/*
 * Holds one topic body content entry; picNum starts at -1 and both strings start empty.
 */
package com.yk.cosmo.data;

public class TopicBodyContentData {
	
	private static String TAG = "TopicBodyContentData";
	public String flag;
	public int showW;
	public int showH;
	public String content = "";
	public String picUrl = "";
	public int picNum = -1;
	public int w;
	public int h;
}
