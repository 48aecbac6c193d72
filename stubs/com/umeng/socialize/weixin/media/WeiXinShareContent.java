// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: the share
// content for WeChat (WeiXin).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public class WeiXinShareContent extends BaseShareContent {
	public WeiXinShareContent(UMImage image) {
		super(image);
	}
}
