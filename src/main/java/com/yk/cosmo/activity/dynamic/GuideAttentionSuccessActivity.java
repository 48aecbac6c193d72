/*
 * This full-screen page closes on a tap anywhere. On that tap it also sends a broadcast with the
 * action "DynamicMain" for listeners elsewhere in the app. onResume and onPause report the page to
 * MobclickAgent analytics.
 */
package com.yk.cosmo.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.view.BaseActivity;

/**
 * “添加、收藏”关注成功后，界面
 */
public class GuideAttentionSuccessActivity extends BaseActivity {
	public static final String FROM_REGISTER = "from_register"; //  从注册界面过来
	public static final String FROM_OTHERLOGIN = "from_otherLogin"; //  快速登录界面过来

	private RelativeLayout mMainView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_attention_success);
		mMainView = (RelativeLayout) findViewById(R.id.guide_attenttion_success_ly);
		// The whole root layout is the click target, so any tap on the page closes it.
		mMainView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// finish only schedules closing, so this activity is still usable as a context for
				// the broadcast that follows.
				mContext.sendBroadcast(new Intent("DynamicMain"));

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so analytics records how long this page is shown.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

}
