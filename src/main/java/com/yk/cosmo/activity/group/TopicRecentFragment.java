/*
 * Shows the newest group topics as a paged list inside a fragment. onCreateView builds the list
 * and requests the first 20 topics with cursor "0", and mHandler appends each accepted batch and
 * remembers the createTime of the last topic. Scrolling to the bottom sends that createTime as the
 * next cursor, but only when the last batch was full, the cursor differs from the one sent before,
 * and the page guard allows it. Pull-to-refresh resets the paging state, and tapping a row records
 * it in the adapter's click history and opens the topic.
 */
package com.yk.cosmo.activity.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.adapter.GroTopicRecentAdapter;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.TopicsData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class TopicRecentFragment extends Fragment {
	
	private String TAG = "TopicRecent";

	private Context mContext;
	/**
	 * Same guard as a load-more lock: page rises with each non-empty reply, and pages takes page's
	 * value when a request is sent.
	 */
	private int page;
	private int pages;

	private int topicSize;

	private LXListView mList;
	private GroTopicRecentAdapter mAdapter;
	// user-data
	private MySharedPreference mySharedPreference;
	private MyProgressDialog myProgressDialog;

	private AsyncImageLoader asyncImageLoader;
	private List<TopicsData> datas = new ArrayList<TopicsData>();

	private View mView;

	/**
	 * time is the cursor last sent and timestamp is the cursor to send next. Both start as "", so
	 * onBottom sends nothing before the first reply sets timestamp.
	 */
	private String time = "";
	private String timestamp = "";

	public static TopicRecentFragment newInstance() {
		TopicRecentFragment f = new TopicRecentFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = View.inflate(getActivity(), R.layout.group_topic, null);
		mContext = getActivity();
		mySharedPreference = new MySharedPreference(mContext);
		myProgressDialog = new MyProgressDialog(mContext);
		asyncImageLoader = new AsyncImageLoader(mContext);

		initUI();
		initListent();

		// Makes the first reply clear datas; pages keeps its default 0, so onBottom waits for that
		// reply.
		page = 0;
		NetworkAgent.getInstance(mContext).getGroupTopicRecentApi("0", "20",
				mHandler);
		return mView;
	}

	private void initUI() {

		mList = (LXListView) mView.findViewById(R.id.topic_lv);
		mAdapter = new GroTopicRecentAdapter(mList, mContext);
		mList.setAdapter(mAdapter);
		mList.setVisibility(View.VISIBLE);

		mList.setFooterMode(0);
		mList.setHeaderViewState(false);
	}

	private void initListent() {
		mList.setRefreshListener(new LXListView.RefreshListener() {
			@Override
			public void dealRefreshing() {
				page = 0;
				pages = 0;
				// Clearing time lets the next reply's timestamp be sent again even if it equals
				// the cursor used before the refresh.
				time = "";
				NetworkAgent.getInstance(mContext).getGroupTopicRecentApi("0",
						"20", mHandler);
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
				if (page != pages) {
					pages = page;
					// Example: after one full reply topicSize is 20 and timestamp is that batch's
					// last createTime, which differs from "", so it is sent and copied into time.
					// A repeat with the same timestamp is refused.
					if (topicSize == 20 && timestamp != null
							&& !time.equals(timestamp)) {
						time = timestamp;
						NetworkAgent.getInstance(mContext).getGroupTopicRecentApi(
								timestamp, "20", mHandler);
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
				LogUtil.v(TAG, "---a-arg2=" + position);
				// Position 0 is the list header, so row i is adapter item i - 1; the bounds keep
				// that index inside the adapter.
				if (position - 1 >= 0 && mAdapter.getCount() > position - 1) {
					mAdapter.saveClickHistory(mAdapter.getItem(position - 1).id);
					Intent intent = TopicBodyActivity.createIntent();
					intent.putExtra("TopicId", mAdapter.getItem(position - 1).id);
					getActivity().startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TopicRecentFragment.this.getClass()
				.getSimpleName());
		// Reloads the adapter's click history and redraws rows, so topics opened from this list
		// show their clicked state when the user returns.
		if (mAdapter != null && datas.size() > 0) {
			mAdapter.initClickHistory();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			myProgressDialog.dismiss();
			myProgressDialog = null;
		}
		MobclickAgent.onPageEnd(TopicRecentFragment.this.getClass()
				.getSimpleName());
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.cancel();
			}
			final int action = msg.what;
			final String response = msg.getData().getString("response");
			switch (action) {
			case MessageData.GET_GROUP_TOPIC_RECENT_SUCCESS:// 获取小组中的最新话题
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					if (page == 0)
						datas.clear();
					List<TopicsData> topicsDatas = TopicsData
							.parseTopicDataListFromJSON(response);
					if (topicsDatas.size() > 0) {
						for (TopicsData data : topicsDatas) {
							datas.add(data);
						}
						mAdapter.setDatas(datas,asyncImageLoader);
						mList.stopRefresh();
						mList.stopLoad();

						topicSize = topicsDatas.size();// 记录下返回的size看是否是最后一页了
						// Taken from the whole list, not the batch, so the cursor always points
						// past the last row shown.
						timestamp = String.valueOf(datas.get(datas.size() - 1).createTime);
						if (topicsDatas.size() < 20) {
							mList.setNoMore(true);
						} else {
							mList.setFooterViewState(false);
							mList.setNoMore(false);
						}
						page++;
					} else {
						mList.stopRefresh();
						mList.stopLoad();
						mList.setFooterViewState(true);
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
}
