// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: the
// callbacks of sign-in, user info and revoke, as the app implements them.
package com.umeng.socialize.controller.listener;

import java.util.Map;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

public class SocializeListeners {

	public interface UMAuthListener {
		void onStart(SHARE_MEDIA platform);

		void onError(SocializeException e, SHARE_MEDIA platform);

		void onComplete(Bundle value, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}

	public interface UMDataListener {
		void onStart();

		void onComplete(int status, Map<String, Object> info);
	}

	public interface SocializeClientListener {
		void onStart();

		void onComplete(int status, SocializeEntity entity);
	}
}
