package com.yk.cosmo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.yk.cosmo.AppTestBase;

/** Library screens' tests: what a tap started. */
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
}
