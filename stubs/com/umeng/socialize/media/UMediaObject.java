// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: what
// UMSocialService.setShareMedia takes (an image or a platform's share content).
package com.umeng.socialize.media;

public interface UMediaObject {
}
