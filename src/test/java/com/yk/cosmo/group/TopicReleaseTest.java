/*
 * Drives the topic-publishing screens under Robolectric: the label picker, the paragraph list
 * adapter, the picture marker in TopicReleaseData, and a full publish. The publish test chains
 * screens that are opened for a result. It reads each launched intent from the shadow activity and
 * answers it with receiveResult. It then checks both the visible text and what the server returns
 * for the newest topic.
 */
package com.yk.cosmo.group;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.group.TopicBodyActivity;
import com.yk.cosmo.activity.group.TopicLabelActivity;
import com.yk.cosmo.activity.group.TopicReleaseActivity;
import com.yk.cosmo.activity.library.LibrarySearch;
import com.yk.cosmo.adapter.GroTopicReleaseAdapter;
import com.yk.cosmo.data.TopicReleaseData;
import com.yk.cosmo.network.NetworkAgent;

/** Starting a topic with its labels and related works. */
@RunWith(RobolectricTestRunner.class)
public class TopicReleaseTest extends GroupBase {

	@Test
	public void labelsAreCutAtSevenAndStopAtThree() {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the test types into the label field.
		TopicLabelActivity a = Robolectric.buildActivity(TopicLabelActivity.class, TopicLabelActivity.createIntent()).setup().get();
		click(a.findViewById(R.id.title_rightbtn_ll));
		// Confirming with no labels keeps the screen open and shows the at-least-one-label toast.
		assertEquals("需要至少一个标签..", ShadowToast.getTextOfLatestToast());
		EditText et = (EditText) a.findViewById(R.id.topicrelease_label_et);
		// Nine characters with no newline. The final assertion expects only the first seven,
		// 热血番剧讨论区, to remain as a label.
		et.setText("热血番剧讨论区很长");
		// A trailing newline commits each label. 百合！ comes back as 百合 in the result, without the
		// punctuation.
		et.setText("治愈\n");
		et.setText("百合！\n");
		et.setText("第四个\n");
		ViewGroup labels = (ViewGroup) a.findViewById(R.id.topicrelease_alive_label_ly);
		// Four entries were typed but only three chips appear, so the fourth, 第四个, is refused.
		assertEquals(3, labels.getChildCount());
		click(a.findViewById(R.id.title_rightbtn_ll));
		// The result extra joins the labels with commas, in the order they were entered.
		assertEquals("热血番剧讨论区,治愈,百合", shadowOf(a).getResultIntent().getStringExtra("label"));
	}

	@Test
	public void aReusedContentRowShowsItsOwnText() {
		TopicReleaseActivity a = Robolectric.buildActivity(TopicReleaseActivity.class, TopicReleaseActivity.createIntent()).setup().get();
		ListView content = (ListView) a.findViewById(R.id.topicrel_content_lv);
		// getChildAt(0) relies on setup() having laid out the list, so the first content row view
		// exists.
		View first = content.getChildAt(0);
		((EditText) first.findViewById(R.id.item_topicrel_content_et)).setText("第一段");
		GroTopicReleaseAdapter adapter = (GroTopicReleaseAdapter) content.getAdapter();
		// a second paragraph, as after a picture, drawn in the first one's row view
		adapter.setData(new TopicReleaseData(), null);
		// Passing the first row as convertView makes the adapter reuse it. The blank field shows
		// that the reused view took the new item's text, not the leftover 第一段.
		View reused = adapter.getView(1, first, content);
		assertEquals("", ((EditText) reused.findViewById(R.id.item_topicrel_content_et)).getText().toString());
		// Item 0 still holds the typed text, so the typing was recorded on the data and reusing
		// the view did not overwrite it.
		assertEquals("第一段", adapter.getItem(0).getContentUpload());
	}

	@Test
	public void aPictureMarkerJoinsTheSegmentBeforeIt() {
		TopicReleaseData data = new TopicReleaseData();
		// With an empty string, labelTomedia is expected to add a second entry. That entry's
		// upload text ends with the marker for index 002, and its picPosition is 2.
		data.labelTomedia("");
		assertEquals("001><img index = 002>", data.mDatas.get(1).getContentUpload());
		assertEquals(2, data.mDatas.get(1).picPosition);
	}

	@Test
	public void publishedWithLabelsAndAtMostEightWorks() throws Exception {
		signIn("mio@example.com");
		TopicReleaseActivity a = Robolectric.buildActivity(TopicReleaseActivity.class, TopicReleaseActivity.createIntent().putExtra("from", "group")).setup().get();
		ShadowActivity sa = shadowOf(a);

		click(a.findViewById(R.id.topicrel_addlabel_tv));
		Intent labelIntent = sa.getNextStartedActivityForResult().intent;
		// The launched intent's action is the target class name, so comparing actions tells which
		// screen was opened.
		assertEquals(TopicLabelActivity.class.getName(), labelIntent.getAction());
		// Labels come back as one comma-joined string, the same shape the label screen returns.
		sa.receiveResult(labelIntent, Activity.RESULT_OK, new Intent().putExtra("label", "原创,周末"));

		click(a.findViewById(R.id.topicrel_addwork_tv));
		Intent pick = sa.getNextStartedActivityForResult().intent;
		assertEquals(LibrarySearch.class.getName(), pick.getAction());
		assertEquals("lib_search_from_topic", pick.getStringExtra("lib_search_from"));
		// Nine entries are taken from the library list, so the pick returns one more work than the
		// screen keeps.
		JSONArray entries = new JSONObject(call(h -> NetworkAgent.getInstance(app).getDBEntriesApi("new", "0", "20", h))).getJSONArray("entries");
		ArrayList<String> works = new ArrayList<String>();
		for (int i = 0; i < 9; i++) {
			JSONObject e = entries.getJSONObject(i);
			// Each picked work is one JSON string with id, name and cnName, sent in the data
			// string list.
			works.add(new JSONObject().put("id", e.getString("id")).put("name", e.optString("name")).put("cnName", e.optString("cnName")).toString());
		}
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", works));
		// The works line joins names with 、, so eight parts means the ninth pick was dropped.
		assertEquals(8, ((TextView) a.findViewById(R.id.topicrel_work_tv)).getText().toString().split("、").length);

		// With both fields empty, the title is checked first. The content message only appears
		// once a title is set.
		click(a.findViewById(R.id.title_rightbtn_ll));
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.topicrel_title_et)).setText("周末去哪看新番");
		click(a.findViewById(R.id.title_rightbtn_ll));
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		ListView content = (ListView) a.findViewById(R.id.topicrel_content_lv);
		((EditText) content.getChildAt(0).findViewById(R.id.item_topicrel_content_et)).setText("求推荐放映活动");
		click(a.findViewById(R.id.title_rightbtn_ll));
		// The wait condition is the screen finishing, which ends the publish step before its toast
		// is read.
		waitFor(a::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// The topic body screen is read from the application's shadow, not the activity's.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(TopicBodyActivity.class.getName(), opened.getAction());

		// The newest topic (page 0, size 1) must be the one just published, and its id must equal
		// the TopicId extra.
		JSONObject topic = new JSONObject(call(h -> NetworkAgent.getInstance(app).getGroupTopicRecentApi("0", "1", h))).getJSONArray("topics").getJSONObject(0);
		assertEquals(opened.getStringExtra("TopicId"), topic.getString("id"));
		assertEquals("周末去哪看新番", topic.getString("title"));
		// The comma-joined labels are stored as a JSON array of separate tags.
		assertEquals("[\"原创\",\"周末\"]", topic.getJSONArray("tags").toString());
		assertEquals(8, topic.getJSONArray("entries").length());
	}
}
