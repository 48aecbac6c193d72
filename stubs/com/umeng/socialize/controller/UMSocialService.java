// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves. Sharing and
// third-party sign-in are outside services that are not rebuilt: the share settings are kept and
// the share panel does not open; sign-in reports an error to its listener on the main thread;
// revoking a sign-in reports success, as no grant is ever held.
package com.umeng.socialize.controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<SHARE_MEDIA, String> webSites = new HashMap<SHARE_MEDIA, String>();
	private final List<UMediaObject> shareMedia = new ArrayList<UMediaObject>();
	private String appWebSite;
	private String shareContent;

	public SocializeConfig getConfig() {
		return SocializeConfig.INSTANCE;
	}

	public void setAppWebSite(SHARE_MEDIA platform, String url) {
		webSites.put(platform, url);
	}

	public void setAppWebSite(String url) {
		appWebSite = url;
	}

	public void setShareMedia(UMediaObject media) {
		shareMedia.add(media);
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	/** No share panel exists here. */
	public void openShare(Activity activity, boolean directShare) {
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onStart(platform);
				listener.onError(new SocializeException(platform + " sign-in is not available"), platform);
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onStart();
				listener.onComplete(-1, null);
			}
		});
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, final SocializeListeners.SocializeClientListener listener) {
		mainHandler.post(new Runnable() {
			public void run() {
				listener.onStart();
				listener.onComplete(200, null);
			}
		});
	}
}
