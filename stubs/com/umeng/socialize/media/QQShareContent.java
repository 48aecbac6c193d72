// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: the share
// content for QQ.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
	public QQShareContent(UMImage image) {
		super(image);
	}
}
