/*
 * Drives the home screen and the screens it opens: the waterfall of circle topics and work
 * recommendations with shuffle and pull refresh, and the banner gallery. It also covers the
 * kototama list and its danmaku page with shooting, the recommendation waterfall with paging, and
 * the category grids and results list. Tests start each activity with Robolectric, wait on
 * conditions over the shown texts, and then read launched intents from the application's shadow.
 * These intents show which screen a tap opens and with which extras. Several checks compare the
 * screen with data fetched again through NetworkAgent via call.
 */
package com.yk.cosmo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yk.cosmo.AppTestBase;
import com.yk.cosmo.R;
import com.yk.cosmo.activity.dynamic.DetailManage;
import com.yk.cosmo.activity.dynamic.PersonLogin;
import com.yk.cosmo.activity.group.GroupHome;
import com.yk.cosmo.activity.group.TopicBodyActivity;
import com.yk.cosmo.activity.home.HomeActivity;
import com.yk.cosmo.activity.home.KotoTamaDetailActivity;
import com.yk.cosmo.activity.home.SubHomeActivity;
import com.yk.cosmo.activity.library.LibraryBroadcast;
import com.yk.cosmo.activity.library.LibraryCategory;
import com.yk.cosmo.activity.library.LibraryCategoryResult;
import com.yk.cosmo.activity.library.LibraryDetailActivity;
import com.yk.cosmo.activity.library.LibrarySearch;
import com.yk.cosmo.activity.recommend.RecommendHomeActivity;
import com.yk.cosmo.data.KTTMData;
import com.yk.cosmo.data.LibCategoriesData;
import com.yk.cosmo.data.LibEntriesData;
import com.yk.cosmo.data.PosterData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.view.PostView;

/** The home feed, kototama, recommendation and category jobs, driven from their screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTestBase {

	/**
	 * Text ids of the six topic slots and the six work title slots. Index i lines up with tile i.
	 */
	static final int[] TOPIC_TITLES = { R.id.item_home_group_content, R.id.item_home_group_content2, R.id.item_home_group_content3,
			R.id.item_home_group_content4, R.id.item_home_group_content5, R.id.item_home_group_content6 };
	static final int[] WORK_TITLES = { R.id.item_home_recommend_title, R.id.item_home_recommend_title2, R.id.item_home_recommend_title3,
			R.id.item_home_recommend_title4, R.id.item_home_recommend_title5, R.id.item_home_recommend_title6 };

	/**
	 * Tile ids and kototama marks share an index, so KOTOTAMA_MARKS[i] tells whether tile i holds
	 * a kototama rather than a topic.
	 */
	static final int[] TOPIC_TILES = { R.id.item_home_group_rl, R.id.item_home_group_rl2, R.id.item_home_group_rl3, R.id.item_home_group_rl4,
			R.id.item_home_group_rl5, R.id.item_home_group_rl6 };
	static final int[] KOTOTAMA_MARKS = { R.id.item_home_group_tama, R.id.item_home_group_tama2, R.id.item_home_group_tama3,
			R.id.item_home_group_tama4, R.id.item_home_group_tama5, R.id.item_home_group_tama6 };

	/**
	 * A missing view yields an empty string, so the list always has one entry per id and positions
	 * stay aligned when lists are compared.
	 */
	static List<String> slots(View root, int[] ids) {
		List<String> out = new ArrayList<String>();
		for (int id : ids) {
			TextView slot = root.findViewById(id);
			out.add(slot == null ? "" : slot.getText().toString());
		}
		return out;
	}

	/**
	 * Each call consumes one started intent, so calls must follow the clicks in the same order.
	 */
	Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * In the tests, section 0 holds the see-all link to the group home, and section 1 holds the
	 * on-air and more links.
	 */
	static View section(Activity home, int index) {
		return ((ViewGroup) home.findViewById(R.id.waterfall_container)).getChildAt(index);
	}

	/**
	 * Returns only once the tabs show 游戏 and both sixth slots have text, so every slot is filled
	 * before a test reads it.
	 */
	static HomeActivity startHome() {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeActivity.createIntent()).setup().get();
		waitFor(() -> texts(home.getWindow().getDecorView()).contains("游戏") && !slots(home.getWindow().getDecorView(), TOPIC_TITLES).get(5).isEmpty()
				&& !slots(home.getWindow().getDecorView(), WORK_TITLES).get(5).isEmpty());
		return home;
	}

	/** Collects the texts of the views added to a danmaku container from now on. */
	static List<String> watch(ViewGroup container) {
		// Synchronized so that adds can happen while the test reads the list. Only additions are
		// recorded, and removed views keep their texts in the list.
		final List<String> shown = Collections.synchronizedList(new ArrayList<String>());
		container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				shown.addAll(texts(child));
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		return shown;
	}

	KTTMData firstKototama() {
		// Takes the first kototama of page 0 straight from the server, giving tests the expected
		// id and title.
		return KTTMData.parseKTTMDataListFromJSON(call(h -> NetworkAgent.getInstance(app).getKTTMListApi("0", "20", h))).get(0);
	}

	@Test
	public void homeFeedShowsItsSectionsShufflesRefreshesAndOpensEachTile() {
		HomeActivity home = startHome();
		final View root = home.getWindow().getDecorView();
		List<String> shown = watch((ViewGroup) home.findViewById(R.id.waterfall_kototama));
		waitFor(() -> !shown.isEmpty());
		// None of the danmaku texts seen so far may equal a topic slot title.
		assertTrue(shown.toString(), Collections.disjoint(shown, slots(root, TOPIC_TITLES)));
		assertTrue(texts(root).containsAll(List.of("圈子话题", "作品推荐", "分类搜索", "全部", "动画", "漫画", "小说", "游戏")));

		// Snapshots both slot lists before shuffling. The wait then requires every slot to change,
		// and the refresh must restore exactly these lists, order included.
		final List<String> topics = slots(root, TOPIC_TITLES), works = slots(root, WORK_TITLES);
		section(home, 0).findViewById(R.id.shuffle).performClick();
		section(home, 1).findViewById(R.id.shuffle).performClick();
		waitFor(() -> Collections.disjoint(topics, slots(root, TOPIC_TITLES)) && Collections.disjoint(works, slots(root, WORK_TITLES)));
		drag(home.findViewById(R.id.recommend_scrollrefreshview), 10, 600);
		waitFor(() -> topics.equals(slots(root, TOPIC_TITLES)) && works.equals(slots(root, WORK_TITLES)));

		// A kototama tile shows its heat row and opens its danmaku page; a circle topic opens the topic.
		java.util.Set<String> opened = new java.util.HashSet<String>();
		// The kototama mark decides the expected target: a kototama tile must carry kototama_id,
		// and a topic tile must carry TopicId.
		for (int i = 0; i < TOPIC_TILES.length; i++) {
			click(root.findViewById(TOPIC_TILES[i]));
			Intent topic = started();
			boolean kototama = root.findViewById(KOTOTAMA_MARKS[i]).getVisibility() == View.VISIBLE;
			assertEquals((kototama ? KotoTamaDetailActivity.createIntent() : TopicBodyActivity.createIntent()).getAction(), topic.getAction());
			assertNotNull(kototama ? topic.getStringExtra("kototama_id") : topic.getStringExtra("TopicId"));
			opened.add(topic.getAction());
		}
		// Two distinct actions across the six tiles means both kinds of tile were present.
		assertEquals(2, opened.size());
		home.findViewById(R.id.item_home_recommend_main2).performClick();
		assertEquals(TopicBodyActivity.createIntent().getAction(), started().getAction());
		((AdapterView<?>) home.findViewById(R.id.post_image)).performItemClick(null, 0, 0);
		// A click on banner 0 only has to start some activity.
		assertNotNull(started());

		home.findViewById(R.id.item_home_category_main2).performClick();
		Intent sub = started();
		assertEquals(SubHomeActivity.createIntent().getAction(), sub.getAction());
		// The category tile passes tag anime and type 分类, the same extras the category test builds
		// by hand.
		assertEquals("anime", sub.getStringExtra("tag"));
		assertEquals("分类", sub.getStringExtra("type"));
		section(home, 1).findViewById(R.id.onair_rl).performClick();
		assertEquals(LibraryBroadcast.createIntent().getAction(), started().getAction());
		section(home, 0).findViewById(R.id.see_all).performClick();
		assertEquals(GroupHome.createIntent().getAction(), started().getAction());
		section(home, 1).findViewById(R.id.item_home_group_main_more).performClick();
		assertEquals(RecommendHomeActivity.createIntent().getAction(), started().getAction());
		home.findViewById(R.id.recommend_search_ly).performClick();
		Intent search = started();
		assertEquals(LibrarySearch.createIntent().getAction(), search.getAction());
		assertEquals("recommend", search.getStringExtra("frombg"));
		home.findViewById(R.id.recommend_ya_ly).performClick();
		Intent ya = started();
		assertEquals(DetailManage.createIntent().getAction(), ya.getAction());
		// turn defaults to 0 here, so reading 1 shows the extra was set.
		assertEquals(1, ya.getIntExtra("turn", 0));
	}

	@Test
	public void bannersCutToOnePosterStandStill() {
		HomeActivity home = startHome();
		PostView banners = (PostView) home.findViewById(R.id.recommend_postview);
		AdapterView<?> gallery = (AdapterView<?>) home.findViewById(R.id.post_image);
		waitFor(() -> gallery.getCount() > 1);
		// Replacing the banners with a single poster must leave the gallery with one item.
		banners.setDatas(List.of((PosterData) gallery.getItemAtPosition(0)), "", new AsyncImageLoader(home));
		assertEquals(1, gallery.getCount());
	}

	@Test
	public void kototamaListLoadsAndARowOpensItsDanmakuPage() {
		HomeActivity home = startHome();
		home.findViewById(R.id.recommend_rb1).performClick();
		ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) home.findViewById(R.id.kttm_list_ptlv)).getRefreshableView();
		KTTMData first = firstKototama();
		waitFor(() -> texts(rows).contains(first.title));
		// Position 1, not 0, opens the first kototama, so one row comes before the data rows.
		rows.performItemClick(null, 1, 0);
		Intent page = started();
		assertEquals(KotoTamaDetailActivity.createIntent().getAction(), page.getAction());
		assertEquals(first.id, page.getStringExtra("kototama_id"));
	}

	KotoTamaDetailActivity startDanmakuPage(String id) {
		final KotoTamaDetailActivity page = Robolectric.buildActivity(KotoTamaDetailActivity.class,
				KotoTamaDetailActivity.createIntent().putExtra("kototama_id", id)).setup().get();
		// Waits for the content text so the page has loaded before a test reads it.
		waitFor(() -> ((TextView) page.findViewById(R.id.kf_detail_content)).length() > 0);
		return page;
	}

	@Test
	public void danmakuPageShowsTheTopicAndScrollsItsDanmaku() {
		KTTMData kototama = firstKototama();
		KotoTamaDetailActivity page = startDanmakuPage(kototama.id);
		// The watcher is attached after loading, so only danmaku added from now on are recorded.
		List<String> shown = watch((ViewGroup) page.findViewById(R.id.kt_detail_danmaku));
		assertEquals(kototama.title, ((TextView) page.findViewById(R.id.kf_detail_content)).getText().toString());
		assertEquals("日常", ((TextView) page.findViewById(R.id.kt_detail_title_tv)).getText().toString());
		// Heat is shown with a plus sign, here +40.
		assertEquals("+40", ((TextView) page.findViewById(R.id.kt_detail_hot)).getText().toString());
		assertEquals("演示用户", ((TextView) page.findViewById(R.id.kt_detail_head_username)).getText().toString());
		waitFor(() -> shown.size() >= 3);
		// Either of the two texts is accepted.
		assertTrue(shown.toString(), shown.contains("画画") || shown.contains("打游戏"));
		page.findViewById(R.id.kf_detial_change).performClick();
		Intent topic = started();
		assertEquals(TopicBodyActivity.createIntent().getAction(), topic.getAction());
		assertEquals(kototama.id, topic.getStringExtra("TopicId"));
	}

	/**
	 * The dialog is found as the latest one shown, so shots must not overlap. It sends through the
	 * dialog's first button.
	 */
	static void shoot(KotoTamaDetailActivity page, String text) {
		page.findViewById(R.id.kt_detail_input_tv).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.kt_detial_shoot_et)).setText(text);
		dialog.findViewById(R.id.kt_input_shot_btn1).performClick();
	}

	@Test
	public void signedInUserShootsADanmakuThatShowsNext() {
		signIn("aki@example.com");
		KTTMData kototama = firstKototama();
		KotoTamaDetailActivity page = startDanmakuPage(kototama.id);
		List<String> shown = watch((ViewGroup) page.findViewById(R.id.kt_detail_danmaku));
		waitFor(() -> !shown.isEmpty());
		// The shown text is matched without the surrounding spaces, so they are trimmed before
		// sending.
		shoot(page, "  看我的言弹  ");
		waitFor(() -> shown.contains("看我的言弹"));
		// A successful shot closes the input dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		String danmas = call(h -> NetworkAgent.getInstance(app).getKTTMDanmasApi(kototama.id, 0, 1, h));
		assertTrue(danmas, danmas.contains("看我的言弹"));
	}

	@Test
	public void aShotNeedsASignedInUserAndOneToAHundredCharacters() {
		// With uid and skey stored as "0", a shot is expected to open login for a result, with
		// isControlView false.
		new MySharedPreference(app).saveUIDAndSkey("0", "0");
		KTTMData kototama = firstKototama();
		KotoTamaDetailActivity page = startDanmakuPage(kototama.id);
		shoot(page, "有人吗");
		Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(PersonLogin.createIntent().getAction(), login.getAction());
		assertFalse(login.getBooleanExtra("isControlView", true));

		signIn("mio@example.com");
		shoot(page, "   ");
		assertEquals("言弹内容不为空.", ShadowToast.getTextOfLatestToast());
		// 101 copies of 弹 is one over the limit, and substring(1) gives exactly 100, which must be
		// accepted.
		String tooLong = new String(new char[101]).replace('\0', '弹');
		shoot(page, tooLong);
		assertEquals("言弹不能超过100个文字", ShadowToast.getTextOfLatestToast());
		shoot(page, tooLong.substring(1));
		String[] danmas = new String[1];
		// The one-slot array lets the lambda keep the last fetched list for the assertion after
		// the wait.
		waitFor(() -> (danmas[0] = call(h -> NetworkAgent.getInstance(app).getKTTMDanmasApi(kototama.id, 0, 1, h))).contains(tooLong.substring(1)));
		// The 101-character text must never have been stored.
		assertFalse(danmas[0].contains(tooLong));
	}

	@Test
	public void recommendationWaterfallShowsPostersPagesAndOpensAnItemByItsType() throws Exception {
		final RecommendHomeActivity rec = Robolectric.buildActivity(RecommendHomeActivity.class, RecommendHomeActivity.createIntent()).setup().get();
		final ViewGroup columns = (ViewGroup) rec.findViewById(R.id.waterfall_container);
		// The first page holds 20 items spread over the two columns.
		waitFor(() -> count(columns) == 20);
		assertTrue(((AdapterView<?>) rec.findViewById(R.id.post_image)).getCount() > 0);
		View item = ((ViewGroup) columns.getChildAt(0)).getChildAt(0);
		String title = ((TextView) item.findViewById(R.id.wf_title)).getText().toString();
		int[] at = new int[2];
		item.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		View window = rec.getWindow().getDecorView();
		// A down and an up event 5 pixels inside the first item, dispatched to the window, so the
		// tap passes through touch handling rather than performClick.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
		Intent opened = started();
		// Titles starting with 用一句话 or 说出你 are taken as kototama items and open the danmaku page.
		// All others open a topic.
		assertEquals(title.startsWith("用一句话") || title.startsWith("说出你") ? KotoTamaDetailActivity.createIntent().getAction()
				: TopicBodyActivity.createIntent().getAction(), opened.getAction());
		// The second page is the last: what the server holds beyond the first 20.
		int rest = new org.json.JSONObject(call(h -> NetworkAgent.getInstance(app).getRecommendHome("1", "20", h))).getJSONArray("contents").length();
		// Page 1 of size 20 holds fewer than 20 items, so it is the last page.
		assertTrue(rest > 0 && rest < 20);
		ScrollView scroll = (ScrollView) rec.findViewById(R.id.waterfallscroll_view);
		// Scrolling past the end is expected to load the second page.
		scroll.scrollTo(0, 100000);
		waitFor(() -> count(columns) == 20 + rest);
		// Scrolling back and to the end again must load nothing more, because the last page was
		// short.
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, 200000);
		idleFor(500);
		assertEquals(20 + rest, count(columns));

	}

	/**
	 * Sums the children of the first two columns.
	 */
	static int count(ViewGroup columns) {
		return ((ViewGroup) columns.getChildAt(0)).getChildCount() + ((ViewGroup) columns.getChildAt(1)).getChildCount();
	}

	/** The visible grid of second-level categories whose first tile has the given name. */
	static GridView grid(View root, String first) {
		// Matches a shown, non-empty grid whose first item is a LibCategoriesData with this name.
		// Otherwise it searches children depth first and returns null when none matches.
		if (root instanceof GridView && ((GridView) root).getCount() > 0 && root.isShown()
				&& first.equals(((LibCategoriesData) ((GridView) root).getItemAtPosition(0)).name)) {
			return (GridView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				GridView g = grid(((ViewGroup) root).getChildAt(i), first);
				if (g != null) return g;
			}
		}
		return null;
	}

	@Test
	public void categoriesShowTabsAndTilesAndATileOpensItsResults() {
		Intent fromHome = SubHomeActivity.createIntent().putExtra("tag", "anime").putExtra("type", "分类");
		final SubHomeActivity sub = Robolectric.buildActivity(SubHomeActivity.class, fromHome).setup().get();
		final View root = sub.getWindow().getDecorView();
		waitFor(() -> grid(root, "每日放送") != null);
		assertTrue(texts(root).containsAll(List.of("分类", "全部", "动画", "漫画", "小说", "游戏")));
		GridView anime = grid(root, "每日放送");
		// The anime grid lists exactly these three tiles, in this order.
		assertEquals(List.of("每日放送", "TV动画", "剧场版"), texts(anime));
		anime.performItemClick(anime.getChildAt(0), 0, 0);
		// The first tile opens the broadcast screen rather than a results list.
		assertEquals(LibraryBroadcast.createIntent().getAction(), started().getAction());
		anime.performItemClick(anime.getChildAt(1), 1, 1);
		Intent result = started();
		assertEquals(LibraryCategoryResult.createIntent().getAction(), result.getAction());
		// Other tiles open the results list with the category key and the tile's name as title.
		assertEquals("anime_tv", result.getStringExtra("category"));
		assertEquals("TV动画", result.getStringExtra("title"));

		final LibraryCategory library = Robolectric.buildActivity(LibraryCategory.class, LibraryCategory.createIntent()).setup().get();
		waitFor(() -> grid(library.getWindow().getDecorView(), "动画") != null);
		GridView all = grid(library.getWindow().getDecorView(), "动画");
		// In the library category screen, the third tile of the grid starting with 动画 has the key
		// novel.
		all.performItemClick(all.getChildAt(2), 2, 2);
		assertEquals("novel", started().getStringExtra("category"));
	}

	@Test
	public void categoriesAnsweredAfterTheScreenClosedAreLeftAlone() {
		// The first screen is destroyed right away, so any category answer arrives after it is
		// gone. The second screen must still load its tabs.
		Robolectric.buildActivity(SubHomeActivity.class, SubHomeActivity.createIntent()).create().start().stop().destroy();
		final SubHomeActivity sub = Robolectric.buildActivity(SubHomeActivity.class, SubHomeActivity.createIntent()).setup().get();
		waitFor(() -> texts(sub.getWindow().getDecorView()).contains("动画"));
	}

	@Test
	public void categoryResultsPageTheEntriesAndARowOpensTheEntry() {
		Intent fromTile = LibraryCategoryResult.createIntent().putExtra("category", "anime").putExtra("title", "动画");
		final LibraryCategoryResult result = Robolectric.buildActivity(LibraryCategoryResult.class, fromTile).setup().get();
		final ListView rows = (ListView) result.findViewById(R.id.lib_category_result_list);
		// The first page holds at least 20 entries.
		waitFor(() -> rows.getAdapter().getCount() >= 20);
		assertTrue(texts(result.getWindow().getDecorView()).contains("动画"));
		int first = rows.getAdapter().getCount();
		toBottom(rows);
		// Reaching the bottom adds 4 entries.
		waitFor(() -> rows.getAdapter().getCount() == first + 4);
		// Going back to the top and down again must not load more entries or repeat the last page.
		rows.setSelection(0);
		idleFor(100);
		toBottom(rows);
		idleFor(500);
		assertEquals(first + 4, rows.getAdapter().getCount());
		List<String> ids = new ArrayList<String>();
		for (LibEntriesData e : items(rows, LibEntriesData.class)) {
			ids.add(e.id);
		}
		// 24 distinct ids, so no entry repeats across the pages.
		assertEquals(24, new java.util.HashSet<String>(ids).size());
		rows.setSelection(0);
		idleFor(100);
		// Skips header rows so the click lands on the first entry row.
		View row = rows.getChildAt(rows.getHeaderViewsCount());
		row.performClick();
		Intent entry = started();
		assertEquals(LibraryDetailActivity.createIntent().getAction(), entry.getAction());
		// The id extra must match the entry behind the clicked row.
		assertEquals(((LibEntriesData) rows.getItemAtPosition(rows.getPositionForView(row))).id, entry.getStringExtra("id"));
	}
}
