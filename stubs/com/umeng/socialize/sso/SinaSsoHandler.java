// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: the Sina
// Weibo sign-in handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
	public SinaSsoHandler() {
		super(10089);
	}
}
