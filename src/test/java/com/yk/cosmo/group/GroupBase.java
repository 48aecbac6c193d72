package com.yk.cosmo.group;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yk.cosmo.AppTestBase;
import com.yk.cosmo.Constants;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.ClickUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;

/** Signs a seeded user in as PersonLogin does and lets every click through ClickUtil's guard. */
abstract class GroupBase extends AppTestBase {

	@Before
	public void allowClicks() throws Exception {
		// NetworkAgent keeps the first test's Application, whose uid and skey it would send
		Field agent = NetworkAgent.class.getDeclaredField("mInstance");
		agent.setAccessible(true);
		agent.set(null, null);
		Field f = ClickUtil.class.getDeclaredField("lastClickTime");
		f.setAccessible(true);
		f.setLong(null, 0L);
		new MySharedPreference(app).saveUIDAndSkey("0", "0");
	}

	protected static void click(View v) {
		try {
			Field f = ClickUtil.class.getDeclaredField("lastClickTime");
			f.setAccessible(true);
			f.setLong(null, 0L);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		v.performClick();
	}

	protected String signIn(String account) {
		UserData user = UserData.parseUserDataFromJSON(call(h -> NetworkAgent.getInstance(app).loginAPI("YOUR_APP_ID", "YOUR_APP_SECRET",
				account, StringUtil.stringToMD5("123456"), "", "", Constants.LOGIN_TYPE, h, app)));
		CosmoDatabase.getInstance(app).replace(user);
		new MySharedPreference(app).saveUIDAndSkey(user.uid, user.uskey);
		return user.uid;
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

	/** Sends one request and waits for its reply body. */
	protected static String call(java.util.function.Consumer<Handler> request) {
		final String[] reply = new String[1];
		request.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = msg.getData().getString("response");
			}
		});
		waitFor(() -> reply[0] != null);
		return reply[0];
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
