/*
 * Hosts three tab fragments (history, broadcast, subscription) in a ViewPager driven by a
 * ViewPagerIndicator. It opens on the tab given by the launch intent's "turn" extra. The fragments
 * are built once in initDatas and kept in mTabContents, so the adapter hands out the same
 * instances that onActivityResult and the receiver later cast by position and refresh. While the
 * activity is in the foreground, a receiver for the "DetailBroadcast" action refreshes the
 * broadcast tab.
 */
package com.yk.cosmo.activity.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.yk.cosmo.R;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.MyProgressDialog;
import com.yk.cosmo.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DetailManage extends BaseActivity {
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.DetailManage";

	/**
	 * The intent carries only the action, so a caller that wants a tab other than 1 must add the
	 * "turn" extra that onCreate reads.
	 */
	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	/**
	 * These are request codes matched in onActivityResult; BROADCAST and COLLECT lead to the same
	 * refresh of the broadcast and subscription tabs.
	 */
	private final int BROADCAST = 1;// 放送
	private final int COLLECT = 2;// 收藏
	private final int CHAPTER = 3;// 章节列表
	private AsyncImageLoader asyncImageLoader;
	private MyProgressDialog myProgressDialog;
	private MySharedPreference mySharedPreference;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> mTabContents = new ArrayList<Fragment>();
	private ViewPagerIndicator mIndicator;
	private List<String> mDatas = Arrays.asList("历史", "放送", "收藏");
	DetailHistory historyFragment;//历史
	DetailBroadcast broadcastFragment;//放送
	DetailRss rssFragment;//订阅

	private int turn = 1;// 初始选中的标签页
	private String tableName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_manage);
		asyncImageLoader = new AsyncImageLoader(this);
		myProgressDialog = new MyProgressDialog(this);
		mySharedPreference = new MySharedPreference(this);
		initTitle("我的番组", null, true, false, R.drawable.icon_back, null, 0,
				null, backListener);
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);
		// When the extra is absent this defaults to 1, the broadcast page, and the value is handed
		// to the indicator as the initial page index.
		turn = getIntent().getIntExtra("turn", 1);
		initUI();
		initDatas();
		// Order matters here: initUI must find the views and initDatas must build mAdapter before
		// the indicator and the pager use them.
		mIndicator.setTabItemTitles(mDatas);

		mViewPager.setAdapter(mAdapter);
		// With three pages and a limit of 3, every fragment stays attached, so none is rebuilt
		// when the user switches tabs.
		mViewPager.setOffscreenPageLimit(3);
		mIndicator.setViewPager(mViewPager, turn);
	}

	View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void initUI() {
		mViewPager = (ViewPager) findViewById(R.id.post_viewpager);
		mIndicator = (ViewPagerIndicator) findViewById(R.id.post_indicator);
	}

	private void initDatas() {

		historyFragment = DetailHistory.newInstance();
		broadcastFragment = DetailBroadcast.newInstance();
		rssFragment = DetailRss.newInstance();
		// Insertion order fixes the page positions 0, 1 and 2, which onActivityResult and
		// mReceiver rely on when they cast getItem results.
		mTabContents.add(historyFragment);
		mTabContents.add(broadcastFragment);
		mTabContents.add(rssFragment);

		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mTabContents.size();
			}

			@Override
			public Fragment getItem(int position) {
				// Returns the stored instance rather than a new fragment, so later casts reach the
				// same fragment the pager shows.
				return mTabContents.get(position);
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.v(TAG, "-fragment--request =" + requestCode + "  result = "
				+ resultCode);
		LogUtil.v(TAG, "----getuid = " + mySharedPreference.getUID());
		switch (requestCode) {
		case BROADCAST:
			// A stored UID of "0" skips the refresh; any other value refreshes tabs 1 and 2.
			if (!"0".equals(mySharedPreference.getUID())) {
				DetailBroadcast detailBroadcast = (DetailBroadcast) mAdapter.getItem(1);
				detailBroadcast.refreshData();
				DetailRss detailRss = (DetailRss) mAdapter.getItem(2);
				detailRss.refreshData();
			}
			break;
		case COLLECT:
			if (!"0".equals(mySharedPreference.getUID())) {
				DetailBroadcast detailBroadcast = (DetailBroadcast) mAdapter.getItem(1);
				detailBroadcast.refreshData();
				DetailRss detailRss = (DetailRss) mAdapter.getItem(2);
				detailRss.refreshData();
			}
			break;
		}

	}
	
	
	/**
	 * 监听刷新广播
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Only the broadcast tab reacts to this action; other actions are ignored.
			if ("DetailBroadcast".equals(action)) {
				DetailBroadcast fragmentBroadcast = (DetailBroadcast) mAdapter.getItem(1);
				fragmentBroadcast.refreshData();
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// 注册刷新广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("DetailBroadcast");
		// The receiver is registered here and removed in onPause, so refresh broadcasts are
		// handled only between those two calls.
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

}
