package com.yk.cosmo;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Window;
import android.widget.TabHost;

/**
 * Robolectric replaces TabActivity and TabHost by fakes and can't launch a tab's activity inside its host; these
 * shadows let the real TabActivity and TabHost run, and launch each tab's activity (resolved by its intent through
 * the manifest) as the device's host would.
 */
public class RealTabHost {

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {
		private final Map<String, Activity> started = new HashMap<String, Activity>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Activity activity = started.get(id);
			if (activity == null) {
				ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
				Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
				started.put(id, activity);
			}
			return activity.getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.get(id);
		}
	}
}
