/*
 * Fragment for the broadcast page. When its view is created it reads its type argument, builds the
 * list, wires clicks and requests broadcast data through NetworkAgent, with mhandler as the reply
 * target. On a valid reply the handler fills the list adapter and shows the "more" row once at
 * least three items arrive. doSearch repeats the same request so the host can refresh the page,
 * and it depends on onCreateView having set mContext.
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
import com.yk.cosmo.adapter.LibHomeBroadcastAdapter;
import com.yk.cosmo.data.LibBroadcastData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.MyListView;

import java.util.List;

public class LibraryHomeBroFragment extends Fragment {
	private final String TAG = "LibraryMainFragment";
	public static final String TYPE = "type";

	private String mType = "DefaultValue";

	private View mView;

	private MyListView mListView;
	private LibHomeBroadcastAdapter mBroAdapter;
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

		// A fresh view is inflated on every call and the request below runs each time, so
		// recreating the view also refetches.
		mView = View.inflate(getActivity(), R.layout.lib_main_fragment, null);
		mListView = (MyListView) mView.findViewById(R.id.lib_main_list_lv);
		mMoreLy = (RelativeLayout) mView.findViewById(R.id.lib_main_more_ly);
		mMoreTv = (TextView) mView.findViewById(R.id.lib_main_more_tv);
		mMoreTv.setText("查看所有放送作品");
		mBroAdapter = new LibHomeBroadcastAdapter(mContext);
		mListView.setAdapter(mBroAdapter);
		initListener();

		NetworkAgent.getInstance(mContext).getDBOnairApi("9", "0", "5",
				mhandler);

		return mView;
	}

	/**
	 * Stores the type in the arguments bundle, which onCreateView reads back under TYPE.
	 */
	public static LibraryHomeBroFragment newInstance(String type) {
		Bundle bundle = new Bundle();
		bundle.putString(TYPE, type);
		LibraryHomeBroFragment fragment = new LibraryHomeBroFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	private void initListener() {
		mListView.setOnItemClickListener(new MyListView.MyOnItemClickListener() {

			@Override
			public void onItemClick(ViewGroup parent, View view, int position,
					Object data) {
				// Positions outside the adapter's range are ignored; a valid one opens the chapter
				// screen for that item's id.
				if (position >= 0 && position < mBroAdapter.getCount()) {
					Intent intent = LibraryChapter.createIntent();
					intent.putExtra("id", mBroAdapter.getItem(position).id);
					startActivity(intent);
				}

			}
		});

		mMoreLy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent broadcastIntent = LibraryBroadcast.createIntent();
				startActivity(broadcastIntent);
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
			case MessageData.GET_DB_ONAIR_SUCCESS:
				if (Utils.judgeCodeValid(serverStr,
						"1000", mContext)) {
					List<LibBroadcastData> datas = LibBroadcastData
							.parseBroDataListFromJSON(serverStr);
					// The "more" row is shown here when three or more items arrive, and nothing
					// hides it again.
					if (datas.size()>=3) {
						mMoreLy.setVisibility(View.VISIBLE);
					}
					LogUtil.v(TAG, "----bro size = " + datas.size());
					mBroAdapter.setDatas(datas, mAsyncImageLoader);
					// The adapter is set again after setDatas so the list rebuilds from the new
					// data.
					mListView.setAdapter(mBroAdapter);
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
		NetworkAgent.getInstance(mContext).getDBOnairApi("9", "0", "5",
				mhandler);

	}
}
