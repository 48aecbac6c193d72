/*
 * Shows the user's posts as four swipeable pages, each a fragment, with a tab indicator whose
 * titles come from mDatas. onCreate sets up the title bar, then initDatas builds the fragments and
 * mAdapter, which must exist before setAdapter. The indicator is then bound to the pager starting
 * on the first tab.
 */
package com.yk.cosmo.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/***
 * 我的发布
 */
public class DynamicPost extends BaseActivity {

	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.DynamicPost";

	private List<Fragment> mTabContents = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;
	private ViewPager mViewPager;
	/**
	 * The order here fixes the indicator titles and the fragments at indices 0 to 3 in initDatas.
	 */
	private List<String> mDatas = Arrays.asList("话题", "观点", "回应", "评论");
	private ViewPagerIndicator mIndicator;

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_post);

		// Only the back button is wired, through l.
		initTitle("我的发布", null, true, false, R.drawable.icon_back, null, 0, null, l);
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);

		initView();
		initDatas();
		mIndicator.setTabItemTitles(mDatas);
		mViewPager.setAdapter(mAdapter);
		// With four pages, a limit of 3 on each side keeps every fragment alive while switching
		// tabs.
		mViewPager.setOffscreenPageLimit(3);
		mIndicator.setViewPager(mViewPager, 0);
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.post_viewpager);
		mIndicator = (ViewPagerIndicator) findViewById(R.id.post_indicator);

	}

	private void initDatas() {
		PostTopicFragment topicFragment = PostTopicFragment.newInstance(mDatas.get(0));
		PostViewpointFragment viewpointFragment = PostViewpointFragment.newInstance(mDatas.get(1));
		PostRespondFragment respondFragment = PostRespondFragment.newInstance(mDatas.get(2));
		PostCommentFragment commentFragment = PostCommentFragment.newInstance(mDatas.get(3));

		mTabContents.add(topicFragment);
		mTabContents.add(viewpointFragment);
		mTabContents.add(respondFragment);
		mTabContents.add(commentFragment);

		// Returns the fragments built in advance instead of creating them in getItem.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mTabContents.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabContents.get(position);
			}
		};
	}

	/**************** View事件监听 ***********************************************************/
	View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Only the back area is handled, and it closes the screen.
			case R.id.back_ll:
				finish();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session that onPause ends.
		MobclickAgent.onResume(this);
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
