/*
 * Shows the signed-in user's comments in a pull-to-refresh list that loads more pages as the user
 * scrolls. onCreateView builds the views, wires the listeners and requests the first page of 20
 * with cursor "0". Every reply comes back through handler, which appends the parsed items to
 * datas, hands the whole list to the adapter and stores the last item's createTime as the cursor
 * for the next page. The fields page, pages, time and listSize are shared between handler and the
 * onBottom listener, so that reaching the bottom sends at most one request per page received. A
 * refresh resets them, and the next valid reply then replaces the list.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.adapter.PostCommentAdapter;
import com.yk.cosmo.data.DynPostCommentData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class PostCommentFragment extends Fragment {
	private static final String LAUNCH_ACTION = PostCommentFragment.class
			.getName();
	/**
	 * Replaced by the BUNDLE_TITLE argument in onCreateView when arguments are present.
	 */
	private String mTitle = "DefaultValue";
	public static final String BUNDLE_TITLE = "title";

	private MyProgressDialog myProgressDialog;// 异步等待对话框
	private LXListView mList;
	private Context mContext;
	private PostCommentAdapter adapter;
	private AsyncImageLoader asyncImageLoader;
	private MySharedPreference mySharedPreference;// 内部参数保存
	private View mView;
	/**
	 * createTime of the last item in datas, as text. onBottom sends it as the cursor for the next
	 * page.
	 */
	private String timestamp;
	/**
	 * Counts the valid, non-empty replies since creation or the last refresh. While it is 0, the
	 * next valid reply replaces datas instead of extending it.
	 */
	private int page = 0;// 分页相关
	/**
	 * Holds the value of page at the last onBottom that passed its check, so each increment of
	 * page allows one more-load attempt.
	 */
	private int pages = 0;// 分页相关
	/**
	 * Stays 0 until the first non-empty reply, so onBottom cannot load more before then.
	 */
	private int listSize = 0;// 分页参数列表长度
	/**
	 * The cursor most recently sent by onBottom. It blocks a second request with the same cursor
	 * and is cleared by a refresh.
	 */
	private String time;
	/**
	 * Accumulates items across pages. The same list object is passed to the adapter after each
	 * reply.
	 */
	private List<DynPostCommentData> datas = new ArrayList<DynPostCommentData>();

	private TextView footerTv;
	/**
	 * Panel inside the no-data footer. It is shown only when a valid reply leaves datas empty.
	 */
	private View footer;

	/**
	 * The argument is stored under BUNDLE_TITLE and read back into mTitle in onCreateView.
	 */
	public static PostCommentFragment newInstance(String s) {
		PostCommentFragment newFragment = new PostCommentFragment();
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_TITLE, s);
		newFragment.setArguments(bundle);
		return newFragment;
	}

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

		// The layout is inflated with no parent. initUI must run after this because it looks up
		// views in mView, and initListent after initUI because it needs mList.
		mView = View.inflate(getActivity(), R.layout.dynamic_list, null);
		initUI();
		initListent();
		// With page at 0, the first valid reply clears datas. The size "20" sent here matches the
		// 20 that handler and onBottom compare against.
		page = 0;
		NetworkAgent.getInstance(mContext).getUserEntryApi(
				mySharedPreference.getUID(), "comments", "0", "20", handler);
		return mView;
	}

	private void initUI() {
		mList = (LXListView) mView.findViewById(R.id.topic_lv);
		adapter = new PostCommentAdapter(mList, mContext);
		mList.setAdapter(adapter);
		mList.setFooterMode(0);
		mList.setHeaderViewState(false);

		// The no-data view is added once as a list footer, and afterwards only its inner panel is
		// shown or hidden.
		LinearLayout noData = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.no_comment, null);
		ImageView imageView = (ImageView) noData
				.findViewById(R.id.no_data_panel_img);
		imageView.setImageDrawable(mContext.getResources().getDrawable(
				R.drawable.ic_warning_triangle));
		footer = noData.findViewById(R.id.panel);
		footerTv = (TextView) noData.findViewById(R.id.no_data_info_new);
		footerTv.setText("\u6682\u65e0\u5185\u5bb9");
		mList.addFooterView(noData);
		footer.setVisibility(View.GONE);
	}

	private void initListent() {
		mList.setRefreshListener(new LXListView.RefreshListener() {
			@Override
			public void dealRefreshing() {
				// All three paging fields are reset so that the next reply replaces datas and
				// onBottom is allowed to fire again.
				page = 0;
				pages = 0;
				time = null;
				NetworkAgent.getInstance(mContext).getUserEntryApi(
						mySharedPreference.getUID(), "comments", "0", "20", handler);
			}
		});

		mList.setLoadMoreListener(new LXListView.LoadMoreListener() {
			@Override
			public void dealLoading() {
			}
		});

		mList.setOnScrollListener(new LXListView.OnScrollListeners() {
			@Override
			public void onScroll() {
			}

			@Override
			public void onSelectItem() {
			}

			@Override
			public void onTop() {
			}

			@Override
			public void onBottom() {
				// Example: the first reply has 20 items, so page becomes 1. onBottom sees 1 != 0,
				// sets pages to 1 and requests with the last createTime. If that reply has 7
				// items, page becomes 2 and listSize 7, so the next onBottom sets pages to 2 but
				// sends nothing.
				if (page != pages) {
					pages = page;
					// A full reply of 20 is taken to mean more may follow. A null timestamp means
					// no item has arrived yet.
					if (listSize == 20 && null != timestamp
							&& !timestamp.equals(time)) {
						time = timestamp;
						NetworkAgent.getInstance(mContext).getUserEntryApi(
								mySharedPreference.getUID(), "comments",
								timestamp, "20", handler);
					}
				}
			}

			@Override
			public void checkShowItem() {
			}

			@Override
			public void onAutoScroll(int firstVisibleItem,
					int visibleItemCount, int pastVisibleItems, int totalItemCount2) {
			}
		});

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				LogUtil.v(LAUNCH_ACTION, "---a-arg2=" + position);
				if (position - 1 >= 0 && adapter.getCount() < position) {
				}
			}
		});

	}

	/**
	 * Handles replies from NetworkAgent, reading the JSON text from the "response" key of the
	 * message data. Messages with any other what code only dismiss the dialog.
	 */
	public final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}

			int what = msg.what;
			Bundle bundle = msg.getData();
			String response = bundle.getString("response");

			switch (what) {
			case MessageData.GET_USER_ENTRY_SUCCESS:
				// On an invalid code the list indicators are stopped and nothing below runs, so
				// datas and page keep their state.
				if (!Utils.judgeCodeValid(response, "1000", mContext)) {
					mList.stopRefresh();
					mList.stopLoad();
					return;
				}
				// datas is cleared here rather than in the refresh listener, so the old rows stay
				// on screen until a valid first page arrives.
				if (page == 0) {
					datas.clear();
				}
				List<DynPostCommentData> list = DynPostCommentData
						.parseDynPostCommentDataListFromJSON(response);

				if (list.size() > 0) {
					for (DynPostCommentData d : list) {
						datas.add(d);
					}
					adapter.setData(datas, asyncImageLoader);
					mList.stopLoad();
					mList.stopRefresh();
					// This counts only the items in this reply: 20 for a full page.
					listSize = list.size();
					// The cursor is read from the end of the accumulated list, which after the
					// append is the last item of this reply.
					timestamp = String.valueOf(datas.get(datas.size() - 1).createTime);
					// The end of the list is set when this reply holds fewer than 20 items.
					if (list.size() < 20) {
						mList.setHeaderViewState(true);
						mList.setNoMore(true);
					} else {
						mList.setFooterViewState(false);
						mList.setNoMore(false);
					}
					// Incremented only on a non-empty reply, which is what allows onBottom to
					// request again.
					page++;
				} else {
					// page is not incremented after an empty reply, so onBottom stays inactive
					// until a refresh.
					mList.stopRefresh();
					mList.setFooterViewState(true);
				}

				// True when the first page came back empty, since datas was just cleared.
				if (datas.size() == 0) {
					adapter.setData(datas, asyncImageLoader);
					mList.stopRefresh();
					mList.stopLoad();
					footer.setVisibility(View.VISIBLE);
				} else {
					footer.setVisibility(View.GONE);
				}

				break;
			}
		}
	};
}
