/*
 * Shows a category screen whose tabs come from the server. onCreate requests the category list
 * through NetworkAgent. When handler gets a reply with code "1000", it parses the categories,
 * collects their names as tab titles, builds one RecCategoryChildFragment per category tag, and
 * only then attaches the adapter and selects tab 0. Until that reply arrives the pager has no
 * adapter and shows no tabs.
 */
package com.yk.cosmo.activity.library;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.activity.recommend.RecCategoryChildFragment;
import com.yk.cosmo.data.LibCategoriesData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.MyProgressDialog;
import com.yk.cosmo.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class LibraryCategory extends BaseActivity {

    /**
     * createIntent uses this action string, so it must match an intent filter declared for this
     * activity.
     */
    private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.library.LibraryCategory";

    /** viewPager. */
    private ViewPager mViewPager;
    /** viewPager adapter. */
    private FragmentPagerAdapter mAdapter;
    /** Viewpager indicator. */
    private ViewPagerIndicator mIndicator;
    
    /** tabs. */
    private List<Fragment> mTabContents = new ArrayList<Fragment>();
    /** tabs' name. */
    private List<String> mDatas = new ArrayList<String>();
    /** category data. */
    private List<LibCategoriesData> datas = new ArrayList<LibCategoriesData>();

    /** Progress dialog. */
    private MyProgressDialog myProgressDialog;
    /** Async Image loader. */
    private AsyncImageLoader asyncImageLoader;
    /** SharedPreference cacher. */
    private MySharedPreference mySharedPreference;
    
    /**
     * 发起当前Activity的Intent。
     *
     * @return Intent
     */
    public static Intent createIntent() {
        final Intent intent = new Intent(LAUNCH_ACTION);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_category);
        initTitle("分类", null, true, false, R.drawable.icon_back, null, 0,
                null, backListener);
        changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);
        myProgressDialog = new MyProgressDialog(mContext);
        asyncImageLoader = new AsyncImageLoader(mContext);
        mySharedPreference = new MySharedPreference(mContext);
        
        initView();
        // The categories arrive asynchronously in handler, which sets up the tabs and the pager
        // adapter.
        NetworkAgent.getInstance(mContext).getDBCategoriesApi(handler);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.id_vp);
        mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
        
    }
    
    /**
     * Builds the tab fragments and the FragmentPagerAdapter.
     */
    private void initDatas() {
        // Fragments follow the order of datas, the same order used to build the titles in mDatas,
        // so tab i's title matches fragment i.
        for (LibCategoriesData data : datas) {
            RecCategoryChildFragment fragment = RecCategoryChildFragment
                    .newInstance(data.tag);
            mTabContents.add(fragment);
        }

        // getCount and getItem read mTabContents, which initDatas fills before this adapter is
        // created.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mTabContents.size();
            }

            @Override
            public Fragment getItem(final int position) {
                return mTabContents.get(position);
            }
        };

    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            int action = msg.what;
            String body = msg.getData().getString("response");
            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.cancel();
            }
            switch (action) {
            case MessageData.GET_DB_CATEGORIES_SUCCESS:
                if (Utils.judgeCodeValid(body, "1000",
                        mContext)) {
                    mDatas.clear();
                    datas.clear();
                    // datas is replaced by the newly parsed list, and the loop below rebuilds the
                    // titles from it.
                    datas = LibCategoriesData
                            .parseLibEntriesDataListFromJSON(body);
                    for(LibCategoriesData data : datas){
                        mDatas.add(data.name);
                    }
                    initDatas();

                    // Titles go to the indicator first, then the adapter is set, so setViewPager
                    // finds a pager that already has its pages.
                    mIndicator.setTabItemTitles(mDatas);
                    mViewPager.setAdapter(mAdapter);
                    mIndicator.setViewPager(mViewPager, 0);
                }
                break;
            default:
                break;
            }
        }
    };

   View.OnClickListener backListener = new View.OnClickListener() {

       @Override
       public void onClick(final View v) {
           switch (v.getId()) {
           case R.id.back_ll:
               // Only the back_ll id finishes the activity; any other id falls through and does
               // nothing.
               finish();
               break;
           }
       }
   };
    
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so that Umeng can time this activity's session.
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }
}
