/*
 * Drives the episode screen of entry_4 through three cases: a guest picking a station and
 * confirming the next dialog, a signed-in user toggling an episode's watched mark, and reporting
 * an episode. open() starts the screen and waits for the first episode label and the progress
 * counter. episode() maps a flat episode index onto the four cell ids of a row and returns the
 * dialog the tap opened. Progress is read from the counter text. A guest's marks are also checked
 * in MySharedPreference as a comma-separated t/f list.
 */
package com.yk.cosmo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.X5TencentActivity;
import com.yk.cosmo.activity.library.LibraryChapter;
import com.yk.cosmo.tools.MySharedPreference;

/** Episodes: watching after the mobile-data notice, punch cards, reports and a guest's local progress. */
@RunWith(RobolectricTestRunner.class)
public class LibraryChapterTest extends LibraryTestBase {

	private LibraryChapter open() {
		LibraryChapter chapter = start(LibraryChapter.class, LibraryChapter.createIntent().putExtra("id", "entry_4"));
		// Waiting for both the first label and a non-empty counter lets callers read progress
		// straight away, without seeing an empty string.
		waitFor(() -> shown(chapter).contains("第1话") && !progress(chapter).isEmpty());
		return chapter;
	}

	private static String progress(LibraryChapter chapter) {
		return ((TextView) chapter.findViewById(R.id.lib_chapter_total)).getText().toString();
	}

	/** Taps the n-th episode cell (0-based) and returns its dialog. */
	private AlertDialog episode(LibraryChapter chapter, int n) {
		// Each row has four cells. Episode n is cell id n % 4 in row n / 4, among all views with
		// that id. For n = 5, that is item_lib_chapter_main2 in the second row, at index 1.
		int[] cells = { R.id.item_lib_chapter_main, R.id.item_lib_chapter_main2, R.id.item_lib_chapter_main3, R.id.item_lib_chapter_main4 };
		click(LibraryDetailTest.all(chapter.getWindow().getDecorView(), cells[n % 4]).get(n / 4));
		// Returns the latest shown dialog, so it relies on the tap having opened one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aGuestWatchesAfterTheMobileDataNoticeAndKeepsProgressLocally() {
		LibraryChapter chapter = open();
		assertEquals("0/12", progress(chapter));
		AlertDialog stations = episode(chapter, 0);
		ListView list = (ListView) stations.findViewById(R.id.dialog_chapter_lv);
		// Picks the first station. The dialog that follows must be a new one, checked by identity
		// against the station dialog.
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown(chapter), notice != stations);
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(100);
		// The positive button starts the player, and its intent carries the episode name and an
		// http URL.
		Intent play = started(X5TencentActivity.class);
		assertEquals("第1话", play.getStringExtra("name"));
		assertTrue(play.getStringExtra("url").startsWith("http://"));
		assertEquals("1/12", progress(chapter));
		// A guest's marks are kept per entry as twelve t/f flags. Only the first is set after
		// watching episode 1.
		assertEquals("t,f,f,f,f,f,f,f,f,f,f,f", new MySharedPreference(app).getChapterIsReaded("entry_4"));
		// A freshly opened screen shows the same count, so the guest's progress outlives the
		// screen.
		assertEquals("1/12", progress(open()));
		// Starts the player with the captured intent, so its launch with these extras is exercised
		// too.
		start(X5TencentActivity.class, play);
	}

	@Test
	public void aPunchCardTogglesTheEpisodeOnTheServer() {
		signIn("mio@example.com");
		LibraryChapter chapter = open();
		AlertDialog dialog = episode(chapter, 1);
		TextView mark = (TextView) dialog.findViewById(R.id.dialog_chapter_read);
		// An unwatched episode offers the mark action. After the toggle and a reopen, the same
		// cell offers the unmark action.
		assertEquals("标记为看过", mark.getText().toString());
		click(mark);
		waitFor(() -> "1/12".equals(progress(chapter)));
		LibraryChapter again = open();
		// A fresh screen must show the new count, not only the in-memory one.
		waitFor(() -> "1/12".equals(progress(again)));
		TextView unmark = (TextView) episode(again, 1).findViewById(R.id.dialog_chapter_read);
		assertEquals("标记为未看", unmark.getText().toString());
		click(unmark);
		waitFor(() -> "0/12".equals(progress(again)));
		// For a signed-in user, nothing is left in the local flag string once any "null" text is
		// stripped.
		assertEquals("", new MySharedPreference(app).getChapterIsReaded("entry_4").replace("null", ""));
	}

	@Test
	public void aBrokenLinkIsReportedOncePerEpisode() {
		LibraryChapter chapter = open();
		// Reports are remembered per episode. A second report of cell 2 gets the already-reported
		// toast, while cell 3 is still accepted.
		click(episode(chapter, 2).findViewById(R.id.dialog_chapter_report));
		assertEquals("反馈成功.", ShadowToast.getTextOfLatestToast());
		click(episode(chapter, 2).findViewById(R.id.dialog_chapter_report));
		assertEquals("亲,该集已经反馈过了.", ShadowToast.getTextOfLatestToast());
		click(episode(chapter, 3).findViewById(R.id.dialog_chapter_report));
		assertEquals("反馈成功.", ShadowToast.getTextOfLatestToast());
	}
}
