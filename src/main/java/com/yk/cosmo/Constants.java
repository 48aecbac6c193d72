package com.yk.cosmo;

/**
 * App keys handed to the sign-in and share SDKs, and the login state of own (e-mail) accounts.
 */
public class Constants {
	public static final String WX_APPID = "YOUR_WX_APP_ID";
	public static final String WX_APPKEY = "YOUR_WX_APP_KEY";
	public static final String QQ_APPID = "YOUR_QQ_APP_ID";
	public static final String QQ_APPKEY = "YOUR_QQ_APP_KEY";
	/** Differs from "0" (logged out) and the third-party states "QQ", "tencentWeiXin", "SinaWeibo". */
	public static final String LOGIN_TYPE = "email";
}
