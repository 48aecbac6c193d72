/*
 * Shows a paged list of news linked to one entry and opens a tapped item in the web page activity.
 * The entry's id comes from the launching intent's "id" extra. onCreate asks for the first 20
 * items of type "news" for that id, and mHandler adds each non-empty batch to dataAll and
 * refreshes the adapter. Pull-to-refresh starts again from "0". Reaching the bottom asks for more,
 * sending the count of loaded batches rather than a time as the third argument, and page and pages
 * limit this to one request per batch.
 */
package com.yk.cosmo.activity.library;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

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

public class LibraryMessageThird extends BaseActivity {
	private static final String LAUNCH_ACTION ="com.yk.cosmo.activity.library.LibraryMessageThird" ;
	private LXListView mList;
	private LibMessageAdapter mAdapter;
	private MySharedPreference mySharedPreference;
	private AsyncImageLoader asyncImageLoader;
	private MyProgressDialog myProgressDialog;
	private String mId;
	private long timestamp;
	private int page=0;
	private int pages=0;
	private List<LibNewsData> mDatas=new ArrayList<LibNewsData>();
	private List<LibNewsData> dataAll=new ArrayList<LibNewsData>();
	private final Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			int action = msg.what;
			Bundle bundle = msg.getData();
			String response = bundle.getString("response");
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.cancel();
			}
			// The refresh and load-more indicators stop for every message, whatever its type,
			// before the switch.
			mList.stopRefresh();
			mList.stopLoad();
			switch(action){
			// entry details response
			case MessageData.GET_DB_ENTRYDETAIL_SUCCESS:
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					// page 0 means a first load or a refresh, so the previous items are discarded
					// before the new ones are added.
					if(page==0){
						dataAll.clear();
					}
					mDatas=LibNewsData.parseNewsDataListFromJSON(response);
					if (mDatas.size()>0) {
						dataAll.addAll(mDatas);
						mAdapter.setDatas(dataAll,asyncImageLoader);
						mList.stopRefresh();
						mList.stopLoad();
						// Here timestamp is only checked for being non-zero in onBottom; the next
						// request is keyed by the batch count instead.
						timestamp=dataAll.get(dataAll.size()-1).time;
						// Fewer than 20 items marks the end of the list; a full batch of 20 keeps
						// the footer active.
						if (mDatas.size()<20) {
							mList.setNoMore(true);
						}else {
							mList.setFooterViewState(false);
							mList.setNoMore(false);
						}
						page++;
					}else {
						// An empty batch leaves page unchanged, so no further load-more is sent
						// until a refresh resets the counters.
						mAdapter.setDatas(dataAll,asyncImageLoader);
						mList.stopRefresh();
						mList.setFooterViewState(true);
					}
				}
				break;
			// request failed
			case MessageData.GET_DB_ENTRYDETAIL_FAIL:
				// A failed request only shows a toast; page and pages stay equal, so scrolling
				// will not request that batch again.
				Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_SHORT).show();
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
		// mId is passed to every request made by this screen.
		mId=getIntent().getStringExtra("id");
		initUI();
		initListent();
		NetworkAgent.getInstance(mContext).getDBEntryDetailsApi(mId, "news", "0", "20", mHandler);
		myProgressDialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen session to the Umeng analytics agent, paired with the call in
		// onPause.
		MobclickAgent.onResume(mContext);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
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
				// Resetting both counters makes the next reply clear dataAll and reopens the
				// bottom trigger.
				page=0;
				pages=0;
				//加载数据
				NetworkAgent.getInstance(mContext).getDBEntryDetailsApi(mId, "news", "0", "20", mHandler);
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
					// After two full batches, for example, page is 2, so pages becomes 2 and "2"
					// is sent as the third argument; a short previous batch sends nothing.
					if(mDatas.size()==20&&timestamp!=0){
						//加载数据
						NetworkAgent.getInstance(mContext).getDBEntryDetailsApi(mId, "news", String.valueOf(pages), "20", mHandler);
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
				// The tapped position is shifted by one before indexing the adapter; anything
				// outside its range does nothing.
				if (position-1>=0&&position-1<mAdapter.getCount()) {
									// The web activity receives the item's url, its title as
									// "name", its thumbnail as "imgurl", and "share" as the type.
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
				LibraryMessageThird.this.finish();
				break;
			default:
				break;
			}
		}
	};
}
