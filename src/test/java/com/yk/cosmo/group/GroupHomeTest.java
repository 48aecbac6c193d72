/*
 * Robolectric tests of the circle home screen that start GroupHome, read its lists through their
 * adapters and compare each started intent's action with the expected class name. lists gathers
 * every ListView in the window depth first, and the tests take index 0 as the recommend tab's list
 * and index 1 as the recent tab's. Recommended topics are compared as TopicsData ids to count
 * pages and spot repeats, and the add button is tried once before and once after signing in.
 */
package com.yk.cosmo.group;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.dynamic.PersonLogin;
import com.yk.cosmo.activity.group.GroupHome;
import com.yk.cosmo.activity.group.TopicBodyActivity;
import com.yk.cosmo.activity.group.TopicMore;
import com.yk.cosmo.activity.group.TopicReleaseActivity;
import com.yk.cosmo.activity.group.ViewpointBodyActivity;
import com.yk.cosmo.data.TopicsData;
import com.yk.cosmo.network.NetworkAgent;

/** The circle's home: its two tabs, the "+" gate and the "more" lists. */
@RunWith(RobolectricTestRunner.class)
public class GroupHomeTest extends GroupBase {

	/**
	 * Depth first, a ListView is added before its children, so the order of out follows the
	 * layout. The same list is filled and returned, so callers can chain get on the result.
	 */
	private static List<ListView> lists(View v, List<ListView> out) {
		if (v instanceof ListView) {
			out.add((ListView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				lists(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	@Test
	public void recentTabOpensATopicAndMarksItVisited() {
		ActivityController<GroupHome> c = Robolectric.buildActivity(GroupHome.class, GroupHome.createIntent()).setup();
		GroupHome home = c.get();
		final View root = home.getWindow().getDecorView();
		// Waits for a known topic title and for more than two rows in the second list, because
		// rows 1 and 2 are read below.
		waitFor(() -> find(root, "本季最期待的新番是哪部") != null && lists(root, new ArrayList<ListView>()).get(1).getAdapter().getCount() > 2);
		click(home.findViewById(R.id.group_home_rb1));
		final ListView recent = lists(root, new ArrayList<ListView>()).get(1);
		View row = recent.getAdapter().getView(1, null, recent);
		String title = texts(row).get(0);
		recent.performItemClick(row, 1, 1);
		Intent next = shadowOf(app).getNextStartedActivity();
		// Screens are started by an action equal to their class name, so getAction is compared
		// with getName.
		assertEquals(TopicBodyActivity.class.getName(), next.getAction());
		assertNotNull(next.getStringExtra("TopicId"));

		// Pausing and resuming makes the rows be redrawn. The opened topic's title must then use
		// black_bb46 and an unopened one black_46.
		c.pause().resume();
		TextView visited = find(recent.getAdapter().getView(1, null, recent), title);
		assertEquals(app.getResources().getColor(R.color.black_bb46), visited.getCurrentTextColor());
		TextView other = find(recent.getAdapter().getView(2, null, recent), texts(recent.getAdapter().getView(2, null, recent)).get(0));
		assertEquals(app.getResources().getColor(R.color.black_46), other.getCurrentTextColor());
	}

	private static List<String> topicIds(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (TopicsData t : items(list, TopicsData.class)) {
			ids.add(t.id);
		}
		return ids;
	}

	@Test
	public void recommendTabPagesToItsEndWithoutARepeat() throws Exception {
		// A page size of 1000 is asked for so that one call returns every recommended topic for
		// the total.
		int all = new JSONObject(call(h -> NetworkAgent.getInstance(app).getNavTopicsApi("0", "1000", h))).getJSONArray("topics").length();
		GroupHome home = Robolectric.buildActivity(GroupHome.class, GroupHome.createIntent()).setup().get();
		final ListView recommend = lists(home.getWindow().getDecorView(), new ArrayList<ListView>()).get(0);
		// The first page holds 20 topics. The first scroll to the bottom must load more, and the
		// second, after 500 ms, must add nothing new.
		waitFor(() -> topicIds(recommend).size() == 20);
		toBottom(recommend);
		waitFor(() -> topicIds(recommend).size() > 20);
		toBottom(recommend);
		idleFor(500);
		assertEquals(all, topicIds(recommend).size());
		// Equal sizes for the list and for its id set mean the pages together hold each topic
		// exactly once.
		assertEquals(all, new HashSet<String>(topicIds(recommend)).size());
	}

	@Test
	public void addSendsAGuestToLoginAndAUserToTheTopicForm() {
		GroupHome home = Robolectric.buildActivity(GroupHome.class, GroupHome.createIntent()).setup().get();
		click(home.findViewById(R.id.group_home_add));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(PersonLogin.class.getName(), next.getAction());
		// The add button is clicked again on the same activity after signIn, so the account is
		// read when the button is tapped, not when the screen was built.
		signIn("demo@example.com");
		click(home.findViewById(R.id.group_home_add));
		next = shadowOf(app).getNextStartedActivity();
		assertEquals(TopicReleaseActivity.class.getName(), next.getAction());
		assertEquals("group", next.getStringExtra("from"));
	}

	@Test
	public void moreListsBestTopicsAndHotViewpoints() {
		GroupHome home = Robolectric.buildActivity(GroupHome.class, GroupHome.createIntent()).setup().get();
		final View root = home.getWindow().getDecorView();
		// The more links are found by their shown text. The intent each one starts is then used to
		// build TopicMore, so the screen gets the same extras.
		click(find(root, "高能回复"));
		Intent best = shadowOf(app).getNextStartedActivity();
		assertEquals("高能回复", best.getStringExtra("group_more_title"));
		final TopicMore more = Robolectric.buildActivity(TopicMore.class, best).setup().get();
		final ListView list = (ListView) more.findViewById(R.id.group_more_lv);
		waitFor(() -> list.getAdapter().getCount() > 2);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(TopicBodyActivity.class.getName(), next.getAction());

		click(find(root, "热门观点"));
		final TopicMore hot = Robolectric.buildActivity(TopicMore.class, shadowOf(app).getNextStartedActivity()).setup().get();
		final ListView vps = (ListView) hot.findViewById(R.id.group_more_lv);
		waitFor(() -> vps.getAdapter().getCount() > 2);
		vps.performItemClick(vps.getAdapter().getView(1, null, vps), 1, 1);
		next = shadowOf(app).getNextStartedActivity();
		assertEquals(ViewpointBodyActivity.class.getName(), next.getAction());
		// A viewpoint row must pass its id under ViewpointId.
		assertNotNull(next.getStringExtra("ViewpointId"));
	}
}
