package com.yk.cosmo.personal;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.Consumer;

import org.junit.Before;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.yk.cosmo.AppTestBase;
import com.yk.cosmo.activity.dynamic.DetailManage;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.ClickUtil;
import com.yk.cosmo.tools.MySharedPreference;

/** Signs a fresh user in the way PersonLogin stores it, and runs single server calls for set-up. */
public abstract class PersonalTestBase extends AppTestBase {

	private static int accounts;

	/** The task the system reports on top, which BaseActivity.onStop reads; by default this app's screen. */
	protected void topTask(String className) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(className.substring(0, className.lastIndexOf('.')), className);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Fresh singletons for this test's application, no swallowed clicks, this app on top. */
	@Before
	public void freshState() throws Exception {
		for (Object[] f : new Object[][] { { NetworkAgent.class, "mInstance", null }, { CosmoDatabase.class, "instance", null },
				{ ClickUtil.class, "lastClickTime", 0L } }) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, f[2]);
		}
		topTask(DetailManage.class.getName());
	}

	/** A request's reply, answered on the main looper. */
	protected static String call(Consumer<Handler> request) {
		final String[] out = new String[1];
		request.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				out[0] = msg.getData().getString("response");
			}
		});
		waitFor(() -> out[0] != null);
		return out[0];
	}

	/** Registers a new account and stores it, its uid and skey as PersonLogin does. */
	protected UserData signIn() {
		final NetworkAgent net = NetworkAgent.getInstance(app);
		final String account = "p" + System.nanoTime() + (accounts++) + "@example.com";
		call(h -> net.registerAPI("", "", account, "P" + accounts, "e10adc3949ba59abbe56e057f20f883e", h, app));
		UserData user = UserData.parseUserDataFromJSON(call(h -> net.loginAPI("", "", account, "e10adc3949ba59abbe56e057f20f883e", "", "", "", h, app)));
		new CosmoDatabase(app).replace(user);
		new MySharedPreference(app).saveUIDAndSkey(user.uid, user.uskey);
		return user;
	}

	/** The visible row views of a list (headers and footers left out). */
	protected static View row(ListView list, int index) {
		return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
	}
}
