/*
 * Shows the about screen over a transparent background and closes it when the title's right button
 * or any blank part of the root layout is tapped. A separate panel starts the disclaimer screen
 * through ExemptActivity.createIntent, and onResume/onPause forward each visit to MobclickAgent.
 */
package com.yk.cosmo.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.view.BaseActivity;

/*
 * 页面展示： 关于
 */
public class AboutUsActivity extends BaseActivity {
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.AboutUsActivity";

	/**
	 * Builds an implicit intent that carries only the action string, so it starts this screen only
	 * where some activity declares that action.
	 */
	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	private LinearLayout Exempt;

	View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_rightbtn_ll:
				finish();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		// 初始化左右按钮，以及点击事件
		initTitle("", null, false, true, 0, null, R.drawable.ic_cancle_blue,
				null, titleClickListener);
		// Clears the title bar colours so the transparent page shows through behind the title.
		changeBackground(R.color.transparent, 0, R.color.transparent,
				R.color.transparent);
		// 点击空余部分关闭
		RelativeLayout main = (RelativeLayout) findViewById(R.id.about_main);
		main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//免责声明
		Exempt=(LinearLayout) findViewById(R.id.linearLayout3);
		Exempt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=ExemptActivity.createIntent();
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so each visit is reported with both a start and an end.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
