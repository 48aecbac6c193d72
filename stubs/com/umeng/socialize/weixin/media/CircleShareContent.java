// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: the share
// content for WeChat (Circle).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public class CircleShareContent extends BaseShareContent {
	public CircleShareContent(UMImage image) {
		super(image);
	}
}
