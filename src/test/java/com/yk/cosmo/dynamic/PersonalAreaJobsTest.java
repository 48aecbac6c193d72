/*
 * Robolectric tests that drive the personal area screen, its side drawer, the profile editor, and
 * the settings, about and feedback screens, checking what each shows and which screen a tap asks
 * for next. drawerRow, rows and shown turn the drawer, the list's rows and the whole window into
 * views or text lists that the assertions compare against. Signed-in tests call signIn before the
 * screen resumes or starts. Several tests open a screen a second time to check that a change
 * outlived the first visit.
 */
package com.yk.cosmo.dynamic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yk.cosmo.R;
import com.yk.cosmo.activity.dynamic.AboutUsActivity;
import com.yk.cosmo.activity.dynamic.DetailComiccon;
import com.yk.cosmo.activity.dynamic.DetailNewMessage;
import com.yk.cosmo.activity.dynamic.DynamicMain;
import com.yk.cosmo.activity.dynamic.DynamicSetting;
import com.yk.cosmo.activity.dynamic.ExemptActivity;
import com.yk.cosmo.activity.dynamic.FeedBackActivity;
import com.yk.cosmo.activity.dynamic.PCEditActivity;
import com.yk.cosmo.activity.dynamic.PersonLogin;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.settings.LocalSettings;
import com.yk.cosmo.tools.Utils;

/** Jobs 38 and 45-51: the personal area, profile, settings, about and feedback. */
@RunWith(RobolectricTestRunner.class)
public class PersonalAreaJobsTest extends AccountBase {

	/**
	 * Clicks the drawer button and idles 100 ms so the fragment transaction can commit, then finds
	 * the drawer fragment by its tag and looks the row up inside its dialog, not in the activity's
	 * own views.
	 */
	private static View drawerRow(DynamicMain main, int id) {
		click(main, R.id.dyn_main_drawer);
		idleFor(100);
		// findFragmentByTag gives null when no fragment has this tag, so this cast and the
		// getDialog call below only work once the drawer has been shown.
		DialogFragment drawer = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dynamicdrawer");
		return drawer.getDialog().findViewById(id);
	}

	/** The texts of each row of the personal area's list. */
	private static List<List<String>> rows(DynamicMain main) {
		// The pull-to-refresh list adds header views, so its adapter is a HeaderViewListAdapter.
		// Unwrapping it makes index 0 the first real row rather than a header.
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.dynamic_main_list)).getRefreshableView();
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with a null convertView, so its texts come from the
			// adapter's current data and not from a recycled view.
			out.add(texts(adapter.getView(i, null, list)));
		}
		return out;
	}

	private static List<String> shown(DynamicMain main) {
		// Reads every text in the whole window, including the header above the list, so a name or
		// signature shown anywhere counts.
		return texts(main.getWindow().getDecorView());
	}

	@Test
	public void guestSeesLoginRegisterAndRecommendations() {
		DynamicMain main = start(DynamicMain.class, DynamicMain.createIntent());
		// Without a signIn call, the login and register strip is expected to show and the user
		// name to stay hidden.
		assertEquals(View.VISIBLE, main.findViewById(R.id.dyn_main_nologin_ll).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.dyn_main_name).getVisibility());
		// A guest gets two rows: the first contains the recommended work's title and the second
		// the circle activity row.
		waitFor(() -> rows(main).size() == 2);
		assertTrue(rows(main).get(0).contains("星之旅人"));
		assertTrue(rows(main).get(1).contains("圈子动态"));
		click(main, R.id.dyn_main_nologin_l);
		assertEquals(PersonLogin.class.getName(), next());
		click(main, R.id.dyn_main_nologin_r);
		assertEquals("com.yk.cosmo.activity.dynamic.PersonRegister", next());
		// The collection row needs an account, so a guest gets a toast instead of a new screen,
		// while the settings row opens without one.
		drawerRow(main, R.id.drawer_collection).performClick();
		assertEquals("请登录后再试！", ShadowToast.getTextOfLatestToast());
		drawerRow(main, R.id.drawer_setting).performClick();
		assertEquals(DynamicSetting.class.getName(), next());
	}

	@Test
	public void signedInUserSeesProfileRowsAndDrawer() {
		// The activity is set up before sign-in and then paused and resumed around signIn, so this
		// checks that resuming switches the same screen to the new account.
		ActivityController<DynamicMain> c = Robolectric.buildActivity(DynamicMain.class, DynamicMain.createIntent()).setup();
		DynamicMain main = c.get();
		c.pause();
		signIn("mio@example.com", "123456");
		c.resume();
		// A signed-in user gets six rows. Rows 2 and 3 carry a count as their second text,
		// expected here as 2 and 48.
		waitFor(() -> rows(main).size() == 6);
		assertEquals("我的番组", rows(main).get(0).get(0));
		assertEquals("圈子动态", rows(main).get(1).get(0));
		assertEquals(Arrays.asList("宇宙情报", "2"), rows(main).get(2).subList(0, 2));
		assertEquals(Arrays.asList("最新资讯", "48"), rows(main).get(3).subList(0, 2));
		assertEquals(View.GONE, main.findViewById(R.id.dyn_main_nologin_ll).getVisibility());
		assertTrue(shown(main).contains("小澪"));
		assertTrue(shown(main).contains("画画的人"));
		click(main, R.id.dyn_main_headImg);
		assertEquals(PCEditActivity.class.getName(), next());
		drawerRow(main, R.id.drawer_rss).performClick();
		// The default of 0 makes a missing turn extra fail this check, since the subscriptions row
		// must pass 2.
		assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("turn", 0));
		// the expo row opens the expos, as the manifest resolves its action
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.dynamic_main_list)).getRefreshableView();
		// Index 4 counts from the first real row, after the headers have been unwrapped, and the
		// click goes to the inner expo view of that row.
		click(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(4, null, list).findViewById(R.id.item_dyn_expo_main));
		assertEquals(DetailComiccon.class.getName(),
				app.getPackageManager().resolveActivity(shadowOf(app).getNextStartedActivity(), 0).activityInfo.name);
		// all news read: the next visit shows none new
		click(start(DetailNewMessage.class, DetailNewMessage.createIntent()), R.id.title_rightbtn_ll);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DynamicMain again = start(DynamicMain.class, DynamicMain.createIntent());
		waitFor(() -> rows(again).size() == 6 && rows(again).get(3).contains("暂无新资讯"));
		// Row 3's second text must no longer be a bare number like the 48 seen before.
		assertFalse(rows(again).get(3).get(1).matches("\\d+"));
	}

	@Test
	public void signedInUserWithoutAStoredProfileStillOpensThePersonalArea() {
		// signIn returns the signed-in UserData. Deleting that record from the local database
		// leaves the account signed in with no stored profile, yet the guest strip must stay
		// hidden and all six rows must load.
		CosmoDatabase.getInstance(app).delete(signIn());
		DynamicMain main = start(DynamicMain.class, DynamicMain.createIntent());
		assertEquals(View.GONE, main.findViewById(R.id.dyn_main_nologin_ll).getVisibility());
		waitFor(() -> rows(main).size() == 6);
	}

	@Test
	public void editedProfileShowsInThePersonalArea() throws IOException {
		UserData user = signIn();
		PCEditActivity edit = start(PCEditActivity.class, PCEditActivity.createIntent());
		type(edit, R.id.pcedit_nickname_et, "");
		click(edit, R.id.title_rightbtn_ll);
		// Saving with an empty nickname is refused with a toast that states the 1 to 12 character
		// range.
		assertEquals("昵称长度应为1-12个字", ShadowToast.getTextOfLatestToast());
		// a new avatar picked from the gallery is uploaded
		File picked = new File(app.getCacheDir(), "picked.png");
		// An 8 by 8 ARGB bitmap is written as a PNG into the cache folder, so the picker result
		// can point at a real file whose bytes are compared with the uploaded avatar later.
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		click(edit, R.id.pcedit_avatar_iv);
		// No gallery runs under Robolectric, so the test answers the pick request itself with
		// RESULT_OK and a file Uri, which feeds the editor's result handling.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The upload shows a dialog, and the fields are only edited once that dialog has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		type(edit, R.id.pcedit_nickname_et, "新名字");
		type(edit, R.id.pcedit_signature_et, "新的签名");
		click(edit, R.id.title_rightbtn_ll);
		// The editor finishes after a successful save, and the personal area is opened only after
		// that point.
		waitFor(() -> edit.isFinishing());
		DynamicMain main = start(DynamicMain.class, DynamicMain.createIntent());
		assertTrue(shown(main).contains("新名字"));
		assertTrue(shown(main).contains("新的签名"));
		// The stored user's thumbnail URL is opened and read in full, so the avatar must come back
		// byte for byte as the picked PNG.
		try (InputStream avatar = new URL(CosmoDatabase.getInstance(app).queryUserByUserID(user.uid).uthumbnail).openStream()) {
			assertArrayEquals(Files.readAllBytes(picked.toPath()), avatar.readAllBytes());
		}
		// a cleared signature stays cleared at the next login
		PCEditActivity again = start(PCEditActivity.class, PCEditActivity.createIntent());
		type(again, R.id.pcedit_signature_et, "");
		click(again, R.id.title_rightbtn_ll);
		waitFor(() -> again.isFinishing());
		// Signing in again reloads the profile, so the empty signature must have been saved as
		// empty rather than left out of the save.
		signIn(user.uAccount, "123456");
		List<String> after = shown(start(DynamicMain.class, DynamicMain.createIntent()));
		assertTrue(after.contains("新名字") && !after.contains("新的签名"));
	}

	@Test
	public void settingsShowAndClearTheCacheAndKeepThePushSwitches() throws IOException {
		File dir = new File(LocalSettings.thumbnailDir);
		// earlier tests in this JVM may have cached pictures there
		Utils.RecursionDeleteFile(dir);
		// The file sits in a subfolder, so the size shown and the clearing must both reach nested
		// folders.
		new File(dir, "sub").mkdirs();
		// sized and cleared through its subfolders
		FileOutputStream out = new FileOutputStream(new File(dir, "sub/cached"));
		// 3 * 1024 * 1024 / 2 = 1,572,864 bytes, which the screen must show as exactly 1.5 MB.
		out.write(new byte[3 * 1024 * 1024 / 2]);
		out.close();
		DynamicSetting s = start(DynamicSetting.class, DynamicSetting.createIntent());
		TextView size = s.findViewById(R.id.setting_clean_total_num);
		waitFor(() -> "1.5 MB".equals(size.getText().toString()));
		// No signIn call happens in this test, and the exit row is expected to stay hidden.
		assertEquals(View.GONE, s.findViewById(R.id.setting_exit).getVisibility());
		click(s, R.id.setting_clean);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the tap runs as the looper's next task; the folder is cleared off the main thread while the progress dialog shows
		shadowOf(Looper.getMainLooper()).runOneTask();
		// Checked after a single looper task, so the progress dialog is caught before the
		// background clearing is done.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> "0 MB".equals(size.getText().toString()));
		// The folder itself is gone after clearing, not just its contents.
		assertFalse(dir.exists());
		click(s, R.id.setting_clean);
		// With nothing left to clear, a second tap only shows the already-clean toast.
		assertEquals("缓存非常干净，稍后再试！～", ShadowToast.getTextOfLatestToast());

		((CheckBox) s.findViewById(R.id.setting_trip_new_c)).setChecked(false);
		((CheckBox) s.findViewById(R.id.setting_trip_recommend_c)).setChecked(true);
		// A second settings screen reads the two switches back, one turned off and one turned on,
		// so both states must have been stored when they changed.
		DynamicSetting again = start(DynamicSetting.class, DynamicSetting.createIntent());
		assertFalse(((CheckBox) again.findViewById(R.id.setting_trip_new_c)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.setting_trip_recommend_c)).isChecked());

		click(again, R.id.setting_check_ll);
		// Idling lets the update check's answer arrive before the latest toast is read.
		idleFor(100);
		assertEquals("未发现新版本！", ShadowToast.getTextOfLatestToast());
		click(again, R.id.setting_about);
		// The test starts the about screen itself, while next confirms that the click asked for
		// it.
		AboutUsActivity about = start(AboutUsActivity.class, AboutUsActivity.createIntent());
		assertEquals(AboutUsActivity.class.getName(), next());
		click(about, R.id.linearLayout3);
		assertEquals(ExemptActivity.class.getName(), next());
		ExemptActivity exempt = start(ExemptActivity.class, ExemptActivity.createIntent());
		// Only a minimum length is checked, so the disclaimer wording can change without failing
		// the test.
		assertTrue(((TextView) exempt.findViewById(R.id.text_page_tv)).getText().length() > 20);
		click(about, R.id.about_main);
		assertTrue(about.isFinishing());
	}

	@Test
	public void logoutClearsWhatLoginStoredAndShowsTheGuestView() {
		signIn("aki@example.com", "123456");
		DynamicSetting s = start(DynamicSetting.class, DynamicSetting.createIntent());
		click(s, R.id.setting_exit);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(10);
		idleFor(10);
		assertTrue(s.isFinishing());
		// Logout resets uid, skey and sync time to the string "0", the same value the guest state
		// stores.
		assertEquals("0", pref.getUID());
		assertEquals("0", pref.getSkey());
		assertEquals("0", pref.getSyncTime());
		DynamicMain main = start(DynamicMain.class, DynamicMain.createIntent());
		assertEquals(View.VISIBLE, main.findViewById(R.id.dyn_main_nologin_ll).getVisibility());
	}

	@Test
	public void feedbackIsSentAndTheFieldCleared() {
		FeedBackActivity a = start(FeedBackActivity.class, FeedBackActivity.createIntent());
		click(a, R.id.title_rightbtn_ll);
		// An empty field is refused with a toast and nothing is sent.
		assertEquals("主人~请填写内容哟,劳烦您再试一下", ShadowToast.getTextOfLatestToast());
		type(a, R.id.feedback_inputView, "希望加入夜间模式");
		click(a, R.id.title_rightbtn_ll);
		waitFor(() -> "反馈成功，谢谢您的意见".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful send the input field is emptied.
		assertEquals("", ((TextView) a.findViewById(R.id.feedback_inputView)).getText().toString());
	}
}
