package com.yk.cosmo.group;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yk.cosmo.AppTestBase;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.MySharedPreference;

/** Each circle test starts as a guest; topics and viewpoints are found as the app's lists give them. */
abstract class GroupBase extends AppTestBase {

	@Before
	public void guest() {
		new MySharedPreference(app).saveUIDAndSkey("0", "0");
	}

	/** Asks the server, as the latest-topics list does, for the id of the topic with this title. */
	protected String topicId(String title) throws Exception {
		JSONArray topics = new JSONObject(call(h -> NetworkAgent.getInstance(app).getGroupTopicRecentApi("0", "100", h))).getJSONArray("topics");
		for (int i = 0; i < topics.length(); i++) {
			if (title.equals(topics.getJSONObject(i).getString("title"))) {
				return topics.getJSONObject(i).getString("id");
			}
		}
		throw new AssertionError("no topic " + title);
	}

	/** The id of a viewpoint of that topic, the first one with responses, as the topic's list gives it. */
	protected String viewpointId(String topicTitle) throws Exception {
		String topic = topicId(topicTitle);
		JSONArray vps = new JSONObject(call(h -> NetworkAgent.getInstance(app).getGroupTopicViewPointsApi(topic, "recent", 0, 20, h))).getJSONArray("viewpoints");
		for (int i = 0; i < vps.length(); i++) {
			if (vps.getJSONObject(i).getLong("respondCount") > 0) {
				return vps.getJSONObject(i).getString("id");
			}
		}
		throw new AssertionError("no viewpoint with responses");
	}

	/** The first visible TextView under root whose text contains the given words. */
	protected static TextView find(View root, String words) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(words)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = find(((ViewGroup) root).getChildAt(i), words);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
