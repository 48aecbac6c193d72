/*
 * Shows the current user's "news" dynamic messages in a paged LXListView and lets the user mark
 * them all as read. onCreate requests the first page with cursor "0" and size 20. Pull-to-refresh
 * repeats that request, and reaching the bottom asks for the next 20 using the createTime of the
 * last loaded item as the cursor. All replies end in handler, which appends to datas, updates
 * page, listSize and timestamp, and toggles the empty-content footer. Read state lives in a
 * per-user table named from the IsReadedTable name, the UID and "news".
 */
package com.yk.cosmo.activity.dynamic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.adapter.DynMessageAdapter;
import com.yk.cosmo.data.DynamicData;
import com.yk.cosmo.data.IsReadedData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.database.IsReadedTable;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class DetailNewMessage extends BaseActivity {
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.DetailNewMessage";

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	/**
	 * page counts the non-empty batches applied since the last reset. pages remembers the value of
	 * page at the last bottom-triggered load, so a new load-more starts only after another batch
	 * has arrived.
	 */
	private int page = 0;
	private int pages = 0;
	/**
	 * time is the cursor last sent by a load-more and timestamp is the cursor the next one would
	 * send; when the two are equal, a duplicate request is blocked.
	 */
	private String time = "";
	private String timestamp = "";
	private MySharedPreference mySharedPreference;
	private MyProgressDialog myProgressDialog;
	private LXListView mList;
	private int listSize;
	private DynMessageAdapter mAdapter;
	private List<IsReadedData> newsDatas = new ArrayList<IsReadedData>();
	private List<DynamicData.news> datas = new ArrayList<DynamicData.news>();
	private AsyncImageLoader asyncImageLoader;
	private View footer;
	private TextView footerTv;
	private CosmoDatabase db;
	private String tableName;
	/**
	 * Incremented on every pull-to-refresh; load-more replies compare it against the value
	 * captured when they were sent.
	 */
	private int refreshCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_more);
		asyncImageLoader = new AsyncImageLoader(this);
		myProgressDialog = new MyProgressDialog(this);
		mySharedPreference = new MySharedPreference(this);
		initTitle("最新资讯", null, true, true, R.drawable.icon_back, null, 0,
				"全部已读", clickListener);
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);
		db = CosmoDatabase.getInstance(mContext);
		// createISREADED runs before the query so that a user's first visit reads from a table
		// that exists.
		tableName = IsReadedTable.TABLE_NAME + mySharedPreference.getUID();
		CosmoDatabase.createISREADED(tableName + "news");
		newsDatas = db.queryIsReadedList(tableName + "news");
		// handler dismisses this dialog on the first reply of any kind.
		myProgressDialog.show();
		page = 0;
		CosmoDatabase.createISREADED(IsReadedTable.TABLE_NAME + mySharedPreference.getUID()+"news");
		NetworkAgent.getInstance(mContext).getDynamicOthersDetailApi(mySharedPreference.getUID(),
				"news", String.valueOf(0), "20", handler);
		initUI();
		initListent();
	}

	private void initUI() {
		mList = (LXListView) findViewById(R.id.group_more_lv);
		mAdapter = new DynMessageAdapter(mList, mContext);
		mList.setAdapter(mAdapter);
		mList.setFooterMode(0);
		mList.setHeaderViewState(false);

		LinearLayout fooParent = (LinearLayout) LayoutInflater
				.from(mContext).inflate(R.layout.no_comment, null);
		ImageView image = (ImageView) fooParent.findViewById(R.id.no_data_panel_img);
		image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_warning_triangle));
		footer = fooParent.findViewById(R.id.panel);
		footerTv = (TextView) fooParent.findViewById(R.id.no_data_info_new);
		footerTv.setText("暂无内容");
		
		mList.addFooterView(fooParent);
		footer.setVisibility(View.GONE);

	}

	private void initListent() {
		mList.setRefreshListener(new LXListView.RefreshListener() {
			@Override
			public void dealRefreshing() {
				// Resetting page to 0 makes handler clear datas before adding the fresh first
				// page. Clearing time lets the first load-more after the refresh go out even if
				// its cursor equals an earlier one.
				page = 0;
				pages = 0;
				time = "";
				refreshCount++;
				NetworkAgent.getInstance(mContext).getDynamicOthersDetailApi(
						mySharedPreference.getUID(), "news",
						String.valueOf(0), "20", handler);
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
				// Example: a first reply of 20 items sets page to 1 and listSize to 20. At the
				// bottom, page 1 differs from pages 0, so pages becomes 1 and a request goes out
				// with the last createTime. If that reply holds 7 items, page becomes 2 but
				// listSize is 7, so later bottoms send nothing.
				if (page != pages) {
					pages = page;
					if (listSize == 20) {
						if (timestamp != null && !time.equals(timestamp)) {
							time = timestamp;
							// Captures the refresh count at send time so the wrapping handler
							// below can compare it.
							final int sentRefresh = refreshCount;
							Handler loadMoreHandler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									// Replies to a load started before the latest refresh are dropped.
									if (sentRefresh == refreshCount) {
										handler.handleMessage(msg);
									}
								}
							};
							NetworkAgent.getInstance(mContext)
									.getDynamicOthersDetailApi(
											mySharedPreference.getUID(),
											"news", timestamp, "20", loadMoreHandler);
						}
					}
				}
			}

			@Override
			public void onAutoScroll(int firstVisibleItem,
					int visibleItemCount, int pastVisibleItems, int totalItem) {

			}

			@Override
			public void checkShowItem() {

			}
		});

	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int cmdId = msg.what;
			String jsonData = msg.getData().getString("response");
			// The progress dialog is closed for every message, including ones the switch ignores.
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.cancel();
			}
			switch (cmdId) {
			case MessageData.GET_DYNAMIC_DETAIL_SUCCESS:
				if (Utils.judgeCodeValid(jsonData,
						"1000", mContext)) {
					// page 0 marks a first-page reply, after onCreate or a refresh, so the old
					// list is replaced instead of extended.
					if(page == 0){
						datas.clear();
					}
					List<DynamicData.news> loadRetDatas = DynamicData
							.parseNewsDataListFromJSON(jsonData);
					if (loadRetDatas.size() > 0) {
						for (DynamicData.news dynObj : loadRetDatas) {
							datas.add(dynObj);
						}
						mAdapter.setData(datas, asyncImageLoader);
						mList.stopRefresh();
						mList.stopLoad();
						listSize = loadRetDatas.size();
						// 获取最后一条记录的时间数值作为参数
						timestamp = String.valueOf(datas.get(datas.size()-1).createTime);
						
						// A batch shorter than 20 means the end of the feed; listSize then also
						// stops onBottom from requesting again.
						if (loadRetDatas.size() < 20) {
							mList.setNoMore(true);
						} else {
							mList.setFooterViewState(false);
							mList.setNoMore(false);
						}
						// page grows only on non-empty batches, and that growth is what lets
						// onBottom fire again.
						page += 1;
					} else {
						mList.stopRefresh();
						mList.setFooterViewState(true);
					}
					// This check runs after both branches, so an empty first page shows the footer
					// panel while an empty later page keeps the rows already loaded.
					if(datas.size() == 0){
						// 本地没有数据，显示无数据提示
						mList.stopRefresh();
						mList.stopLoad();
						footer.setVisibility(View.VISIBLE);
					}else{
						// 本地有数据，隐藏无数据提示
						footer.setVisibility(View.GONE);
					}
				} else {
					mList.stopRefresh();
					mList.stopLoad();
				}
				break;

			default:
				break;
			}
		}

	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
				break;
			case R.id.title_rightbtn_ll:
				// 全部标为已读
				AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(
						new ContextThemeWrapper(mContext, R.style.MyDialog));
				alertbBuilder.setMessage("确定全部标记为已读?")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {

						// A single "all" row, stamped with the stored dynamic server time, is
						// added to the cached list, and the whole list is written back with
						// replaceIsReadedList.
						IsReadedData data = new IsReadedData();
						data.id = "all"; // 缓存`全部已读'数据
						data.type = "news";
						data.time = String.valueOf(mySharedPreference.getDynamicServerTime(mySharedPreference.getUID()));
						newsDatas.add(data);
						db.replaceIsReadedList(newsDatas, tableName+"news");
						// 清除本地未读标识
						mySharedPreference.saveGroupNum("news", mySharedPreference.getUID(),0);
						mContext.sendBroadcast(new Intent("DynamicMain2"));
						if (datas != null&&datas.size()>0&&mAdapter!=null) {
							// Hands the unchanged list back to the adapter so its rows are rebuilt
							// after the read marks change.
							mAdapter.setData(datas,asyncImageLoader);
						}
						
						mContext.sendBroadcast(new Intent("DynamicMain2"));
					}
				}).setNegativeButton(R.string.cancel, null);
				Dialog dialog1 = alertbBuilder.create();
				// show() creates and displays the dialog; its window is then narrowed to 280dp,
				// converted to pixels for this screen.
				dialog1 = alertbBuilder.show();
				Window dialogWindow = dialog1.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				lp.width = Utils.dip2px(mContext, 280);
				dialogWindow.setAttributes(lp);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Redraws the existing rows on return without refetching; this is skipped while nothing is
		// loaded.
		if (datas.size() > 0) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	
}
