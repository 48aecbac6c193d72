// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: the one
// shared configuration, keeping the sign-in handlers by request code and the removed platforms.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	static final SocializeConfig INSTANCE = new SocializeConfig();

	private final Map<Integer, UMSsoHandler> handlers = new HashMap<Integer, UMSsoHandler>();
	private final Set<SHARE_MEDIA> removed = new HashSet<SHARE_MEDIA>();

	public static SocializeConfig getInstance() {
		return INSTANCE;
	}

	public synchronized void removePlatform(SHARE_MEDIA... platforms) {
		for (SHARE_MEDIA p : platforms) {
			removed.add(p);
		}
	}

	public synchronized void setSsoHandler(UMSsoHandler handler) {
		handlers.put(handler.getRequestCode(), handler);
	}

	/** The handler registered under the request code, or null. */
	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		return handlers.get(requestCode);
	}
}
