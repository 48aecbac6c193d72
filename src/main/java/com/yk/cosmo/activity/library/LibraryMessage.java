/*
 * Shows a paged list of news items from the network and opens a tapped item in the web page
 * activity. onCreate asks for the first 20 items, and each reply arrives on handler, which adds
 * any non-empty batch to dataAll and passes the whole list to the adapter. Pull-to-refresh starts
 * again from cursor "0". Reaching the bottom asks for the next 20, using the last item's time as
 * the cursor. Together, page and pages allow only one load-more request per loaded batch.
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
import com.yk.cosmo.activity.WebAcitivity;
import com.yk.cosmo.adapter.LibMessageAdapter;
import com.yk.cosmo.data.LibNewsData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class LibraryMessage extends BaseActivity {
	private static final String LAUNCH_ACTION ="com.yk.cosmo.activity.library.LibraryMessage" ;
	private LXListView mList;
	private LibMessageAdapter mAdapter;
	private MySharedPreference mySharedPreference;
	private AsyncImageLoader asyncImageLoader;
	private MyProgressDialog myProgressDialog;
	private String mFrom;
	private long timestamp;
	/**
	 * page counts the batches added since the last refresh; pages holds the page value for which a
	 * load-more was last sent, and onBottom only acts when the two differ.
	 */
	private int page=0;
	private int pages=0;
	/**
	 * mDatas holds only the latest batch, while dataAll holds every item shown since the last
	 * refresh.
	 */
	private List<LibNewsData> mDatas=new ArrayList<LibNewsData>();
	private List<LibNewsData> dataAll=new ArrayList<LibNewsData>();
	private final Handler handler = new Handler(){
		public void handleMessage(Message msg){
			int action = msg.what;
			Bundle bundle = msg.getData();
			String response = bundle.getString("response");
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.cancel();
			}
			switch(action){
			// request failed
			case MessageData.GET_DB_NEWS_FAIL:
			// news list response
			case MessageData.GET_DB_NEWS_SUCCESS:
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					// page 0 means a first load or a refresh, so earlier items are dropped before
					// the new batch is added.
					if(page==0){
						dataAll.clear();
					}
					mDatas=LibNewsData.parseNewsDataListFromJSON(response);
					if (mDatas.size()>0) {
						dataAll.addAll(mDatas);
						mAdapter.setDatas(dataAll,asyncImageLoader);
						mList.stopRefresh();
						mList.stopLoad();
						// The last item's time becomes the cursor for the next load-more request.
						timestamp=dataAll.get(dataAll.size()-1).time;
						// A batch shorter than the requested 20 is treated as the end, e.g. 13
						// items sets no-more, while exactly 20 keeps the footer active.
						if (mDatas.size()<20) {
							mList.setNoMore(true);
						}else {
							mList.setFooterViewState(false);
							mList.setNoMore(false);
						}
						page++;
					}else {
						// An empty batch leaves page unchanged, so onBottom sends nothing more
						// until a refresh resets the counters.
						mAdapter.setDatas(dataAll,asyncImageLoader);
						mList.stopRefresh();
						mList.setFooterViewState(true);
					}
				} else {
					mList.stopRefresh();
					mList.stopLoad();
					// Reopen the bottom trigger so a failed load-more can be sent again.
					if (page>0) {
						// With page at 2, pages becomes 1, so the next onBottom sees them differ
						// and sends the request again.
						pages=page-1;
					}
				}
				break;
			}
		}
	};
	public static Intent createIntent(){
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_more);
		initTitle("资讯速递", null, true, false, R.drawable.icon_back,
				null, 0, null, backClickListener);
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);
		myProgressDialog=new MyProgressDialog(mContext);
		asyncImageLoader=new AsyncImageLoader(mContext);
		mySharedPreference=new MySharedPreference(mContext);
		// The first request uses "0" as the cursor and 20 as the size, the same size the handler
		// and onBottom compare against.
		NetworkAgent.getInstance(mContext).getDBNewsApi("0", "20", handler);
		initUI();
		initListent();
		myProgressDialog.show();
	}
	private void initUI(){
		mList=(LXListView) findViewById(R.id.group_more_lv);
		mAdapter=new LibMessageAdapter(mList,mContext);
		mList.setAdapter(mAdapter);
		mList.setFooterMode(0);
		mList.setHeaderViewState(false);
	}
	
	private void initListent(){
		mList.setRefreshListener(new LXListView.RefreshListener() {
			
			@Override
			public void dealRefreshing() {
				// Resetting both counters makes the reply clear dataAll and lets onBottom act
				// again once it arrives.
				page=0;
				pages=0;
				NetworkAgent.getInstance(mContext).getDBNewsApi("0", "20", handler);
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
				if(page!=pages){
					pages=page;
					// A request goes out only after a full previous batch and with a known cursor;
					// pages is already updated, so a skipped call is not retried until page
					// changes.
					if(mDatas.size()==20&&timestamp!=0){
						NetworkAgent.getInstance(mContext).getDBNewsApi(String.valueOf(timestamp)
								, "20", handler);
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
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position is shifted down by one before indexing the adapter, and taps outside
				// the adapter's range are ignored.
				if (position-1>=0&&position-1<mAdapter.getCount()) {
					Intent intent=WebAcitivity.createIntent();
					intent.putExtra("url", mAdapter.getItem(position-1).url);
					intent.putExtra("name", mAdapter.getItem(position-1).title);
					intent.putExtra("type", "share");
					intent.putExtra("imgurl", mAdapter.getItem(position-1).thumbnail);
					startActivity(intent);
				}
			}
		});
	}
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				LibraryMessage.this.finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause report to the Umeng analytics agent in pairs so it can track this
		// screen's session.
		MobclickAgent.onResume(mContext);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}
}
