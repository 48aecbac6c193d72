/*
 * Robolectric tests of the topic reading screen: its body, heat, viewpoint paging, likes,
 * favourites, picture zoom, writing a viewpoint and sharing. open gets the topic id by title from
 * the server, builds TopicBodyActivity with it and waits for the heat sign and at least one
 * viewpoint row, so those tests begin on a loaded screen. Signed-in tests call signIn first and
 * check the server's answers or the local database as well as the screen. The last test points the
 * server property at a socket that gives no answer and restores the property afterwards.
 */
package com.yk.cosmo.group;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.dynamic.PersonLogin;
import com.yk.cosmo.activity.group.TopicBodyActivity;
import com.yk.cosmo.activity.group.ViewPointReleaseActivity;
import com.yk.cosmo.activity.library.LibraryDetailActivity;
import com.yk.cosmo.adapter.GroTopicBodyViewPointAdapter;
import com.yk.cosmo.data.TopicBodyData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.database.UserViewpointTable;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.settings.LocalSettings;
import com.yk.cosmo.view.gesture_imagevivew.GestureImageView;

/** Reading a topic and what a reader does there. */
@RunWith(RobolectricTestRunner.class)
public class TopicBodyTest extends GroupBase {

	private TopicBodyActivity open(String title) throws Exception {
		final TopicBodyActivity a = Robolectric.buildActivity(TopicBodyActivity.class,
				TopicBodyActivity.createIntent().putExtra("TopicId", topicId(title))).setup().get();
		// The ℃ sign comes with the heat number, so seeing it marks the body as loaded.
		waitFor(() -> find(a.getWindow().getDecorView(), "℃") != null && viewpoints(a).getChildCount() > 0);
		return a;
	}

	private static ViewGroup viewpoints(Activity a) {
		return (ViewGroup) a.findViewById(R.id.topicbody_reply_lv);
	}

	@Test
	public void readsBodyLabelsWorksAndPagedViewpoints() throws Exception {
		final TopicBodyActivity a = open("本季最期待的新番是哪部？");
		View root = a.getWindow().getDecorView();
		for (String s : new String[] { "大家来聊聊这一季最期待的作品", "欢迎补充", "新番", "讨论", "星之旅人", "相关作品" }) {
			assertNotNull(s, find(root, s));
		}
		assertNotNull(((ViewGroup) a.findViewById(R.id.topicbody_content_lv)).findViewById(R.id.item_topicbody_content_pic_iv));
		// A first page holds 20 viewpoints with the no-more note hidden. Scrolling far past the
		// end must load the rest, 25 in all, and show the note.
		assertEquals(20, viewpoints(a).getChildCount());
		assertEquals(View.GONE, a.findViewById(R.id.topicbody_nomore_tv).getVisibility());
		a.findViewById(R.id.topicbody_scrollview).scrollTo(0, 100000);
		waitFor(() -> viewpoints(a).getChildCount() == 25);
		assertEquals(View.VISIBLE, a.findViewById(R.id.topicbody_nomore_tv).getVisibility());

		click(a.findViewById(R.id.topicbody_viewpoint_new_ly));
		// Switching to newest order reloads from a single page of 20, with the newest viewpoint
		// first.
		waitFor(() -> viewpoints(a).getChildCount() == 20);
		assertTrue(texts(viewpoints(a).getChildAt(0)).contains("剧情党表示期待原创作品"));

		// The parent layout of the work name carries the click, which opens the library entry with
		// its id.
		click((View) find(root, "星之旅人").getParent());
		Intent entry = shadowOf(app).getNextStartedActivity();
		assertEquals(LibraryDetailActivity.class.getName(), entry.getAction());
		assertNotNull(entry.getStringExtra("id"));
	}

	@Test
	public void recommendOnceThenARepeatIsRefused() throws Exception {
		TopicBodyActivity guest = open("推荐几本好看的轻小说");
		click(guest.findViewById(R.id.topicbody_degree_ly));
		// A guest who taps the heat is sent to login instead of recommending.
		assertEquals(PersonLogin.class.getName(), shadowOf(app).getNextStartedActivity().getAction());

		signIn("aki@example.com");
		TopicBodyActivity a = open("推荐几本好看的轻小说");
		final TextView heat = (TextView) a.findViewById(R.id.topicbody_degree_number_tv);
		final String before = heat.getText().toString();
		click(a.findViewById(R.id.topicbody_degree_ly));
		waitFor(() -> ShadowToast.showedToast("推荐话题成功"));
		// The heat text is reduced to its digits, so " 12℃" gives 12. One recommendation must then
		// show " 13℃", leading space included.
		int hot = Integer.parseInt(before.replaceAll("[^0-9]", ""));
		assertEquals(" " + (hot + 1) + "℃", heat.getText().toString());

		TopicBodyActivity again = open("推荐几本好看的轻小说");
		// A fresh screen for the same topic must refuse a second recommendation from the same
		// account.
		click(again.findViewById(R.id.topicbody_degree_ly));
		waitFor(() -> ShadowToast.showedToast("重复推荐无效"));
	}

	@Test
	public void likeAViewpointChangesItsCountAndIsKept() throws Exception {
		String uid = signIn("mio@example.com");
		TopicBodyActivity a = open("你心目中最好的游戏配乐");
		int n = 0;
		// Finds the first viewpoint whose like count text is empty, that is one with no likes yet,
		// so one like must show 1.
		while (((TextView) viewpoints(a).getChildAt(n).findViewById(R.id.like_number_iv)).getText().length() > 0) {
			n++;
		}
		final TextView count = (TextView) viewpoints(a).getChildAt(n).findViewById(R.id.like_number_iv);
		click(viewpoints(a).getChildAt(n).findViewById(R.id.item_topicbody_vp_like_ly));
		waitFor(() -> count.getText().length() > 0);
		assertEquals("1", count.getText().toString());
		// The adapter is a private field, so reflection is used to read the liked viewpoint's id.
		java.lang.reflect.Field f = TopicBodyActivity.class.getDeclaredField("mViewpointAdapter");
		f.setAccessible(true);
		String id = ((GroTopicBodyViewPointAdapter) f.get(a)).getItem(n).id;
		// The table name is the prefix followed by the uid. The id key and the stored value both
		// carry double quotes, so the liked state reads back as "like" in quotes.
		assertEquals("\"like\"", CosmoDatabase.getInstance(app).queryIsUserViewpoint(UserViewpointTable.TABLE_NAME + uid, "\"" + id + "\""));
	}

	@Test
	public void favoriteTogglesAndShowsInCollections() throws Exception {
		String uid = signIn("demo@example.com");
		TopicBodyActivity a = open("本季最期待的新番是哪部？");
		// The same title button adds and then removes the favourite, and each state is checked
		// against the server's favourites list, not only the toast.
		click(a.findViewById(R.id.title_rightbtn_ll));
		waitFor(() -> ShadowToast.showedToast("收藏话题成功"));
		String favs = call(h -> NetworkAgent.getInstance(app).getUserFavoritesApi(uid, "topics", "0", "20", h));
		assertTrue(favs, favs.contains("本季最期待的新番是哪部？"));
		click(a.findViewById(R.id.title_rightbtn_ll));
		waitFor(() -> ShadowToast.showedToast("取消收藏成功"));
		favs = call(h -> NetworkAgent.getInstance(app).getUserFavoritesApi(uid, "topics", "0", "20", h));
		assertFalse(favs.contains("本季最期待的新番是哪部？"));
	}

	@Test
	public void pictureOpensZoomedWithItsImageAndSavesIt() throws Exception {
		TopicBodyActivity a = open("本季最期待的新番是哪部？");
		click(((ViewGroup) a.findViewById(R.id.topicbody_content_lv)).findViewById(R.id.item_topicbody_content_pic_iv));
		idleFor(100);
		final DialogFragment zoom = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("imagetozoom");
		assertTrue(zoom.getDialog().isShowing());
		final ImageView image = (ImageView) zoom.getDialog().findViewById(R.id.imagetozoom_img);
		assertTrue(image instanceof GestureImageView);
		// The picture is cached in the thumbnail folder under the hash code of its URL, so a
		// non-empty file there shows the image was fetched before saving.
		final File cached = new File(LocalSettings.thumbnailDir, String.valueOf(zoom.getArguments().getString("imageUrl").hashCode()));
		waitFor(() -> cached.length() > 0);
		click(zoom.getDialog().findViewById(R.id.img_title_rightbtn_ll));
		assertEquals("已保存至手机相册", ShadowToast.getTextOfLatestToast());
		click(zoom.getDialog().findViewById(R.id.img_back_ll));
		// Going back must remove the zoom fragment, not only hide its dialog.
		assertFalse(zoom.isAdded());
	}

	@Test
	public void aWrittenViewpointShowsFirst() throws Exception {
		signIn("aki@example.com");
		TopicBodyActivity a = open("你心目中最好的游戏配乐");
		click(a.findViewById(R.id.topicbody_addviewpoint_iv));
		// The form is started for a result, so the test runs it itself and hands its result code
		// and intent back to the topic screen.
		Intent form = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ViewPointReleaseActivity.class.getName(), form.getAction());
		ViewPointReleaseActivity release = Robolectric.buildActivity(ViewPointReleaseActivity.class, new Intent(form)).setup().get();
		click(release.findViewById(R.id.title_rightbtn_ll));
		assertEquals("观点内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) release.findViewById(R.id.viewpointrelease_content_et)).setText("配乐里最爱钢琴曲");
		click(release.findViewById(R.id.title_rightbtn_ll));
		waitFor(release::isFinishing);
		shadowOf(a).receiveResult(form, shadowOf(release).getResultCode(), shadowOf(release).getResultIntent());
		assertTrue(texts(viewpoints(a).getChildAt(0)).contains("配乐里最爱钢琴曲"));

		TopicBodyActivity reopened = open("你心目中最好的游戏配乐");
		click(reopened.findViewById(R.id.topicbody_viewpoint_new_ly));
		// A reopened screen in newest order must also show the new viewpoint first, so it was
		// stored on the server and not only added locally.
		waitFor(() -> texts(viewpoints(reopened).getChildAt(0)).contains("配乐里最爱钢琴曲"));
	}

	@Test
	public void shareOpensNothingAndTheScreenKeepsWorking() throws Exception {
		signIn("mio@example.com");
		TopicBodyActivity a = open("推荐几本好看的轻小说");
		click(a.findViewById(R.id.topicbody_share_iv));
		idleFor(1000);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(a.isFinishing());
		click(a.findViewById(R.id.title_rightbtn_ll));
		// A favourite that still succeeds after share shows the screen kept working.
		waitFor(() -> ShadowToast.showedToast("收藏话题成功"));
	}

	@Test
	public void shareBeforeTheTopicHasLoadedAsksForARefresh() throws Exception {
		String id = topicId("推荐几本好看的轻小说");
		// as at the app's start, no topic has been read yet
		TopicBodyData.mContentDatas.clear();
		// The old server address is kept so the finally block can put it back for later tests.
		String server = System.getProperty("cosmo.server");
		// ServerSocket(0) binds a free port and nothing accepts on it, so requests get no reply
		// while the test runs.
		try (ServerSocket slow = new ServerSocket(0)) {
			// a network that takes the requests and has not answered yet
			System.setProperty("cosmo.server", "http://127.0.0.1:" + slow.getLocalPort() + "/api");
			TopicBodyActivity a = Robolectric.buildActivity(TopicBodyActivity.class, TopicBodyActivity.createIntent().putExtra("TopicId", id)).setup().get();
			click(a.findViewById(R.id.topicbody_share_iv));
			// Share before any content has arrived fails with a toast asking for a refresh, since
			// the static content list cleared above is still empty.
			assertEquals("搜集分享资料失败,请刷新重试.", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("cosmo.server", server);
		}
		// the body and viewpoint requests then fail, with two toasts each, before the next test
		waitFor(() -> ShadowToast.shownToastCount() == 5);
	}
}
