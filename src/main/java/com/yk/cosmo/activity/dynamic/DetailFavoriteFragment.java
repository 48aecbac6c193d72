/*
 * Shows the signed-in user's "liked" group activity as a paged, pull-to-refresh list. The first
 * page is requested when the view is created and again on each pull-to-refresh. Later pages are
 * requested when the list reaches its bottom, using the createTime of the last loaded item as the
 * cursor. Every response arrives in the handler, which appends the parsed items to datas, pushes
 * them into the adapter and updates the paging counters that onBottom checks. An empty-state
 * footer appears when nothing has been loaded.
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

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.adapter.DetailFavoriteAdapter;
import com.yk.cosmo.data.DynPostGroupData;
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

public class DetailFavoriteFragment extends Fragment {
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.DetailFavoriteFragment";

	public static final String BUNDLE_TITLE = "title";
	private Context mContext;

	private String mTitle = "DefaultValue";

	private MyProgressDialog myProgressDialog;
	private LXListView mList;
	private DetailFavoriteAdapter adapter;

	private TextView footerTv;
	private View mView;
	private View footer;

	private AsyncImageLoader asyncImageLoader;
	private MySharedPreference mySharedPreference;

	/**
	 * page counts non-empty batches since the last reset, and 0 makes the handler clear datas.
	 * pages stores the page value at which the last load-more fired, so onBottom requests each
	 * page only once.
	 */
	private int page = 0;
	private int pages = 0;
	/**
	 * listSize is the size of the last non-empty batch. timestamp is the cursor for the next
	 * request, and time is the cursor most recently sent, so an unchanged cursor is never
	 * requested twice.
	 */
	private int listSize = 0;
	private String time = "";
	private String timestamp = "";
	
	/**
	 * Holds all loaded items across pages. The adapter receives this same list, and it is cleared
	 * only when a page-0 response arrives.
	 */
	private List<DynPostGroupData.toLike> datas = new ArrayList<DynPostGroupData.toLike>();

	/**
	 * The title goes into the arguments bundle, so it is still there when the fragment is
	 * recreated from saved state.
	 */
	public static DetailFavoriteFragment newInstance(String title) {
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_TITLE, title);

		DetailFavoriteFragment fragment = new DetailFavoriteFragment();
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mTitle = bundle.getString(BUNDLE_TITLE);
		}

		mContext = getActivity();
		myProgressDialog = new MyProgressDialog(getActivity());
		asyncImageLoader = new AsyncImageLoader(getActivity());
		mySharedPreference = new MySharedPreference(getActivity());

		// 创建视图
		mView = View.inflate(getActivity(), R.layout.dynamic_list, null);

		initUI();
		initListent();
		
		// Requests the first page: "0" as the cursor and "20" as the page size. The handler treats
		// a batch of fewer than 20 items as the last page.
		page = 0;
		NetworkAgent.getInstance(mContext).getDynamicGroupDetailApi(mySharedPreference.getUID(), "group", "toLikes", "0", "20", handler);

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
		
		// Redraws rows that may have changed while the fragment was hidden, for example after
		// DetailGroup marks everything read.
		if (datas.size() >0) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * DetailGroup calls this after writing its "all read" records. It passes the current list back
	 * to the adapter without a network request, and does nothing before the view or any data
	 * exists.
	 */
	public void DoRefresh() {
		if (datas != null && datas.size()>0 && adapter !=null) {
			adapter.setData(datas, asyncImageLoader);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		mList = (LXListView) mView.findViewById(R.id.topic_lv);
		adapter = new DetailFavoriteAdapter(mList, mContext);
		mList.setAdapter(adapter);
		mList.setVisibility(View.VISIBLE);
		// The empty-state panel is added as a list footer. It stays hidden until the handler finds
		// datas empty after a successful response.
		mList.setFooterMode(0);
		mList.setHeaderViewState(false);

		LinearLayout footerParent = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.no_comment, null);
		ImageView image = (ImageView) footerParent.findViewById(R.id.no_data_panel_img);
		image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_warning_triangle));
		footer = footerParent.findViewById(R.id.panel);
		footerTv = (TextView) footerParent.findViewById(R.id.no_data_info_new);
		footerTv.setText("暂无内容");
		mList.addFooterView(footerParent);
		footer.setVisibility(View.GONE);
	}

	private void initListent() {
		mList.setRefreshListener(new LXListView.RefreshListener() {
			@Override
			public void dealRefreshing() {
				// Resetting page to 0 makes the next response replace datas instead of appending.
				// Clearing pages and time lets load-more fire again for the new first page.
				page = 0;
				pages = 0;
				time = "";
				NetworkAgent.getInstance(mContext).getDynamicGroupDetailApi(mySharedPreference.getUID(), "group", "toLikes", "0", "20", handler);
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
				// For example, after a first batch of 20, page is 1 and pages is 0. The first
				// bottom hit sets pages to 1 and sends the last item's createTime. If that batch
				// returns 7, listSize becomes 7 and no further request is made.
				if (page != pages) {
					pages = page;
					if (listSize == 20) {
						if (timestamp != null) {
							if (!time.equals(timestamp)) {
								time = timestamp;
								NetworkAgent.getInstance(mContext).getDynamicGroupDetailApi(mySharedPreference.getUID(), "group", "toLikes", timestamp, "20", handler);
							}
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
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				LogUtil.v(LAUNCH_ACTION, "---a-arg2=" + position);

				// Position 0 is treated as a non-item row and positions past the adapter count are
				// ignored. Valid clicks currently only produce the log line.
				if (position - 1 < 0 || adapter.getCount() < position) {
					return;
				}
			}
		});
	}

	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any shown progress dialog is closed on every message, whatever its outcome.
			if (myProgressDialog != null) {
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
			}

			int action = msg.what;
			Bundle bundle = msg.getData();

			String response = bundle.getString("response");
			switch (action) {
			case MessageData.GET_DYNAMIC_DETAIL_SUCCESS:
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					// A page-0 response replaces the list, which covers both the initial load and
					// a pull-to-refresh.
					if (page == 0) {
						datas.clear();
					}

					List<DynPostGroupData.toLike> datasTemp = DynPostGroupData.parseToLikeDataListFromJSON(response);
					if (datasTemp.size() > 0) {
						for(DynPostGroupData.toLike data : datasTemp) {
							datas.add(data);
						}
						
						adapter.setData(datas, asyncImageLoader);
						mList.stopRefresh();
						mList.stopLoad();

						// Records the batch size and the last item's createTime as the cursor,
						// which onBottom needs before it will request the next page.
						listSize = datasTemp.size();
						timestamp = String.valueOf(datas.get(datas.size() - 1).createTime);
						// A short batch means there are no more pages. A full batch of 20
						// re-enables loading more.
						if (datasTemp.size() < 20) {
							mList.setNoMore(true);
						} else {
							mList.setFooterViewState(false);
							mList.setNoMore(false);
						}
						page++;
					} else {
						// An empty batch leaves page unchanged, so onBottom will not re-request
						// the same cursor.
						mList.stopRefresh();
						mList.setFooterViewState(true);
					}

					// After a successful response, datas decides whether the "暂无内容" footer is
					// shown.
					if (datas.size() == 0) {
						mList.stopRefresh();
						mList.stopLoad();
						footer.setVisibility(View.VISIBLE);
					} else {
						footer.setVisibility(View.GONE);
					}
				} else {
					// On a failed check, only the refresh and load indicators are stopped; the
					// existing data stays.
					mList.stopRefresh();
					mList.stopLoad();
				}
				break;
			}
		}
	};
}
