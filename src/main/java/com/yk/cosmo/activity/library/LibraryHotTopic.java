/*
 * Shows the hot topics for one library entry as a paged list: onCreate requests the first 20
 * topics for the "id" extra, and scrolling to the bottom asks for the next 20 using the createTime
 * of the last loaded topic as the cursor. Every reply comes back through mHandler, which parses
 * it, appends to dataAll and feeds the adapter. The fields timestamp, page and pages are shared
 * between the scroll listener and the handler. Together they decide whether a reply starts a fresh
 * list and whether another page may be requested.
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
import com.yk.cosmo.activity.group.TopicBodyActivity;
import com.yk.cosmo.adapter.LibHottopicAdapter;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.TopicsData;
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

public class LibraryHotTopic extends BaseActivity {

	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.library.LibraryHotTopic";
	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}
	
	private LXListView mList;
	private LibHottopicAdapter mAdapter;
	/**
	 * All topics loaded so far; the adapter is always given this list.
	 */
	private List<TopicsData> dataAll;
	/**
	 * Only the most recent reply's batch; onBottom checks its size to tell whether a further page
	 * can exist.
	 */
	private List<TopicsData> mDatas;
	/**
	 * Paging cursor: 0 means "first load", otherwise the createTime of the last item in dataAll.
	 */
	private long timestamp = 0;
	/**
	 * page counts non-empty replies, and pages records the page value at the last bottom-triggered
	 * request, so the two differ only after a new batch arrives.
	 */
	private int page;
	private int pages;
	private String mId;
	private AsyncImageLoader asyncImageLoader;
	private MySharedPreference mySharedPreference;
	private MyProgressDialog myProgressDialog;
	
	public LibraryHotTopic() {
		dataAll = new ArrayList<TopicsData>();
		mDatas = new ArrayList<TopicsData>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_more);
		initTitle("热门话题",null,true,false,R.drawable.icon_back,null,0,null,backClickListener);
		changeBackground(R.color.white, 0,R.color.black_46, R.color.blue_4963);
		
		myProgressDialog = new MyProgressDialog(mContext);
		asyncImageLoader = new AsyncImageLoader(mContext);
		mySharedPreference = new MySharedPreference(mContext);
		// The entry id is sent with every request, including refresh and load-more.
		mId = getIntent().getStringExtra("id");
		initUI();
		initListent();
		NetworkAgent.getInstance(mContext).getDBEntryDetailsApi(mId ,"topics", "0", "20", mHandler);
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}
	

	private void initUI() {
		mList = (LXListView) findViewById(R.id.group_more_lv);
		mAdapter = new LibHottopicAdapter(mContext, mList);
		mList.setAdapter(mAdapter);
		mList.setFooterMode(1-1);
		mList.setHeaderViewState(false);
	}
	
	private void initListent(){
		mList.setRefreshListener(new LXListView.RefreshListener() {
			@Override
			public void dealRefreshing() {
				// Resetting the cursor to 0 makes the handler treat the reply as a first load, so
				// it clears dataAll and resets page and pages instead of appending.
				timestamp = 0;
				NetworkAgent.getInstance(mContext).getDBEntryDetailsApi(mId,"topics", "0", "20", mHandler);
			}
		});
		mList.setOnScrollListener(new LXListView.OnScrollListeners() {
			@Override
			public void onAutoScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount, int state) {
			}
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
				//滑动到底部执行加载更多操作
				if(page != pages){//防止重复
					pages = page;
					// A batch of exactly 20 suggests more may exist. If the last batch was 7
					// items, nothing is requested even though the page guard passed.
					if(mDatas.size() == 20 && timestamp != 0){
						NetworkAgent.getInstance(mContext).getDBEntryDetailsApi(mId,"topics", String.valueOf(timestamp), "20", mHandler);
					}
				}
			}
			@Override
			public void checkShowItem() {
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				LogUtil.v(TAG, "---a-arg2="+position);
				// The clicked row is offset by one from the adapter index. Row 0, or a row past
				// the adapter's count, opens nothing.
				if(position-1>=0 && mAdapter.getCount()>position-1){
					Intent intent = TopicBodyActivity.createIntent();
					intent.putExtra("TopicId", mAdapter.getItem(position-1).id);
					startActivity(intent);
				}
			}
		});
	}
	
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int i = msg.what;
			String response = msg.getData().getString("response");
			
			// Dialog, refresh and load indicators are stopped for every reply, success or failure.
			if(myProgressDialog != null && myProgressDialog.isShowing()){
				myProgressDialog.cancel();
			}
			mList.stopRefresh();
			mList.stopLoad();
			switch(i){
			case MessageData.GET_DB_ENTRYDETAIL_SUCCESS:
				// Only a response whose code is "1000" is processed; other codes leave the list
				// unchanged.
				if(Utils.judgeCodeValid(response,"1000", mContext)){
					if(timestamp==0){//第一次加载
						dataAll.clear();
						page = 0;
						pages = 0;
					}
					// mDatas is replaced, not appended, so it always holds just this reply's
					// batch.
					mDatas = TopicsData.parseTopicDataListFromJSON(response);
					LogUtil.v(TAG, "----data.size ="+mDatas.size());
					if(mDatas.size()>0){
						dataAll.addAll(mDatas);
						mAdapter.setDatas(dataAll, asyncImageLoader);
						mList.stopRefresh();
						mList.stopLoad();
						// The next cursor comes from the last accumulated item, not the last item
						// of this batch, which is the same element after the append.
						timestamp = dataAll.get(dataAll.size()-1).createTime;
						if(mDatas.size()<20){
							mList.setNoMore(true);
						}else{
							mList.setFooterViewState(false);
							mList.setNoMore(false);
						}
						page++;
					}else{
						// An empty reply still rebinds the adapter (clearing it on a first load)
						// and does not advance page, so the bottom guard stays closed.
						mAdapter.setDatas(dataAll, asyncImageLoader);
						mList.stopRefresh();
						mList.setFooterViewState(true);
					}
				}
				break;
			case MessageData.GET_DB_ENTRYDETAIL_FAIL:
				// On failure the existing list and cursor are kept, so a later refresh or scroll
				// can retry.
				Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
				break;
			}
		}
	};
}
