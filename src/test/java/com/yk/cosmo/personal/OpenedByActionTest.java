/*
 * Checks screens that are started by their intent action. Each open first resolves the intent
 * through the package manager, asserts that it names the expected activity class, and only then
 * builds the screen. The tests cover three library screens with fixed titles whose back buttons
 * finish them, the follows list after a work is followed, and the guide screen for the library
 * type and with no type.
 */
package com.yk.cosmo.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.GuideActivity;
import com.yk.cosmo.activity.dynamic.DynamicRss;
import com.yk.cosmo.activity.library.LibraryChapterComic;
import com.yk.cosmo.activity.library.LibraryCircum;
import com.yk.cosmo.activity.library.LibraryWorks;
import com.yk.cosmo.data.LibEntriesData;
import com.yk.cosmo.network.NetworkAgent;

/** Screens that nothing in the code starts: their action alone opens them, and they show what their code sets. */
@RunWith(RobolectricTestRunner.class)
public class OpenedByActionTest extends PersonalTestBase {

	/** Resolves the action through the manifest, as the system does, and starts the screen it names. */
	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		// resolveActivity returns null when no activity matches the intent, so the lookup must
		// succeed and name this class before the screen is built.
		assertEquals(screen.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void theStubLibraryScreensShowTheirTitles() {
		// The first work airing on day "1" supplies a real id for the comic episodes screen.
		final String id = LibEntriesData.parseEntriesDataListFromJSON(call(h -> NetworkAgent.getInstance(app).getDBOnairApi("1", "0", "20", h))).get(0).id;
		assertEquals("剧集列表", title(open(LibraryChapterComic.class, LibraryChapterComic.createIntent().putExtra("id", id))));
		LibraryCircum circum = open(LibraryCircum.class, LibraryCircum.createIntent());
		assertEquals("周边商品", title(circum));
		click(circum.findViewById(R.id.back_ll));
		// The back area's click must finish the screen.
		assertTrue(circum.isFinishing());
		LibraryWorks works = open(LibraryWorks.class, LibraryWorks.createIntent());
		assertEquals("相关作品", title(works));
		click(works.findViewById(R.id.back_ll));
		assertTrue(works.isFinishing());
	}

	@Test
	public void myFollowsListTheSubscribedWorks() {
		signIn();
		final LibEntriesData work = LibEntriesData.parseEntriesDataListFromJSON(call(h -> NetworkAgent.getInstance(app).getDBOnairApi("2", "0", "20", h))).get(0);
		call(h -> NetworkAgent.getInstance(app).putEntryFavoriteApi(work.id, h));
		DynamicRss rss = open(DynamicRss.class, DynamicRss.createIntent());
		assertEquals("我的关注", title(rss));
		final ListView list = (ListView) rss.findViewById(R.id.rss_list);
		// Rows arrive after setup, so the test waits for one data row beyond the header and footer
		// before reading texts.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		assertTrue(texts(row(list, 0)).contains(work.cnName));
	}

	@Test
	public void theGuideShowsItsPageForTheTypeAndClosesOnTap() {
		GuideActivity guide = open(GuideActivity.class, GuideActivity.createIntent().putExtra("type", GuideActivity.FROM_LIBRARY));
		assertEquals(app.getString(R.string.guide_title_lib), ((TextView) guide.findViewById(R.id.guide_title_tv)).getText().toString());
		assertEquals(app.getString(R.string.guide_lib_tpi2), ((TextView) guide.findViewById(R.id.guide_tip2_tv)).getText().toString());
		// Tapping the know area closes the guide.
		guide.findViewById(R.id.guide_know_ly).performClick();
		assertTrue(guide.isFinishing());
		// With no type extra the guide finishes as soon as it opens.
		assertTrue(open(GuideActivity.class, GuideActivity.createIntent()).isFinishing());
	}
}
