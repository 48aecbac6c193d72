/*
 * Shows the related works of one library entry in a paged pull-to-refresh list and opens a
 * selected work's detail screen. The entry id comes from the launching intent, and the first page
 * of 20 is requested at creation. Pull-to-refresh, the bottom-scroll listener and the handler
 * share the timestamp, page and pages fields. The timestamp is a paging cursor: "0" asks for a
 * fresh first page, and any other value asks for the items after that creation time. Each reply
 * reaches mHandler, which either resets or extends datas and hands it to the adapter.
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
import com.yk.cosmo.adapter.LibRelatedWorksAdapter;
import com.yk.cosmo.data.LibEntriesData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述： 资料库条目的相关作品列表
 */
public class LibraryRelatedWorks extends BaseActivity {
	
	private LXListView mList;
	private LibRelatedWorksAdapter mAdapter;
	/**
	 * Count of non-empty pages received since the last reset; compared with pages to allow one
	 * bottom-load request per received page.
	 */
	private int page;
	private int pages;
    /**
     * Size of the last non-empty batch; a full batch of 20 suggests more may exist.
     */
    private int listSize=0;
	private String timestamp = "0";
	private MyProgressDialog myProgressDialog;
	private AsyncImageLoader asyncImageLoader;	
	private MySharedPreference mySharedPreference;
	private String mId;
	
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.library.LibraryRelatedWorks";

	/**
	 * Callers must add an "id" string extra, which onCreate reads as the entry whose related works
	 * are listed.
	 */
	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_more);
		initTitle("相关作品", null, true, false, R.drawable.icon_back, null, 0, null,
				backClickListener);
		changeBackground(R.color.white,0,R.color.black_46, R.color.blue_4963);
	
		myProgressDialog = new MyProgressDialog(mContext);
		asyncImageLoader = new AsyncImageLoader(mContext);
		mySharedPreference=new MySharedPreference(mContext);
		mId=getIntent().getStringExtra("id");
		initUI();
		initListent();
		//初始化数据
        NetworkAgent.getInstance(mContext).getDBEntryDetailsApi(mId,"related","0","20",mHandler);
	}
	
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

	private void initUI() {
		mList = (LXListView) findViewById(R.id.group_more_lv);
		mAdapter = new LibRelatedWorksAdapter(mList, mContext);
		mList.setAdapter(mAdapter);
        mList.setFooterMode(0);
		mList.setHeaderViewState(false);
	}

	private void initListent() {
		// 顶部下拉列表
		mList.setRefreshListener(new LXListView.RefreshListener() {
			@Override
			public void dealRefreshing() {//下拉列表正在刷新
				// Resetting the cursor to "0" makes the handler clear datas and the page counters
				// before adding the reply, so the list is replaced, not extended.
				timestamp="0";
				NetworkAgent.getInstance(mContext).getDBEntryDetailsApi(mId,"related","0","20",
				LibraryRelatedWorks.this.mHandler);
				
			}
		});
		// 底部加载更多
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
				// 滑到底部时按时间戳加载下一页
				if(page!=pages){
					pages=page;
					// A batch under 20 means the list has ended, so no further page is requested.
					if(listSize>=20){
						if(!StringUtil.isEmpty(timestamp)){
							NetworkAgent.getInstance(mContext).getDBEntryDetailsApi(mId,"related",timestamp,"20",
									LibraryRelatedWorks.this.mHandler);
						}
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
				LogUtil.v(TAG, "---a-arg2="+position);
				// Click positions count the list header, so position maps to adapter index
				// position-1. Header clicks and out-of-range positions are ignored.
				if(position-1>=0&&mAdapter.getCount()>position-1){
					if("music".equals(mAdapter.getItem(position-1).category)
							||"game".equals(mAdapter.getItem(position-1).category)){
						Toast.makeText(mContext, "游戏和音乐资料正在收集中，敬请期待.", Toast.LENGTH_LONG).show();
					}else{
			        	Intent intent = LibraryDetailActivity.createIntent();
			    		intent.putExtra("id", mAdapter.getItem(position-1).id);
			    		startActivity(intent);
					}
				}
				
			}
	    });
	
	}

	View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
				break;
			default:
				break;
			
			}
		}
	};
	
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int action = msg.what;
			String response = msg.getData().getString("response");
			// The dialog is dismissed on every message, whatever its kind.
			if(myProgressDialog!=null&&myProgressDialog.isShowing()){
				myProgressDialog.cancel();
			}
			switch (action) {
			// Failure messages fall through to the success branch, and the response code check
			// decides what happens.
			case MessageData.GET_DB_ENTRYDETAIL_FAIL: // 请求失败
			case MessageData.GET_DB_ENTRYDETAIL_SUCCESS: // 获取相关作品列表
				if (Utils.judgeCodeValid(response, "1000",mContext)) {
					// The cursor is still "0" only on the first load or after a refresh; every
					// non-empty reply replaces it below.
					if (timestamp.equals("0")) {//下拉刷新"0"重新刷新列表
						datas.clear();
						page = 0;
						pages = 0;
					} 
					List<LibEntriesData> entriesDatas = LibEntriesData.parseEntriesDataListFromJSON(response);
					
					if (entriesDatas.size() > 0) {
						listSize=entriesDatas.size();
						for (int i = 0; i < entriesDatas.size(); i++) {
							datas.add(entriesDatas.get(i));
						}
						mAdapter.setData(datas,asyncImageLoader);
						mList.stopLoad();
						mList.stopRefresh();
						// The last item's creation time becomes the cursor for the next page.
						timestamp=entriesDatas.get(entriesDatas.size()-1).createTime+"";
						if(listSize<20){
							mList.setNoMore(true);
						}else{
							mList.setFooterViewState(false);
							mList.setNoMore(false);
							mList.setHeaderViewState(false);
						}
						// Counting the page here, and only for non-empty replies, lets onBottom
						// ask for the next page again.
						page++;
					} else {
						// An empty reply keeps the current items and shows the footer.
						mAdapter.setData(datas,asyncImageLoader);
						mList.stopRefresh();
						mList.setFooterViewState(true);
					}
				} else {
					mList.stopLoad();
					mList.stopRefresh();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Holds every loaded item in request order; positions in this list, offset by one for the
	 * header, are what onItemClick resolves.
	 */
	private List<LibEntriesData> datas=new ArrayList<LibEntriesData>();
}
