/*
 * Tests the personal management lists: the airing and history tabs, subscriptions, collections of
 * topics and viewpoints, and the user's own posts. Each test signs in and makes data through the
 * network agent. It builds the screen with the wanted tab in "turn" and waits for that tab's list
 * to load. It then checks row texts and the intent a tap starts, and for cancels both the shrunken
 * list and the server's remaining favorites.
 */
package com.yk.cosmo.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.os.Looper;
import android.content.DialogInterface;
import android.widget.ListView;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.dynamic.DetailManage;
import com.yk.cosmo.activity.dynamic.DynamicCollect;
import com.yk.cosmo.activity.dynamic.DynamicPost;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.activity.library.LibraryChapter;
import com.yk.cosmo.data.LibEntriesData;
import com.yk.cosmo.network.NetworkAgent;

@RunWith(RobolectricTestRunner.class)
public class PersonalListsTest extends PersonalTestBase {

	private List<LibEntriesData> airing() {
		// Works airing on day "1", first page of 20; the tests use its first one or two entries.
		return LibEntriesData.parseEntriesDataListFromJSON(call(h -> NetworkAgent.getInstance(app).getDBOnairApi("1", "0", "20", h)));
	}

	@Test
	public void airingTabOpensTheEpisodesAndRefreshesWithTheLastWatchedOnReturn() {
		signIn();
		final LibEntriesData work = airing().get(0);
		call(h -> NetworkAgent.getInstance(app).putEntryFavoriteApi(work.id, h));
		// "turn" 1 opens on the airing tab, whose first row shows the name and then the update
		// prefix with nextSerial.
		ActivityController<DetailManage> c = Robolectric.buildActivity(DetailManage.class, DetailManage.createIntent().putExtra("turn", 1)).setup();
		final ListView list = loaded(tabList(c.get(), 1));
		assertEquals(Arrays.asList(work.cnName, "更新至" + work.nextSerial), texts(row(list, 0)).subList(0, 2));

		row(list, 0).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals("detailbroadcast", next.getStringExtra("FROM"));
		// The manage screen is paused, the episode screen is built from the started intent, and
		// startWatch records episode 1. The episode screen then pauses before the manage screen
		// resumes and is stopped afterwards, the order Android uses on a return. The resume
		// refreshes the row's second text.
		c.pause();
		ActivityController<LibraryChapter> chapter = Robolectric.buildActivity(LibraryChapter.class, next).setup();
		final ListView chapters = ((com.handmark.pulltorefresh.library.PullToRefreshListView) chapter.get().findViewById(R.id.chapter_anim_list)).getRefreshableView();
		waitFor(() -> chapters.getAdapter().getCount() > chapters.getHeaderViewsCount() + chapters.getFooterViewsCount());
		chapter.get().startWatch("http://x/1", 0, "第1话");
		chapter.pause();
		c.resume();
		chapter.stop().destroy();
		waitFor(() -> texts(row(list, 0)).get(1).endsWith("看到第1话"));

		// the history tab lists it too, and a row opens the episodes
		final ListView history = tabList(c.get(), 0);
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(work.cnName, texts(row(history, 0)).get(0));
		// Clearing earlier starts means the next started activity read comes from this item click.
		// The position equal to the header count is the first data row.
		shadowOf(app).clearNextStartedActivities();
		history.performItemClick(row(history, 0), history.getHeaderViewsCount(), 0);
		assertEquals(work.id, shadowOf(app).getNextStartedActivity().getStringExtra("id"));
	}

	/** Clicks a view, confirms the dialog it opens and waits for the row to leave the list. */
	private static void cancelFirst(ListView list, int viewId) {
		// The count taken before the tap lets the wait end once exactly one row has left.
		final int rows = list.getAdapter().getCount();
		row(list, 0).findViewById(viewId).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == rows - 1);
	}

	@Test
	public void subscriptionsListTheFollowedWorksAndCancelRemovesOne() {
		signIn();
		final NetworkAgent net = NetworkAgent.getInstance(app);
		final List<LibEntriesData> works = airing();
		// Works 0 and then 1 are followed; row 0 shows work 1, followed last, with a fixed label
		// first and a type label last.
		call(h -> net.putEntryFavoriteApi(works.get(0).id, h));
		call(h -> net.putEntryFavoriteApi(works.get(1).id, h));
		DetailManage manage = Robolectric.buildActivity(DetailManage.class, DetailManage.createIntent().putExtra("turn", 2)).setup().get();
		ListView list = loaded(tabList(manage, 2));
		assertEquals(Arrays.asList("已收藏", works.get(1).cnName, "动画"), texts(row(list, 0)));
		row(list, 0).findViewById(R.id.item_dynrss_main).performClick();
		assertEquals(works.get(1).id, shadowOf(app).getNextStartedActivity().getStringExtra("id"));

		// Cancelling removes work 1, so work 0 moves to the top and the server lists one favorite.
		cancelFirst(list, R.id.item_dynrss_attention);
		assertTrue(texts(row(list, 0)).contains(works.get(0).cnName));
		String left = call(h -> net.getUserFavoritesApi(new MySharedPreference(app).getUID(), "0", "20", h));
		assertEquals(1, LibEntriesData.parseEntriesDataListFromJSON(left).size());
	}

	@Test
	public void collectionsListFavoriteTopicsAndViewpointsAndCancelRemovesOne() {
		signIn();
		final NetworkAgent net = NetworkAgent.getInstance(app);
		final String topics = call(h -> net.getGroupTopicRecentApi("0", "20", h));
		final String vps = call(h -> net.getGroupViewpointsApi("0", "20", h));
		// Two topics and then one viewpoint are favorited; topic 1, favorited last, is row 0 and
		// is the one cancelled.
		call(h -> net.putGroupFavoriteApi("groupTopic", id(topics, "topic", 0), app, h));
		call(h -> net.putGroupFavoriteApi("groupTopic", id(topics, "topic", 1), app, h));
		call(h -> net.putGroupFavoriteApi("viewpoint", id(vps, "viewpoint", 0), app, h));
		DynamicCollect collect = Robolectric.buildActivity(DynamicCollect.class, DynamicCollect.createIntent()).setup().get();
		ListView topicList = loaded(tabList(collect, 0));
		// Exactly the two favorited topics must show, counting rows without header and footer.
		assertEquals(2, topicList.getAdapter().getCount() - topicList.getHeaderViewsCount() - topicList.getFooterViewsCount());
		row(topicList, 0).findViewById(R.id.item_collect_topic_main).performClick();
		assertEquals(id(topics, "topic", 1), shadowOf(app).getNextStartedActivity().getStringExtra("TopicId"));
		cancelFirst(topicList, R.id.item_collect_topic_star);

		ListView vpList = loaded(tabList(collect, 1));
		row(vpList, 0).findViewById(R.id.item_collect_vp_main).performClick();
		assertEquals(id(vps, "viewpoint", 0), shadowOf(app).getNextStartedActivity().getStringExtra("ViewpointId"));
		String left = call(h -> net.getUserFavoritesApi(new MySharedPreference(app).getUID(), "topics", "0", "20", h));
		// The closing quote after topic 1's id keeps a longer id that starts with it from counting
		// as a match.
		assertTrue(left, left.contains(id(topics, "topic", 0)) && !left.contains(id(topics, "topic", 1) + "\""));
	}

	@Test
	public void myPostsListWhatTheUserPostedAndOpenIt() {
		signIn();
		final NetworkAgent net = NetworkAgent.getInstance(app);
		// Makes a topic, a viewpoint on it, a response to that viewpoint and a comment on an
		// airing entry, one for each tab in the order of shown.
		final String topic = id(call(h -> net.putGroupTopicApi("我的话题", "正文", "", "标签", "", h)), "topic", 0);
		final String vp = id(call(h -> net.putGroupViewpointApi(topic, "我的观点", "", h)), "viewpoint", 0);
		call(h -> net.putGroupResponseApi(vp, "我的回应", "", "", h));
		final String entry = airing().get(0).id;
		call(h -> net.putDBCommentApi(entry, "8", "我的一条评论", h));
		DynamicPost post = Robolectric.buildActivity(DynamicPost.class, DynamicPost.createIntent()).setup().get();
		String[] shown = { "我的话题", "我的观点", "我的回应", "我的一条评论" };
		for (int tab = 0; tab < 4; tab++) {
			assertTrue(tab + "", texts(row(loaded(tabList(post, tab)), 0)).contains(shown[tab]));
		}
		row(tabList(post, 0), 0).findViewById(R.id.item_post_topic_main).performClick();
		assertEquals(topic, shadowOf(app).getNextStartedActivity().getStringExtra("TopicId"));
		row(tabList(post, 1), 0).findViewById(R.id.item_post_vp_main).performClick();
		assertEquals(vp, shadowOf(app).getNextStartedActivity().getStringExtra("ViewpointId"));
		// A response row opens the viewpoint it answers, so it carries the same ViewpointId as tab
		// 1.
		row(tabList(post, 2), 0).findViewById(R.id.item_post_re_main).performClick();
		assertEquals(vp, shadowOf(app).getNextStartedActivity().getStringExtra("ViewpointId"));
		row(tabList(post, 3), 0).findViewById(R.id.item_post_com_main).performClick();
		assertEquals(entry, shadowOf(app).getNextStartedActivity().getStringExtra("id"));
	}
}
