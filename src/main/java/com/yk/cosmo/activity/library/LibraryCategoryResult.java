/*
 * Lists library entries for one category, fetched in pages of 20 through
 * NetworkAgent.getDBSearchApi and shown in an LXListView. The caller starts it with createIntent
 * and the "category" and "title" extras. Without a category, the activity shows a toast and closes
 * before any view is set up. The first request, a pull-to-refresh and each reach of the list
 * bottom all send their reply to mHandler, which appends the parsed entries to datas, advances
 * page, and sets the list's no-more and footer state. page counts successful non-empty batches,
 * and pages records the last page already requested from onBottom; together they decide when the
 * next page is fetched.
 */
package com.yk.cosmo.activity.library;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.adapter.LibSearchSingleAdapter;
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

public class LibraryCategoryResult extends BaseActivity {

	private final static String LAUNCH_ACTION = "com.yk.cosmo.activity.library.LibraryCategoryResult";
	private String mTitle;
	private MySharedPreference mySharedPreference;
	private LibSearchSingleAdapter mAdapter;
	private MyProgressDialog myProgressDialog;
	private AsyncImageLoader asyncImageLoader;
	private String mCategory;

	private LXListView mListView;
	private TextView mNOdataTip;
	/**
	 * Most recent parsed batch; its size tells onBottom whether a full page came back.
	 */
	private List<LibEntriesData> mDatas;
	//分页参数
	private int page = 0;
	/**
	 * Last page number requested on reaching the bottom. onBottom fetches only when this differs
	 * from page.
	 */
	private int pages = 0;
	/**
	 * All entries shown so far, passed whole to the adapter after each reply.
	 */
	private List<LibEntriesData> datas = new ArrayList<LibEntriesData>();

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lib_category_result);

		//get bundle
		mTitle = getIntent().getStringExtra("title");

		//init title bar
		if(StringUtil.isEmpty(mTitle))
			super.initTitle("搜索结果",
					null, true, false,
					R.drawable.icon_back, null, 0, null, backClickListener);
		else{
			super.initTitle(mTitle,
					null, true, false,
					R.drawable.icon_back, null, 0, null, backClickListener);
		}

		//change titlebar's color
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);

		//others
		myProgressDialog = new MyProgressDialog(mContext);
		asyncImageLoader = new AsyncImageLoader(mContext);
		mySharedPreference = new MySharedPreference(mContext);

		page = 0;

		//获取搜索关键词【category】
		mCategory = getIntent().getStringExtra("category");
		// Returning right after finish keeps the request below from being sent for an empty
		// category.
		if(StringUtil.isEmpty(mCategory)) {
			Toast.makeText(this, "类别错误，无法查询", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		initView();
		initDatas();
		initListener();
		
		//request network
		LogUtil.v(TAG, "--mcategory=" + mCategory);
		// The third and fourth arguments are the page number and the page size, as strings. This
		// first call asks for page "0".
		NetworkAgent.getInstance(mContext).getDBSearchApi(
				mCategory, null, "0", "20", mHandler);
	}

	//init layout
	private void initView() {
		mListView = (LXListView) findViewById(R.id.lib_category_result_list);
		mAdapter = new LibSearchSingleAdapter(this, mListView, "lib_search_from_library");
		mNOdataTip = (TextView) findViewById(R.id.lib_category_result_no_data);

		mListView.setAdapter(mAdapter);
		mListView.setFooterMode(0);//设置手动模式
		mListView.setHeaderViewState(false);
	}

	//init data
	private void initDatas() {
		
	}

	//init listener
	private void initListener() {
		//下拉刷新数据
		mListView.setRefreshListener(new LXListView.RefreshListener() {
			@Override
			public void dealRefreshing() {
				// Resetting page to 0 makes mHandler clear datas before adding the reply, so the
				// list is replaced rather than extended.
				page = 0;
				pages = 0;
				
				//request network
				NetworkAgent.getInstance(mContext).getDBSearchApi(
						mCategory, null, "0", "20", mHandler);
			}
		});
		
		//分页 下拉加载数据
		mListView.setLoadMoreListener(new LXListView.LoadMoreListener() {
			
			@Override
			public void dealLoading() {
			}
		});
		
		//检测是否滑动到底部，实现分页 下拉加载数据
		mListView.setOnScrollListener(new LXListView.OnScrollListeners() {

			@Override
			public void onTop() {
			}

			@Override
			public void onSelectItem() {
			}

			@Override
			public void onScroll() {
				
			}

			// Example: after the first full batch, page is 1 and pages is 0, so this sets pages to
			// 1 and requests page "1". Further bottom events do nothing until a reply raises page
			// to 2.
			@Override
			public void onBottom() {
				if (page != pages) {
					// 分页操作
					pages = page;
					// A batch shorter than 20 means the last page was reached, so no further
					// request is sent.
					if (mDatas.size() == 20) {
						//request network
						NetworkAgent.getInstance(mContext).getDBSearchApi(
								mCategory, null, 
								String.valueOf(pages), "20", mHandler);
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

	//handler for request network
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int action = msg.what;
			Bundle bundle = msg.getData();
			String response = bundle.getString("response");

			if(myProgressDialog != null && myProgressDialog.isShowing())
				myProgressDialog.cancel();
			// Stopped for every reply, failures included, so the refresh and load indicators do
			// not keep running after a response.
			mListView.stopRefresh();
			mListView.stopLoad();

			switch (action) {
			case MessageData.GET_DB_SEARCH_SUCCESS:

				if(Utils.judgeCodeValid(response, "1000",
						mContext)){

					// page is 0 on the first load and after a refresh, so only those replies
					// replace the accumulated list.
					if (page == 0) {
						datas.clear();
					}
					mDatas = LibEntriesData.parseEntriesDataListFromJSON(response);
					if (mDatas.size() > 0) {
						datas.addAll(mDatas);
						mAdapter.setDatas(datas, asyncImageLoader);
						mListView.stopRefresh();
						mListView.stopLoad();

						if (mDatas.size() < 20) {
							mListView.setNoMore(true);
						} else {
							mListView.setFooterViewState(false);
							mListView.setNoMore(false);
						}
						// Raised only after a non-empty batch, which lets onBottom ask for the
						// next page.
						page++;
					} else {
						// An empty batch leaves page equal to pages, so onBottom sends no further
						// request.
						mAdapter.setDatas(datas, asyncImageLoader);
						mListView.stopRefresh();
						mListView.setFooterViewState(true);
					}
				}
				break;
			// A failure only shows a toast; datas and page stay as they were.
			case MessageData.GET_DB_SEARCH_FAIL:
				Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	//monitor click
	View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.back_ll:
				finish();
				break;

			default:
				break;
			}
		}
	};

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
