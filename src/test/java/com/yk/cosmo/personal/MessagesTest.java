/*
 * Tests the personal area's message screens: circle messages across four tabs, system messages and
 * news messages. It checks each row's new mark, what a row tap opens, and how confirming all-read
 * clears marks and stored counts. Data is made through the network agent under two signed-in
 * users. The first user's uid and key are then saved back, so the screens show that user's
 * messages. Marks are read from the rows the list has laid out.
 */
package com.yk.cosmo.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.dynamic.DetailGroup;
import com.yk.cosmo.activity.dynamic.DetailNewMessage;
import com.yk.cosmo.activity.dynamic.DetailSystem;
import com.yk.cosmo.activity.dynamic.DynamicMain;
import com.yk.cosmo.data.IsReadedData;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.database.IsReadedTable;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.MySharedPreference;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends PersonalTestBase {

	/**
	 * One mark view id per circle tab, indexed by tab number; tabs 0 and 1 use the same id.
	 */
	private static final int[] NEW_MARKS = { R.id.item_dyn_re_new, R.id.item_dyn_re_new, R.id.item_recommend_new, R.id.item_detail_favorite_new };

	/** The new marks of the list's rows on screen, in order, once the list has laid out. */
	private static List<Boolean> marks(ListView list, int markId) {
		// Idling lets the list lay out its rows first. The loop stops at the count of data rows or
		// at the first row with no child view, so only rows on screen are reported; one data row
		// yields "[true]" or "[false]".
		idleFor(100);
		List<Boolean> out = new ArrayList<Boolean>();
		for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() && row(list, i) != null; i++) {
			out.add(row(list, i).findViewById(markId).getVisibility() == View.VISIBLE);
		}
		return out;
	}

	/** Opens the personal area the way a person does before a message list: it stores the counts and the look's time. */
	private void lookAtPersonalArea() {
		final MySharedPreference pref = new MySharedPreference(app);
		// Keeping the earlier look time lets the wait end once opening the main screen stores a
		// new one.
		final long before = pref.getDynamicServerTime(pref.getUID());
		Robolectric.buildActivity(DynamicMain.class, DynamicMain.createIntent()).setup();
		waitFor(() -> pref.getDynamicServerTime(pref.getUID()) != before);
	}

	private static void confirmAllRead(Activity screen) {
		// The title's right button asks to mark all read, and the dialog's positive button applies
		// it.
		screen.findViewById(R.id.title_rightbtn_ll).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void circleMessagesShowUnreadMarksATapReadsOneAndAllReadClearsThem() {
		final NetworkAgent net = NetworkAgent.getInstance(app);
		final MySharedPreference pref = new MySharedPreference(app);
		// The first user owns the topic and the first viewpoint. After the second signIn another
		// user adds a viewpoint, responds to the first user's viewpoint, prefers the topic and
		// likes that viewpoint, which gives one event per tab. saveUIDAndSkey switches back to the
		// first user.
		UserData me = signIn();
		final String topic = id(call(h -> net.putGroupTopicApi("我的话题", "正文", "", "标签", "", h)), "topic", 0);
		final String mine = id(call(h -> net.putGroupViewpointApi(topic, "我的观点", "", h)), "viewpoint", 0);
		signIn();
		final String theirs = id(call(h -> net.putGroupViewpointApi(topic, "别人的观点", "", h)), "viewpoint", 0);
		call(h -> net.putGroupResponseApi(mine, "别人的回应", "", "", h));
		call(h -> net.putGroupTopicPreferApi(topic, app, h));
		call(h -> net.putGroupViewpointLikeApi(mine, app, h));
		pref.saveUIDAndSkey(me.uid, me.uskey);
		lookAtPersonalArea();
		// The other user's viewpoint is the one "totopic" event after the look.
		assertEquals(1, pref.getGroupNum("totopic", me.uid));

		ActivityController<DetailGroup> c = Robolectric.buildActivity(DetailGroup.class, DetailGroup.createIntent().putExtra("turn", 0)).setup();
		for (int t = 0; t < 4; t++) {
			// Every tab must show exactly one row, marked new.
			assertEquals("tab " + t, "[true]", marks(loaded(tabList(c.get(), t)), NEW_MARKS[t]).toString());
		}
		ListView viewpoints = loaded(tabList(c.get(), 0));
		assertTrue(texts(row(viewpoints, 0)).toString().contains("别人的观点"));
		// Tapping tab 0's row opens that viewpoint and drops the "totopic" count to 0. Pause and
		// resume refresh the list, so its mark is off.
		row(viewpoints, 0).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(theirs, open.getStringExtra("ViewpointId"));
		assertEquals(0, pref.getGroupNum("totopic", me.uid));
		c.pause().resume();
		assertEquals("[false]", marks(viewpoints, NEW_MARKS[0]).toString());

		// Confirming all-read must clear the marks on the three other tabs and bring their three
		// counts to a sum of 0.
		confirmAllRead(c.get());
		for (int t = 1; t < 4; t++) {
			assertEquals("tab " + t, "[false]", marks(loaded(tabList(c.get(), t)), NEW_MARKS[t]).toString());
		}
		assertEquals(0, pref.getGroupNum("tolike", me.uid) + pref.getGroupNum("toviewpoint", me.uid) + pref.getGroupNum("toptopic", me.uid));
	}

	@Test
	public void allReadOnAReopenedScreenAddsOnlyTheMarkToTheOtherTabsTables() {
		final NetworkAgent net = NetworkAgent.getInstance(app);
		UserData me = signIn();
		final String topic = id(call(h -> net.putGroupTopicApi("我的话题", "正文", "", "标签", "", h)), "topic", 0);
		signIn();
		call(h -> net.putGroupViewpointApi(topic, "别人的观点", "", h));
		new MySharedPreference(app).saveUIDAndSkey(me.uid, me.uskey);
		// The first screen instance reads tab 0's row; a second instance then confirms all-read.
		DetailGroup first = start(DetailGroup.class, DetailGroup.createIntent());
		row(loaded(tabList(first, 0)), 0).performClick();

		confirmAllRead(start(DetailGroup.class, DetailGroup.createIntent()));
		shadowOf(Looper.getMainLooper()).idle();
		for (String t : new String[] { "toviewpoint", "toptopic", "tolike" }) {
			List<String> ids = new ArrayList<String>();
			// Each table is named by the base name plus uid plus type, e.g. TABLE_NAME + uid +
			// "toviewpoint". Each must hold only the single "all" entry.
			for (IsReadedData read : CosmoDatabase.getInstance(app).queryIsReadedList(IsReadedTable.TABLE_NAME + me.uid + t)) {
				ids.add(read.id);
			}
			assertEquals(t, "[all]", ids.toString());
		}
	}

	@Test
	public void systemMessagesAreNewUntilSeenAndFeedbackOpens() {
		signIn();
		ActivityController<DetailSystem> c = Robolectric.buildActivity(DetailSystem.class, DetailSystem.createIntent()).setup();
		// At first every system row is new, and the first row shows more than one text.
		ListView list = loaded((ListView) c.get().findViewById(R.id.group_more_lv));
		assertTrue(texts(row(list, 0)).size() > 1);
		assertTrue(marks(list, R.id.item_dyn_detail_sys_new).stream().allMatch(b -> b));
		c.get().findViewById(R.id.title_rightbtn_ll).performClick();
		// On this screen the right button starts feedback by action instead of asking to mark all
		// read.
		assertEquals("com.yk.cosmo.activity.dynamic.FeedBackActivity", shadowOf(app).getNextStartedActivity().getAction());
		c.pause().stop().destroy();

		// A fresh instance after destroy shows every mark off, because the rows were seen.
		DetailSystem again = Robolectric.buildActivity(DetailSystem.class, DetailSystem.createIntent()).setup().get();
		ListView seen = loaded((ListView) again.findViewById(R.id.group_more_lv));
		assertTrue(marks(seen, R.id.item_dyn_detail_sys_new).stream().noneMatch(b -> b));
	}

	@Test
	public void newsMessagesOpenThePageAndAllReadClearsTheMarks() {
		signIn();
		// Looking at the personal area first is what gives the news rows their new marks.
		lookAtPersonalArea();
		DetailNewMessage screen = Robolectric.buildActivity(DetailNewMessage.class, DetailNewMessage.createIntent()).setup().get();
		ListView list = loaded((ListView) screen.findViewById(R.id.group_more_lv));
		List<Boolean> before = marks(list, R.id.item_lib_third_message_new);
		assertTrue(before.toString(), before.stream().allMatch(b -> b));
		String title = texts(row(list, 0)).get(0);
		// The row's main area opens a page named after the row's first text, with type "share" and
		// a URL under "/page/".
		row(list, 0).findViewById(R.id.item_lib_third_message_main_rl).performClick();
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(title, page.getStringExtra("name"));
		assertEquals("share", page.getStringExtra("type"));
		assertTrue(page.getStringExtra("url").contains("/page/"));

		// Marks clear on the same list, without reopening the screen.
		confirmAllRead(screen);
		assertTrue(marks(list, R.id.item_lib_third_message_new).stream().noneMatch(b -> b));
	}
}
