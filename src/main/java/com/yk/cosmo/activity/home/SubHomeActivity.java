/*
 * Hosts a RecCategoryFragment in content_frame under a title bar whose text comes from the
 * launching intent's "type" extra. An optional "tag" extra is passed to the fragment as an
 * argument. The back button finishes the screen, and session timing is reported to analytics on
 * resume and pause.
 */
package com.yk.cosmo.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.activity.recommend.RecCategoryFragment;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.view.BaseActivity;

public class SubHomeActivity extends BaseActivity {

	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.home.SubHomeActivity";
	private int type = 0;
	private String title = "哈哈";
	private FragmentManager manager;

	private RecCategoryFragment categoryFragment;
	private String tag;

	public static Intent createIntent() {
		Intent intent = new Intent(SubHomeActivity.LAUNCH_ACTION);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subhome);
		title = getIntent().getStringExtra("type");
		tag = getIntent().getStringExtra("tag");
		initTitle(title, null, true, false, R.drawable.icon_back, null, 0, null, backClickListener);
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);

		manager = this.getSupportFragmentManager();
		// The fragment is added only on a fresh start, because after recreation the fragment
		// manager restores it and another replace would build a second instance.
		if (savedInstanceState == null) {
			if (categoryFragment == null) {
				categoryFragment = new RecCategoryFragment();
				// The "tag" argument is set only when it is non-empty, so the fragment may receive
				// no arguments at all.
				if (!StringUtil.isEmpty(tag)) {
					Bundle bundle = new Bundle();
					bundle.putString("tag", tag);
					categoryFragment.setArguments(bundle);
				}
			}
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.content_frame, categoryFragment).commit();
		}
	}

	View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only a click on the view with id back_ll finishes the activity; clicks from any
			// other view are ignored.
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session timing is started here and ended in onPause.
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
