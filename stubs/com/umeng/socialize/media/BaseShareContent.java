// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: the fields
// common to each platform's share content.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {
	protected final UMImage image;
	protected String title, shareContent, targetUrl, appWebSite;

	protected BaseShareContent(UMImage image) {
		this.image = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setAppWebSite(String appWebSite) {
		this.appWebSite = appWebSite;
	}
}
