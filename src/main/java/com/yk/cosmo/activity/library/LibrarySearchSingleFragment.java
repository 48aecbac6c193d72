/*
 * Searches one entry type and shows the results in a paged list that grows as the user reaches the
 * bottom. doSearch and pull-to-refresh request page "0" with size "20" for mType and mKey.
 * onBottom asks for the next page only when the last page came back full. mHandler appends each
 * successful page to dataAll, advances page and decides whether more pages remain. Together, page
 * and pages allow at most one request per page. Tapping a row opens LibraryDetailActivity with
 * that entry's id.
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
import android.widget.TextView;
import android.widget.Toast;

import com.yk.cosmo.R;
import com.yk.cosmo.adapter.LibSearchSingleAdapter;
import com.yk.cosmo.data.LibEntriesData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class LibrarySearchSingleFragment extends Fragment {

	private final String TAG = LibrarySearchSingleFragment.class.getSimpleName();
	public static final String TYPE = "type";
	public static final String FROM = "from";
	private String mTitle = "DefaultValue";
	/**
	 * The most recently parsed page, null until the first success; onBottom reads its size to
	 * decide whether to go on.
	 */
	private List<LibEntriesData>mDatas;
	/**
	 * Rows gathered across all loaded pages; this list is what the adapter shows.
	 */
	private List<LibEntriesData>dataAll=new ArrayList<LibEntriesData>();
	private String mType;
	private String mFrom;
	private String mKey;
	/**
	 * page counts the pages loaded so far and is therefore the next index to fetch; pages is the
	 * index onBottom last requested. Example: after the first reply page=1 and pages=0, so
	 * onBottom requests "1" and sets pages=1; further bottom events do nothing until the reply
	 * raises page to 2.
	 */
	private int pages,page;
	private View mView;
	private LXListView mList;
	private TextView mNoDataTip;
	private LibSearchSingleAdapter mAdapter;
	private AsyncImageLoader mAsyncImageLoader;
	private Context mContext;
	private MyProgressDialog myProgressDialog;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int action = msg.what;

			Bundle ndata = msg.getData();
			String response = ndata.getString("response");
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.cancel();
			}
			mList.stopRefresh();
			mList.stopLoad();
			switch (action) {

			case MessageData.GET_DB_SEARCH_FAIL:	// 请求失败
				Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_SHORT).show();
				break;
			
			case MessageData.GET_DB_SEARCH_SUCCESS:	// 搜索结果
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					// A first-page reply clears the gathered rows, so a new search or refresh
					// replaces them; the old rows stay on screen until that reply arrives.
					if (page == 0) {
						dataAll.clear();
						mNoDataTip.setVisibility(View.GONE);
					}
					mDatas = LibEntriesData.parseEntriesDataListFromJSON(response);
					if(mDatas.size()>0){
						dataAll.addAll(mDatas);
						mAdapter.setDatas(dataAll,mAsyncImageLoader);
						mList.stopRefresh();
						mList.stopLoad();
						// A page shorter than 20 counts as the last one. For example, pages of 20
						// and then 7 rows leave 27 rows with no-more set, while a full page keeps
						// loading open.
						if(mDatas.size()<20){
							mList.setNoMore(true);
						}else{
							mList.setFooterViewState(false);
							mList.setNoMore(false);
						}
						page+=1;
					}else{
						//没有数据
						mAdapter.setDatas(dataAll,mAsyncImageLoader);
						mList.stopRefresh();
						mList.setFooterViewState(true);
						LogUtil.v(TAG,"---page ="+page);
						if (page == 0) {
							mContext.sendBroadcast(new Intent("REPORT"));
						}
					}
				}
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
		mNoDataTip = (TextView) mView.findViewById(R.id.lib_broadcast_nodata);
		mList = (LXListView) mView.findViewById(R.id.lib_broadcast_list_lv);
		mAdapter = new LibSearchSingleAdapter(getActivity(),mList,mFrom);
		mList.setAdapter(mAdapter);
		mList.setFooterMode(0);
		mList.setHeaderViewState(false);
		initListener();
		return mView;
	}

	public static LibrarySearchSingleFragment newInstance(String type,String from) {
		Bundle args = new Bundle();
		args.putString(TYPE, type);
		args.putString(FROM, from);
		LibrarySearchSingleFragment fragment = new LibrarySearchSingleFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void initListener(){
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// Positions outside the adapter's range are ignored before the item is read.
				if (position >= 0 && position < mAdapter.getCount()) {
					Intent libdeIntent = LibraryDetailActivity.createIntent();
					libdeIntent.putExtra("id", mAdapter.getItem(position).id);
					startActivity(libdeIntent);
				}
			}
		});
		
		
		mList.setRefreshListener(new LXListView.RefreshListener() {
			
			@Override
			public void dealRefreshing() {	
				// Both counters go back to zero so that the handler clears the old rows and
				// onBottom starts again from page 1.
				page = 0;
				pages = 0;
				NetworkAgent.getInstance(mContext)
				.getDBSearchApi(mType, mKey, "0", "20",mHandler);
			}
		});
		
		mList.setLoadMoreListener(new LXListView.LoadMoreListener() {
			
			@Override
			public void dealLoading() {
				
			}
		});
		
		mList.setOnScrollListener(new LXListView.OnScrollListeners(){

			@Override
			public void onTop() {
				
			}

			@Override
			public void onSelectItem() {
				
			}

			@Override
			public void onScroll() {
				
			}

			@Override
			public void onBottom() {
				
				// Skipped while the next page is already requested or nothing has loaded yet, when
				// both counters are equal.
				if (page!= pages) {
					pages=page;
					// Only a full page of 20 suggests that another page exists; a short last page
					// stops further requests.
					if(mDatas.size()==20){
						NetworkAgent.getInstance(mContext)
						.getDBSearchApi(mType, mKey, String.valueOf(pages), "20", mHandler);
					}
				}
			}

			@Override
			public void onAutoScroll(int l, int t, int oldl, int oldt) {
				
			}

			@Override
			public void checkShowItem() {
				
			}
			
		});
	}	
	
	public void doSearch(String key){
		mKey = key;
		// With no type set, only the key is stored, and a later refresh uses it.
		if(!StringUtil.isEmpty(mType)){
			if (myProgressDialog != null) {
				myProgressDialog.show();
			}
			page = 0;
			pages = 0;
			NetworkAgent.getInstance(mContext)
			.getDBSearchApi(mType, mKey, "0", "20",mHandler);
		}
		
	}

}
