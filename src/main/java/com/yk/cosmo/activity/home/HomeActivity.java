/*
 * Shows the home screen: a ViewPager with two fragment pages, a home list and a KotoTama list,
 * plus two tab buttons that switch between them. Tab clicks only move the pager. The pager's
 * page-change listener then calls setChecked, so the tab styling always follows the visible page,
 * whether it changed by click or by swipe. Two header areas open the library search and
 * DetailManage screens. The back key is intercepted and asks for confirmation before the app's
 * process is killed.
 */
package com.yk.cosmo.activity.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.activity.dynamic.DetailManage;
import com.yk.cosmo.activity.library.LibrarySearch;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {
	private final static String LAUNCH_ACTION = "com.yk.cosmo.activity.home.HomeActivity";
	private RelativeLayout mSearchLy;
	private RelativeLayout mYaLy;
	private RelativeLayout mRecomRb, mCategoryRb;
	private TextView mRecomRbTx, mCategoryRbTx;
	private ImageView mRecomRbImg, mCategoryRbImg;

	private ViewPager mPager;
	private ViewPageAdapter mPagerAdapter;
	/**
	 * The order here is the page index: 0 is HomeFragment and 1 is KotoTamaFragment, which the tab
	 * click handlers and onPageSelected rely on.
	 */
	private List<Fragment> fragList = new ArrayList<Fragment>();

	/**
	 * Callers start this screen with an intent that carries only this action string and names no
	 * component.
	 */
	public static Intent createIntent() {
		Intent intent = new Intent(HomeActivity.LAUNCH_ACTION);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// initView must run first, because initListener attaches listeners to the views it looks
		// up; in the other order those fields would still be null.
		initView();
		initListener();
	}

	public void initView() {
		mSearchLy = (RelativeLayout) this.findViewById(R.id.recommend_search_ly);
		mYaLy = (RelativeLayout) this.findViewById(R.id.recommend_ya_ly);

		mRecomRb = (RelativeLayout) this.findViewById(R.id.recommend_rb0);
		mCategoryRb = (RelativeLayout) this.findViewById(R.id.recommend_rb1);

		mRecomRbTx = (TextView) this.findViewById(R.id.recommend_rb0_tx);
		mCategoryRbTx = (TextView) this.findViewById(R.id.recommend_rb1_tx);

		mRecomRbImg = (ImageView) this.findViewById(R.id.recommend_rb0_img);
		mCategoryRbImg = (ImageView) this.findViewById(R.id.recommend_rb1_img);

		// viewpage
		FragmentManager fragManager = this.getSupportFragmentManager();

		fragList.add(HomeFragment.newInstance());
		fragList.add(KotoTamaFragment.newInstance());

		mPager = (ViewPager) this.findViewById(R.id.recommend_vp);
		mPagerAdapter = new ViewPageAdapter(fragManager, fragList);
		// The listener is registered before the adapter is attached, so selection changes from
		// then on reach setChecked.
		mPager.setOnPageChangeListener(new pagerChangeListener());

		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(0);
		// With only two pages, a limit of 2 keeps both pages within range of the current one, so
		// neither fragment's view is torn down and rebuilt on a tab switch.
		mPager.setOffscreenPageLimit(2);
	}

	public void initListener() {
		mSearchLy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent search = LibrarySearch.createIntent();
				// The search screen receives "frombg" set to "recommend", and DetailManage below
				// receives "turn" set to 1, as extras it reads on start.
				search.putExtra("frombg", "recommend");
				startActivity(search);
			}
		});

		mYaLy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = DetailManage.createIntent();
				intent.putExtra("turn", 1);
				startActivity(intent);
			}
		});

		// The tab buttons never restyle themselves; moving the pager triggers onPageSelected,
		// which does the styling.
		mRecomRb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LogUtil.v(TAG, "--recom-onclick");
				if (mPager != null)
					mPager.setCurrentItem(0);
			}
		});
		mCategoryRb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPager != null)
					mPager.setCurrentItem(1);
				LogUtil.v(TAG, "--class-onclick");
			}
		});
	}

	/**
	 * With true, tab 0 gets the white shape background, its highlighted icon and blue text, while
	 * tab 1 is reset to no background, its plain icon and white text; false mirrors this. Both
	 * branches set all six views, so no stale styling is left from the previous state.
	 */
	private void setChecked(boolean v) {
		if (v) {
			mRecomRb.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_white_22));
			mRecomRbImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.star_click));
			mRecomRbTx.setTextColor(mContext.getResources().getColor(R.color.blue_31));

			mCategoryRb.setBackgroundDrawable(null);
			mCategoryRbImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.kototama));
			mCategoryRbTx.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			mRecomRb.setBackgroundDrawable(null);
			mRecomRbImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.star));
			mRecomRbTx.setTextColor(mContext.getResources().getColor(R.color.white));

			mCategoryRb.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_white_22));
			mCategoryRbImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.kototama_click));
			mCategoryRbTx.setTextColor(mContext.getResources().getColor(R.color.blue_31));
		}
	}

	/**
	 * The two-argument constructor copies the given list at construction, so later changes to
	 * fragList are not seen. The one-argument constructor leaves the list empty, giving a count of
	 * 0.
	 */
	public class ViewPageAdapter extends FragmentPagerAdapter {
		private List<Fragment> mfrags = new ArrayList<Fragment>();

		public ViewPageAdapter(FragmentManager fm) {
			super(fm);
		}

		public ViewPageAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			mfrags.addAll(list);
		}

		public int getCount() {
			return mfrags.size();
		}

		public Fragment getItem(int position) {
			return mfrags.get(position);
		}

	}

	public class pagerChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Only indices 0 and 1 change the tabs; with two pages no other index occurs.
		 */
		public void onPageSelected(int index) {
			Log.v(TAG, "-------pageselete = " + index);
			if (index == 0) {
				setChecked(true);
			} else if (index == 1) {
				setChecked(false);
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * For the back key this returns true, so the default handling that would finish the activity
	 * is skipped and the dialog decides instead; every other key goes to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mContext,
					R.style.MyDialog));
			alertbBuilder
					.setMessage("你不要我了o(>﹏<)o")
					.setPositiveButton("狠心退出", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The analytics call comes first because nothing in this app runs
							// after killProcess ends the process.
							MobclickAgent.onKillProcess(HomeActivity.this);
							int nPid = android.os.Process.myPid(); // 获取应用程序的PID
							android.os.Process.killProcess(nPid); // 结束进程
						}
					})
					.setNegativeButton("那算了", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			// The width is set on the window of the dialog that show() returns, replacing its
			// default with 280 dp converted to pixels for this screen.
			Window dialogWindow = alertbBuilder.show().getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
			lp.width = Utils.dip2px(mContext, 280);
			dialogWindow.setAttributes(lp);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

}
