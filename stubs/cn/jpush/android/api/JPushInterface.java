// Stand-in for the JPush SDK (cn.jpush.android.api), which no registry serves. Push is an
// outside service and is not rebuilt: the calls keep what they are given (alias, tags, whether
// push is stopped) and the callback is answered with status 0 on the main thread.
package cn.jpush.android.api;

import java.util.HashSet;
import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
	private static String alias;
	private static Set<String> tags = new HashSet<String>();
	private static boolean stopped;

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags) {
		alias = newAlias;
		tags = newTags == null ? new HashSet<String>() : new HashSet<String>(newTags);
	}

	public static void setAliasAndTags(Context context, final String newAlias, final Set<String> newTags,
			final TagAliasCallback callback) {
		setAliasAndTags(context, newAlias, newTags);
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.gotResult(0, newAlias, newTags);
				}
			});
		}
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}
}
