/*
 * Sets up the related-goods screen: a title bar with a back icon and a right-hand icon, and an
 * LXListView bound to a LibCircumAdapter in manual footer mode with no header. This class sends no
 * network request, and initListent adds no listeners. backClickListener closes the activity when
 * the back view is tapped. onResume and onPause report the page to the analytics agent under
 * LAUNCH_ACTION.
 */
package com.yk.cosmo.activity.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.adapter.LibCircumAdapter;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

/**
 * 周边产品页
 */
public class LibraryCircum extends BaseActivity{
	/**
	 * Page name reported to the analytics agent in onResume and onPause.
	 */
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity." +
			"library.LibraryCircum";
	private LXListView mList;
	private LibCircumAdapter mAdapter;
	private AsyncImageLoader asyncImageLoader;
	private MySharedPreference mySharedPreference;
	private MyProgressDialog myProgressDialog;

	//分页
	private int page = 0;
	private int pages = 0;

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_more);
		// backClickListener acts only on back_ll; any other view id that reaches it falls to the
		// default case and does nothing.
		super.initTitle("周边商品", null, true, true,
				R.drawable.icon_back, null, R.drawable.ic_write_messagecenter_r, null, backClickListener);
		//change titlebar's color
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);

		myProgressDialog = new MyProgressDialog(mContext);
		asyncImageLoader = new AsyncImageLoader(mContext);
		mySharedPreference = new MySharedPreference(mContext);

		initUI();
		initListent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(LAUNCH_ACTION);
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(LAUNCH_ACTION);
		MobclickAgent.onPause(mContext);
	}

	private void initUI() {
		mList = (LXListView) findViewById(R.id.group_more_lv);
		mAdapter = new LibCircumAdapter(mList,
				mContext);
		mList.setAdapter(mAdapter);

		mList.setFooterMode(0);// 设置手动模式
		mList.setHeaderViewState(false);// 不显示头部
	}

	private void initListent() {
	}

	View.OnClickListener backClickListener = new View.OnClickListener() {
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
}
