package com.yk.cosmo.dynamic;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.yk.cosmo.AppTestBase;
import com.yk.cosmo.R;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.activity.dynamic.PersonLogin;
import com.yk.cosmo.tools.ClickUtil;
import com.yk.cosmo.tools.MySharedPreference;

/** Starts each test as a guest, lets clicks through ClickUtil's guard and signs in through PersonLogin. */
abstract class AccountBase extends AppTestBase {

	protected MySharedPreference pref;

	@Before
	public void guest() throws Exception {
		// NetworkAgent keeps the first context it is given: each test has a new application.
		Field f = NetworkAgent.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		pref = new MySharedPreference(app);
		pref.saveUIDAndSkey("0", "0");
	}

	protected static void click(Activity a, int id) {
		try {
			Field f = ClickUtil.class.getDeclaredField("lastClickTime");
			f.setAccessible(true);
			f.setLong(null, 0L);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		a.findViewById(id).performClick();
	}

	/** The screen the app started last: its class, or the action of an implicit createIntent(). */
	protected String next() {
		Intent i = shadowOf(app).getNextStartedActivity();
		return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected PersonLogin login(String account, String password) {
		PersonLogin a = start(PersonLogin.class, PersonLogin.createIntent());
		type(a, R.id.login_account_et, account);
		type(a, R.id.login_pwd_et, password);
		click(a, R.id.login_commit_btn);
		return a;
	}

	/** Signs in through the login screen and waits until it has synced and closed. */
	protected String signIn(String account, String password) {
		final PersonLogin a = login(account, password);
		waitFor(() -> a.isFinishing());
		return pref.getUID();
	}

	/** Calls the server through NetworkAgent and returns the reply body. */
	protected static String call(java.util.function.Consumer<Handler> request) {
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
}
