/*
 * Robolectric tests of the circle's search screen and of the in-app web page screen. search types
 * a key and fires the keyboard's search action, and row scans the result adapter for the first row
 * containing given words, so hits are found by content, not position. The web tests drive the
 * WebView through Robolectric's shadow, filling its history by hand to check how the back button
 * behaves.
 */
package com.yk.cosmo.group;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.WebAcitivity;
import com.yk.cosmo.activity.group.DiscoverSearch;
import com.yk.cosmo.activity.group.TopicBodyActivity;
import com.yk.cosmo.activity.group.ViewpointBodyActivity;

/** The circle's search and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndWebTest extends GroupBase {

	private static void search(DiscoverSearch a, String key) {
		EditText et = (EditText) a.findViewById(R.id.discoversearch_autoCompleteText);
		et.setText(key);
		// Calling onEditorAction with IME_ACTION_SEARCH runs the same path the keyboard's search
		// key would.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/**
	 * Returns null when no row matches, which keeps the waitFor conditions below waiting.
	 */
	private static View row(ListView list, String words) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (find(row, words) != null) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void searchListsHitsThatOpenByTypeAndRefusesShortKeys() {
		final DiscoverSearch a = Robolectric.buildActivity(DiscoverSearch.class, DiscoverSearch.createIntent()).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.discoversearch_lv);
		search(a, "番");
		// A one-character key is refused with a toast asking for at least 2 characters.
		assertEquals("至少输入2个字符", ShadowToast.getTextOfLatestToast());

		search(a, "新番");
		waitFor(() -> row(list, "本季最期待的新番是哪部？") != null);
		// With hits the panel is hidden. The key with no hits at the end must bring it back.
		assertEquals(View.GONE, a.findViewById(R.id.panel).getVisibility());
		row(list, "本季最期待的新番是哪部？").performClick();
		assertEquals(TopicBodyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getAction());

		search(a, "星之旅人");
		// Results mix kinds: a topic hit opens the topic body and a viewpoint hit opens the
		// viewpoint body.
		waitFor(() -> row(list, "观点") != null);
		row(list, "预告片太有感觉了").performClick();
		assertEquals(ViewpointBodyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getAction());

		search(a, "没有这个词");
		waitFor(() -> a.findViewById(R.id.panel).getVisibility() == View.VISIBLE);
	}

	@Test
	public void webPageShowsItsTitleAndBackStepsThroughHistory() {
		Intent intent = WebAcitivity.createIntent().putExtra("url", "example.org/a").putExtra("name", "活动页");
		WebAcitivity a = Robolectric.buildActivity(WebAcitivity.class, intent).setup().get();
		assertNotNull(find(a.getWindow().getDecorView(), "活动页"));
		WebView web = (WebView) a.findViewById(R.id.wv);
		assertEquals("http://example.org/a", shadowOf(web).getLastLoadedUrl());
		web.loadUrl("http://example.org/b");
		shadowOf(web).pushEntryToHistory("http://example.org/a");
		// Two history entries are pushed, so the back button has a page to step back to.
		shadowOf(web).pushEntryToHistory("http://example.org/b");
		click(a.findViewById(R.id.back_ll));
		assertFalse(a.isFinishing());
		// With history, back calls goBack once and leaves the screen open. After the test's own
		// goBack, the next back tap finishes it.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		web.goBack();
		click(a.findViewById(R.id.back_ll));
		assertTrue(a.isFinishing());
	}

	@Test
	public void sharedWebPageKeepsWorkingAfterShare() {
		Intent intent = WebAcitivity.createIntent().putExtra("url", "http://example.org/news").putExtra("name", "资讯").putExtra("type", "share");
		WebAcitivity a = Robolectric.buildActivity(WebAcitivity.class, intent).setup().get();
		click(a.findViewById(R.id.title_rightbtn_ll));
		idleFor(500);
		// Share on a share-type page must start no activity, and back must still close the screen.
		assertNull(shadowOf(app).getNextStartedActivity());
		click(a.findViewById(R.id.back_ll));
		assertTrue(a.isFinishing());
	}
}
