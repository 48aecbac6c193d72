/*
 * A fragment that lists the "topTopics" entries of the group dynamic feed in a paged LXListView,
 * 20 per request. onCreateView inflates the layout, wires the list and sends the first request
 * with cursor "0". Pull-to-refresh repeats that request, and reaching the bottom asks for the next
 * batch using the operateTime of the last loaded entry as the cursor. Every reply arrives in
 * handler, which appends to datas and advances page, listSize and timestamp. Failures go through
 * resetLoadState so the same page can be requested again.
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

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.adapter.DetailRecommendAdapter;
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

public class DetailRecommendFragment extends Fragment {
	public final static String BUNDLE_TITLE = "title";
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.DetailRecommendFragment";

	/**
	 * The title travels in the arguments Bundle and is read back into mTitle in onCreateView.
	 */
	public static DetailRecommendFragment newInstance(String title) {
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_TITLE, title);

		DetailRecommendFragment myfragment = new DetailRecommendFragment();
		myfragment.setArguments(bundle);
		return myfragment;
	}
	
	private LXListView mList;

	private MyProgressDialog myProgressDialog;
	private MySharedPreference mySharedPreference;
	private View mView;
	private Context mContext;
	private int page = 0;
	private int pages = 0;
	private int listSize = 0;
	private String time = "";
	private String timestamp = "";
	private DetailRecommendAdapter adapter;
	private AsyncImageLoader asyncImageLoader;
	private List<DynPostGroupData.topTopic> datas = new ArrayList<DynPostGroupData.topTopic>();

	/**
	 * This default is kept only when the fragment is created without arguments; newInstance always
	 * sets a title.
	 */
	private String mTitle = "DefaultValue";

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
		mView = View.inflate(getActivity(), R.layout.dynamic_list, null);
		initUI();
		initListent();
		// page is set before the request so that the first reply clears datas.
		page = 0;
		NetworkAgent.getInstance(mContext).getDynamicGroupDetailApi(
				mySharedPreference.getUID(),"group","topTopics",String.valueOf(0), "20", handler);
		
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
		if (datas.size() > 0) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Hands the current list back to the adapter so the rows are rebuilt. It does nothing before
	 * the first batch arrives or before onCreateView has created the adapter.
	 */
	public void DoRefresh(){
		if (datas != null&&datas.size()>0&&adapter!=null) {
			adapter.setData(datas,asyncImageLoader);
		}
	}

	/**
	 * 请求未成功时结束刷新/加载状态，并允许再次加载同一页
	 */
	private void resetLoadState() {
		mList.stopRefresh();
		mList.stopLoad();
		time = "";
		// Example: a failed load-more with page 2 sets pages to 1. The next onBottom then sees 2
		// != 1 and, with time cleared, resends the same timestamp. With page 0, pages is left as
		// it is.
		if (page > 0) {
			pages = page - 1;
		}
	}

	private void initUI() {
		mList = (LXListView) mView.findViewById(R.id.topic_lv);
		adapter = new DetailRecommendAdapter(mList, mContext);
		mList.setAdapter(adapter);
		mList.setVisibility(View.VISIBLE);
		mList.setFooterMode(0);
		mList.setHeaderViewState(false);

	}
	
	
	private void initListent() {
		mList.setRefreshListener(new LXListView.RefreshListener() {
			@Override
			public void dealRefreshing() {
				// This is the same reset as the initial load: page 0 makes handler replace the
				// list instead of extending it.
				page = 0;
				pages = 0;
				time = "";
				NetworkAgent.getInstance(mContext).getDynamicGroupDetailApi(
						mySharedPreference.getUID(), "group","topTopics",String.valueOf(0), "20", handler);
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
				// Only one load-more is sent per received batch: pages catches up to page here,
				// and page moves on only when handler applies a non-empty reply.
				if (page != pages) {
					pages = page;
						// A previous batch shorter than 20 ends paging.
						if (listSize == 20) {
							if (timestamp != null && !time.equals(timestamp)) {
								time = timestamp;
								NetworkAgent.getInstance(mContext)
										.getDynamicGroupDetailApi(
												mySharedPreference.getUID(),"group","topTopics", timestamp,
												"20", handler);
							}
						}
				}
			}

			@Override
			public void onAutoScroll(int firstVisibleItem,
					int visibleItemCount, int pastVisibleItems, int totalItem) {
			}

			@Override
			public void checkShowItem() {
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
				LogUtil.v(LAUNCH_ACTION,"---a-arg2="+position);
				
				if (position-1>=0&&adapter.getCount() < position) {
				}

			}

		});
	}

	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed for any reply, though the switch acts only on success and
			// failure.
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
			int cmdId = msg.what;
			String jsonData = msg.getData().getString("response");
			switch (cmdId) {
			case MessageData.GET_DYNAMIC_DETAIL_SUCCESS:
				if (Utils.judgeCodeValid(jsonData,
						"1000", mContext)) {
					if(page == 0){
						datas.clear();
					}
					List<DynPostGroupData.topTopic> loadRetDatas = DynPostGroupData
							.parseTopTopicDataListFromJSON(jsonData);
					if (loadRetDatas.size() > 0) {
						for (DynPostGroupData.topTopic dynObj : loadRetDatas) {
							datas.add(dynObj);
						}
						adapter.setData(datas, asyncImageLoader);
						mList.stopRefresh();
						mList.stopLoad();
						listSize = loadRetDatas.size();
						// 获取最后一条记录的时间数值作为参数
						timestamp = String.valueOf(datas.get(datas.size()-1).operateTime);
						
						if (loadRetDatas.size() < 20) {
							mList.setNoMore(true);
						} else {
							mList.setFooterViewState(false);
							mList.setNoMore(false);
						}
						page += 1;
					} else {
						mList.stopRefresh();
						mList.setFooterViewState(true);
					}
				} else {
					// A response that Utils.judgeCodeValid rejects against "1000" is handled the
					// same way as a failure message.
					resetLoadState();
				}
				break;
			case MessageData.GET_DYNAMIC_DETAIL_FAIL:
				resetLoadState();
				break;

			default:
				break;
			}
		}

	};
}
