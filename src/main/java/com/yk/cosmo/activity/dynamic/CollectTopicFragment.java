/*
 * Lists the current user's favorited topics in pages of 20, fetched through
 * NetworkAgent.getUserFavoritesApi and answered through handler. onCreateView builds the list and
 * sends the first request with cursor "0". Pull-to-refresh resets the paging state and requests
 * again, and reaching the bottom asks for the next page, using the favoriteTime of the last loaded
 * item as the cursor. handler appends parsed items to datas, refreshes the adapter, the cursor and
 * the batch size, and shows a "no content" footer when nothing is loaded.
 */
package com.yk.cosmo.activity.dynamic;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.adapter.CollectTopicAdapter;
import com.yk.cosmo.data.CollectTopic;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class CollectTopicFragment extends Fragment {
	public static final String BUNDLE_TITLE = "title";
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.CollectTopicFragment";

	public static CollectTopicFragment newInstance(String data) {
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_TITLE, data);
		CollectTopicFragment newFragment = new CollectTopicFragment();
		newFragment.setArguments(bundle);
		return newFragment;
	}

	private CollectTopicAdapter adapter;
	private AsyncImageLoader asyncImageLoader;
	private View footer;
	private TextView footerTv;
	private Context mContext;
	private LXListView mList;
	private View mView;
	private MyProgressDialog myProgressDialog;
	private MySharedPreference mySharedPreference;
	/**
	 * Cursor already sent in a load-more request; compared with timestamp so one page is not
	 * requested twice, and cleared by refresh.
	 */
	private String time;
	/**
	 * favoriteTime of the last item in datas after each non-empty response, sent as the cursor for
	 * the next page.
	 */
	private String timestamp;
	private String mTitle = "DefaultValue";
	/**
	 * page counts non-empty responses since the last refresh; pages keeps the value page had at
	 * the last bottom request, so another request waits until page advances.
	 */
	private int page = 0;
	private int pages = 0;
	/**
	 * Size of the latest non-empty batch; only a full batch of 20 leads to another request.
	 */
	private int listSize = 0;
	private List<CollectTopic> datas = new ArrayList<CollectTopic>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle args = getArguments();
		if (args != null) {
			mTitle = args.getString(BUNDLE_TITLE);
		}
		mContext = getActivity();
		myProgressDialog = new MyProgressDialog(getActivity());
		asyncImageLoader = new AsyncImageLoader(getActivity());
		mySharedPreference = new MySharedPreference(getActivity());
		mView = View.inflate(getActivity(), R.layout.dynamic_list, null);
		initUI();
		initListent();
		// With page at 0 the first response replaces datas instead of appending to it.
		page = 0;
		NetworkAgent.getInstance(mContext).getUserFavoritesApi(
				mySharedPreference.getUID(), "topics", "0", "20", handler);
		return mView;
	}

	private void initUI() {
		mList = (LXListView) mView.findViewById(R.id.topic_lv);
		adapter = new CollectTopicAdapter(mList, asyncImageLoader, mContext);
		mList.setAdapter(adapter);
		mList.setVisibility(View.VISIBLE);
		mList.setFooterMode(0);
		mList.setHeaderViewState(false);
		LinearLayout noData = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.no_comment, null);
		ImageView noDataIcon = (ImageView) noData
				.findViewById(R.id.no_data_panel_img);
		noDataIcon.setImageDrawable(mContext.getResources().getDrawable(
				R.drawable.ic_warning_triangle));
		// The no-data panel stays in the list as a footer and is only shown or hidden.
		footer = noData.findViewById(R.id.panel);
		footerTv = (TextView) noData.findViewById(R.id.no_data_info_new);
		footerTv.setText("暂无内容");
		mList.addFooterView(noData);
		footer.setVisibility(View.GONE);
	}

	private void initListent() {

		mList.setRefreshListener(new LXListView.RefreshListener() {
			@Override
			public void dealRefreshing() {
				// Resetting all three lets the next response clear datas and lets onBottom start
				// paging again from the first page.
				page = 0;
				pages = 0;
				time = null;

				NetworkAgent.getInstance(mContext).getUserFavoritesApi(
						mySharedPreference.getUID(), "topics", "0", "20",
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
				// Three gates before loading more. Example: the first response has 20 items, so
				// page becomes 1 and timestamp is the last item's favoriteTime; at the bottom page
				// 1 != pages 0, pages becomes 1, listSize is 20 and time is still null, so time
				// takes timestamp and 20 more are requested. A second bottom event before that
				// reply stops at page == pages. A batch of 12 sets listSize to 12 and ends
				// requests.
				if (page != pages) {
					pages = page;

					if (listSize == 20) {
						if (timestamp != null && !timestamp.equals(time)) {
							time = timestamp;

							NetworkAgent.getInstance(mContext)
									.getUserFavoritesApi(
											mySharedPreference.getUID(),
											"topics", timestamp, "20", handler);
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

	}

	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every incoming message first dismisses a showing progress dialog, whatever its code.
			if (myProgressDialog != null && myProgressDialog.isShowing())
				myProgressDialog.dismiss();
			int what = msg.what;
			Bundle data = msg.getData();
			String response = data.getString("response");
			switch (what) {
			case MessageData.GET_USERFAVORITES_SUCCESS:
				// Only a response that judgeCodeValid accepts against "1000" changes the list;
				// otherwise the indicators stop and datas is kept.
				if (Utils.judgeCodeValid(response, "1000",
						mContext)) {
					if (page == 0)
						datas.clear();
					List<CollectTopic> mDatas = CollectTopic
							.parseCollectTopicDataFromJSON(response);

					if (mDatas.size() > 0) {
						for (CollectTopic Search : mDatas)
							datas.add(Search);
						adapter.setData(datas);
						mList.stopLoad();
						mList.stopRefresh();
						// Read from datas after appending, which ends with the same item as
						// mDatas.
						timestamp = String.valueOf(datas.get(datas.size() - 1).favoriteTime);
						listSize = mDatas.size();
						// Fewer than 20 items marks the end of the list.
						if (mDatas.size() < 20) {
							mList.setNoMore(true);
						} else {
							mList.setFooterViewState(false);
							mList.setNoMore(false);
							mList.setHeaderViewState(false);
						}
						// Advancing page is what unlocks the next onBottom request.
						page++;
					} else {
						mList.stopRefresh();
						mList.setFooterViewState(true);
					}
					// Covers an empty first page or empty refresh: datas was cleared above, so the
					// adapter gets the empty list and the no-content footer is shown.
					if (datas.size() == 0) {
						adapter.setData(datas);
						mList.stopRefresh();
						mList.stopLoad();
						footer.setVisibility(View.VISIBLE);
					} else {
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
}
