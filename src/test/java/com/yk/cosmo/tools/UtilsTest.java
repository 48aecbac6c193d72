/*
 * Unit tests for two Utils helpers: judgeCodeValid, which compares a reply's status code with the
 * expected one, and turnType, which starts a screen chosen by content type. Each route call starts
 * from a plain Robolectric activity and reads back the next intent the application started.
 */
package com.yk.cosmo.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;

import com.yk.cosmo.activity.WebAcitivity;
import com.yk.cosmo.activity.group.TopicBodyActivity;
import com.yk.cosmo.activity.group.ViewpointBodyActivity;
import com.yk.cosmo.activity.home.KotoTamaDetailActivity;
import com.yk.cosmo.activity.library.LibraryDetailActivity;

/** The code check and the content-type router that every screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void judgeCodeValidOnlyComparesTheStatusCode() {
		// A matching code passes; a different code, null, or text that is not JSON all return
		// false without throwing.
		assertTrue(Utils.judgeCodeValid("{\"code\":\"1000\"}", "1000", RuntimeEnvironment.getApplication()));
		assertFalse(Utils.judgeCodeValid("{\"code\":\"1103\"}", "1000", RuntimeEnvironment.getApplication()));
		assertFalse(Utils.judgeCodeValid(null, "1000", RuntimeEnvironment.getApplication()));
		assertFalse(Utils.judgeCodeValid("<html>", "1000", RuntimeEnvironment.getApplication()));
	}

	private Intent route(Activity from, String type, String content) {
		// The name and last arguments are fixed; only the inner link case reads the name back.
		Utils.turnType(from, type, "名字", content, "x");
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void turnTypeOpensTheScreenOfEachTypeWithItsExtras() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Intent topic = route(from, "groupTopic", "t1");
		assertEquals(TopicBodyActivity.createIntent().getAction(), topic.getAction());
		assertEquals("t1", topic.getStringExtra("TopicId"));
		Intent viewpoint = route(from, "viewpoint", "v1");
		assertEquals(ViewpointBodyActivity.createIntent().getAction(), viewpoint.getAction());
		assertEquals("v1", viewpoint.getStringExtra("ViewpointId"));
		Intent kototama = route(from, "kototama", "k1");
		assertEquals(KotoTamaDetailActivity.createIntent().getAction(), kototama.getAction());
		assertEquals("k1", kototama.getStringExtra(KotoTamaDetailActivity.KTTMID));
		// An inner link opens the in-app web screen and keeps the given name.
		Intent inner = route(from, "innerLink", "http://127.0.0.1/page/1");
		assertEquals(WebAcitivity.createIntent().getAction(), inner.getAction());
		assertEquals("名字", inner.getStringExtra("name"));
		Intent out = route(from, "outLink", "127.0.0.1/page/2");
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://127.0.0.1/page/2", out.getDataString());
		Intent entry = route(from, "anime", "e1");
		assertEquals(LibraryDetailActivity.createIntent().getAction(), entry.getAction());
		assertEquals("e1", entry.getStringExtra("id"));
		// An unknown type or empty content starts nothing, so the next started intent is null.
		assertNull(route(from, "unknown", "u1"));
		assertNull(route(from, "groupTopic", ""));
	}
}
