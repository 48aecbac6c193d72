/*
 * Lists the newest library entries, with pull-to-refresh and load-more paging. onCreate sets up
 * the list and asks for the first 20 "new" entries. mHandler adds each batch to mDatas and hands
 * the whole list to the adapter. The createTime of the last entry in a batch is sent as the cursor
 * of the next request, made when the list reaches its bottom, and page and pages allow one such
 * request per batch. A refresh sets page back to 0, which makes the handler clear the list before
 * adding the reply.
 */
package com.yk.cosmo.activity.library;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.adapter.LibRecordAdapter;
import com.yk.cosmo.data.LibEntriesData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新收录
 * 
 *
 */
public class LibraryRecord extends BaseActivity {
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.library.LibraryRecord";

	private LibRecordAdapter mAdapter;
	private MyProgressDialog myProgressDialog;
	private LXListView mList;
	private List<LibEntriesData> mDatas = new ArrayList<LibEntriesData>();
	private MySharedPreference mySharedPreference;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * page counts non-empty batches since the last reset; pages holds the page value for which a
	 * bottom load was already sent.
	 */
	private int page = 0;
	private int pages = 0;
	/**
	 * mEntriesSize is the size of the latest batch. Only a full batch of 20 lets onBottom ask for
	 * more.
	 */
	private int mEntriesSize;
	/**
	 * The paging cursor: it starts empty and takes the createTime of the last entry in each
	 * non-empty batch.
	 */
	private String timestamp = "";

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_more);
		initTitle("最新收录",null,true,true,R.drawable.icon_back,null
				,0,null,backClickListener);
		changeBackground(R.color.white, 0, R.color.black_46,R.color.blue_4963);
		myProgressDialog = new MyProgressDialog(mContext);
		asyncImageLoader = new AsyncImageLoader(mContext);
		mySharedPreference = new MySharedPreference(mContext);
		initUI();
		initListent();
		page = 0;
		// The first request sends page, which is 0 here, as its cursor, so the handler sees page 0
		// and clears mDatas.
		NetworkAgent.getInstance(mContext).getDBEntriesApi("new", String.valueOf(page), "20", mHandler);
	}
	
	private void initUI() {
		mList = (LXListView)findViewById(R.id.group_more_lv);
		mAdapter = new LibRecordAdapter(mContext, mList);
		mList.setAdapter(mAdapter);
    	mList.setFooterMode(0);
    	mList.setHeaderViewState(false);
	}
	private void initListent() {
		
		mList.setRefreshListener(new LXListView.RefreshListener() {
			
			@Override
			public void dealRefreshing() {
				// Both counters go back to 0, so the handler clears mDatas when this reply
				// arrives. The batch that follows raises page to 1 and so allows the next bottom
				// load.
				page = 0;
				pages = 0;
				NetworkAgent.getInstance(mContext).getDBEntriesApi("new", "0", "20", mHandler);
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

				// Example: after a first full batch, page is 1 and pages is 0, so one request is
				// sent with the last createTime and pages becomes 1. Later bottom events wait
				// until the next batch makes page 2.
				if(page!=pages){
					pages = page;
					// The null check stops a request when the last entry of the previous batch had
					// no createTime.
					if(mEntriesSize == 20 && timestamp!=null){
						NetworkAgent.getInstance(mContext).getDBEntriesApi("new", timestamp, "20", mHandler);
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
				// Position 0 is the list header, so the item index is position - 1 and must be
				// below the adapter's count.
				if ((position - 1 >= 0) && (mAdapter.getCount() > position-1)) {
					Intent intent = LibraryDetailActivity.createIntent();
					intent.putExtra("id", mAdapter.getItem(position-1).id);
					startActivity(intent);
				}
			}
		});
	}
	
	 Handler mHandler = new Handler(){ 
			public void handleMessage(Message msg) { 
			      super.handleMessage(msg);                        
			      int action = msg.what;                         
			      String response = msg.getData().getString("response");
			      // The indicators are stopped before the switch, so every reply ends them,
			      // whatever its code.
			      mList.stopRefresh();
			      mList.stopLoad();
			      switch (action) {
			      case MessageData.GET_DB_ENTRIES_SUCCESS:
			    	  if (Utils.judgeCodeValid(response, "1000", mContext)) {
			    		  // page is 0 only for the first load or the reply to a refresh.
			    		  if(page == 0){
			    			  mDatas.clear();
			    		  }
			    		  List<LibEntriesData> tempData = LibEntriesData.parseEntriesDataListFromJSON(response);
			    		  // The size is recorded even for an empty batch, so a batch of 0 stops
			    		  // onBottom from asking again.
			    		  mEntriesSize = tempData.size();
			    		  if(tempData.size()>0){
			    			  mDatas.addAll(tempData);
				    		  mAdapter.setDatas(mDatas,asyncImageLoader);
				    		  mList.stopRefresh();
				    		  mList.stopLoad();
				    		  // Example: if a full batch ends with an entry created at time T, the
				    		  // next bottom request sends T as its cursor.
				    		  timestamp = tempData.get(tempData.size()-1).createTime;
				    		  if (tempData.size() < 20) {
				    			  mList.setNoMore(true);
				    		  }else {
				    			  mList.setFooterViewState(false);
				    			  mList.setNoMore(false);
				    		  }
				    		  page++;
			    		  }else{
			    			  // For an empty batch the current entries are shown again and page
			    			  // stays the same, so the bottom guard sends nothing more.
			    			  mAdapter.setDatas(mDatas,asyncImageLoader);
			    			  mList.stopRefresh();
			    			  mList.setFooterViewState(true);
			    		  }
					   }
					  break;
			      // Any other message code only stops the indicators above; the list keeps its
			      // current contents.
			      default:
			         break;
			      }
			};
		};
	/**
	 * Only a click on the view with id back_ll finishes the activity.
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
