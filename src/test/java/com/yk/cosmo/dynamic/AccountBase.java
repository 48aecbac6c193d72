package com.yk.cosmo.dynamic;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.yk.cosmo.AppTestBase;
import com.yk.cosmo.R;
import com.yk.cosmo.activity.dynamic.PersonLogin;
import com.yk.cosmo.tools.MySharedPreference;

/** Starts each test as a guest and signs in through PersonLogin. */
abstract class AccountBase extends AppTestBase {

	protected MySharedPreference pref;

	@Before
	public void guest() {
		pref = new MySharedPreference(app);
		pref.saveUIDAndSkey("0", "0");
	}

	protected static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	/** The screen the app started last: its class, or the action of an implicit createIntent(). */
	protected String next() {
		Intent i = shadowOf(app).getNextStartedActivity();
		return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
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
}
