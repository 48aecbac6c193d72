/*
 * Shows a grid of second-level categories for the title given to newInstance, and opens
 * LibraryCategoryResult for a tapped one. onCreateView reads the title from the arguments, builds
 * the grid and its LibCategoryAdapter, then asks NetworkAgent for the categories of that title.
 * The reply comes back through the handler field, which parses it and hands the list to the
 * adapter. The click listener reads each item's tag and name from the same adapter and passes them
 * as the "category" and "title" extras that LibraryCategoryResult reads. onResume and onPause
 * report the page to the analytics agent under LAUNCH_ACTION.
 */
package com.yk.cosmo.activity.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.adapter.LibCategoryAdapter;
import com.yk.cosmo.data.LibCategoriesData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.List;

/**
 * 二次分类
 */
public class LibraryCategoryFragment extends Fragment {
	
	/**
	 * Used both as the log tag for the requested title and as the page name reported to the
	 * analytics agent.
	 */
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity."
			+ "library.LibraryCategoryFragment";
	private final String TAG = "LibraryCategoryFragment";
	public static final String BUNDLE_TITLE = "title";

	private Context mContext;
	private MySharedPreference mySharedPreference;
	private LibCategoryAdapter adapter;
	private MyProgressDialog myProgressDialog;
	private AsyncImageLoader asyncImageLoader;

	private View mView;
	private GridView mGridView;
	private String mTitle = "DefaultValue";

	private int page = 0;
	private int pages = 0;
	private List<LibCategoriesData> mDatas;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// get arguments
		Bundle bundle = getArguments();
		// Without arguments, mTitle keeps "DefaultValue". With arguments but no title key,
		// getString yields null, and that null is sent as the request title.
		if(bundle != null){
			mTitle = bundle.getString(BUNDLE_TITLE);
		}

		//init something
		mContext = getActivity();
		myProgressDialog = new MyProgressDialog(getActivity());
		asyncImageLoader = new AsyncImageLoader(getActivity());
		mySharedPreference = new MySharedPreference(getActivity());

		//init layout
		mView = View.inflate(getActivity(), R.layout.lib_category_grid, null);
		mGridView = (GridView) mView.findViewById(R.id.lib_category_gridview);
		
		// The adapter must exist before the request below, because the handler only calls setDatas
		// on it.
		adapter = new LibCategoryAdapter(mGridView, getActivity());
		mGridView.setAdapter(adapter);
		
		//request network
		LogUtil.i(LAUNCH_ACTION, mTitle);
		// The handler passed here receives the category reply. The grid stays empty until a reply
		// passes judgeCodeValid.
		NetworkAgent.getInstance(mContext).getDBCategoryApi(mTitle, handler);
		
		initlistener();

		return mView;
	}
	
	private void initlistener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//click to detail
				if(position >= 0 && position < adapter.getCount()) {
					Intent intent = LibraryCategoryResult.createIntent();
					intent.putExtra("category", adapter.getItem(position).tag);
					intent.putExtra("title", adapter.getItem(position).name);
					startActivity(intent);
				}
			}
		});
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int action = msg.what;
			Bundle bundle = msg.getData();
			String response = bundle.getString("response");


			// Dismissed for any reply, whatever its what code.
			if (myProgressDialog != null && myProgressDialog.isShowing())
				myProgressDialog.cancel();

			switch (action) {
			// Only the success code is handled; any other message leaves the grid as it was.
			case MessageData.GET_DB_CATEGORY_SUCCESS:
				if (Utils.judgeCodeValid(response,
						"1000", mContext)) {
					
					mDatas = LibCategoriesData
							.parseSecondCategoryListFromJSON(response);

					adapter.setDatas(mDatas);
				}
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(LAUNCH_ACTION);
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(LAUNCH_ACTION);
		MobclickAgent.onPause(getActivity());
	}

	/**
	 * 创建带标题参数的Fragment
	 */
	public static LibraryCategoryFragment newInstance(String title) {
		//set bundle
		Bundle bundle = new Bundle();
		// The key matches the one onCreateView reads back through getArguments.
		bundle.putString(BUNDLE_TITLE, title);
		
		//set fragment & bundle
		LibraryCategoryFragment fragment = new LibraryCategoryFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
}
