package com.yk.cosmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.view.View;
import android.content.Intent;
import android.net.Uri;

import com.yk.cosmo.activity.GuideActivity;
import com.yk.cosmo.activity.TabHostActivity;
import com.yk.cosmo.activity.WelcomeActivity;
import com.yk.cosmo.activity.group.GroupHome;
import com.yk.cosmo.activity.group.TopicBodyActivity;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.MySharedPreference;

/**
 * The RealTabHost shadows let the tab host start each tab's activity, which
 * getLocalActivityManager().getActivity then returns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.Tabs.class, RealTabHost.Host.class, RealTabHost.Spec.class, RealTabHost.Manager.class })
public class StartTest extends AppTestBase {

	@Test
	public void welcomeLeadsToTheHomeTabWithServerContent() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Moves the main looper's clock 3 seconds so that the splash's delayed handover runs.
		idleFor(3000);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class, next).setup().get();
		assertEquals("tab_home", tabs.getTabHost().getCurrentTabTag());
		final Activity home = tabs.getLocalActivityManager().getActivity("tab_home");
		// the circle topics come from the stand-in's data
		waitFor(() -> texts(home.getWindow().getDecorView()).contains("用一句话形容你的周末"));
	}

	@Test
	public void tabHostStartsTheBackgroundWorkForASignedInUser() throws Exception {
		signIn();
		final NetworkAgent net = NetworkAgent.getInstance(app);
		// DAY_OF_WEEK runs from 1 on Sunday to 7 on Saturday, so the day sent is 0 to 6.
		String onair = call(h -> net.getDBOnairApi(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1), "0", "20", h));
		final String entry = new JSONObject(onair).getJSONArray("entries").getJSONObject(0).getString("id");
		// Following the first work on air today gives the tab host something new to report.
		call(h -> net.putEntryFavoriteApi(entry, h));
		final MySharedPreference pref = new MySharedPreference(app);

		ActivityController<TabHostActivity> tabs = Robolectric.buildActivity(TabHostActivity.class, TabHostActivity.createIntent()).setup();
		final View badge = tabs.get().findViewById(R.id.main_tab_dynamic_trip);
		// a followed work on air is new since the last look: the personal tab's badge shows
		waitFor(() -> badge.getVisibility() == View.VISIBLE && pref.getResponse("librarysearch").contains("1000"));
		// it counts the new items of every tab: the followed work's and the news, notices and expos since the last look
		JSONArray counts = new JSONObject(call(h -> net.getDynamicApi(pref.getUID(), "0", h))).getJSONArray("tabs");
		// The stored count must equal the sum over every tab the server lists, not the count of a
		// single tab.
		int all = 0;
		for (int i = 0; i < counts.length(); i++) {
			all += counts.getJSONObject(i).getInt("count");
		}
		assertEquals(all, pref.getDynamicCount());
		long refreshed = pref.getUserAttitudesUpdate();
		assertTrue(refreshed > 0);
		// Runs onPause and onResume again within the interval, to show that no second fetch
		// happens.
		tabs.pause().resume();
		// the attitudes are fetched again at most every five minutes
		assertEquals(refreshed, pref.getUserAttitudesUpdate());
	}

	@Test
	public void cosmoLinkOpensItsScreen() {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cosmo://?func=open&type=groupTopic&id=7"));
		// Creating alone is enough: the link is read and its screen is started during create.
		Robolectric.buildActivity(TabHostActivity.class, link).create();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(TopicBodyActivity.createIntent().getAction(), next.getAction());
		assertEquals("7", next.getStringExtra("TopicId"));
	}

	@Test
	public void guideShowsOnTheFirstVisitOnly() {
		// setUpApp clears the first-visit flags; setting the group flag again makes GroupHome open
		// the guide.
		new MySharedPreference(app).saveFirstGroup(true);
		Robolectric.buildActivity(GroupHome.class, GroupHome.createIntent()).setup();
		Intent guide = shadowOf(app).getNextStartedActivity();
		assertNotNull(guide);
		assertEquals(GuideActivity.createIntent().getAction(), guide.getAction());
		assertEquals(GuideActivity.FROM_GROUP, guide.getStringExtra("type"));
		Robolectric.buildActivity(GuideActivity.class, guide).setup();

		Robolectric.buildActivity(GroupHome.class, GroupHome.createIntent()).setup();
		Intent again = shadowOf(app).getNextStartedActivity();
		// Null is accepted: the second visit may start no screen at all.
		assertTrue(again == null || !GuideActivity.createIntent().getAction().equals(again.getAction()));
	}
}
