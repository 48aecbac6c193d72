/*
 * Fragment for the recent-entries page, built like the broadcast page but requesting entries
 * through getDBEntriesApi and opening the detail screen on item click. onCreateView inflates the
 * list, starts the request with mhandler as the reply target and creates the adapter. The adapter
 * is attached to the list only when a valid response arrives. The "more" row opens the full record
 * screen and appears once three or more entries come back. doSearch repeats the request for host
 * refreshes and needs the context set in onCreateView.
 */
package com.yk.cosmo.activity.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.adapter.LibRecordAdapter;
import com.yk.cosmo.data.LibEntriesData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.MyListView;

import java.util.List;

public class LibraryHomeRecFragment extends Fragment {
	private final String TAG = "LibraryMainRecFragment";
	public static final String TYPE = "type";

	private String mType = "DefaultValue";

	private View mView;

	private MyListView mListView;
	private LibRecordAdapter mRecordAdapter;
	private AsyncImageLoader mAsyncImageLoader;

	private RelativeLayout mMoreLy;
	private TextView mMoreTv;
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle arguments = getArguments();
		if (arguments != null) {
			mType = arguments.getString(TYPE);
		}
		mContext = getActivity();

		mAsyncImageLoader = new AsyncImageLoader(mContext);
		// A new view and a new request are made on every call, so recreating the view refetches
		// the entries.
		mView = View.inflate(getActivity(), R.layout.lib_main_fragment, null);
		mListView = (MyListView) mView.findViewById(R.id.lib_main_list_lv);
		mMoreLy = (RelativeLayout) mView.findViewById(R.id.lib_main_more_ly);
		mMoreTv = (TextView) mView.findViewById(R.id.lib_main_more_tv);
		mMoreTv.setText("查看所有收录作品");
		NetworkAgent.getInstance(mContext).getDBEntriesApi("new", "0", "5",
				mhandler);
		// Created but not attached here; the list has no adapter until the handler sets one on a
		// valid response.
		mRecordAdapter = new LibRecordAdapter(mContext);

		initListener();

		LogUtil.v(TAG, "-----lib_main_fragment  " + "mtype =" + mType
				+ "--arguments is null=" + arguments);

		return mView;
	}

	/**
	 * Stores the type in the arguments bundle, which onCreateView reads back under TYPE.
	 */
	public static LibraryHomeRecFragment newInstance(String type) {
		Bundle bundle = new Bundle();
		bundle.putString(TYPE, type);
		LibraryHomeRecFragment fragment = new LibraryHomeRecFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private void initListener() {

		mListView.setOnItemClickListener(new MyListView.MyOnItemClickListener() {

			@Override
			public void onItemClick(ViewGroup parent, View view, int position,
					Object data) {
				// Positions outside the adapter's range are ignored; a valid one opens the detail
				// screen for that entry's id.
				if (position >= 0 && position < mRecordAdapter.getCount()) {
					Intent libdeIntent = LibraryDetailActivity.createIntent();
					libdeIntent.putExtra("id", mRecordAdapter.getItem(position).id);
					startActivity(libdeIntent);
				}
			}
		});

		mMoreLy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the full list of recorded entries.
				Intent includeIntent = LibraryRecord.createIntent();
				startActivity(includeIntent);
			}
		});
	}

	Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int action = msg.what;

			Bundle data_bundle = msg.getData();
			String serverStr = data_bundle.getString("response");
			switch (action) {
			// Only a success whose response Utils.judgeCodeValid accepts against "1000" updates
			// the list; other message codes are ignored.
			case MessageData.GET_DB_ENTRIES_SUCCESS:
				if (Utils.judgeCodeValid(serverStr,
						"1000", mContext)) {
					List<LibEntriesData> datas = LibEntriesData
							.parseEntriesDataListFromJSON(serverStr);
					// The "more" row is shown once three or more entries arrive, and nothing hides
					// it again.
					if (datas.size()>=3) {
						mMoreLy.setVisibility(View.VISIBLE);
					}
					LogUtil.v(TAG, "---broadcast-datas.size = " + datas.size());
					mRecordAdapter.setDatas(datas, mAsyncImageLoader);
					// This is where the list first gets its adapter; later replies reattach it so
					// the list rebuilds from the new data.
					mListView.setAdapter(mRecordAdapter);
				}
				break;
			}
		}
	};

	/**
	 * Sends the same request as onCreateView; mContext must already be set, so call it only after
	 * the view exists.
	 */
	public void doSearch() {
		NetworkAgent.getInstance(mContext).getDBEntriesApi("new", "0", "5",
				mhandler);
	}
}
