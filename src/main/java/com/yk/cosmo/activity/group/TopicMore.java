/*
 * Shows a paged list of either best group topics or group viewpoints, chosen by comparing the
 * "group_more_title" intent extra with "高能回复". onResume and pull-to-refresh reset paging and ask
 * NetworkAgent for the first 20 items, and mHandler receives the reply. The handler appends parsed
 * items to the mode's list, hands the whole list to the adapter, records the batch size and
 * advances page. onBottom asks for the next batch only when the last batch was full and no request
 * for the current page is already out. Taps open the topic or viewpoint behind the row.
 */
package com.yk.cosmo.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.adapter.GroHotViewpointAdapter;
import com.yk.cosmo.adapter.GroTopicBestAdapter;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.TopicsData;
import com.yk.cosmo.data.ViewpointData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class TopicMore extends BaseActivity {
	
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.group.TopicMore";

	/**
	 * Carries only the action, so callers must add the "group_more_title" extra, which onCreate
	 * reads and every mode branch compares.
	 */
	public static Intent createIntent() {
		Intent i = new Intent(LAUNCH_ACTION);
		return i;
	}

	private String TAG = "TopicMore";

	private String title;

	/**
	 * page counts non-empty batches received, and pages holds the page value at which the last
	 * load-more request went out; while they match, onBottom sends nothing.
	 */
	private int page;
	private int pages;// 储存下page的值 判断是否重复
	private int listSize = 0;// 上次返回的条数

	private LXListView mList;
	private GroTopicBestAdapter bestAdapter;
	private GroHotViewpointAdapter hotViewpointAdapter;
	private MySharedPreference mySharedPreference;
	private MyProgressDialog myProgressDialog;
	private AsyncImageLoader asyncImageLoader;
	List<TopicsData> recommendDatas = new ArrayList<TopicsData>();
	List<ViewpointData> viewpointDatas = new ArrayList<ViewpointData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_more);
		asyncImageLoader=new AsyncImageLoader(this);
		
		myProgressDialog = new MyProgressDialog(this);
		mySharedPreference = new MySharedPreference(this);
		title = getIntent().getStringExtra("group_more_title");

		initTitle(title, null, true, false,
				R.drawable.icon_back, null, 0, null, l);

		changeBackground(R.color.white, 0,
				R.color.black_46, R.color.blue_4963);

		initUI();
		initListent();

	}

	// 状态和数据初始化
	private void initUI() {

		mList = (LXListView) findViewById(R.id.group_more_lv);
		// Only the chosen mode's adapter is built and the other stays null, so each later branch
		// must test title the same way before touching an adapter.
		if (title.equals("高能回复")) {
			bestAdapter = new GroTopicBestAdapter(mList, mContext);
			mList.setAdapter(bestAdapter);
		} else {
			hotViewpointAdapter = new GroHotViewpointAdapter(mList,
					mContext);
			mList.setAdapter(hotViewpointAdapter);
		}

		mList.setVisibility(View.VISIBLE);
		mList.setFooterMode(0);
		mList.setHeaderViewState(false);
	}

	// 加入监听事件
	private void initListent() {
		mList.setLoadMoreListener(new LXListView.LoadMoreListener() {

			@Override
			public void dealLoading() {

			}
		});

		mList.setRefreshListener(new LXListView.RefreshListener() {

			@Override
			public void dealRefreshing() {
				// With page back at 0 the handler clears the old rows before adding the new ones,
				// and with pages also 0 onBottom stays idle until that reply arrives.
				page = 0;
				pages = 0;
				if (title.equals("高能回复")) {
					// 这里请求的是话题的
					NetworkAgent.getInstance(mContext).getGroupTopicsBestApi(
							String.valueOf(page), "20", mHandler);
				} else {
					// 这里直接请求的是观点 一旦用户点击更多的时候 就只请求观点类的了
					NetworkAgent.getInstance(mContext).getGroupViewpointsApi(
							String.valueOf(page), "20", mHandler);
				}
				myProgressDialog.showWithMessage("BiuBiuBiu~");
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
				// Example: after the first reply page is 1 and pages is 0, so this call sets pages
				// to 1 and sends a request. A second scroll to the bottom before the reply sees 1
				// == 1 and sends nothing, and the reply then raises page to 2.
				if (page != pages) {
					pages = page;
					// A batch under 20 marks the last page. Here pages has already been set, so no
					// retry happens until page changes again.
					if (listSize == 20) {// 上一页满20条才继续加载
						// Best topics page by page number. Viewpoints page by the createTime of
						// the last loaded viewpoint, which exists here because listSize is 20 only
						// after a reply has added 20 viewpoints.
						if (title.equals("高能回复")) {
							NetworkAgent.getInstance(mContext)
									.getGroupTopicsBestApi(
											String.valueOf(page), "20", mHandler);
						} else {
							// 这里直接请求的是观点 一旦用户点击更多的时候 就只请求观点类的了
							NetworkAgent
									.getInstance(mContext)
									.getGroupViewpointsApi(
											viewpointDatas
													.get(viewpointDatas.size() - 1).createTime,
											"20", mHandler);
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

		// 列表点击事件
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (title.equals("高能回复")) {
					// Position 0 is the list header, so item i sits at position i + 1. The bounds
					// keep position - 1 inside the adapter.
					if (position <= bestAdapter.getCount() && position - 1 >= 0) {
						Utils.turnType(mContext, "groupTopic", null,
								bestAdapter.getItem(position - 1).id, null);
					}
				} else {
					if (position <= hotViewpointAdapter.getCount() && position - 1 >= 0) {
						Intent viewpointIntent = ViewpointBodyActivity
								.createIntent();
						viewpointIntent.putExtra("ViewpointId",hotViewpointAdapter.getItem(position - 1).id);
						startActivity(viewpointIntent);
					}
				}
			}
		});

	}

	// 加载数据
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to the screen, so coming back from a detail page reloads and
		// replaces the first 20 rows.
		page = 0;
		pages = 0;
		if (title.equals("高能回复")) {
			NetworkAgent.getInstance(mContext).getGroupTopicsBestApi(
					String.valueOf(page), "20", mHandler);
		} else {
			NetworkAgent.getInstance(mContext).getGroupViewpointsApi(
					String.valueOf(page), "20", mHandler);
		}
		// onPause may have released the dialog
		if (myProgressDialog == null) {
			myProgressDialog = new MyProgressDialog(this);
		}
		myProgressDialog.showWithMessage("BiuBiuBiu~");
		MobclickAgent.onResume(this);
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the dialog for every reply, including rejected ones, before the result is
			// checked.
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.cancel();
			}

			final int action = msg.what;
			final String response = msg.getData().getString("response");

			switch (action) {
			case MessageData.GET_GROUP_TOPIC_BEST_SUCCESS:// 获取话题推荐中的高能回复
				// Rows change only when Utils.judgeCodeValid accepts the response for code "1000";
				// otherwise the list only stops its refresh and load indicators.
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					// The clear happens before parsing, so a first-page reply replaces the list
					// instead of appending to it.
					if (page == 0)
						recommendDatas.clear();
					List<TopicsData> datas = TopicsData
							.parseBestDataListFromJSON(response);
					if (datas.size() > 0) {
						for (TopicsData data : datas) {
							recommendDatas.add(data);
						}
						bestAdapter.setData(recommendDatas,asyncImageLoader);
						mList.stopLoad();
						mList.stopRefresh();
						listSize = datas.size();// 记录下返回的size看是否是最后一页了
						// page is still advanced after a short batch; listSize below 20 is what
						// stops onBottom.
						if (datas.size() < 20) {
							mList.setNoMore(true);
						} else {
							mList.setFooterViewState(false);
							mList.setNoMore(false);
							mList.setHeaderViewState(false);
						}
						page++;
					} else {
						mList.stopRefresh();
						mList.setFooterViewState(true);
					}
				} else {
					mList.stopLoad();
					mList.stopRefresh();
				}

				break;
			case MessageData.GET_GROUP_VIEWPOINTS_SUCCESS:// 获取小组中的观点
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					if (page == 0) {
						// 其实就是保证列表第一页数据最新的
						viewpointDatas.clear();
					}
					List<ViewpointData> datas = ViewpointData
							.parseDataListFromJSON(response);
					// Unlike the best-topic branch, an empty but non-null list goes through here:
					// nothing is added, listSize becomes 0, the list is marked as having no more,
					// and page still increments.
					if (datas != null) {
						for (ViewpointData data : datas) {
							viewpointDatas.add(data);
						}
						hotViewpointAdapter.setData(viewpointDatas,asyncImageLoader);
						mList.stopLoad();
						mList.stopRefresh();
						listSize = datas.size();// 记录下返回的size看是否是最后一页了
						if (datas.size() < 20) {
							mList.setNoMore(true);
						} else {
							mList.setFooterViewState(false);
							mList.setNoMore(false);
							mList.setHeaderViewState(false);
						}
						page++;
					} else {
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

	View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.back_ll:
				TopicMore.this.finish();
				break;
			}

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Drops the reference so onResume builds a new dialog.
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
			myProgressDialog = null;
		}
		MobclickAgent.onPause(this);
	}
}
