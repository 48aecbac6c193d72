/*
 * Hosts four group-activity tabs (viewpoints, responses, recommendations, likes) in a ViewPager
 * with an indicator strip, starting on the tab given by the "turn" extra. It creates four per-user
 * read-state tables and loads their contents into lists. The title's right button asks for
 * confirmation, then appends one "all" record stamped with the stored server time to each list and
 * rewrites each table. It then zeroes the four unread counts, asks each fragment to refresh, and
 * broadcasts "DynamicMain2".
 */
package com.yk.cosmo.activity.dynamic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.data.IsReadedData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.database.IsReadedTable;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.MyProgressDialog;
import com.yk.cosmo.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DetailGroup extends BaseActivity {
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.DetailGroup";

	private ViewPager mViewPager;
	private ViewPagerIndicator mIndicator;
	private FragmentPagerAdapter mAdapter;

	private AsyncImageLoader asyncImageLoader;
	private MyProgressDialog myProgressDialog;
	private MySharedPreference mySharedPreference;
	private CosmoDatabase db;
	
	private String tableName;

	/**
	 * The order of these titles matches the order of the fragments in mTabContents, so tab index
	 * and page index line up.
	 */
	private List<String> mDatas = Arrays.asList("观点", "回应", "推荐", "点赞");
	private List<Fragment> mTabContents = new ArrayList<Fragment>();

	DetailViewpointFragment viewpointFragment;
	DetailRespondFragment respondFragment;
	DetailRecommendFragment recommendFragment;
	DetailFavoriteFragment favoriteFragment;

	/**
	 * Index of the tab to open first, read from the launch intent, where 0 (viewpoints) is the
	 * default.
	 */
	private int turn = 0;

	/**
	 * In-memory copies of the four read-state tables. Records are appended here and the whole list
	 * is written back with replaceIsReadedList.
	 */
	private List<IsReadedData> toTopicDatas = new ArrayList<IsReadedData>();
	private List<IsReadedData> toViewpointDatas = new ArrayList<IsReadedData>();
	private List<IsReadedData> topTopicDatas = new ArrayList<IsReadedData>();
	private List<IsReadedData> toLikeDatas = new ArrayList<IsReadedData>();

	public static Intent createIntent() {
		// The activity is resolved by this action string rather than by its class.
		Intent intent = new Intent(LAUNCH_ACTION);

		return intent;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dynamic_post);

		asyncImageLoader = new AsyncImageLoader(this);
		myProgressDialog = new MyProgressDialog(this);
		mySharedPreference = new MySharedPreference(this);

		initTitle("圈子动态", null, true, true, R.drawable.icon_back, null, 0, "全部已读", clickListener);
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);

		turn = getIntent().getIntExtra("turn", 0);

		// initDatas must run before setAdapter below, because it is what creates mAdapter.
		initUI();
		initDatas();

		db = CosmoDatabase.getInstance(mContext);
		// Table names are the base name plus the user id plus a suffix per category, so each
		// account keeps separate read state.
		tableName = IsReadedTable.TABLE_NAME +mySharedPreference.getUID();
		CosmoDatabase.createISREADED(tableName + "totopic");
		CosmoDatabase.createISREADED(tableName + "toviewpoint");
		CosmoDatabase.createISREADED(tableName + "toptopic");
		CosmoDatabase.createISREADED(tableName + "tolike");

		// These lists must be loaded before the "mark all read" button is used, because its
		// handler appends to them and writes them back.
		toTopicDatas = db.queryIsReadedList(tableName + "totopic");
		toViewpointDatas = db.queryIsReadedList(tableName + "toviewpoint");
		topTopicDatas = db.queryIsReadedList(tableName + "toptopic");
		toLikeDatas = db.queryIsReadedList(tableName + "tolike");

		mIndicator.setTabItemTitles(mDatas);
		mViewPager.setAdapter(mAdapter);
		// With four pages, a limit of 3 keeps every fragment alive, so all four keep their loaded
		// data while the user switches tabs.
		mViewPager.setOffscreenPageLimit(3);
		mIndicator.setViewPager(mViewPager, turn);
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		mViewPager = (ViewPager) findViewById(R.id.post_viewpager);
		mIndicator = (ViewPagerIndicator) findViewById(R.id.post_indicator);
	}

	private void initDatas() {
		viewpointFragment = DetailViewpointFragment.newInstance(mDatas.get(0));
		respondFragment = DetailRespondFragment.newInstance(mDatas.get(1));
		recommendFragment = DetailRecommendFragment.newInstance(mDatas.get(2));
		favoriteFragment = DetailFavoriteFragment.newInstance(mDatas.get(3));

		mTabContents.add(viewpointFragment);
		mTabContents.add(respondFragment);
		mTabContents.add(recommendFragment);
		mTabContents.add(favoriteFragment);

		// Pages are taken from the prebuilt list, so getItem(0..3) always returns the same
		// fragment instances that the read-all handler refreshes.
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

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// The title's back button closes the screen, and the right button asks before marking
			// everything read.
			case R.id.back_ll:
				DetailGroup.this.finish();
				break;
			case R.id.title_rightbtn_ll:
				AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.MyDialog));
				alertbBuilder.setMessage("确定全部标记为已读?").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// One record with id and type "all" stands for every item. The same object
						// is appended to all four lists.
						IsReadedData data = new IsReadedData();
						data.id = "all";
						data.type = "all";
						// The mark is stamped with the server time stored for the current user
						// rather than the device clock.
						data.time = String.valueOf(mySharedPreference.getDynamicServerTime(mySharedPreference.getUID()));
						toTopicDatas.add(data);
						db.replaceIsReadedList(toTopicDatas, tableName + "totopic");
						toViewpointDatas.add(data);
						db.replaceIsReadedList(toViewpointDatas, tableName + "toviewpoint");
						topTopicDatas.add(data);
						db.replaceIsReadedList(topTopicDatas, tableName + "toptopic");
						toLikeDatas.add(data);
						db.replaceIsReadedList(toLikeDatas, tableName + "tolike");
						
						// Resets the stored unread count of each category for this user to zero.
						mySharedPreference.saveGroupNum("totopic", mySharedPreference.getUID(), 0);
						mySharedPreference.saveGroupNum("toviewpoint", mySharedPreference.getUID(), 0);
						mySharedPreference.saveGroupNum("toptopic", mySharedPreference.getUID(), 0);
						mySharedPreference.saveGroupNum("tolike", mySharedPreference.getUID(), 0);
						
						// Each fragment pushes its current data back into its adapter, so visible
						// rows redraw without reloading from the network.
						viewpointFragment.DoRefresh();
						respondFragment.DoRefresh();
						recommendFragment.DoRefresh();
						favoriteFragment.DoRefresh();
						
						// Other screens registered for this action are told that unread state
						// changed.
						mContext.sendBroadcast(new Intent("DynamicMain2"));
					}
				}).setNegativeButton(R.string.cancel, null).create();
				AlertDialog alertDialog = alertbBuilder.show();
				Window dialogWindow = alertDialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// The dialog width is set after show() to 280dp, converted to pixels for this
				// screen.
				lp.width = Utils.dip2px(mContext, 280);
				dialogWindow.setAttributes(lp);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}
}
