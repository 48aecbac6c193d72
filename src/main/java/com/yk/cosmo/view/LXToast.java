/*
 * Both overloads pass straight to Toast.makeText; the caller still has to call show().
 */
package com.yk.cosmo.view;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's short message toast.
 */
public class LXToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	public static Toast makeText(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}
}
