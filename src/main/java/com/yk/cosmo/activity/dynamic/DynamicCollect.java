/*
 * Activity showing the user's collection as two tabs in a ViewPager with a ViewPagerIndicator:
 * CollectTopicFragment first and CollectViewpointFragment second. Each fragment is created with
 * its tab title. onCreate sets the layout and title bar, then calls initView for the pager and
 * indicator, then initDatas for the fragments and adapter. Only after those two calls can it bind
 * titles, adapter and pager, because both calls fill fields used there. Other screens start it
 * through createIntent's action string.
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

public class DynamicCollect extends BaseActivity {

	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.DynamicCollect";
	
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private ViewPagerIndicator mIndicator;
	
	private List<Fragment> mTabContents = new ArrayList<Fragment>();
	/**
	 * Tab titles. Their index order matches mTabContents: index 0 is the topic fragment and index
	 * 1 the viewpoint fragment.
	 */
	private List<String> mDatas = Arrays.asList("话题", "观点");

	public static Intent createIntent() {
		return new Intent(LAUNCH_ACTION);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_collect);
		
		initTitle("我的收藏", null, true, false,
				R.drawable.icon_back, null, 0, null, backClickListener);
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);

		initView();
		initDatas();

		mIndicator.setTabItemTitles(mDatas);
		mViewPager.setAdapter(mAdapter);
		// With only two pages, a limit of 2 keeps both fragments alive while switching tabs.
		mViewPager.setOffscreenPageLimit(2);
		// Opens on the first tab.
		mIndicator.setViewPager(mViewPager, 0);
	}

	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the back_ll id finishes the activity; clicks from other ids are ignored.
			switch (v.getId()) {
			case R.id.back_ll:
				DynamicCollect.this.finish();
				break;
			}
		}
	};

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.post_viewpager);
		mIndicator = (ViewPagerIndicator) findViewById(R.id.post_indicator);
	}

	private void initDatas() {
		CollectTopicFragment collectTopicFragment = CollectTopicFragment.newInstance(mDatas.get(0));
		CollectViewpointFragment collectViewpointFragment = CollectViewpointFragment.newInstance(mDatas.get(1));
		mTabContents.add(collectTopicFragment);
		mTabContents.add(collectViewpointFragment);

		// Returns the prebuilt fragments by position, so getCount is 2 and getItem never creates
		// new fragments.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mTabContents.size();
			}

			@Override
			public android.support.v4.app.Fragment getItem(int position) {
				return mTabContents.get(position);
			}
		};

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics resume and pause are paired across onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
