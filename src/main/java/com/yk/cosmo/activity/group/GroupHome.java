/*
 * Shows a two-page group screen: a ViewPager whose page 0 is a recommended-topics fragment and
 * whose page 1 is a recent-topics fragment. onCreate first opens a one-time guide, then initView
 * binds the header controls and initDatas builds the pager. The two header tabs move the pager by
 * index. The page-change listener calls setChecked, so the header highlight follows the current
 * page whether the page changed by a tap or a swipe. The add button sends the user to login or to
 * topic release, depending on the stored UID.
 */
package com.yk.cosmo.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.GuideActivity;
import com.yk.cosmo.activity.dynamic.PersonLogin;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 小组的主页面，包含最新、推荐
 */
public class GroupHome extends BaseActivity {

	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.group.GroupHome";
	
	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

    private ViewPager mViewPager;

    private ViewPageAdapter mPagerAdapter;
	private MySharedPreference mySharedPreference;

    /**
     * Fragments for the pages in index order: 0 is recommend and 1 is recent. The adapter copies
     * this list when it is built, so adding to the list afterwards does not change the pager.
     */
    private List<Fragment> mTabContents = new ArrayList<Fragment>();

    private RelativeLayout mBack;
    private RelativeLayout mAdd;
    private RelativeLayout mRecomRl;
    private RelativeLayout mNewRl;
    private ImageView mRecomImg;
    private ImageView mNewImg;
    private TextView mRecomTv;
    private TextView mNewTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_home);

		mySharedPreference = new MySharedPreference(this);
		// The flag is cleared before the guide starts, so the guide shows only on the first visit;
		// later onCreate calls read false and skip it.
		if (mySharedPreference.getFirstGroup()) {
			mySharedPreference.saveFirstGroup(false);
			startActivity(GuideActivity.createIntent().putExtra("type", GuideActivity.FROM_GROUP));
		}
		// initView must run before initDatas, because initDatas uses the mViewPager that initView
		// finds.
		initView();
        initDatas();

	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
    private void initView(){
    	mViewPager = (ViewPager) findViewById(R.id.id_vp);
    	mBack = (RelativeLayout)findViewById(R.id.group_home_back);
    	mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	mAdd = (RelativeLayout)findViewById(R.id.group_home_add);
    	mAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A UID of "0" is treated as not logged in, so the user goes to the login screen.
				// Any other UID opens topic release tagged with from=group.
				if(mySharedPreference.getUID().equals("0")) {
					Intent intent = PersonLogin.createIntent();
			        intent.putExtra("isControlView", false);
			        startActivity(intent);
				} else {
					Intent intent = TopicReleaseActivity.createIntent();
					intent.putExtra("from", "group");
					startActivity(intent);
				}
			}
		});
    	mRecomRl = (RelativeLayout)findViewById(R.id.group_home_rb0);
    	mNewRl = (RelativeLayout)findViewById(R.id.group_home_rb1);
    	mRecomImg = (ImageView)findViewById(R.id.group_home_rb0_img);
    	mNewImg = (ImageView)findViewById(R.id.group_home_rb1_img);
    	mRecomTv = (TextView)findViewById(R.id.group_home_rb0_tx);
    	mNewTv = (TextView)findViewById(R.id.group_home_rb1_tx);
    	mRecomRl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				// Both tab buttons only select a page index; the highlight is changed in
				// onPageSelected, not here.
				if(mViewPager != null){
					mViewPager.setCurrentItem(0);
				}			
			}
		});
    	mNewRl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				if(mViewPager != null){
					mViewPager.setCurrentItem(1);
				}					
			}
		});
    }
    private void initDatas() {
        FragmentManager fragManager = getSupportFragmentManager();
        TopicRecommendFragment recommend = TopicRecommendFragment.newInstance();
        TopicRecentFragment topicRecent = TopicRecentFragment.newInstance();
        mTabContents.add(recommend);
        mTabContents.add(topicRecent);

        mPagerAdapter = new ViewPageAdapter(fragManager,
                mTabContents);

        // The listener is attached before the adapter and the initial page are set.
        mViewPager.setOnPageChangeListener(new pagerChangeListener());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(0);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate either one.
        mViewPager.setOffscreenPageLimit(2);//预加载两个页面
    }
	/**
	 * Serves pages from its own copy of the fragment list. getCount is the list size (2 here), and
	 * getItem returns the stored instance for a position. FragmentPagerAdapter asks for an item
	 * only when the fragment manager has no fragment for that position yet.
	 */
	public class ViewPageAdapter extends FragmentPagerAdapter {
		private List<Fragment> mfrags = new ArrayList<Fragment>();

		public ViewPageAdapter(FragmentManager fm) {
			super(fm);
		}

		public ViewPageAdapter(FragmentManager fm,List<Fragment> list) {
			super(fm);
			mfrags.addAll(list);
		}

		@Override
		public int getCount() {
			return mfrags.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mfrags.get(position);
		}

	}
	public class pagerChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int paramInt) {
		}

		@Override
		public void onPageScrolled(int paramInt1, float paramFloat,
				int paramInt2) {
		}

		@Override
		public void onPageSelected(int paramInt) {
			Log.v(TAG, "-------pageselete = "+paramInt);
			// Position 0 highlights the recommend tab and position 1 the new tab; any other
			// position leaves the header as it is.
			if(paramInt ==0){
				setChecked(true);
			}else if(paramInt ==1){
				setChecked(false);
			}
		}
		
	}
	View.OnClickListener navClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
				break;
			case R.id.title_rightbtn_ll:// 发布帖子
			{
				if(mySharedPreference.getUID().equals("0")) {
					Intent intent = PersonLogin.createIntent();
			        intent.putExtra("isControlView", false);
			        startActivity(intent);
				} else {
					Intent intent = TopicReleaseActivity.createIntent();
					intent.putExtra("from", "group");
					startActivity(intent);
				}

				break;
			}
			}
		}
	};
	/**
	 * Styles the two tabs as mirror images. The chosen tab gets the hover_tag background, the
	 * pressed icon and white text; the other gets no background, the normal icon and blue_00 text.
	 * For example, isRecom=false highlights the new tab.
	 */
	private void setChecked(boolean isRecom){
		if(isRecom){
			mRecomRl.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.hover_tag));
			mRecomImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_recommend_press));
			mRecomTv.setTextColor(mContext.getResources().getColor(R.color.white));
			mNewRl.setBackgroundDrawable(null);
			mNewImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_new));
			mNewTv.setTextColor(mContext.getResources().getColor(R.color.blue_00));
		}else{
			mRecomRl.setBackgroundDrawable(null);
			mRecomImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_recommend));
			mRecomTv.setTextColor(mContext.getResources().getColor(R.color.blue_00));
			mNewRl.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.hover_tag));
			mNewImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_new_press));
			mNewTv.setTextColor(mContext.getResources().getColor(R.color.white));
		}
	}
}
