package com.yk.cosmo;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.yk.cosmo.activity.TabHostActivity;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.server.CosmoServer;
import com.yk.cosmo.tools.ClickUtil;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.MySharedPreference;

/** Starts the server stand-in in-process on a free port and points NetworkAgent at it by its setting. */
public abstract class AppTestBase {

	protected static HttpServer server;
	protected Application app;
	private static int accounts;

	@BeforeClass
	public static void startServer() throws IOException {
		if (server == null) {
			server = CosmoServer.start(0);
		}
		System.setProperty("cosmo.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
	}

	private static void setStatic(Class<?> c, String name, Object value) throws ReflectiveOperationException {
		Field field = c.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Each test has a new application: singletons that keep the first context are made anew (NetworkAgent at once and
	 * under its lock, so that an earlier test's timer still running can't make it on that test's context and signed-out
	 * preferences), ClickUtil's double-click guard forgets earlier tests' clicks, and the system reports this app's task
	 * on top, as a device does (BaseActivity.onStop reads it).
	 */
	@Before
	public void setUpApp() throws ReflectiveOperationException {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		synchronized (NetworkAgent.class) {
			setStatic(NetworkAgent.class, "mInstance", null);
			NetworkAgent.getInstance(app);
		}
		setStatic(CosmoDatabase.class, "instance", null);
		setStatic(ClickUtil.class, "lastClickTime", 0L);
		topTask(TabHostActivity.class.getName());
		// The native graphics library looks up its buffer classes on first use; done here on the main thread so that no
		// image loader thread is first.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		MySharedPreference pref = new MySharedPreference(app);
		pref.saveFirstDynamic(false);
		pref.saveFirstGroup(false);
		pref.saveFirstLibrary(false);
	}

	/** The task the system reports on top, which BaseActivity.onStop reads. */
	protected void topTask(String className) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(className.substring(0, className.lastIndexOf('.')), className);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Sends one request through NetworkAgent and returns the reply's body. */
	protected static String call(Consumer<Handler> request) {
		final String[] reply = new String[1];
		request.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = String.valueOf(msg.getData().getString("response"));
			}
		});
		waitFor(() -> reply[0] != null);
		return reply[0];
	}

	/** Registers a new account and stores it, its uid and skey as PersonLogin does. */
	protected UserData signIn() {
		final String account = "u" + (++accounts) + "x" + System.nanoTime() + "@example.com";
		call(h -> NetworkAgent.getInstance(app).registerAPI("", "", account, "U" + accounts, StringUtil.stringToMD5("123456"), h, app));
		return login(account);
	}

	/** Logs a seeded account in and stores it, its uid and skey as PersonLogin does; returns the uid. */
	protected String signIn(String account) {
		return login(account).uid;
	}

	private UserData login(String account) {
		UserData user = UserData.parseUserDataFromJSON(call(h -> NetworkAgent.getInstance(app).loginAPI("YOUR_APP_ID", "YOUR_APP_SECRET",
				account, StringUtil.stringToMD5("123456"), "", "", Constants.LOGIN_TYPE, h, app)));
		CosmoDatabase.getInstance(app).replace(user);
		new MySharedPreference(app).saveUIDAndSkey(user.uid, user.uskey);
		return user;
	}

	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** A tap that ClickUtil's double-click guard lets through, and what it posts run. */
	protected static void click(View v) {
		try {
			setStatic(ClickUtil.class, "lastClickTime", 0L);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drawn down (or up) a view, from one height to another. */
	protected static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	/** Scrolls a list to its last row so that its bottom listener pages. */
	protected static void toBottom(ListView list) {
		for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight());
		}
		idleFor(100);
	}

	/** The rows of a list's adapter that are of the given type (headers and footers left out). */
	protected static <T> List<T> items(ListView list, Class<T> type) {
		List<T> l = new ArrayList<T>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (type.isInstance(a.getItem(i))) {
				l.add(type.cast(a.getItem(i)));
			}
		}
		return l;
	}

	/** Runs the main looper until the condition holds: background requests answer on it. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		throw new AssertionError("condition not met in time");
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static String shown(Activity a) {
		return String.join("|", texts(a.getWindow().getDecorView()));
	}

	/** The texts of the visible TextViews under a view, in layout order. */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
