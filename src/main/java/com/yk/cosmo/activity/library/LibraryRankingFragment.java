/*
 * Shows one category's ranking as a paged list inside a LibraryRanking tab. onCreateView reads the
 * category argument, sets up the list and asks NetworkAgent for the first 20 entries. Replies
 * arrive on mHandler, which adds each batch to dataAll and passes it to the adapter. The rank of
 * the last entry received is sent as the offset of the next request, which is made when the list
 * reaches its bottom, and page and mPrePage allow one such request per batch. A pull-to-refresh
 * sets rank back to 0, which tells the handler to drop the old list.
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
import android.widget.Toast;

import com.yk.cosmo.R;
import com.yk.cosmo.adapter.LibRankingAdapter;
import com.yk.cosmo.data.LibRankData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.LXListView;

import java.util.ArrayList;
import java.util.List;

public class LibraryRankingFragment extends android.support.v4.app.Fragment{
	public static final String TAG = "LibraryRankingFragment";
	private Context mContext;
	private View mView;
	private LXListView mList;
	private LibRankingAdapter mAdapter;
	private AsyncImageLoader mAsyncImageLoader;
	
	/**
	 * mDatas holds only the latest batch and is replaced on every reply; dataAll gathers every
	 * batch shown in the list.
	 */
	private List<LibRankData> mDatas = new ArrayList<LibRankData>();
	private List<LibRankData> dataAll = new ArrayList<LibRankData>();
	private String mCategory;
	public static final String CATEGORY = "category";
	
	/**
	 * page counts non-empty batches since the last reset, mPrePage holds the page value for which
	 * a bottom load was already sent, and rank is the offset sent with that load.
	 */
	private int page;
	private int rank;
	private int mPrePage;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Bundle bundle = getArguments();
		if (null != bundle) {
			mCategory = bundle.getString(CATEGORY);
		}
		
		mContext = getActivity();
		mAsyncImageLoader = new AsyncImageLoader(mContext);
		mView = View.inflate(getActivity(), R.layout.lib_broadcast_list, null);
		mList = (LXListView)mView.findViewById(R.id.lib_broadcast_list_lv);
		mAdapter = new LibRankingAdapter(mList,getActivity());
		mList.setAdapter(mAdapter);
    	page = 0;
    	mList.setFooterMode(0);
    	mList.setHeaderViewState(false);
		// The first request always starts at offset "0". Because rank is still 0 at that point,
		// the handler treats the reply as a fresh list.
		NetworkAgent.getInstance(mContext).getDBRankingApi(mCategory,"0", "20", mHandler);

		mList.setRefreshListener(new LXListView.RefreshListener() {
			
			@Override
			public void dealRefreshing() {
				// With rank at 0, the handler clears dataAll and both page counters when this
				// reply arrives.
				rank = 0;
				NetworkAgent.getInstance(mContext).getDBRankingApi(mCategory,"0", "20", mHandler);
			}
		});
		mList.setLoadMoreListener(new LXListView.LoadMoreListener() {
			
			@Override
			public void dealLoading() {
			}
		});
		mList.setOnScrollListener(new LXListView.OnScrollListeners() {
			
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

				// Example: after the first batch, page is 1 and mPrePage is 0, so one request is
				// sent and mPrePage becomes 1. Further bottom events are ignored until the next
				// batch raises page to 2. A last batch smaller than 20 means the end, so no
				// request follows.
				if(page!=mPrePage){
					mPrePage = page;
					if(mDatas.size() == 20 ){
						NetworkAgent.getInstance(mContext).getDBRankingApi(mCategory,String.valueOf(rank), "20", mHandler);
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
    	mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long arg3) {
				LogUtil.v(TAG,"---a-arg2="+position);
				
				// Position 0 is the list header, so the item index is position minus 1.
				if (((position - 1) >= 0) && (mAdapter.getCount() >= (position))) {
					Intent intent = LibraryDetailActivity.createIntent();
					intent.putExtra("id", mAdapter.getItem(position-1).id);
					getActivity().startActivity(intent);
				}
			}
		});
		return mView;
	}
	
	Handler mHandler = new Handler(){ 
		public void handleMessage(Message msg) { 
		      int action = msg.what;                         
		      String response = msg.getData().getString("response");
		      // Both indicators are stopped before the switch, so a failed or invalid reply still
		      // ends the refresh and load-more spinners.
		      mList.stopRefresh();
		      mList.stopLoad();
		      switch (action) {
		      case MessageData.GET_DB_RANKING_SUCCESS:
		    	  if (Utils.judgeCodeValid(response, "1000", mContext)) {
		    		  // rank is 0 only for the first load or the reply to a refresh.
		    		  if(rank == 0){
		    			  page = 0;
		    			  mPrePage = 0;
		    			  dataAll.clear();
		    		  }
		    		  mDatas = LibRankData.parseRankDataListFromJSON(response);
		    		  if(mDatas.size()>0){
		    			  dataAll.addAll(mDatas);
			    		  mAdapter.setDatas(dataAll,mAsyncImageLoader);
			    		  mList.stopRefresh();
			    		  mList.stopLoad();
			    		  if (mDatas.size() < 20) {
			    			  mList.setNoMore(true);
			    		  }else {
			    			  mList.setFooterViewState(false);
			    			  mList.setNoMore(false);
		    		  	  }
			    		  // Example: a batch whose last entry has rank 40 makes the next bottom
			    		  // request start at "40".
			    		  rank = mDatas.get(mDatas.size()-1).rank;
			    		  page++;
		    		  }else{
		    			  // For an empty batch the entries already gathered are shown again and
		    			  // page is not raised, so onBottom sends no further request.
		    			  mAdapter.setDatas(dataAll,mAsyncImageLoader);
		    			  mList.stopRefresh();
		    			  mList.setFooterViewState(true);
		    		  }
				   }
				  break;
		      // A failed request changes neither rank nor page, so the list keeps its entries and
		      // the next bottom event does not repeat the request.
		      case MessageData.GET_DB_RANKING_FAIL:
		    	  Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_SHORT).show();
		    	  break;
		      default:
		         break;
		      }
		};
	};
	
	/**
	 * The category goes into the arguments Bundle, which the framework restores when it recreates
	 * the fragment; onCreateView reads it back under CATEGORY.
	 */
	public static LibraryRankingFragment newInstance(String category) {
		Bundle args = new Bundle();
		args.putString(CATEGORY, category);
		LogUtil.v(TAG,"---cagegory="+category);
		LibraryRankingFragment fragment = new LibraryRankingFragment();
		fragment.setArguments(args);
		return fragment;
	}
}
