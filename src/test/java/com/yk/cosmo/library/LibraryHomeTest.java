/*
 * Covers the library home and the screens it opens: the full record list with paging and refresh,
 * the weekly broadcast schedule, rankings per category, news and expos. Pager pages are reached
 * through page(), which looks up the page fragment by its adapter tag; LibrarySearchTest uses it
 * too. List contents are read as LibEntriesData or LibRankData items. Ordering, ranks and paging
 * are therefore checked on data rather than on shown text.
 */
package com.yk.cosmo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ListView;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.WebAcitivity;
import com.yk.cosmo.activity.dynamic.DetailComiccon;
import com.yk.cosmo.activity.library.LibraryBroadcast;
import com.yk.cosmo.activity.library.LibraryCategory;
import com.yk.cosmo.activity.library.LibraryChapter;
import com.yk.cosmo.activity.library.LibraryDetailActivity;
import com.yk.cosmo.activity.library.LibraryExpo;
import com.yk.cosmo.activity.library.LibraryHomeActivity;
import com.yk.cosmo.activity.library.LibraryMessage;
import com.yk.cosmo.activity.library.LibraryRanking;
import com.yk.cosmo.activity.library.LibraryRecord;
import com.yk.cosmo.activity.library.LibrarySearch;
import com.yk.cosmo.data.LibEntriesData;
import com.yk.cosmo.data.LibRankData;
import com.yk.cosmo.tools.TimeUtil;

/** Library home, the full entry list, the weekly schedule, rankings, news and expos. */
@RunWith(RobolectricTestRunner.class)
public class LibraryHomeTest extends LibraryTestBase {

	/** The view of the pager's page, as FragmentPagerAdapter tags its fragments. */
	static View page(FragmentActivity a, int position) {
		// Works only for a pager with id id_vp whose page fragment already exists. For any other
		// position, the fragment lookup returns null and getView() throws.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_vp + ":" + position).getView();
	}

	@Test
	public void homeShowsLatestAndItsButtonsOpenTheirScreens() {
		LibraryHomeActivity home = start(LibraryHomeActivity.class, LibraryHomeActivity.createIntent());
		// Both more-links must show, marking that the broadcast and record lists have loaded.
		waitFor(() -> shown(home).contains("查看所有收录作品") && shown(home).contains("查看所有放送作品"));
		assertTrue(shown(home), shown(home).contains("星之旅人"));
		// Page 0 holds the broadcast list and page 1 the record list. Their first rows open the
		// episode screen and the detail page.
		View broadcast = page(home, 0), record = page(home, 1);
		click(((android.view.ViewGroup) broadcast.findViewById(R.id.lib_main_list_lv)).getChildAt(0));
		started(LibraryChapter.class);
		click(((android.view.ViewGroup) record.findViewById(R.id.lib_main_list_lv)).getChildAt(0));
		assertEquals("entry_4", started(LibraryDetailActivity.class).getStringExtra("id"));
		click(broadcast.findViewById(R.id.lib_main_more_ly));
		started(LibraryBroadcast.class);
		click(record.findViewById(R.id.lib_main_more_ly));
		started(LibraryRecord.class);
		// Each radio button opens its own screen: ranking, category, expo and news.
		click(home.findViewById(R.id.lib_main_ranking_rb));
		started(LibraryRanking.class);
		click(home.findViewById(R.id.lib_main_class_rb));
		started(LibraryCategory.class);
		click(home.findViewById(R.id.lib_main_comics_show_rb));
		started(LibraryExpo.class);
		click(home.findViewById(R.id.lib_main_information_rb));
		started(LibraryMessage.class);
		View search = home.findViewById(R.id.lib_main_search_ly);
		// The search bar must be laid out with a height and its hint. It passes library as frombg
		// to the search screen.
		assertTrue(search.getHeight() > 0 && texts(search).contains("搜索"));
		click(search);
		assertEquals("library", started(LibrarySearch.class).getStringExtra("frombg"));
	}

	@Test
	public void recordListsAllEntriesNewestFirstAndPages() {
		LibraryRecord record = start(LibraryRecord.class, LibraryRecord.createIntent());
		ListView list = (ListView) record.findViewById(R.id.group_more_lv);
		// A page holds 20 entries, and scrolling to the bottom brings a second page for 40.
		waitFor(() -> entries(list).size() == 20);
		toBottom(list);
		waitFor(() -> entries(list).size() == 40);
		Set<String> ids = new HashSet<String>();
		// Starting from Long.MAX_VALUE, each createTime must be strictly below the previous one,
		// so the list is newest first with no equal times. Forty distinct ids show that the second
		// page repeats nothing from the first.
		long last = Long.MAX_VALUE;
		for (LibEntriesData e : entries(list)) {
			ids.add(e.id);
			long t = Long.parseLong(e.createTime);
			assertTrue(t < last);
			last = t;
		}
		assertEquals(40, ids.size());
	}

	@Test
	public void recordPagesAgainAfterAPullToRefresh() {
		LibraryRecord record = start(LibraryRecord.class, LibraryRecord.createIntent());
		ListView list = (ListView) record.findViewById(R.id.group_more_lv);
		waitFor(() -> entries(list).size() == 20);
		toBottom(list);
		waitFor(() -> entries(list).size() == 40);
		// Back at the top, a pull-down refreshes and cuts the list back to 20. Paging must then
		// work again from there.
		list.setSelection(0);
		idleFor(100);
		drag(list, 10, 600);
		waitFor(() -> entries(list).size() == 20);
		toBottom(list);
		waitFor(() -> entries(list).size() == 40);
	}

	private static List<LibEntriesData> entries(ListView list) {
		return items(list, LibEntriesData.class);
	}

	@Test
	public void scheduleOpensOnTodayAndDayTabsSwitchTheList() {
		LibraryBroadcast schedule = start(LibraryBroadcast.class, LibraryBroadcast.createIntent());
		ViewPager pager = (ViewPager) schedule.findViewById(R.id.id_vp);
		// The pager starts at DataToWeek() minus one. The Monday tab selects page 1, and the
		// Saturday tab page 6.
		assertEquals(TimeUtil.DataToWeek() - 1, pager.getCurrentItem());
		click(schedule.findViewById(R.id.lib_bro_mon_ll));
		assertEquals(1, pager.getCurrentItem());
		ListView monday = (ListView) page(schedule, 1).findViewById(R.id.lib_broadcast_list_lv);
		waitFor(() -> texts(monday).contains("星之旅人"));
		click(schedule.findViewById(R.id.lib_bro_sat_ll));
		assertEquals(6, pager.getCurrentItem());
		// The list has header rows, so the first data row sits at position getHeaderViewsCount().
		// It is tapped after switching to Saturday, so the Monday list must still respond.
		monday.performItemClick(monday.getChildAt(monday.getHeaderViewsCount()), monday.getHeaderViewsCount(), 0);
		assertEquals("entry_4", started(LibraryChapter.class).getStringExtra("id"));
	}

	@Test
	public void rankingListsEachCategoryByRankAndPagesOnFromTheLastRank() {
		LibraryRanking ranking = start(LibraryRanking.class, LibraryRanking.createIntent());
		ListView anime = (ListView) page(ranking, 0).findViewById(R.id.lib_broadcast_list_lv);
		// The first page has 20 rows, led by 夏日的约定. The next page brings the total to 24, and
		// ranks must run 1 to 24 without a gap, so the second page continues from the last rank.
		waitFor(() -> items(anime, LibRankData.class).size() == 20);
		assertEquals("夏日的约定", items(anime, LibRankData.class).get(0).cnName);
		toBottom(anime);
		waitFor(() -> items(anime, LibRankData.class).size() == 24);
		for (int i = 0; i < 24; i++) {
			assertEquals(i + 1, items(anime, LibRankData.class).get(i).rank);
		}
		// the category tabs follow the pager, and a tab turns it
		ViewPager pager = (ViewPager) ranking.findViewById(R.id.id_vp);
		ViewGroup tabs = (ViewGroup) ranking.findViewById(R.id.id_indicator);
		pager.setCurrentItem(1);
		// Turning the pager selects the matching tab, and clicking a tab turns the pager.
		assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
		click(tabs.getChildAt(2));
		assertEquals(2, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(2).isSelected() && !tabs.getChildAt(1).isSelected());
		ListView comics = (ListView) page(ranking, 1).findViewById(R.id.lib_broadcast_list_lv);
		waitFor(() -> items(comics, LibRankData.class).size() > 0);
		// Page 1 is expected to hold comic-category rows.
		assertEquals("comic", items(comics, LibRankData.class).get(0).category);
		// Position 1 maps to item 0, so the list has one header row before the data.
		anime.performItemClick(anime.getChildAt(1), 1, 0);
		assertEquals(items(anime, LibRankData.class).get(0).id, started(LibraryDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void newsRowsOpenTheirPage() {
		LibraryMessage news = start(LibraryMessage.class, LibraryMessage.createIntent());
		ListView list = (ListView) news.findViewById(R.id.group_more_lv);
		waitFor(() -> shown(news).contains("星之旅人：新一季制作决定"));
		// As in rankings, position 1 is the first data row, one below the header.
		list.performItemClick(list.getChildAt(1), 1, 0);
		android.content.Intent web = started(WebAcitivity.class);
		assertEquals("星之旅人：新一季制作决定", web.getStringExtra("name"));
		// The check holds as long as the last news_ in the URL comes right after /page/.
		assertTrue(web.getStringExtra("url").endsWith("/page/news_" + web.getStringExtra("url").replaceAll(".*news_", "")));
	}

	@Test
	public void exposShowDatesAndSignedInTheirDistanceFromTheUser() {
		LibraryExpo expo = start(LibraryExpo.class, LibraryExpo.createIntent());
		waitFor(() -> shown(expo).contains("时间 ："));
		assertTrue(shown(expo), shown(expo).contains("同人创作祭 第8届"));
		DetailComiccon guest = start(DetailComiccon.class, DetailComiccon.createIntent());
		// A guest's expo detail loads; the test only requires that its name shows.
		waitFor(() -> shown(guest).contains("同人创作祭 第8届"));
		signIn("demo@example.com");
		DetailComiccon near = start(DetailComiccon.class, DetailComiccon.createIntent());
		waitFor(() -> shown(near).contains("km"));
		// Signed in, the page shows a distance with exactly two decimals, for example 距离我12.34km.
		assertTrue(shown(near), shown(near).matches(".*距离我\\d+\\.\\d\\dkm.*"));
	}
}
