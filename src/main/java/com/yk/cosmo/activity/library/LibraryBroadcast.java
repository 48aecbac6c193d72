/*
 * Shows a seven-tab weekly broadcast schedule. Each tab is a LibraryBroadcastFragment given a day
 * parameter "0" to "6", and a ViewPager linked to a ViewPagerIndicator pages through them.
 * onCreate sets the layout and title bar, then initView finds the day header views and highlights
 * the one matching TimeUtil.DataToWeek(). initDatas then builds the fragments and adapter, and
 * only after that is the adapter attached, since mAdapter is null until initDatas runs. The
 * indicator opens on tab DataToWeek() minus one, so a value of 2 selects tab index 1. Umeng
 * analytics sessions are reported on resume and pause.
 */
package com.yk.cosmo.activity.library;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LibraryBroadcast extends BaseActivity {

    /**
     * createIntent uses this action string, so launching works only if an activity declares the
     * same action in an intent filter.
     */
    private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.library.LibraryBroadcast";

    /** viewPager. */
    private ViewPager mViewPager;
    /** viewPager adapter. */
    private FragmentPagerAdapter mAdapter;
    /** Viewpager indicator. */
    private ViewPagerIndicator mIndicator;

    /** tabs, one per day of the week. */
    private List<Fragment> mTabContents = new ArrayList<Fragment>();
    /** day parameters of the tabs, "0" to "6". */
    private List<String> mDatas = Arrays.asList("0", "1", "2", "3", "4", "5",
            "6");

    /**
     * Each day has a label, an image, a mask, and a container; initView looks them all up and then
     * styles only the current day's four views.
     */
    private TextView monday;
    private ImageView mondayImg;
    private ImageView mondayMask;
    private LinearLayout mondayLayout;
    private TextView tuesday;
    private ImageView tuesdayImg;
    private ImageView tuesdayMask;
    private LinearLayout tuesdayLayout;
    private TextView wednesday;
    private ImageView wednesdayImg;
    private ImageView wednesdayMask;
    private LinearLayout wednesdayLayout;
    private TextView thursday;
    private ImageView thursdayImg;
    private ImageView thursdayMask;
    private LinearLayout thursdayLayout;
    private TextView friday;
    private ImageView fridayImg;
    private ImageView fridayMask;
    private LinearLayout fridayLayout;
    private TextView saturday;
    private ImageView saturdayImg;
    private ImageView saturdayMask;
    private LinearLayout saturdayLayout;
    private TextView sunday;
    private ImageView sundayImg;
    private ImageView sundayMask;
    private LinearLayout sundayLayout;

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
        // The layout must be set before initView, because every findViewById there searches this
        // content view and would return null otherwise.
        setContentView(R.layout.lib_broadcast);
        // backListener is handed to the title bar so that a click on the view with id back_ll
        // finishes the activity.
        initTitle("放送局", null, true, false, R.drawable.icon_back, null, 0,
                null, backListener);
        changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);
        initView();
        initDatas();
        // mAdapter exists only after initDatas has filled mTabContents, so this line must come
        // after initDatas.
        mViewPager.setAdapter(mAdapter);
        // With seven pages, the farthest neighbour is six pages away, so a limit of 7 keeps every
        // day's fragment alive once it is created and paging does not rebuild them.
        mViewPager.setOffscreenPageLimit(7);
        // Select the tab for the current day of the week.
        mIndicator.setViewPager(mViewPager, TimeUtil.DataToWeek() - 1);
    }

    /**
     * Binds every day header view and then styles the current day; the switch below needs all the
     * views bound first.
     */
    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.id_vp);
        mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
        monday = (TextView) findViewById(R.id.lib_bro_mon);
        tuesday = (TextView) findViewById(R.id.lib_bro_tur);
        wednesday = (TextView) findViewById(R.id.lib_bro_wen);
        thursday = (TextView) findViewById(R.id.lib_bro_thu);
        friday = (TextView) findViewById(R.id.lib_bro_fir);
        saturday = (TextView) findViewById(R.id.lib_bro_sat);
        sunday = (TextView) findViewById(R.id.lib_bro_sun);
        mondayLayout = (LinearLayout) findViewById(R.id.lib_bro_mon_ll);
        tuesdayLayout = (LinearLayout) findViewById(R.id.lib_bro_tur_ll);
        wednesdayLayout = (LinearLayout) findViewById(R.id.lib_bro_wen_ll);
        thursdayLayout = (LinearLayout) findViewById(R.id.lib_bro_thu_ll);
        fridayLayout = (LinearLayout) findViewById(R.id.lib_bro_fir_ll);
        saturdayLayout = (LinearLayout) findViewById(R.id.lib_bro_sat_ll);
        sundayLayout = (LinearLayout) findViewById(R.id.lib_bro_sun_ll);
        mondayImg = (ImageView) findViewById(R.id.lib_bro_mon_img);
        tuesdayImg = (ImageView) findViewById(R.id.lib_bro_tur_img);
        wednesdayImg = (ImageView) findViewById(R.id.lib_bro_wen_img);
        thursdayImg = (ImageView) findViewById(R.id.lib_bro_thu_img);
        fridayImg = (ImageView) findViewById(R.id.lib_bro_fir_img);
        saturdayImg = (ImageView) findViewById(R.id.lib_bro_sat_img);
        sundayImg = (ImageView) findViewById(R.id.lib_bro_sun_img);

        mondayMask = (ImageView) findViewById(R.id.lib_bro_mon_mask);
        tuesdayMask = (ImageView) findViewById(R.id.lib_bro_tur_mask);
        wednesdayMask = (ImageView) findViewById(R.id.lib_bro_wen_mask);
        thursdayMask = (ImageView) findViewById(R.id.lib_bro_thu_mask);
        fridayMask = (ImageView) findViewById(R.id.lib_bro_fir_mask);
        saturdayMask = (ImageView) findViewById(R.id.lib_bro_sat_mask);
        sundayMask = (ImageView) findViewById(R.id.lib_bro_sun_mask);

        // Day of week: 1 is Sunday, 2 is Monday ... 7 is Saturday.
        switch (TimeUtil.DataToWeek()) {
        // Each case gives one day's container the shape_green_6a background, turns its label white
        // and makes its image and mask visible. A value outside 1 to 7 matches no case and leaves
        // every day unstyled.
        case 2:
            mondayLayout.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.shape_green_6a));
            monday.setTextColor(mContext.getResources().getColor(R.color.white));
            mondayImg.setVisibility(View.VISIBLE);
            mondayMask.setVisibility(View.VISIBLE);
            break;
        case 3:
            tuesdayLayout.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.shape_green_6a));
            tuesday.setTextColor(mContext.getResources().getColor(R.color.white));
            tuesdayImg.setVisibility(View.VISIBLE);
            tuesdayMask.setVisibility(View.VISIBLE);
            break;
        case 4:
            wednesdayLayout.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.shape_green_6a));
            wednesday.setTextColor(mContext.getResources().getColor(R.color.white));
            wednesdayImg.setVisibility(View.VISIBLE);
            wednesdayMask.setVisibility(View.VISIBLE);
            break;
        case 5:
            thursdayLayout.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.shape_green_6a));
            thursday.setTextColor(mContext.getResources().getColor(R.color.white));
            thursdayImg.setVisibility(View.VISIBLE);
            thursdayMask.setVisibility(View.VISIBLE);
            break;
        case 6:
            fridayLayout.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.shape_green_6a));
            friday.setTextColor(mContext.getResources().getColor(R.color.white));
            fridayImg.setVisibility(View.VISIBLE);
            fridayMask.setVisibility(View.VISIBLE);
            break;
        case 7:
            saturdayLayout.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.shape_green_6a));
            saturday.setTextColor(mContext.getResources().getColor(R.color.white));
            saturdayImg.setVisibility(View.VISIBLE);
            saturdayMask.setVisibility(View.VISIBLE);
            break;
        // Case order does not matter in a switch; value 1 picks the sunday views even though this
        // case comes last.
        case 1:
            sundayLayout.setBackgroundDrawable(mContext.getResources()
                    .getDrawable(R.drawable.shape_green_6a));
            sunday.setTextColor(mContext.getResources().getColor(R.color.white));
            sundayImg.setVisibility(View.VISIBLE);
            sundayMask.setVisibility(View.VISIBLE);
            break;
        }

    }

    /**
     * Builds the tab fragments and the FragmentPagerAdapter.
     */
    private void initDatas() {

        // Fragments are added in list order, so the tab at index i receives the day parameter
        // String.valueOf(i). That is why the initial selection in onCreate can use DataToWeek()
        // minus one directly as a tab index.
        for (String data : mDatas) {
            LibraryBroadcastFragment fragment = LibraryBroadcastFragment
                    .newInstance(data);
            mTabContents.add(fragment);
        }

        // getCount and getItem read mTabContents directly, so the list must be complete before the
        // adapter is set on the pager.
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

    View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Only the back_ll id finishes the activity; clicks from any other view reaching this
            // listener do nothing.
            switch (v.getId()) {
            case R.id.back_ll:
                finish();
                break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so that Umeng can time this activity's
        // session.
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }

}
