/*
 * Shows one grid page of subcategories for a single top-level category key. newInstance stores the
 * key, and onCreateView reads it back, builds the grid adapter and asks NetworkAgent for that
 * category's children, passing the handler. When the reply passes the "1000" code check, the
 * handler parses the list and hands it to the adapter, first putting a "broadcast" entry at the
 * front when the key is "anime". A tap on that entry opens LibraryBroadcast. A tap on any other
 * entry opens LibraryCategoryResult with its tag and name. Both record an analytics event keyed by
 * the parent category.
 */
package com.yk.cosmo.activity.recommend;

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
import com.yk.cosmo.activity.library.LibraryBroadcast;
import com.yk.cosmo.activity.library.LibraryCategoryResult;
import com.yk.cosmo.adapter.RecCategoryChildAdapter;
import com.yk.cosmo.data.LibCategoriesData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecCategoryChildFragment extends Fragment {

	/**
	 * Used here only as a log tag.
	 */
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.recommend.RecCategoryChildFragment";
	private final String TAG = "LibraryCategoryFragment";
	public static final String BUNDLE_TITLE = "title";
	private GridView mGridView;
	private View mView;
	private Context mContext;
	private RecCategoryChildAdapter adapter;
	private MyProgressDialog myProgressDialog;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * The key whose page gets the extra daily-broadcast entry; BROADCAST is the tag that marks
	 * that entry for the click listener.
	 */
	public static final String ANIME = "anime";
	public static final String BROADCAST = "broadcast";
	private MySharedPreference mySharedPreference;
	/**
	 * The key is stored under BUNDLE_TITLE, and onCreateView reads the same "title" string back.
	 */
	public static RecCategoryChildFragment newInstance(String title) {
		Bundle args = new Bundle();
		args.putString(BUNDLE_TITLE, title);
		RecCategoryChildFragment fragment = new RecCategoryChildFragment();
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * Kept when the fragment has no arguments, and in that case sent to the server as the category
	 * key.
	 */
	private String mTitle = "DefaultValue";
	private int page = 0;
	private int pages = 0;
	private List<LibCategoriesData> mDatas = new ArrayList<LibCategoriesData>();
	/**
	 * Created with the no-argument constructor, so replies are handled on the thread that built
	 * the fragment.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int action = msg.what;

			Bundle bundle = msg.getData();
			String response = bundle.getString("response");
			
			// The dialog is cancelled for every message, whatever its what code, before the reply
			// is checked.
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.cancel();
			}
			switch (action) {
				case MessageData.GET_DB_CATEGORY_SUCCESS:
					if(Utils.judgeCodeValid(response, "1000", mContext)){
						mDatas.clear();
						mDatas = LibCategoriesData.parseSecondCategoryListFromJSON(response);
						// Inserted at index 0 so it becomes the first grid cell; its empty id and
						// BROADCAST tag are what the click listener matches on.
						if(ANIME.equals(mTitle)){
							LibCategoriesData data = new LibCategoriesData();
							data.id = "";
							data.name = "每日放送";
							data.tag = BROADCAST;
							mDatas.add(0, data);
						}
						adapter.setDatas(mDatas, asyncImageLoader);
					}
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		// Inflated with no parent; the container passed in is not used.
		mView = View.inflate(getActivity(), R.layout.lib_category_grid, null);
		if(args!=null){
			mTitle =args.getString("title");
		}
		LogUtil.v(TAG, "--mtitle = "+ mTitle);
		mContext = getActivity();
		myProgressDialog = new MyProgressDialog(getActivity());
		asyncImageLoader = new AsyncImageLoader(getActivity());
		
		mySharedPreference = new MySharedPreference(getActivity());
		mGridView = (GridView) mView.findViewById(R.id.lib_category_gridview);
		adapter = new RecCategoryChildAdapter(mGridView, getActivity(),mTitle);
		mGridView.setAdapter(adapter);
		
		LogUtil.i(LAUNCH_ACTION, mTitle);
		// The request is sent each time onCreateView runs, so a rebuilt view fetches its list
		// again. The handler must already exist, and it is created with the fragment.
		NetworkAgent.getInstance(mContext).getDBCategoryApi(mTitle, handler);
		initlistener();
		return mView;
	}

	
	
	
	private void initlistener(){
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores positions outside the adapter's current range, such as a tap arriving
				// while the list is being replaced.
				if(position >=0 && position < adapter.getCount()){
					// the "broadcast" tag opens the daily on-air list
					if(BROADCAST.equals(adapter.getItem(position).tag)){
						Intent intent = LibraryBroadcast.createIntent();
						startActivity(intent);
						HashMap<String, String> map = new HashMap<String, String>();
						// The event map is keyed by the parent category. For example, tapping the
						// first cell on the "anime" page records anime → onair, and other cells
						// record their own tag as the value.
						map.put(mTitle, "onair");
						MobclickAgent.onEvent(getActivity(), "category", map);
					}else{ // other
						Intent intent = LibraryCategoryResult.createIntent();
						// The result screen receives the subcategory tag as "category" and its
						// display name as "title".
						intent.putExtra("category",
								adapter.getItem(position).tag);
						intent.putExtra("title",
								adapter.getItem(position).name);
						startActivity(intent);
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(mTitle, adapter.getItem(position).tag);
						MobclickAgent.onEvent(getActivity(), "category", map);
						LogUtil.v(TAG, "-----category tag = "+adapter.getItem(position).tag);
					}
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
}
