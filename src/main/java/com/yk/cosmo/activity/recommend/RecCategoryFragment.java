/*
 * Builds the top-level category screen: a tab indicator over a ViewPager, with one
 * RecCategoryChildFragment page per category. onCreateView inflates the layout, reads an optional
 * "tag" argument and requests the category list. The handler then parses the reply, builds the
 * pages through initData, sets the tab titles and adapter, and selects the tab whose tag matches
 * the argument. datas, mDatas and mTabContents are filled one-for-one in the same order, so index
 * i names the same category in all three.
 */
package com.yk.cosmo.activity.recommend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yk.cosmo.R;
import com.yk.cosmo.data.LibCategoriesData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.MyProgressDialog;
import com.yk.cosmo.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class RecCategoryFragment extends Fragment{
	/**
	 * The action string that createIntent puts on its Intent.
	 */
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.recommend.RecCategoryFragment";
	private static final String TAG="RecCategoryFragment";
	private View view;
	private List<Fragment> mTabContents = new ArrayList<Fragment>();
	private List<String> mDatas = new ArrayList<String>();
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private ViewPagerIndicator mIndicator;
	private List<LibCategoriesData> datas = new ArrayList<LibCategoriesData>();

	private Context mContext;
	private MyProgressDialog myProgressDialog;
	private AsyncImageLoader asyncImageLoader;
	private MySharedPreference mySharedPreference;
	private MySharedPreference myShare;
	/**
	 * Optional category key from the arguments; it picks which tab is selected first.
	 */
	private String tag;

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}
	public static RecCategoryFragment newInstance() {
		RecCategoryFragment fragment = new RecCategoryFragment();
		return fragment;
	}
	public RecCategoryFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken in onCreate because onCreateView uses it for the dialog, image loader, preferences
		// and network call.
		mContext = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(),R.layout.activity_recom_category_frg, null);
		myProgressDialog = new MyProgressDialog(mContext);
		asyncImageLoader = new AsyncImageLoader(mContext);
		mySharedPreference = new MySharedPreference(mContext);
		Bundle bundle = getArguments();
		if(bundle != null){
			tag =bundle.getString("tag");

		}
		initView(view);
		initListener();
		// Sent after initView so that mViewPager and mIndicator are set before the handler can use
		// them.
		NetworkAgent.getInstance(mContext).getDBCategoriesApi(mHandler);

		return view;
	}

	public void initView(View view) {
		mViewPager = (ViewPager) view.findViewById(R.id.id_vp);
		mIndicator = (ViewPagerIndicator) view.findViewById(R.id.id_indicator);

	}

	public void initListener() {

	}

	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int action = msg.what;

			Bundle bundle = msg.getData();
			String response = bundle.getString("response");
			
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.cancel();
			}
			switch (action) {
				case MessageData.GET_DB_CATEGORIES_SUCCESS:
					// A reply that comes after the fragment has left its activity builds no tabs.
					if(isAdded() && Utils.judgeCodeValid(response, "1000", mContext)){
						mDatas.clear();
						datas.clear();
						// The parsed list replaces datas, and the tab titles are each entry's name
						// in the same order.
						datas = LibCategoriesData.parseLibEntriesDataListFromJSON(response);
						for (LibCategoriesData data : datas) {
							 mDatas.add(data.name);
						}
						// Must run before setAdapter below because it creates mAdapter.
						initData();
						mIndicator.setTabItemTitles(mDatas);
						// 设置ViewPaper对应的适配器
						mViewPager.setAdapter(mAdapter);
						// Defaults to the first tab; the loop keeps the last match. For example, a
						// tag equal to the entry at index 2 selects tab 2, while a null or empty
						// tag leaves tab 0.
						int p =0;
						for(int i = 0;i<mDatas.size();i++) {
							if(!StringUtil.isEmpty(tag)&&tag.equals(datas.get(i).tag)){
								p = i;
							}
						}
						mIndicator.setViewPager(mViewPager, p);
						
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 初始化fragment及数据
	 */

	private void initData() {
			
			// Cleared so that a repeated reply rebuilds the pages instead of appending a second
			// set.
			mTabContents.clear();
			for(LibCategoriesData data:datas){
				// Each page gets the category's tag as its "title" argument, which the child sends
				// to the server as its category key.
				RecCategoryChildFragment f = RecCategoryChildFragment.newInstance(data.tag);
				mTabContents.add(f);
			}
			// 设置数据的适配器
			mAdapter = new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {

				@Override
				public Fragment getItem(int position) {
					return mTabContents.get(position);
				}

				@Override
				public int getCount() {

					return mTabContents.size();
				}
			};
		
	}
}
