package com.yk.cosmo.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * One toast shared by all calls: a new message replaces the one showing. A duration of 1000 ms
 * or more hides it after that many milliseconds; smaller values keep the short toast time.
 */
public class CustomToast {
	private static Toast mToast;
	private static final Handler mHandler = new Handler(Looper.getMainLooper());
	private static final Runnable mCancel = new Runnable() {
		public void run() {
			if (mToast != null) {
				mToast.cancel();
			}
		}
	};

	public static void showToast(Context context, String text, int duration) {
		mHandler.removeCallbacks(mCancel);
		if (mToast != null) {
			mToast.setText(text);
		} else {
			mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		}
		mToast.setDuration(duration >= 1000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		mToast.show();
		if (duration >= 1000) {
			mHandler.postDelayed(mCancel, duration);
		}
	}
}
