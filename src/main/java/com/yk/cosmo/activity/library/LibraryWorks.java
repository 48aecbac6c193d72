/*
 * Builds the related-works screen: a title bar with back and a right-hand icon, and two lists, one
 * for animation and one for comics. Each list is paired with its own LibWorksAdapter built from
 * that list and the context. onCreate sets the layout and title, creates the progress dialog,
 * image loader and preferences, then runs initUI and initListent. This class makes no network
 * request and fills neither list.
 */
package com.yk.cosmo.activity.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.adapter.LibWorksAdapter;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

/**
 * 百科->相关作品 页面
 */
public class LibraryWorks extends BaseActivity {
	/**
	 * Serves as the intent action for createIntent and as the page name reported to MobclickAgent.
	 */
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.library.LibraryWorks";

	private MyProgressDialog myProgressDialog;
	private MySharedPreference mySharedPreference;
	private LXListView mAnimList;	//动画
	private LXListView mComList;	//漫画
	private LibWorksAdapter mAnimAdapter;
	private LibWorksAdapter mComAdapter;
	private AsyncImageLoader asyncImageLoader;
	
	private int page = 0;
	private int pages = 0;

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_work);

		// Clicks on the title bar go to l, which only handles the back button.
		initTitle("相关作品",null, true, true, R.drawable.icon_back, null, R.drawable.ic_write_messagecenter_r, null,l);
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);

		// mContext is not declared in this class, so it is a field inherited from BaseActivity.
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

	/*
	 * 初始化界面
	 */
	private void initUI() {	
		mAnimList = (LXListView) findViewById(R.id.lib_work_animation_lv);	
		mAnimAdapter = new LibWorksAdapter(mAnimList,mContext);
		// Both lists get the same footer mode 0 and have the header state turned off.
		mAnimList.setFooterMode(0);
		mAnimList.setHeaderViewState(false);
		
		mComList = (LXListView) findViewById(R.id.lib_work_comic_lv);	
		mComAdapter = new LibWorksAdapter(mComList,mContext);
		mComList.setFooterMode(0);
		mComList.setHeaderViewState(false);
	}

	private void initListent() {
		
	}
		
	/**
	 * Only the back button is handled; it finishes the activity.
	 */
	View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
				break;
			}
		}
	};


}
