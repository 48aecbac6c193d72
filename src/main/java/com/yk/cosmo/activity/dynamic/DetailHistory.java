/*
 * Shows the locally stored chapter viewing history as a list, with no network requests. Each
 * onResume and each pull-to-refresh re-reads the records from CosmoDatabase into mDatas. It then
 * posts a REFRESHDATA message, whose handler hands the list to the adapter, stops the list
 * indicators and toggles the "暂无播放记录" footer. Tapping a row opens LibraryChapter for that record's
 * id.
 */
package com.yk.cosmo.activity.dynamic;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.activity.library.LibraryChapter;
import com.yk.cosmo.adapter.DynHistoryAdapter;
import com.yk.cosmo.data.ChapterLookedData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放记录
 */
public class DetailHistory extends Fragment {
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.DetailHistory";

	private Context mContext;

	private String TAG = "DetailHistory";
	private View mView;
	private LXListView mList;
	private MyProgressDialog myProgressDialog;

	private DynHistoryAdapter adapter;
	private View footer;
	private TextView footerTv;

	private MySharedPreference mySharedPreference;

	private AsyncImageLoader asyncImageLoader;

	/**
	 * Message code for "local data reloaded", the only value the handler acts on.
	 */
	private final int REFRESHDATA = 17;
	private int page = 0;
	private int pages = 0;
	private int listSize = 0;
	private String timestamp = "";
	private String time = "";

	private CosmoDatabase db;

	/**
	 * Replaced as a whole on every reload rather than appended to, so the adapter always gets a
	 * complete snapshot.
	 */
	private List<ChapterLookedData> mDatas = new ArrayList<ChapterLookedData>();

	public static DetailHistory newInstance() {
		DetailHistory fragment = new DetailHistory();

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		myProgressDialog = new MyProgressDialog(getActivity());
		asyncImageLoader = new AsyncImageLoader(getActivity());
		mySharedPreference = new MySharedPreference(getActivity());

		db = new CosmoDatabase(getActivity());

		// 创建视图
		mView = View.inflate(getActivity(), R.layout.dynamic_list, null);

		LogUtil.v(TAG, "---mdatas.size =" + mDatas.size());

		initView();
		initListener();

		page = 0;

		return mView;
	}

	private void initView() {
		mList = (LXListView) mView.findViewById(R.id.topic_lv);

		adapter = new DynHistoryAdapter(mList, mContext);
		mList.setAdapter(adapter);

		mList.setFooterMode(0);
		mList.setHeaderViewState(false);
		mList.setFooterViewState(true);

		LinearLayout footerParent = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.no_comment, null);
		footer = footerParent.findViewById(R.id.panel);
		footerTv = (TextView) footerParent.findViewById(R.id.no_data_info_new);
		mList.addFooterView(footerParent);
		footerTv.setText("暂无播放记录");

		// On first creation mDatas is still empty, so the empty footer shows until onResume loads
		// the records.
		if (mDatas.size() > 0) {
			footer.setVisibility(View.GONE);
		} else {
			footer.setVisibility(View.VISIBLE);
		}
	}

	private void initListener() {
		mList.setRefreshListener(new LXListView.RefreshListener() {
			@Override
			public void dealRefreshing() {
				// Reads the records directly, then routes the UI update through the handler so it
				// runs on the handler's thread.
				mDatas = db.queryChapterLookedDatas();
				Message msg = new Message();
				msg.what = REFRESHDATA;
				handler.sendMessage(msg);
			}
		});

		mList.setLoadMoreListener(new LXListView.LoadMoreListener() {
			@Override
			public void dealLoading() {
			}
		});

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.v(TAG, "onitemclick =" + position);
				// Rows are offset by one, so position 0 and positions beyond the adapter count are
				// ignored. For example, position 1 opens item 0.
				if (position - 1 < 0 || position > adapter.getCount()) {
					return;
				}
				
				Intent intent = LibraryChapter.createIntent();
				intent.putExtra("id", adapter.getItem(position - 1).id);
				startActivity(intent);
			}
		});
	}

	public final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (myProgressDialog != null) {
				if (myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
			}

			int action = msg.what;

			Bundle bundle = msg.getData();
			bundle.getString("response");
			switch (action) {
			case REFRESHDATA:
				// Everything is loaded in one read, so after an update there is never more to load
				// and setNoMore(true) disables paging.
				adapter.setDatas(mDatas);
				mList.stopLoad();
				mList.stopRefresh();
				mList.setNoMore(true);
				if (mDatas.size() > 0) {
					footer.setVisibility(View.GONE);
				} else {
					footer.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// Reloads on every resume so records added while another screen was open appear when the
		// user returns.
		mDatas = db.queryChapterLookedDatas();
		Message msg = new Message();
		msg.what = REFRESHDATA;
		handler.sendMessage(msg);

		// 友盟统计
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();

		// 友盟统计
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
}
