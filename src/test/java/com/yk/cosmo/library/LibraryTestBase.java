package com.yk.cosmo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.yk.cosmo.AppTestBase;
import com.yk.cosmo.Constants;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.ClickUtil;
import com.yk.cosmo.tools.MySharedPreference;

/** Library screens' tests: fresh singletons per test, no swallowed clicks, sign-in as PersonLogin stores it. */
public abstract class LibraryTestBase extends AppTestBase {

	@Before
	public void freshState() throws Exception {
		setStatic(NetworkAgent.class, "mInstance", null);
		setStatic(CosmoDatabase.class, "instance", null);
		allowClick();
	}

	protected static void allowClick() {
		try {
			setStatic(ClickUtil.class, "lastClickTime", 0L);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Logs in through NetworkAgent and stores the user as PersonLogin does. */
	protected void signIn(String account) {
		final String[] reply = new String[1];
		NetworkAgent.getInstance(app).loginAPI("YOUR_APP_ID", "YOUR_APP_SECRET", account, "e10adc3949ba59abbe56e057f20f883e", "", "",
				Constants.LOGIN_TYPE, new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						reply[0] = msg.getData().getString("response");
					}
				}, app);
		waitFor(() -> reply[0] != null);
		UserData user = UserData.parseUserDataFromJSON(reply[0]);
		CosmoDatabase.getInstance(app).replace(user);
		new MySharedPreference(app).saveUIDAndSkey(user.uid, user.uskey);
	}

	protected <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected void click(View v) {
		allowClick();
		assertNotNull(v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next started activity, checked to be of the given class. */
	protected Intent started(Class<?> c) {
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(c.getName(), next.getComponent() != null ? next.getComponent().getClassName() : resolve(next));
		return next;
	}

	private String resolve(Intent i) {
		android.content.pm.ResolveInfo r = app.getPackageManager().resolveActivity(i, 0);
		return r == null ? i.getAction() : r.activityInfo.name;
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

	protected static String shown(Activity a) {
		return String.join("|", texts(a.getWindow().getDecorView()));
	}
}
