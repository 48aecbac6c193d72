/*
 * Shows a pull-to-refresh list of KotoTama items and opens a detail screen for a tapped row.
 * Requests go through NetworkAgent, and their replies come back to mHandler, which appends parsed
 * items and moves a timestamp cursor. mTimestamp, mPreTimestamp and listSize are shared by the
 * refresh, load-more and handler code, and together they decide when another page is fetched. A
 * pull to refresh resets the cursor to 0, and the next successful reply then replaces the list.
 */
package com.yk.cosmo.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.adapter.KTTMListAdapter;
import com.yk.cosmo.data.KTTMData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class KotoTamaFragment extends Fragment {
	private Context mContext;
	private final String TAG = "KotoTamaFragment";
	private View view;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;

	private KTTMListAdapter mAdapter;
	private MySharedPreference mySharedPreference;
	private MyProgressDialog myProgressDialog;
	/**
	 * This is the paging cursor. A value of 0 asks for the first page; otherwise it holds the
	 * createTime of the last item loaded.
	 */
	private long mTimestamp = 0;
	/**
	 * This holds the cursor used by the last load-more request, or -1 after a failed or rejected
	 * reply.
	 */
	private long mPreTimestamp = 0;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * This is the size of the last non-empty batch. A value of 20 means a full page, so more items
	 * may follow.
	 */
	private int listSize = 0;

	List<KTTMData> mKTTMDatas = new ArrayList<KTTMData>();

	public static KotoTamaFragment newInstance() {
		KotoTamaFragment fragment = new KotoTamaFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mySharedPreference = new MySharedPreference(mContext);
		myProgressDialog = new MyProgressDialog(mContext);
		asyncImageLoader = new AsyncImageLoader(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.activity_kototama, null);
		initView();
		initListent();
		// Both requests are sent each time the view is created, and both reply to mHandler.
		NetworkAgent.getInstance(mContext).getKTTMBannerApi(mHandler);
		NetworkAgent.getInstance(mContext).getKTTMListApi(String.valueOf(mTimestamp), "20", mHandler);
		return view;
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.kttm_list_ptlv);
		listView = mPullRefreshListView.getRefreshableView();
		mAdapter = new KTTMListAdapter(listView, mContext);
		listView.setAdapter(mAdapter);
	}

	private void initListent() {
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils
						.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resetting both fields makes the success branch clear the list first. The old
				// items stay on screen until a successful reply arrives.
				mTimestamp = 0;
				mPreTimestamp = 0;
				NetworkAgent.getInstance(mContext).getKTTMListApi(String.valueOf(mTimestamp), "20", mHandler);
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// For example, the first page of 20 ends at time T, so mTimestamp is T and
				// mPreTimestamp is 0. Reaching the end sets mPreTimestamp to T and requests from
				// T. If that returns 5 items, the cursor becomes T2 and listSize becomes 5, so the
				// next end-of-list sets mPreTimestamp to T2 but sends nothing.
				if (mTimestamp != mPreTimestamp) {
					mPreTimestamp = mTimestamp;
					if (listSize == 20) {
						NetworkAgent.getInstance(mContext).getKTTMListApi(String.valueOf(mTimestamp), "20", mHandler);
					}
				}

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.v(TAG, "-------position  = " + position);
				// Positions are shifted down by one before indexing the adapter, and any shifted
				// index below zero is ignored.
				if (position - 1 > mAdapter.getCount() || position - 1 < 0) {

				} else {
					Intent intent = KotoTamaDetailActivity.createIntent();
					intent.putExtra("kototama_id", mAdapter.getItem(position - 1).id);
					mContext.startActivity(intent);
				}
			}
		});

	}

	/**
	 * The progress dialog is closed on every reply. Messages other than the two list codes do
	 * nothing else.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.cancel();
			}
			int action = msg.what;
			String response = msg.getData().getString("response");
			switch (action) {
			case MessageData.GET_KTTM_LIST_FAIL: // request failed
				// Setting -1 makes mTimestamp differ from mPreTimestamp, so the next time the end
				// is reached the same cursor is requested again.
				mPreTimestamp = -1;
				mPullRefreshListView.onRefreshComplete();
				Toast.makeText(mContext, "数据请求失败.", Toast.LENGTH_SHORT).show();
				break;
			case MessageData.GET_KTTM_LIST_SUCCESS: // list data received
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					// The list is cleared only for a first-page reply; later pages are appended.
					if (mTimestamp == 0) {
						mKTTMDatas.clear();
					}
					List<KTTMData> mList1 = KTTMData.parseKTTMDataListFromJSON(response);
					if (mList1.size() > 0) {
						mKTTMDatas.addAll(mList1);
						mAdapter.setData(mKTTMDatas, asyncImageLoader);
						// An empty batch leaves listSize and the cursor unchanged. The cursor then
						// equals mPreTimestamp, and load-more stops asking.
						listSize = mList1.size();
					}
					if (mKTTMDatas.size() > 0) {
						mTimestamp = mKTTMDatas.get(mKTTMDatas.size() - 1).createTime;
					}
				} else {
					mPreTimestamp = -1;
				}
				mPullRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}

		}

	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
}
