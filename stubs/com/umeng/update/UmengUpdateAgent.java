// Stand-in for the Umeng update SDK (com.umeng.update), which no registry serves. The update
// service is not rebuilt: a check always answers, on the main thread, that there is no new
// version (status NO_UPDATE, which the settings screen shows as "未发现新版本！").
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	public static final int NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void forceUpdate(Context context) {
		final UmengUpdateListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.onUpdateReturned(NO_UPDATE, null);
			}
		});
	}
}
