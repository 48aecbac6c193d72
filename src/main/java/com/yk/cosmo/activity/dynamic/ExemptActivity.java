/*
 * Reuses AgreementActivity's text page and overrides only its title and body, showing the
 * disclaimer string resource.
 */
package com.yk.cosmo.activity.dynamic;

import android.content.Intent;

import com.yk.cosmo.R;

/*
 * 页面展示： 免责声明
 */
public class ExemptActivity extends AgreementActivity {
	/**
	 * Its own action lets this screen be started apart from the agreement page.
	 */
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.ExemptActivity";

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	@Override
	protected String pageTitle() {
		return "免责声明";
	}

	@Override
	protected CharSequence pageText() {
		return getText(R.string.exempt_text);
	}
}
