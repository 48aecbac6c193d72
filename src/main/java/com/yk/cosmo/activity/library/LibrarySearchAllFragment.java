/*
 * Runs a keyword search across all categories and shows the grouped results in one list. doSearch
 * stores the key, resets the page to zero, shows the progress dialog and sends the request with
 * mHandler as the callback. The refresh listener repeats the same request for the stored key. Each
 * reply reaches mHandler, which closes the dialog, stops the refresh animation and, on success,
 * gives the parsed category-to-entries map to the adapter. The handler uses mList, which is only
 * set in onCreateView, so a search must come after the view is created.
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
import android.widget.TextView;
import android.widget.Toast;

import com.yk.cosmo.R;
import com.yk.cosmo.adapter.LibSearchAllAdapter;
import com.yk.cosmo.data.LibEntriesData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.LinkedHashMap;
import java.util.List;

public class LibrarySearchAllFragment extends Fragment {

	@SuppressWarnings("unused")
	private final String TAG = LibrarySearchAllFragment.class.getSimpleName();
	/**
	 * Argument keys: newInstance writes the type and origin strings under them, and onCreateView
	 * reads them back.
	 */
	public static final String TYPE = "type";
	public static final String FROM = "from";
	private String mTitle = "DefaultValue";
	/**
	 * Replaced in onCreateView whenever arguments exist, and Bundle.getString yields null if the
	 * key is absent.
	 */
	private String mType = "single";
	private String mFrom;
	/**
	 * Only ever set to zero, so the handler treats every reply as a first-page reply.
	 */
	private int mPage = 0;
	private String mkey;
	/**
	 * Replaced by each successful parse, so results never pile up across replies; the linked map
	 * keeps the order in which the parser inserted the groups.
	 */
	private LinkedHashMap<String, List<LibEntriesData>> mDataMap = new LinkedHashMap<String, List<LibEntriesData>>();
	private View mView;
	private LXListView mList;
	private TextView mNoDataTip;
	private LibSearchAllAdapter mAllAdapter;
	private AsyncImageLoader mAsyncImageLoader;
	private Context mContext;
	private MyProgressDialog myProgressDialog;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int action = msg.what;

			Bundle ndata = msg.getData();
			String response = ndata.getString("response");
			// Every reply, success or failure, ends the dialog and the pull-to-refresh state
			// first.
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.cancel();
			}
			mList.stopRefresh();
			switch (action) {

			case MessageData.GET_DB_SEARCH_FAIL:	// 请求失败
				Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_SHORT).show();
				break;
				
			case MessageData.GET_DB_SEARCH_SUCCESS:	// 搜索结果
				// Only a reply that passes judgeCodeValid against code "1000" is parsed; anything
				// else shows the failure toast.
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					if (mPage == 0) {
						mDataMap.clear();
					}
					mDataMap = LibEntriesData.parseSearchAllDataFromJSON(response);
					// An empty first page sends the REPORT broadcast instead of touching the list;
					// this class only ever hides the no-data tip and never shows it.
					if (mPage == 0 && mDataMap.size() == 0) {
						mContext.sendBroadcast(new Intent("REPORT"));
					}else {
						mNoDataTip.setVisibility(View.GONE);
					}
					mAllAdapter.setDatas(mDataMap,mAsyncImageLoader);
					mList.stopRefresh();
				} else {
					Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
		
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle args = getArguments();
		if (args != null) {
			mType = args.getString(TYPE);
			mFrom = args.getString(FROM);
		}

		mContext = getActivity();
		mAsyncImageLoader = new AsyncImageLoader(mContext);
		myProgressDialog = new MyProgressDialog(mContext);
		mView = View.inflate(getActivity(), R.layout.lib_broadcast_list, null);
		mList = (LXListView) mView.findViewById(R.id.lib_broadcast_list_lv);
		mNoDataTip = (TextView) mView.findViewById(R.id.lib_broadcast_nodata);
		// The origin string from the arguments is handed to the adapter.
		mAllAdapter = new LibSearchAllAdapter(getActivity(),mFrom);
		mList.setAdapter(mAllAdapter);
		mList.setFooterMode(0);
		mList.setHeaderViewState(false);
		mList.setRefreshListener(new LXListView.RefreshListener() {
			
			@Override
			public void dealRefreshing() {
				// With no search made yet the key is empty, and pulling to refresh sends nothing.
				if(!StringUtil.isEmpty(mkey)){
					mPage = 0;
					NetworkAgent.getInstance(mContext)
					.getDBSearchApi("all", mkey, "0", "3",mHandler);
				}
				
			}
		});
		
		mList.setLoadMoreListener(new LXListView.LoadMoreListener() {
			
			@Override
			public void dealLoading() {
			}
		});
		return mView;
	}

	/**
	 * Stores both strings in the fragment's arguments so that onCreateView can read them back.
	 */
	public static LibrarySearchAllFragment newInstance(String type, String from) {
		Bundle args = new Bundle();
		args.putString(TYPE, type);
		args.putString(FROM, from);
		LibrarySearchAllFragment fragment = new LibrarySearchAllFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	public void doSearch(String key){
		if (myProgressDialog != null) {
			myProgressDialog.show();
		}
		mkey = key;
		mPage = 0;
		NetworkAgent.getInstance(mContext)
		.getDBSearchApi("all", key, "0", "3",mHandler);
	}

}
