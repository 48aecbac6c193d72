/*
 * Checks that a request to a server nothing answers reports failure through the caller's Handler.
 * The test points the server property at a closed local port, starts a request, waits on the main
 * looper for the first new reply message, and checks its code and that no response text came with
 * it.
 */
package com.yk.cosmo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yk.cosmo.AppTestBase;
import com.yk.cosmo.data.MessageData;

/** A server that can't be reached: the callers get their fail code. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAgentTest extends AppTestBase {

	private final List<Message> replies = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message.obtain copies the message because the looper recycles the original once
			// handleMessage returns.
			replies.add(Message.obtain(msg));
		}
	};

	private Message next() {
		// Counting first means only a reply that arrives after this call counts, and get(before)
		// is that reply.
		final int before = replies.size();
		waitFor(() -> replies.size() > before);
		return replies.get(before);
	}

	private NetworkAgent agent() {
		return NetworkAgent.getInstance(app);
	}

	@Test
	public void aServerThatCantBeReachedSendsTheFailCode() {
		String server = System.getProperty("cosmo.server");
		// Loopback port 1 makes the connection fail; the finally block restores the earlier value.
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
