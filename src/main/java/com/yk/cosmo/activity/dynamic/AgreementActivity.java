/*
 * Shows a titled page of static text. Subclasses reuse the layout and back button and change only
 * what pageTitle and pageText return; this base shows the agreement string resource.
 */
package com.yk.cosmo.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.view.BaseActivity;

/*
 * 页面展示： 注册协议（免责声明、测试页面沿用此页，只换标题和正文）
 */
public class AgreementActivity extends BaseActivity {
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.AgreementActivity";

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_page);
		initTitle(pageTitle(), null, true, false, R.drawable.icon_back, null, 0, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.text_page_tv)).setText(pageText());
	}

	/**
	 * onCreate calls this once to fill the title bar. Subclasses override it together with
	 * pageText.
	 */
	protected String pageTitle() {
		return "隐私协议";
	}

	protected CharSequence pageText() {
		return getText(R.string.agreement_text);
	}
}
