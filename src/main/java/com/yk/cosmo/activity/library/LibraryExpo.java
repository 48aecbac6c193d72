/*
 * Shows the expo list 20 items per request through getDBComicconApi, with replies handled by
 * handler, which appends them to datas and refreshes the adapter. The first request and each
 * pull-to-refresh send page 0, which tells handler to clear datas. Later pages send the startTime
 * of the last expo received instead of a page number. The guards in onBottom use page, pages,
 * listSize, timestamp and time to stop duplicate or useless next-page requests.
 */
package com.yk.cosmo.activity.library;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.adapter.LibExpoAdapter;
import com.yk.cosmo.data.LibComicconData;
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

/**
 * 展会列表
 * 
 */
public class LibraryExpo extends BaseActivity {
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.library.LibraryExpo";
	/** 缓存 */
	private MySharedPreference mySharedPreference;
	/** 异步加载 */
	private AsyncImageLoader asyncImageLoader;
	/** 适配器 */
	private LibExpoAdapter mAdapter;
	/** 加载提示 */
	private MyProgressDialog myProgressDialog;
	/** 列表 */
	private LXListView mList;
	/** 已加载页数 */
	private int page = 0;
	/** 上次触发加载更多时的页数 */
	private int pages = 0;
	/** 上次页面获取数量 */
	private int listSize = 0;
	/** 分页用的时间戳（最后一条展会的开始时间） */
	private String timestamp = "";
	/**
	 * The timestamp last sent by onBottom; it blocks a repeat request for the same page and is
	 * reset to "" by a refresh.
	 */
	private String time = "";
	/** 所有展会 */
	private List<LibComicconData> datas = new ArrayList<LibComicconData>();

	public static Intent createIntent() {
		return new Intent(LAUNCH_ACTION);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lib_more);

		initTitle("展会", null, true, false, R.drawable.icon_back, null,
				0, null, titleClickListener);
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);

		myProgressDialog = new MyProgressDialog(mContext);
		asyncImageLoader = new AsyncImageLoader(mContext);
		mySharedPreference = new MySharedPreference(mContext);
		page = 0;
		// The first request passes "0" as its first argument; later pages pass a start time in
		// that position instead.
		NetworkAgent.getInstance(mContext).getDBComicconApi(String.valueOf(page), "20", handler);
		initUI();
		initListent();
		myProgressDialog.show();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		mList = (LXListView) findViewById(R.id.group_more_lv);
		mAdapter = new LibExpoAdapter(mList,false,mContext);
		mList.setAdapter(mAdapter);
		mList.setFooterMode(0);
		mList.setHeaderViewState(false);
	}

	private void initListent() {
		mList.setRefreshListener(new LXListView.RefreshListener() {
			@Override
			public void dealRefreshing() {
				// 下拉刷新
				page = 0;
				pages = 0;
				time = "";
				NetworkAgent.getInstance(mContext).getDBComicconApi(String.valueOf(page), "20",
						handler);
			}
		});
		mList.setLoadMoreListener(new LXListView.LoadMoreListener() {
			@Override
			public void dealLoading() {
			}
		});
		mList.setOnScrollListener(new LXListView.OnScrollListeners() {
			@Override
			public void onSelectItem() {
			}

			@Override
			public void onBottom() {
				// 滑动到底部时加载下一页
				if (page == pages) {
					return;
				}
				pages=page;
				// Only a last non-empty reply of exactly 20 items suggests another page.
				if (listSize != 20) {
					return;
				}
				if (timestamp==null) {
					return;
				}
				if (time.equals(timestamp)) {
					return;
				}
				time = timestamp;
				// The last item's start time goes where the first request sent the page number.
				NetworkAgent.getInstance(mContext).getDBComicconApi(timestamp, "20", handler);
			}

			@Override
			public void onScroll() {
			}

			@Override
			public void onTop() {
			}

			@Override
			public void checkShowItem() {
			}

			@Override
			public void onAutoScroll(int l, int t, int oldl, int oldt) {
			}
		});
	}

	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int action = msg.what;
			String response = msg.getData().getString("response");
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.cancel();
			}
			// Every message, success or not, ends the list's loading and refresh indicators; other
			// messages fall through to default with no toast.
			mList.stopLoad();
			mList.stopRefresh();
			switch (action) {
			case MessageData.GET_DB_COMICCON_SUCCESS:// 获取展会列表成功
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					// True only for the first reply after onCreate or a refresh, since each
					// non-empty reply increments page.
					if (page==0) {
						datas.clear();
					}
					List<LibComicconData> comicconData = LibComicconData.parseLibComicconDataListFromJSON(response);
					if (comicconData != null && comicconData.size() > 0) {
						datas.addAll(comicconData);
						mAdapter.setDatas(datas, 0, 0,asyncImageLoader);
						mList.stopLoad();
						mList.stopRefresh();
						listSize = comicconData.size();
						// The last item's startTime, converted to a string, marks where the next
						// page begins.
						timestamp = String.valueOf(comicconData.get(comicconData.size() - 1).startTime);
						// A short page marks the end of the list; a full page keeps loading more
						// enabled.
						if (comicconData.size() < 20) {
							mList.setNoMore(true);
						} else {
							mList.setFooterViewState(false);
							mList.setNoMore(false);
							mList.setHeaderViewState(false);
						}
						page++;
					} else {
						// An empty or null reply keeps what datas holds (nothing after a refresh)
						// and resets the refresh and footer state.
						mAdapter.setDatas(datas, 0, 0,asyncImageLoader);
						mList.stopRefresh();
						mList.setFooterViewState(true);
					}
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Only the back button is handled; the title was set up without a right button.
	 */
	View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:// 返回按钮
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
		// Unlike the comment screen, only the session calls are made here, with no page start or
		// end tracking.
		MobclickAgent.onResume(mContext);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}
}
