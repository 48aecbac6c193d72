package com.yk.cosmo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.yk.cosmo.AppTestBase;

/** Library screens' tests: what a tap started, and the rows of a list. */
public abstract class LibraryTestBase extends AppTestBase {

	/** The next started activity, checked to be of the given class. */
	protected Intent started(Class<?> c) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(c.getName(), next.getComponent() != null ? next.getComponent().getClassName() : resolve(next));
		return next;
	}

	private String resolve(Intent i) {
		android.content.pm.ResolveInfo r = app.getPackageManager().resolveActivity(i, 0);
		return r == null ? i.getAction() : r.activityInfo.name;
	}

	/** The rows of a list's adapter that are of the given type (headers and footers left out). */
	protected static <T> List<T> items(ListView list, Class<T> type) {
		List<T> l = new ArrayList<T>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (type.isInstance(a.getItem(i))) {
				l.add(type.cast(a.getItem(i)));
			}
		}
		return l;
	}
}
