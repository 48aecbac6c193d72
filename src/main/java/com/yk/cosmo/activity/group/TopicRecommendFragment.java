/*
 * Shows recommended topics in an LXListView whose header holds a search entry and two "more"
 * links. Topics come from getNavTopicsApi in pages of 20, keyed by mSince. Pull-to-refresh resets
 * mSince to "0", and reaching the bottom asks for the next page. mHandler appends each page to
 * datas, moves mSince to the last item's operateTime and sets topicSize, which allows or blocks
 * the next bottom load.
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

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.adapter.GroHomeRecommendAdapter;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.TopicsData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.LXListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子推荐话题（含 banner 与言弹），按最后一条的 operateTime 分页；头部进入搜索、高能回复/热门观点
 */
public class TopicRecommendFragment extends Fragment {

	private String TAG = "TopicRecommend";

	private Context mContext;
	private LXListView mList;
	private GroHomeRecommendAdapter mAdapter;
	private AsyncImageLoader asyncImageLoader;
	private List<TopicsData> datas = new ArrayList<TopicsData>();
	private View mView;
	/** "0" 为第一页；之后为最后一条的 operateTime */
	private String mSince = "0";
	/**
	 * Size of the last page loaded. Only 20 lets onBottom fire, and it is set to zero while a
	 * request is out.
	 */
	private int topicSize;

	public static TopicRecommendFragment newInstance() {
		TopicRecommendFragment f = new TopicRecommendFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = View.inflate(getActivity(), R.layout.group_topic, null);
		mContext = getActivity();
		asyncImageLoader = new AsyncImageLoader(mContext);
		mList = (LXListView) mView.findViewById(R.id.topic_lv);
		View header = View.inflate(mContext, R.layout.group_recommend_header, null);
		header.findViewById(R.id.group_recommend_best_tv).setOnClickListener(moreListener);
		header.findViewById(R.id.group_recommend_hot_tv).setOnClickListener(moreListener);
		header.findViewById(R.id.group_recommend_search_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(DiscoverSearch.createIntent());
			}
		});
		mList.addHeaderView(header);
		mAdapter = new GroHomeRecommendAdapter(mList, mContext);
		mList.setAdapter(mAdapter);
		mList.setFooterMode(0);
		mList.setHeaderViewState(false);
		mList.setRefreshListener(new LXListView.RefreshListener() {
			@Override
			public void dealRefreshing() {
				// Resetting to "0" makes the handler clear datas before adding the new first page.
				mSince = "0";
				NetworkAgent.getInstance(mContext).getNavTopicsApi(mSince, "20", mHandler);
			}
		});
		mList.setOnScrollListener(new LXListView.OnScrollListeners() {
			@Override
			public void onBottom() {
				// 上一页满 20 条才有下一页；发出后清零，避免重复请求
				if (topicSize == 20) {
					topicSize = 0;
					NetworkAgent.getInstance(mContext).getNavTopicsApi(mSince, "20", mHandler);
				}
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
			public void onAutoScroll(int l, int t, int oldl, int oldt) {
			}

			@Override
			public void checkShowItem() {
			}
		});
		NetworkAgent.getInstance(mContext).getNavTopicsApi(mSince, "20", mHandler);
		return mView;
	}

	private View.OnClickListener moreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = TopicMore.createIntent();
			// Both header links open the same TopicMore screen. Only the title extra differs,
			// chosen by which view was tapped.
			intent.putExtra("group_more_title", v.getId() == R.id.group_recommend_best_tv ? "高能回复" : "热门观点");
			startActivity(intent);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TopicRecommendFragment.this.getClass().getSimpleName());
		// Hands the topics already loaded to the adapter again on each resume. Nothing happens
		// while none are loaded.
		if (mAdapter != null && datas.size() > 0) {
			mAdapter.setData(datas, asyncImageLoader);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TopicRecommendFragment.this.getClass().getSimpleName());
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response = msg.getData().getString("response");
			// Both the refresh and load indicators stop for every reply, success or not.
			mList.stopRefresh();
			mList.stopLoad();
			if (msg.what == MessageData.GET_GROUP_TOPIC_SUCCESS && Utils.judgeCodeValid(response, "1000", mContext)) {
				// mSince still at "0" means this reply is the first page, so earlier topics are
				// dropped instead of duplicated.
				if ("0".equals(mSince)) {
					datas.clear();
				}
				List<TopicsData> topics = TopicsData.parseTopicDataListFromJSON(response);
				datas.addAll(topics);
				mAdapter.setData(datas, asyncImageLoader);
				topicSize = topics.size();
				if (topics.size() > 0) {
					// The next cursor is the operateTime of the last topic in the whole list. A
					// page whose last topic has 1500 makes the next request use "1500". An empty
					// page leaves the cursor as it was.
					mSince = String.valueOf(datas.get(datas.size() - 1).operateTime);
				}
				// A short page, say 7 topics, marks the end. topicSize is then 7, so onBottom
				// stops asking.
				mList.setNoMore(topics.size() < 20);
			} else if (!"0".equals(mSince)) {
				// A failed later page puts topicSize back to 20, so the next bottom reach retries
				// with the same cursor. A failed first page leaves it unchanged.
				topicSize = 20;
			}
		}
	};
}
