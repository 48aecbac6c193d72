/*
 * Exercises the entry detail page and the screens it links to. open() waits until the detail
 * layout holds more than three children. opens() clicks the nth view with an id, or its clickable
 * ancestor, and checks that the started screen got entry_4. The static helpers serve other tests
 * too: all() collects every view with an id under a root, and clickable() climbs to the view that
 * takes clicks. Further tests cover a new user's broadcast layout, each section screen's rows, and
 * subscribing from the page then unsubscribing from the subscriptions list. The last test checks
 * the stills grid opening the image viewer.
 */
package com.yk.cosmo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.WebAcitivity;
import com.yk.cosmo.activity.dynamic.DetailManage;
import com.yk.cosmo.activity.dynamic.PersonLogin;
import com.yk.cosmo.activity.library.LibraryChapter;
import com.yk.cosmo.activity.library.LibraryCharacters;
import com.yk.cosmo.activity.library.LibraryDetailActivity;
import com.yk.cosmo.activity.library.LibraryHotTopic;
import com.yk.cosmo.activity.library.LibraryImages;
import com.yk.cosmo.activity.library.LibraryMessageThird;
import com.yk.cosmo.activity.library.LibraryProductionsActivity;
import com.yk.cosmo.activity.library.LibraryRelatedWorks;
import com.yk.cosmo.activity.library.LibraryStill;

/** An entry's detail page, its sections and the screens they open, and subscribing to it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryDetailTest extends LibraryTestBase {

	/**
	 * Collects depth-first in pre-order: a matching parent comes before matching children, and
	 * siblings keep their child order. Index 0 is therefore the first match in layout order.
	 * Returns an empty list when nothing matches.
	 */
	static List<View> all(View root, int id) {
		List<View> out = new ArrayList<View>();
		if (root.getId() == id) {
			out.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(all(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return out;
	}

	/** The nearest view, itself or an ancestor, that listens to clicks. */
	static View clickable(View v) {
		// Precondition: the view or an ancestor has a click listener. Otherwise the climb reaches
		// the root, whose parent is not a View, and the cast throws.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}

	private LibraryDetailActivity open(String id) {
		LibraryDetailActivity detail = start(LibraryDetailActivity.class, LibraryDetailActivity.createIntent().putExtra("id", id));
		// More than three children in the detail layout is taken as the sections having loaded.
		waitFor(() -> ((ViewGroup) detail.findViewById(R.id.lib_detail_detail_ly)).getChildCount() > 3);
		return detail;
	}

	private void opens(Activity a, int id, int index, Class<?> screen) {
		click(clickable(all(a.getWindow().getDecorView(), id).get(index)));
		// Every section is expected to pass the entry id on, hence the fixed entry_4.
		assertEquals("entry_4", started(screen).getStringExtra("id"));
	}

	@Test
	public void detailShowsTheEntryAndEachSectionOpensItsScreen() {
		LibraryDetailActivity detail = open("entry_4");
		String shown = shown(detail);
		// Each text must appear somewhere on the page; the section screens test shows these texts
		// as rows of entry_4's sections.
		for (String s : new String[] { "星之旅人", "Hoshi no Tabibito", "艾琳", "本季最期待的新番是哪部？", "星之旅人：新一季制作决定", "钢铁之心" }) {
			assertTrue(s + " in " + shown, shown.contains(s));
		}
		opens(detail, R.id.lib_head_read, 0, LibraryChapter.class);
		opens(detail, R.id.item_lib_broadcast_main, 0, LibraryChapter.class);
		opens(detail, R.id.item_lib_character_all, 0, LibraryCharacters.class);
		// The same all-link id appears in two sections. The first opens the characters screen, the
		// second the productions screen.
		opens(detail, R.id.item_lib_character_all, 1, LibraryProductionsActivity.class);
		opens(detail, R.id.item_lib_hottopic_all, 0, LibraryHotTopic.class);
		opens(detail, R.id.item_lib_relatedwork_all, 0, LibraryRelatedWorks.class);
		opens(detail, R.id.item_lib_message_all, 0, LibraryMessageThird.class);
		// A news row opens the web screen with a news page URL, not an activity for the entry.
		click(clickable(all(detail.getWindow().getDecorView(), R.id.item_lib_third_message_content).get(0)));
		assertTrue(started(WebAcitivity.class).getStringExtra("url").contains("/page/news_"));
		assertTrue(shown, shown.contains("导演：山田光") && shown.contains("音乐：川井,森田"));
		click(detail.findViewById(R.id.item_lib_detail_disk_main));
		// The disk row starts an activity by data URI rather than by class. The test reads the
		// next started intent from the application shadow.
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("/s/星之旅人"));
	}

	@Test
	public void aNewUsersProgressIsTheirOwnAndARoleOpensItsPage() {
		// For a user signed in with no address given, the second broadcast layout shows and the
		// first is gone.
		signIn();
		LibraryDetailActivity detail = open("entry_4");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.item_lib_broadcast_main2_ll).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.item_lib_broadcast_main_ll).getVisibility());
		click(clickable(all(detail.getWindow().getDecorView(), R.id.item_lib_third_character_name).get(0)));
		// Tapping a character name opens another detail page, whose id comes from the started
		// intent. That page shows the character together with the entry.
		LibraryDetailActivity role = open(started(LibraryDetailActivity.class).getStringExtra("id"));
		assertTrue(shown(role), shown(role).contains("艾琳") && shown(role).contains("星之旅人"));
	}

	@Test
	public void sectionScreensListTheEntrysRows() {
		Object[][] screens = { { LibraryCharacters.class, LibraryCharacters.createIntent(), "艾琳" },
				{ LibraryProductionsActivity.class, LibraryProductionsActivity.createIntent(), "Natsu no Yakusoku" },
				{ LibraryRelatedWorks.class, LibraryRelatedWorks.createIntent(), "钢铁之心" },
				{ LibraryHotTopic.class, LibraryHotTopic.createIntent(), "本季最期待的新番是哪部？" },
				{ LibraryMessageThird.class, LibraryMessageThird.createIntent(), "星之旅人：新一季制作决定" } };
		for (Object[] s : screens) {
			// The cast is unchecked because the table holds the classes as Object.
			@SuppressWarnings("unchecked")
			Activity a = start((Class<Activity>) s[0], ((android.content.Intent) s[1]).putExtra("id", "entry_4"));
			// Each screen must show its own sample row for entry_4.
			waitFor(() -> shown(a).contains((String) s[2]));
		}
	}

	@Test
	public void subscribingTogglesAndListsTheEntryInTheSubscriptions() {
		LibraryDetailActivity guest = open("entry_9");
		// As a guest, the favorite button leads to login instead of subscribing.
		click(guest.findViewById(R.id.lib_detail_favorite_iv));
		started(PersonLogin.class);
		signIn("aki@example.com");
		LibraryDetailActivity detail = open("entry_9");
		TextView favorite = (TextView) detail.findViewById(R.id.lib_detail_favorite_iv);
		assertEquals("+收藏", favorite.getText().toString());
		click(favorite);
		waitFor(() -> "已收藏".equals(favorite.getText().toString()));
		DetailManage mine = start(DetailManage.class, DetailManage.createIntent().putExtra("turn", 2));
		// Page 2 of the subscriptions pager is looked up by the tag FragmentPagerAdapter gives its
		// fragments, matching turn 2.
		View rss = mine.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.post_viewpager + ":2").getView();
		waitFor(() -> texts(rss).contains("钢铁之心"));
		// Unsubscribing from the list asks for confirmation. The entry is gone only after the
		// positive button.
		click(all(rss, R.id.item_dynrss_attention).get(0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !texts(rss).contains("钢铁之心"));
		// Reopening shows the entry as not subscribed, with no subscribed label anywhere on the
		// page.
		LibraryDetailActivity again = open("entry_9");
		assertEquals("+收藏", ((TextView) again.findViewById(R.id.lib_detail_favorite_iv)).getText().toString());
		assertFalse(shown(again).contains("已收藏"));
	}

	@Test
	public void imagesOpenFullScreenFromTheStillsGrid() {
		LibraryStill still = start(LibraryStill.class, LibraryStill.createIntent().putExtra("id", "entry_4"));
		android.widget.GridView grid = (android.widget.GridView) still.findViewById(R.id.lib_still_gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
		// Tapping the second still, at position 1, passes index 1 on, and the viewer opens on that
		// page.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		android.content.Intent images = started(LibraryImages.class);
		assertEquals(1, images.getIntExtra("index", -1));
		LibraryImages viewer = start(LibraryImages.class, images);
		assertEquals(1, ((android.support.v4.view.ViewPager) viewer.findViewById(R.id.lib_image_viewpager)).getCurrentItem());
	}
}
