/*
 * Shows a ranking screen as swipeable tabs, one tab per library category from
 * Utils.GetLibFirstCategory(). onCreate first builds the tab titles and their
 * LibraryRankingFragment pages in initDatas. It then gives the titles to the ViewPagerIndicator
 * and the pages to the ViewPager through a FragmentPagerAdapter, and finally links the indicator
 * to the pager at tab 0.
 */
package com.yk.cosmo.activity.library;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.data.LibCategoriesData;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜
 *
 */
public class LibraryRanking extends BaseActivity {
    private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.library.LibraryRanking";

    private List<Fragment> mTabContents = new ArrayList<Fragment>();
    private FragmentPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private List<String> mDatas = new ArrayList<>();
    private ViewPagerIndicator mIndicator;
    
    /**
     * Builds an implicit intent from this class's own action string, so it resolves only if an
     * activity declares that action.
     */
    public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_rank);
        initTitle("排行榜",null,true,false,R.drawable.icon_back,null
                ,0,null,backClickListener);
        changeBackground(R.color.white, 0, R.color.black_46,R.color.blue_4963);
        
        // initDatas must run before the lines below, because it fills mDatas and creates mAdapter;
        // setting the adapter first would hand the pager a null adapter.
        initView();
        initDatas();
        initListener();

        mIndicator.setTabItemTitles(mDatas);
        mViewPager.setAdapter(mAdapter);
        // Keeping as many offscreen pages as there are tabs keeps every ranking fragment alive
        // once created, so swiping back to a tab does not reload its list.
        mViewPager.setOffscreenPageLimit(mDatas.size()); // 预加载

        mIndicator.setViewPager(mViewPager, 0);
    }

	private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.id_vp);
        mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);

    }

    /**
     * Titles and fragments are appended in step, so mDatas.get(i) labels page i of mTabContents.
     */
    private void initDatas() {
    	List<LibCategoriesData> temp = Utils.GetLibFirstCategory();
    	// skip the first category
    	temp.remove(0);
    	// remove(0) needs at least one category in the list. Categories tagged "character" or
    	// "role" get no tab: six categories with one of each tag, after the first is dropped, give
    	// three tabs.
    	for(int i=0;i<temp.size();i++){
    		LogUtil.v(TAG, "i="+i+"-----tag = "+temp.get(i).tag);
    		if((!temp.get(i).tag.equals("character")) && (!temp.get(i).tag.equals("role"))){
	    		//title
	    		mDatas.add(temp.get(i).name);
	    		//category
	    		LibraryRankingFragment tabs = LibraryRankingFragment.newInstance(temp.get(i).tag);
	    		mTabContents.add(tabs);
    		}
    	}
        

        // The adapter reads mTabContents directly, so its page count is the number of fragments
        // built in the loop above.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public int getCount()
            {
                return mTabContents.size();
            }

            @Override
            public Fragment getItem(int position)
            {
                return mTabContents.get(position);
            }
        };
    }
    /**
     * Only a click on the view with id back_ll closes the screen; clicks from any other view are
     * ignored.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.back_ll:
                	finish();
                    break;
            }
        }
    };
    public void initListener() {

    }

    /**
     * MobclickAgent.onResume here and onPause below are called as a pair so Umeng analytics can
     * time the visit to this screen.
     */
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
