package com.yk.cosmo.personal;

import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.yk.cosmo.AppTestBase;

/** Sets the task on top that BaseActivity.onStop reads, and finds a list's rows. */
public abstract class PersonalTestBase extends AppTestBase {

	/** The task the system reports on top, which BaseActivity.onStop reads. */
	protected void topTask(String className) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(className.substring(0, className.lastIndexOf('.')), className);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** The visible row views of a list (headers and footers left out). */
	protected static View row(ListView list, int index) {
		return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
	}
}
