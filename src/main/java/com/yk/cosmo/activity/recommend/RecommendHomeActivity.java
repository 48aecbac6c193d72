/*
 * Hosts two pages in a ViewPager, the recommendation fragment and the category fragment. Two
 * header buttons switch between them, and a page listener restyles those buttons for the selected
 * page. The header also has one view that opens library search with the extra "frombg" set to
 * "recommend", and another that finishes the activity.
 */
package com.yk.cosmo.activity.recommend;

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
import com.yk.cosmo.activity.library.LibrarySearch;
import com.yk.cosmo.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class RecommendHomeActivity extends BaseActivity{
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.recommend.RecommendHomeActivity";
	
	private ViewPager mPager;
	private ViewPageAdapter mPagerAdapter;
	private List<Fragment> fragList = new ArrayList<Fragment>();
	
	public static Intent createIntent(){
		Intent i = new Intent(LAUNCH_ACTION);
		return i;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recom_home);
		
		initView();
		initListener();
	}
	private RelativeLayout mSearchLy;
	private RelativeLayout mRecomRl;
	private RelativeLayout mCategoryRl;
	private RelativeLayout mYaLy;
	private ImageView mRecomImg;
	private ImageView mCategoryImg;
	private TextView mRecomTv;
	private TextView mCategoryTv;
	
	public void initView(){
		// mSearchLy holds the view with id recommend_ya_ly and mYaLy the view with id
		// recommend_search_ly; the click handlers in initListener follow these fields.
		mSearchLy = (RelativeLayout) findViewById(R.id.recommend_ya_ly);
		mYaLy = (RelativeLayout) findViewById(R.id.recommend_search_ly);
		mRecomRl = (RelativeLayout) findViewById(R.id.recommend_rb0);
		mCategoryRl = (RelativeLayout) findViewById(R.id.recommend_rb1);
		mRecomImg = (ImageView) findViewById(R.id.recommend_rb0_img);
		mCategoryImg = (ImageView) findViewById(R.id.recommend_rb1_img);
		mRecomTv = (TextView) findViewById(R.id.recommend_rb0_tx);
		mCategoryTv = (TextView) findViewById(R.id.recommend_rb1_tx);
		
		FragmentManager fragManager = getSupportFragmentManager();
		// The list order fixes the page indices: 0 is recommendations and 1 is categories. The tab
		// buttons and onPageSelected rely on these indices.
		fragList.add(RecommendFragment.newInstance());
		fragList.add(RecCategoryFragment.newInstance());
		mPager = (ViewPager) findViewById(R.id.recommend_vp);
		mPagerAdapter = new ViewPageAdapter(fragManager, fragList);
		mPager.setOnPageChangeListener(new pagerChangeListener());
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(0);
		// With only two pages, this limit keeps both fragments attached once created, so switching
		// tabs does not rebuild the waterfall.
		mPager.setOffscreenPageLimit(2);
	}
	public void initListener(){
		mSearchLy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent search = LibrarySearch.createIntent();
				search.putExtra("frombg", "recommend");
				startActivity(search);
			}
		});
		mYaLy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mRecomRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mPager!= null){
					mPager.setCurrentItem(0);
				}
			}
		});
		mCategoryRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mPager!= null){
					mPager.setCurrentItem(1);
				}
			}
		});
	}
	
	public class pagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			Log.v(TAG, "-------pageselete = " + index);
			// Indices other than 0 and 1 leave the tab styling unchanged.
			if(index == 0){
				setChecked(true);
			}
			else if(index == 1){
				setChecked(false);
			}
		}
	}
	
	/**
	 * true highlights the recommendation tab (red background, white text) and shows the category
	 * tab with no background and red text; false applies the mirror image.
	 */
	private void setChecked(boolean b) {
		if(b){
			mRecomRl.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.hover_tag_red));
			mRecomImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star));
			mRecomTv.setTextColor(mContext.getResources().getColor(R.color.white));
			mCategoryRl.setBackgroundDrawable(null);
			mCategoryImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.category));
			mCategoryTv.setTextColor(mContext.getResources().getColor(R.color.red_ff));
		}else{
			mRecomRl.setBackgroundDrawable(null);
			mRecomImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_press));
			mRecomTv.setTextColor(mContext.getResources().getColor(R.color.red_ff));
			mCategoryRl.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.hover_tag_red));
			mCategoryImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.category_press));
			mCategoryTv.setTextColor(mContext.getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * Copies the given list into its own list and serves those same instances.
	 * FragmentPagerAdapter asks getItem only when a page's fragment has not been created yet.
	 */
	public class ViewPageAdapter extends FragmentPagerAdapter{
		private List<Fragment> mfrags = new ArrayList<Fragment>();
		/**
		 * This constructor leaves the list empty, so the pager shows no pages.
		 */
		public ViewPageAdapter(FragmentManager fm) {
			super(fm);
		}
		public ViewPageAdapter(FragmentManager fm , List<Fragment> list){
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
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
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
