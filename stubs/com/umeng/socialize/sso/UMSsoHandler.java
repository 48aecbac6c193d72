// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: a platform's
// sign-in handler, registered in the shared config under its request code. No platform's app is
// installed here, and no sign-in result ever comes back.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.controller.SocializeConfig;

public abstract class UMSsoHandler {
	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void addToSocialSDK() {
		SocializeConfig.getInstance().setSsoHandler(this);
	}

	public boolean isClientInstalled() {
		return false;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
