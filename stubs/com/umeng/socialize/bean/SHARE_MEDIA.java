// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: the
// platforms the app names for sharing and sign-in.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	DOUBAN, RENREN, SMS, TENCENT, EMAIL, QZONE, WEIXIN, QQ, SINA
}
