/*
 * Exercises the viewpoint detail screen: reading a viewpoint and its responses, and responding as
 * a guest and then as a signed-in user. It also covers answering another response with an @
 * prefix, deleting an own response through a confirm dialog, and liking and favoriting. Two
 * further tests check ViewpointBodyData parsing and picture loading. The private helpers open the
 * screen and wait for its data, find the response row holding given words, and type then send.
 * Network assertions re-read the server through NetworkAgent with call, so the tests check stored
 * state as well as what the screen shows.
 */
package com.yk.cosmo.group;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.dynamic.PersonLogin;
import com.yk.cosmo.activity.group.ViewpointBodyActivity;
import com.yk.cosmo.data.ViewpointBodyData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.view.MyListView;

/** A viewpoint and its responses: respond, answer with @, delete an own response, like, favorite. */
@RunWith(RobolectricTestRunner.class)
public class ViewpointBodyTest extends GroupBase {

	private ViewpointBodyActivity open(String id) {
		final ViewpointBodyActivity a = Robolectric.buildActivity(ViewpointBodyActivity.class,
				ViewpointBodyActivity.createIntent().putExtra("ViewpointId", id)).setup().get();
		// Open returns only after the response adapter holds more than one item and the topic line
		// has text, so later row lookups see loaded data.
		waitFor(() -> responses(a).getAdapter().getCount() > 1 && ((TextView) a.findViewById(R.id.viewpointbody_topic_tv)).length() > 0);
		return a;
	}

	private static ListView responses(ViewpointBodyActivity a) {
		return (ListView) a.findViewById(R.id.viewpointbody_response_lv);
	}

	/** The row of the response list that shows these words (header rows count, as the list does). */
	private static View row(ViewpointBodyActivity a, String words) {
		ListView l = responses(a);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// A null convertView builds a fresh row for each position, so rows off screen are
			// searched too. When nothing matches, the null result is what the delete test waits
			// for.
			View v = l.getAdapter().getView(i, null, l);
			if (find(v, words) != null) {
				return v;
			}
		}
		return null;
	}

	private void send(ViewpointBodyActivity a, String text) {
		EditText et = (EditText) a.findViewById(R.id.viewpointbody_response_et);
		// Appends instead of replacing, so an @nick: prefix placed in the field by tapping a
		// response stays at the front of the sent text.
		et.setText(et.getText() + text);
		click(a.findViewById(R.id.viewpointbody_send_btn));
	}

	@Test
	public void readRespondAndAnswerWithAt() throws Exception {
		String id = viewpointId("推荐几本好看的轻小说");
		ViewpointBodyActivity guest = open(id);
		View root = guest.getWindow().getDecorView();
		assertNotNull(find(root, "推荐几本好看的轻小说"));
		assertNotNull(row(guest, "我不这么认为"));
		// As a guest, sending is expected to open the login screen instead of posting.
		send(guest, "看看");
		assertEquals(PersonLogin.class.getName(), shadowOf(app).getNextStartedActivity().getAction());

		String uid = signIn("demo@example.com");
		final ViewpointBodyActivity a = open(id);
		// Appending an empty string leaves the field empty, which triggers the empty-response
		// toast.
		send(a, "");
		assertEquals("回应内容不能为空", ShadowToast.getTextOfLatestToast());
		send(a, "轻小说我也想看");
		waitFor(() -> ShadowToast.showedToast("回应成功"));
		View mine = row(a, "轻小说我也想看");
		// A visible response_right_ly marks the signed-in user's own row.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.response_right_ly).getVisibility());

		View other = row(a, "说得好");
		String nick = ((TextView) other.findViewById(R.id.left_response_nickname_tv)).getText().toString();
		// Tapping another user's response text prefills the field with @nick:, and send then
		// extends it.
		click(other.findViewById(R.id.left_response_content_tv));
		assertEquals("@" + nick + ":", ((EditText) a.findViewById(R.id.viewpointbody_response_et)).getText().toString());
		send(a, "同感");
		waitFor(() -> row(a, "@" + nick + ":同感") != null);
		JSONArray stored = new JSONObject(call(h -> NetworkAgent.getInstance(app).getGroupResponsesApi(id, "0", "20", h))).getJSONArray("responds");
		// The newest response comes first in the stored list. It carries the signed-in uid and a
		// non-empty atRespondId tying it to the answered response.
		JSONObject answer = stored.getJSONObject(0);
		assertEquals("@" + nick + ":同感", answer.getString("content"));
		assertEquals(uid, answer.getString("userId"));
		assertFalse(answer.getString("atRespondId").isEmpty());
	}

	@Test
	public void onlyAnOwnResponseIsDeletedAfterConfirming() throws Exception {
		String id = viewpointId("你心目中最好的游戏配乐");
		signIn("aki@example.com");
		final ViewpointBodyActivity a = open(id);
		send(a, "这条要删掉");
		waitFor(() -> row(a, "这条要删掉") != null);
		ListView l = responses(a);
		int others = 0;
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			// Rows without response_right_ly are skipped.
			if (v.findViewById(R.id.response_right_ly) == null) {
				continue;
			}
			boolean own = v.findViewById(R.id.response_right_ly).getVisibility() == View.VISIBLE;
			TextView nick = (TextView) v.findViewById(own ? R.id.right_response_nickname_tv : R.id.left_response_nickname_tv);
			// Own rows, read from the right nickname view, must show 秋叶. Other rows, read from the
			// left view, must not.
			assertEquals(own, "秋叶".equals(nick.getText().toString()));
			others += own ? 0 : 1;
		}
		// At least one other user's response must exist, so both sides of the check were
		// exercised.
		assertTrue(others > 0);

		// Delete shows a confirm dialog, and only its positive button goes on with the removal.
		click(row(a, "这条要删掉").findViewById(R.id.right_response_delete_tv));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A null row means the response has left the list. The server is then read to confirm it
		// is gone there too.
		waitFor(() -> row(a, "这条要删掉") == null);
		String stored = call(h -> NetworkAgent.getInstance(app).getGroupResponsesApi(id, "0", "20", h));
		assertFalse(stored.contains("这条要删掉"));
	}

	@Test
	public void likeAndFavoriteTheViewpoint() throws Exception {
		String id = viewpointId("本季最期待的新番是哪部？");
		String uid = signIn("mio@example.com");
		ViewpointBodyActivity a = open(id);
		final TextView likes = (TextView) a.findViewById(R.id.viewpointbody_like_tv);
		final String before = likes.getText().toString();
		click(a.findViewById(R.id.viewpointbody_like_ly));
		waitFor(() -> !before.equals(likes.getText().toString()));
		// Math.abs accepts a change of exactly one in either direction.
		assertEquals(1, Math.abs(Integer.parseInt(likes.getText().toString()) - Integer.parseInt(before)));

		// On this screen the title bar's right button favorites the viewpoint.
		click(a.findViewById(R.id.title_rightbtn_ll));
		waitFor(() -> ShadowToast.showedToast("收藏观点成功"));
		String favs = call(h -> NetworkAgent.getInstance(app).getUserFavoritesApi(uid, "viewpoints", "0", "20", h));
		assertTrue(favs.contains(id));
	}

	@Test
	public void eachParsedViewpointKeepsItsOwnAuthorAndPictures() {
		// The content list mContentDatas is static, so it is shared by every parse. After the
		// second parse, whose viewpoint has no images, its first segment has an empty picUrl
		// instead of a.jpg. userData stays per parse, and a viewpoint without a user object gives
		// an empty uname.
		ViewpointBodyData first = ViewpointBodyData.parseViewpointBodyDataFromJSON(
				"{\"viewpoint\":{\"content\":\"a<MHBIMG>\",\"images\":[\"a.jpg\"],\"user\":{\"nickname\":\"Aki\"}}}");
		ViewpointBodyData second = ViewpointBodyData.parseViewpointBodyDataFromJSON(
				"{\"viewpoint\":{\"content\":\"b<MHBIMG>\",\"user\":{\"nickname\":\"Mio\"}}}");
		assertEquals("", ViewpointBodyData.mContentDatas.get(0).picUrl);
		assertEquals("Aki", first.userData.uname);
		assertEquals("Mio", second.userData.uname);
		assertEquals("", ViewpointBodyData.parseViewpointBodyDataFromJSON("{\"viewpoint\":{\"content\":\"c\"}}").userData.uname);
	}

	@Test
	public void aViewpointPictureIsShownOnceLoaded() throws Exception {
		String topic = topicId("推荐几本好看的轻小说");
		signIn("aki@example.com");
		// Posts a viewpoint whose content carries the picture marker, with an image path that has
		// a size query, and reads back its id.
		String id = new JSONObject(call(h -> NetworkAgent.getInstance(app).putGroupViewpointApi(topic, "看图<MHBIMG>", "/img/vp_still.png?size=400*300", h)))
				.getString("id");
		ViewpointBodyActivity a = Robolectric.buildActivity(ViewpointBodyActivity.class, ViewpointBodyActivity.createIntent().putExtra("ViewpointId", id))
				.setup().get();
		MyListView content = (MyListView) a.findViewById(R.id.viewpointbody_content_lv);
		// The wait needs exactly one content row whose picture background is a BitmapDrawable,
		// which only holds once the image has been set.
		waitFor(() -> content.getChildCount() == 1
				&& content.getChildAt(0).findViewById(R.id.item_topicbody_content_pic_iv).getBackground() instanceof BitmapDrawable);
		// The marker is removed from the shown text, leaving 看图.
		assertEquals("看图", ((TextView) content.getChildAt(0).findViewById(R.id.item_topicbody_content_text_tv)).getText().toString());
	}
}
