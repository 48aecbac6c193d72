/*
 * Shows a paged list of works linked to one entry, whose id comes from the intent's "id" extra.
 * Tapping a work opens LibraryDetailActivity, unless its category is music or game, which only
 * shows a toast. Requests ask for 20 items of type "productions", and mHandler adds each non-empty
 * batch to datas and resets the adapter. mLatestPublishTime is both the load-more cursor and the
 * sign of a fresh load: zero means the next reply replaces the list. page and pages allow one
 * load-more per loaded batch.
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
import com.yk.cosmo.adapter.LibProductionsAdapter;
import com.yk.cosmo.data.LibEntriesData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class LibraryProductionsActivity extends BaseActivity {
	private static final String LAUNCH_ACTION ="com.yk.cosmo.activity.library.LibraryProductionsActivity" ;
	private LXListView mList;
	private LibProductionsAdapter mAdapter;
	private MySharedPreference mySharedPreference;
	private AsyncImageLoader asyncImageLoader;
	private MyProgressDialog myProgressDialog;
	private String mId;
	/**
	 * listSize is the size of the last non-empty batch; onBottom uses it to decide whether another
	 * page may exist.
	 */
	private int listSize=0;
	private int page;
	private int pages;
	private List<LibEntriesData> datas=new ArrayList<LibEntriesData>();
	/**
	 * Holds the publish time of the last item in the newest batch; it is 0 before the first batch
	 * and after a refresh.
	 */
	private long mLatestPublishTime=0;
	private final Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			int action = msg.what;
			Bundle bundle = msg.getData();
			String response = bundle.getString("response");
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.cancel();
			}
			// Both list indicators stop on every reply, before the reply is checked.
			mList.stopRefresh();
			mList.stopLoad();
			switch(action){
			// entry details response
			case MessageData.GET_DB_ENTRYDETAIL_SUCCESS:
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					
					// A zero cursor means a first load or a refresh, so the list and both counters
					// restart here rather than in dealRefreshing.
					if (mLatestPublishTime==0) {
						datas.clear();
						page=0;
						pages=0;
					}
						List<LibEntriesData> datas_buff = LibEntriesData.parseEntriesDataListFromJSON(response);
						if (datas_buff.size()>0) {
							listSize=datas_buff.size();
							for (int i = 0; i < datas_buff.size(); i++) {
								datas.add(datas_buff.get(i));
							}
							mAdapter.setData(datas, asyncImageLoader);
							mList.stopLoad();
							mList.stopRefresh();
							// A short batch, e.g. 12 items, marks the end; a full 20 keeps the
							// footer active and the header hidden.
							if (listSize<20) {
								mList.setNoMore(true);
							}else {
								mList.setFooterViewState(false);
								mList.setNoMore(false);
								mList.setHeaderViewState(false);
							}
							// Taken from the new batch, which is also the tail of datas, so the
							// next request continues after it.
							mLatestPublishTime=datas_buff.get(datas_buff.size()-1).publishTime;
							page++;
						}else {
							// With no new items page stays the same, so onBottom sends nothing
							// more until a refresh.
							mAdapter.setData(datas, asyncImageLoader);
							mList.stopRefresh();
							mList.setFooterViewState(true);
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
		setContentView(R.layout.group_more);
		initTitle("参与作品", null, true, false, R.drawable.icon_back,
				null, 0, null, backClickListener);
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);
		myProgressDialog=new MyProgressDialog(mContext);
		asyncImageLoader=new AsyncImageLoader(mContext);
		mySharedPreference=new MySharedPreference(mContext);
		mId=getIntent().getStringExtra("id");
		initUI();
		initListent();
		// The first request uses "0" as the cursor, the same value the refresh path sends.
		NetworkAgent.getInstance(mContext).getDBEntryDetailsApi(mId, "productions", "0", "20", mHandler);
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
		mAdapter=new LibProductionsAdapter(mList,mContext);
		mList.setAdapter(mAdapter);
		mList.setFooterMode(0);
		mList.setHeaderViewState(false);
	}
	
	private void initListent(){
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (position-1>=0&&position-1<mAdapter.getCount()) {
					// Music and game entries only show a toast; every other category opens
					// LibraryDetailActivity with the item's id.
					if ("music".equals(mAdapter.getItem(position-1).category)||"game".equals(mAdapter.getItem(position-1).category)) {
						Toast.makeText(mContext, "游戏和音乐资料正在收集中，敬请期待.", Toast.LENGTH_LONG).show();
					}else {
						Intent intent=LibraryDetailActivity.createIntent();
						intent.putExtra("id", mAdapter.getItem(position-1).id);
						startActivity(intent);
					}
				}
			}
		});
		
		mList.setRefreshListener(new LXListView.RefreshListener() {
			
			@Override
			public void dealRefreshing() {
				// Clearing the cursor is what makes the reply replace the list instead of
				// appending to it.
				mLatestPublishTime=0;
				NetworkAgent.getInstance(mContext).getDBEntryDetailsApi(mId, "productions", "0", "20", mHandler);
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
					// A request goes out only after a full previous batch, keyed by the last
					// publish time; e.g. after a batch of 20 ending at time T, T is sent as the
					// cursor.
					if (listSize==20) {
						if (StringUtil.isEmpty(String.valueOf(mLatestPublishTime))) {
							return;
						}
						NetworkAgent.getInstance(mContext).getDBEntryDetailsApi(mId, "productions", String.valueOf(mLatestPublishTime), "20", mHandler);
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
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				LibraryProductionsActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
}
