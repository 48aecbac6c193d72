/*
 * Tests library search opened from the library home. It covers hot keyword chips, the per-category
 * result pages, stored search history, the minimum keyword length, and the report panel shown on a
 * miss. open() waits until hot keywords fill the auto_line group. search() types a keyword and
 * taps the search button. history() reads the keyword string kept in the search_history
 * preferences, where each keyword ends with a comma.
 */
package com.yk.cosmo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.library.LibraryDetailActivity;
import com.yk.cosmo.activity.library.LibrarySearch;
import com.yk.cosmo.data.LibEntriesData;

/** Library search: hot keywords, results per category, history, the keyword rule and reporting a miss. */
@RunWith(RobolectricTestRunner.class)
public class LibrarySearchTest extends LibraryTestBase {

	private LibrarySearch open() {
		LibrarySearch search = start(LibrarySearch.class, LibrarySearch.createIntent().putExtra("frombg", "library"));
		// At least one hot keyword chip in auto_line marks the screen as ready.
		waitFor(() -> ((ViewGroup) search.findViewById(R.id.auto_line)).getChildCount() > 0);
		return search;
	}

	private void search(LibrarySearch search, String key) {
		((EditText) search.findViewById(R.id.lib_search_autoCompleteText)).setText(key);
		click(search.findViewById(R.id.lib_search_tv));
	}

	private String history() {
		return app.getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("history", "");
	}

	@Test
	public void hotKeywordSearchesEveryCategoryAndMoreOpensTheCategoryTab() {
		LibrarySearch search = open();
		ViewGroup hot = (ViewGroup) search.findViewById(R.id.auto_line);
		View magic = null;
		// Finds the 魔法 chip by its text; if several match, the last one is kept.
		for (int i = 0; i < hot.getChildCount(); i++) {
			if ("魔法".equals(((TextView) hot.getChildAt(i)).getText().toString())) {
				magic = hot.getChildAt(i);
			}
		}
		click(magic);
		View all = LibraryHomeTest.page(search, 0);
		waitFor(() -> texts(all).contains("魔法学院"));
		assertTrue(texts(all).toString(), texts(all).contains("漫画"));
		// Searching from a chip records the keyword, with a trailing comma even when it is the
		// only one.
		assertEquals("魔法,", history());
		click(all.findViewById(R.id.item_searchall_more));
		ViewPager pager = (ViewPager) search.findViewById(R.id.id_vp);
		// The first more-link on the all page turns the pager to page 2. That page must list 8
		// comics, all named from 魔法学院.
		assertEquals(2, pager.getCurrentItem());
		ListView comics = (ListView) LibraryHomeTest.page(search, 2).findViewById(R.id.lib_broadcast_list_lv);
		waitFor(() -> items(comics, LibEntriesData.class).size() == 8);
		for (LibEntriesData e : items(comics, LibEntriesData.class)) {
			assertTrue(e.cnName.startsWith("魔法学院"));
		}
		comics.performItemClick(comics.getChildAt(1), 1, 0);
		assertTrue(started(LibraryDetailActivity.class).getStringExtra("id").startsWith("entry_"));
	}

	@Test
	public void historyKeepsEachKeywordOnceNewestFirstAndIsCleared() {
		LibrarySearch search = open();
		search(search, "星之");
		search(search, "夏日");
		search(search, "星之");
		// A repeated keyword is neither added again nor moved. After 星之, 夏日, 星之 the string is
		// still 夏日,星之, with newer keywords in front.
		assertEquals("夏日,星之,", history());
		((EditText) search.findViewById(R.id.lib_search_autoCompleteText)).setText("x");
		ListView keys = (ListView) search.findViewById(R.id.search_keys);
		// With text typed, the keys list shows one row per stored keyword, two here.
		assertEquals(2, keys.getAdapter().getCount());
		click(search.findViewById(R.id.lib_search_clear));
		// Clearing asks for confirmation. Afterwards both the stored string and the list are
		// empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(100);
		assertEquals("", history());
		assertEquals(0, keys.getAdapter().getCount());
	}

	@Test
	public void aKeywordWithAPercentSignIsKeptAsTyped() {
		LibrarySearch search = open();
		// The percent sign is stored exactly as typed.
		search(search, "100%");
		assertEquals("100%,", history());
	}

	@Test
	public void aKeywordEndingAnEarlierKeywordIsStillKept() {
		LibrarySearch search = open();
		search(search, "星之旅人");
		// 旅人 ends 星之旅人 but is still stored as its own keyword, in front.
		search(search, "旅人");
		assertEquals("旅人,星之旅人,", history());
	}

	@Test
	public void aKeywordShorterThanTwoCharactersIsRefused() {
		LibrarySearch search = open();
		// Surrounding spaces do not count: " 星 " is refused as shorter than two characters, and
		// nothing is stored.
		search(search, " 星 ");
		assertEquals("至少输入2个字符", ShadowToast.getTextOfLatestToast());
		assertEquals("", history());
	}

	@Test
	public void aMissShowsTheReportPanelAndReportingIsAccepted() {
		LibrarySearch search = open();
		View report = search.findViewById(R.id.lib_search_report);
		search(search, "没有这部作品");
		// The report panel becomes visible only after the search finds nothing.
		waitFor(() -> report.getVisibility() == View.VISIBLE);
		click(search.findViewById(R.id.lib_search_report_bt));
		waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A miss still records its keyword in the history.
		assertFalse(history().isEmpty());
	}
}
