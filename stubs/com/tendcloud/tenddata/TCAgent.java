// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata), which no registry serves.
// Analytics is an outside service: the calls record nothing.
package com.tendcloud.tenddata;

import android.app.Activity;

public class TCAgent {
	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
