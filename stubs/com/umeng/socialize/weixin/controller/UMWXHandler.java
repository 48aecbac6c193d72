// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: the WeChat
// sign-in and share handler. PersonLogin looks it up under request code 10086.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appKey) {
		super(10086);
	}

	/** Share to the WeChat moments instead of a chat. */
	public UMWXHandler setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
		return this;
	}
}
