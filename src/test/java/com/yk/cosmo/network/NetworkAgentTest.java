package com.yk.cosmo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yk.cosmo.AppTestBase;
import com.yk.cosmo.Constants;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;

/** The error paths that callers handle, through NetworkAgent against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAgentTest extends AppTestBase {

	private final List<Message> replies = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Message copy = Message.obtain(msg);
			replies.add(copy);
		}
	};

	private Message next() {
		final int before = replies.size();
		waitFor(() -> replies.size() > before);
		return replies.get(before);
	}

	private String code(Message msg) throws Exception {
		return new JSONObject(msg.getData().getString("response")).getString("code");
	}

	private NetworkAgent agent() {
		return NetworkAgent.getInstance(app);
	}

	private void login(String account, String password) {
		agent().loginAPI(null, null, account, StringUtil.stringToMD5(password), null, null, Constants.LOGIN_TYPE, handler, app);
	}

	@Test
	public void accountErrorsReachTheHandlerWithTheirCodes() throws Exception {
		login("nobody@example.com", "123456");
		Message unknown = next();
		assertEquals(MessageData.GET_LOGIN_DATA_SUCCESS, unknown.what);
		assertEquals("1103", code(unknown));

		login("demo@example.com", "654321");
		assertEquals("1104", code(next()));

		agent().registerAPI(null, null, "demo@example.com", "someone", StringUtil.stringToMD5("abcdef"), handler, app);
		Message exists = next();
		assertEquals(MessageData.GET_REGISTER_DATA_SUCCESS, exists.what);
		assertEquals("1108", code(exists));

		login("demo@example.com", "123456");
		JSONObject ok = new JSONObject(next().getData().getString("response"));
		assertEquals("1000", ok.getString("code"));
		assertTrue(ok.getString("skey").length() > 0);
	}

	@Test
	public void repeatedRecommendAndBadSearchKey() throws Exception {
		login("aki@example.com", "123456");
		JSONObject user = new JSONObject(next().getData().getString("response"));
		new MySharedPreference(app).saveUIDAndSkey(user.getJSONObject("user").getString("id"), user.getString("skey"));
		agent().getGroupTopicRecentApi("0", "1", handler);
		String topicId = new JSONObject(next().getData().getString("response")).getJSONArray("topics").getJSONObject(0).getString("id");

		agent().putGroupTopicPreferApi(topicId, app, handler);
		Message first = next();
		assertEquals(MessageData.PUT_GROUP_TOPIC_PREFER_SUCCESS, first.what);
		assertEquals("1000", code(first));
		agent().putGroupTopicPreferApi(topicId, app, handler);
		assertEquals("1301", code(next()));

		agent().getGroupSearchApi(" ", handler);
		assertEquals("1003", code(next()));
	}

	@Test
	public void aServerThatCantBeReachedSendsTheFailCode() {
		String server = System.getProperty("cosmo.server");
		System.setProperty("cosmo.server", "http://127.0.0.1:1/api");
		try {
			agent().getDBSearchHotApi("20", handler);
			Message failed = next();
			assertEquals(MessageData.GET_DB_SEARCH_HOT_FAIL, failed.what);
			assertNull(failed.getData().getString("response"));
		} finally {
			System.setProperty("cosmo.server", server);
		}
	}
}
