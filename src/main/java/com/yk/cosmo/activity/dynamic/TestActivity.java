/*
 * Reuses AgreementActivity's text page with a fixed test title and a literal body string in place
 * of a string resource.
 */
package com.yk.cosmo.activity.dynamic;

import android.content.Intent;


/*
 * 页面展示： 测试页面
 */
public class TestActivity extends AgreementActivity {
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.TestActivity";

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	@Override
	protected String pageTitle() {
		return "测试";
	}

	@Override
	protected CharSequence pageText() {
		return "测试页面";
	}
}
