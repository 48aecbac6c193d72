/*
 * Shows the characters of one library entry, fetched in batches of 20 through getDBEntryDetailsApi
 * with the "roles" type and the entry "id" extra. Paging is keyed by a timestamp: "0" starts from
 * the top. After each non-empty batch, the timestamp becomes the createTime of the last entry
 * held, and the next onBottom request sends it. handler appends each parsed batch to datas and
 * redraws the adapter. page, pages and listSize decide in onBottom whether another batch is
 * requested.
 */
package com.yk.cosmo.activity.library;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.adapter.LibCharactersAdapter;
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

/**
 * 登场角色页
 */
public class LibraryCharacters extends BaseActivity {
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity." +
			"library.LibraryCharacters";
	private LXListView mList;
	private LibCharactersAdapter mAdapter;
	private AsyncImageLoader asyncImageLoader;
	private MySharedPreference mySharedPreference;
	private MyProgressDialog myProgressDialog;
	private String mId;

	//分页
	private int page;
	private int pages ;
	/**
	 * Size of the last non-empty batch; a value of 20 means more may follow.
	 */
	private int listSize = 0;
	/**
	 * Request cursor: "0" for a fresh load, otherwise the createTime of the last character shown.
	 */
	private String timestamp;
	private List<LibEntriesData> datas = new ArrayList<LibEntriesData>();

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_more);
		super.initTitle("登场角色", null, true, false,
				R.drawable.icon_back, null, 0, null, backClickListener);
		//change titlebar's color
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);

		myProgressDialog = new MyProgressDialog(mContext);
		asyncImageLoader = new AsyncImageLoader(mContext);
		mySharedPreference = new MySharedPreference(mContext);
		mId = getIntent().getStringExtra("id");

		initUI();
		initListent();
		timestamp = "0";
		NetworkAgent.getInstance(mContext).getDBEntryDetailsApi(
				mId, "roles", timestamp, "20", handler);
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
		mAdapter = new LibCharactersAdapter(mList, mContext);
		mList.setAdapter(mAdapter);
		mList.setFooterMode(0);// 设置手动模式
		mList.setHeaderViewState(false);// 不显示头部
	}

	private void initListent() {
		// 下拉刷新
		mList.setRefreshListener(new LXListView.RefreshListener() {
			@Override
			public void dealRefreshing() {
				// Only the cursor is reset here. handler resets page, pages and datas when the
				// reply arrives with timestamp still "0".
				timestamp = "0";
				NetworkAgent.getInstance(mContext).getDBEntryDetailsApi(
						mId, "roles", timestamp, "20", handler);
			}
		});
		// 分页 下拉加载数据
		mList.setLoadMoreListener(new LXListView.LoadMoreListener() {
			@Override
			public void dealLoading() {
			}
		});
		// 检测是否滑动到底部，实现分页 下拉加载数据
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

			// Example: a first batch of 20 sets page to 1 and timestamp to the 20th item's
			// createTime. On reaching the bottom, pages becomes 1 and that timestamp is sent. A
			// following batch of 5 sets listSize to 5, so later bottom events request nothing.
			@Override
			public void onBottom() {
				// 判断是否需要跳转分页操作
				if (page != pages) {
					// 分页操作
					pages = page;
					// 是否还有数据
					if (listSize == 20
							&& !StringUtil.isEmpty(timestamp)) {
						// 进行请求数据
						NetworkAgent.getInstance(mContext)
						.getDBEntryDetailsApi(mId, "roles",
								timestamp, "20", handler);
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

	// handler for request network
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int action = msg.what;
			Bundle bundle = msg.getData();
			String response = bundle.getString("response");

			if (myProgressDialog != null && myProgressDialog.isShowing())
				myProgressDialog.cancel();
			// Only the refresh indicator is stopped for every reply; stopLoad runs only after a
			// non-empty batch.
			mList.stopRefresh();

			switch (action) {
			case MessageData.GET_DB_ENTRYDETAIL_SUCCESS:
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					// A reply to a "0" request replaces the whole list, whether that request came
					// from onCreate or from a refresh.
					if(timestamp.equals("0")){
						datas.clear();
						page = 0;
						pages = 0;
					}
					List<LibEntriesData> mDatas = LibEntriesData.parseRolesDataListFromJSON(response);
					if (mDatas.size() > 0) {

						// 记录请求的条数
						listSize = mDatas.size();

						datas.addAll(mDatas);
						mAdapter.setData(datas, asyncImageLoader);
						mList.stopLoad();
						mList.stopRefresh();
						// The cursor advances only after a non-empty batch, so an empty reply
						// keeps the previous one.
						timestamp = datas.get(datas.size() - 1).createTime;

						// 判断是否有更多数据
						if (mDatas.size() < 20) {
							mList.setNoMore(true);
						} else {
							// 显示还有更多数据
							mList.setFooterViewState(false);
							mList.setNoMore(false);
							mList.setHeaderViewState(false);// 不显示头部
						}
					} else {
						mAdapter.setData(datas, asyncImageLoader);
						mList.stopRefresh();
						mList.setFooterViewState(true);
					}
					// Raised for every reply that passes judgeCodeValid, whether the batch was
					// empty or not.
					page++;
				}
				break;
			}
		}
	};

	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
				case R.id.back_ll: {
					finish();
				}
				break;
			}
		}
	};
}
