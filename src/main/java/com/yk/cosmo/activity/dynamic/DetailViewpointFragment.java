/*
 * Shows a paged list of "toTopics" items for the user's group, fetched through NetworkAgent 20 at
 * a time and drawn by DetailViewpointAdapter in an LXListView. onCreateView builds the list and
 * its empty-state footer, attaches the listeners and sends the first request with cursor "0".
 * Pull-to-refresh resets paging and repeats that request. Reaching the bottom asks for the next
 * page, using the last item's createTime as the cursor. Every reply lands on handler, which
 * appends to datas, advances page, records listSize and timestamp, and shows or hides the footer.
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

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.adapter.DetailViewpointAdapter;
import com.yk.cosmo.data.DynPostGroupData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class DetailViewpointFragment extends Fragment {
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.DetailViewpointFragment";
	
	private Context mContext;
	private View mView;
	private String mTitle = "DefaultValue";
	public static final String BUNDLE_TITLE = "title";
	
	private View footer;
	private TextView footerTv;
	
	private LXListView mList;
	private DetailViewpointAdapter adapter;
	
	/**
	 * page counts non-empty successful replies since the last reset, and pages holds the page
	 * value at which onBottom last fired. Comparing the two lets each received page trigger at
	 * most one load-more.
	 */
	private int page = 0;	
	private int pages=0;
	private int listSize = 0;
	/**
	 * time is the cursor last sent for load-more and timestamp is the createTime of the newest
	 * last item. When they are equal, the same cursor is not requested twice.
	 */
	private String time ="";
	private String timestamp = "";
	
	/**
	 * Items gathered across pages. The list is cleared only when a successful reply arrives while
	 * page is still 0.
	 */
	private  List<DynPostGroupData.toTopic> datas = new ArrayList<DynPostGroupData.toTopic>();
	private AsyncImageLoader asyncImageLoader; 
	private MyProgressDialog myProgressDialog;
	private MySharedPreference mySharedPreference;
	public static DetailViewpointFragment newInstance(String data) {
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_TITLE, data);
		DetailViewpointFragment fragment = new DetailViewpointFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// With no arguments, mTitle keeps "DefaultValue".
			mTitle = bundle.getString(BUNDLE_TITLE);
		}
		mContext = getActivity();
		myProgressDialog = new MyProgressDialog(getActivity());
		asyncImageLoader = new AsyncImageLoader(getActivity());
		mySharedPreference = new MySharedPreference(getActivity());
		mView = View.inflate(getActivity(), R.layout.dynamic_list, null);
		
		initUI();
		initListent();
		
		page = 0;
		// page is set to 0 before the request so that the reply replaces datas instead of
		// appending. Here "0" is the starting cursor and "20" is the page size.
		NetworkAgent.getInstance(mContext).getDynamicGroupDetailApi(mySharedPreference.getUID(), "group", "toTopics","0", "20", handler);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
		// The adapter already exists here because onCreateView creates it. The adapter is notified
		// only once items have arrived.
		if (datas.size() > 0) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Pushes the current list into the adapter again. Nothing happens before the first data has
	 * arrived or before onCreateView has created the adapter.
	 */
	public void DoRefresh(){
		if (datas!=null&&datas.size()>0&& adapter!=null) {
			adapter.setData(datas, asyncImageLoader); 
		}
	}

	private void initUI() {
		mList = (LXListView) mView.findViewById(R.id.topic_lv);
		adapter = new DetailViewpointAdapter(mList, mContext);
		mList.setAdapter(adapter);
		mList.setFooterMode(0);
		mList.setHeaderViewState(false);

		// Builds the empty-state footer with a warning icon and text. It is added to the list but
		// stays hidden until a successful reply leaves datas empty.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.no_comment, null);
        ImageView mImg = (ImageView) layout.findViewById(R.id.no_data_panel_img);
        mImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_warning_triangle));
		footer = layout.findViewById(R.id.panel);
		footerTv=(TextView) layout.findViewById(R.id.no_data_info_new);
		footerTv.setText("暂无内容");
		mList.addFooterView(layout);
		footer.setVisibility(View.GONE);
	}

	private void initListent() {
		mList.setRefreshListener(new LXListView.RefreshListener() {
			@Override
			public void dealRefreshing() {
				// Resetting page and pages makes the next reply clear datas and re-arms onBottom.
				// Clearing time lets the same timestamp be used as a cursor again.
				page = 0;
				pages = 0;
				time = "";
				NetworkAgent.getInstance(mContext).getDynamicGroupDetailApi(mySharedPreference.getUID(), "group", "toTopics","0", "20", handler);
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
				// Load the next page once per page, continuing from the last item's timestamp
				if (page!=pages) {
					pages=page;
					// A load-more is sent only when the last reply was a full 20, a cursor exists,
					// and that cursor has not already been sent. Example: the first reply has 20
					// items, so page becomes 1 while pages is 0. The bottom event sets pages to 1
					// and requests with timestamp T. A second bottom event before the reply sees
					// page equal to pages and does nothing.
					if (listSize==20&&timestamp!=null&&!time.equals(timestamp)) {
						time=timestamp;
						NetworkAgent.getInstance(mContext).getDynamicGroupDetailApi(mySharedPreference.getUID(), "group", "toTopics",timestamp, "20",handler);
					}
				}
			}
			
			@Override
			public void onAutoScroll(int firstVisibleItem, int visibleItemCount,
					int totalItemCount, int scrollstate) {
			}
			
			@Override
			public void checkShowItem() {
			}
		});

	}
	
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any visible progress dialog is dismissed on every reply, whether it succeeded or
			// failed.
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
			int what = msg.what;
			String val = msg.getData().getString("response");
			List<DynPostGroupData.toTopic> dates;
			switch (what) {
			// response to the group detail request
			case MessageData.GET_DYNAMIC_DETAIL_SUCCESS:
				if (Utils.judgeCodeValid(val, "1000", mContext)) {
					// A page of 0 means this reply is the first page or a refresh, so the old
					// items are dropped.
					if(page==0){
						datas.clear();
					}
					dates = DynPostGroupData.parseToTopicDataListFromJSON(val);
					if (dates.size() > 0) {
						for(DynPostGroupData.toTopic a:dates){
							datas.add(a);
						}
						adapter.setData(datas, asyncImageLoader);		
						mList.stopRefresh();
						mList.stopLoad();
						listSize = dates.size();
						// The createTime of the last accumulated item becomes the cursor for the
						// next onBottom request.
						timestamp=String.valueOf(datas.get(datas.size()-1).createTime);
						// A short page means the server has no more items, so load-more is turned
						// off.
						if (dates.size()<20) {
							mList.setNoMore(true);
						}else {
							mList.setFooterViewState(false);
							mList.setNoMore(false);
						}
						
						// page advances only on non-empty replies. After an empty or short page,
						// onBottom's checks block further requests.
						page++;
					}else {
						// Empty reply: stopLoad is called only in the branch below, when datas is
						// also empty.
						mList.stopRefresh();
						mList.setFooterViewState(true);
					}

					// The footer is shown only when a successful reply leaves no items at all, for
					// example a refresh that returns nothing.
					if (datas.size() == 0) {
						adapter.setData(datas, asyncImageLoader);
						mList.stopRefresh();
						mList.stopLoad();
						footer.setVisibility(View.VISIBLE);
					} else {
						footer.setVisibility(View.GONE);
					}
				} else {
					// A reply whose code is not "1000" stops both indicators and leaves datas
					// unchanged.
					mList.stopRefresh();
					mList.stopLoad();
				}
				break;
			// the group detail request failed
			case MessageData.GET_DYNAMIC_DETAIL_FAIL:
				mList.stopRefresh();
				mList.stopLoad();
				break;
			}
		}
	};

}
