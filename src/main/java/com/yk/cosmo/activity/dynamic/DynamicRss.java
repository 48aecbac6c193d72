/*
 * Shows the user's favorites as a paged list, fetched 20 at a time through
 * NetworkAgent.getUserFavoritesApi, with replies arriving at the handler. onResume and
 * pull-to-refresh both reset the paging fields and request from cursor "0". Reaching the bottom
 * requests the next batch, using the favoriteTime of the last loaded entry as the cursor. The
 * handler clears the list for a first-page reply, appends each batch, moves the cursor, sets the
 * no-more flag and shows an empty-state panel when nothing is loaded.
 */
package com.yk.cosmo.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.adapter.DynRssAdapter;
import com.yk.cosmo.data.DynEntry;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class DynamicRss extends BaseActivity {
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.DynamicRss";
	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}
	private LXListView mList;
	private DynRssAdapter adapter;
	private AsyncImageLoader asyncImageLoader;
	private MyProgressDialog myProgressDialog;
	/**
	 * page counts the non-empty batches received since the last reset. pages records the page
	 * value at which the last load-more was sent, and onBottom only requests while the two differ.
	 */
	private int page = 0;
	private int pages = 0;
	private MySharedPreference mySharedPreference;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_rss);
		asyncImageLoader = new AsyncImageLoader(this);
		myProgressDialog = new MyProgressDialog(this);
		mySharedPreference = new MySharedPreference(this);
		initTitle("我的关注", null, true, false, R.drawable.icon_back, null, 0, null, backClickListener);
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);
		initView();
		initListener();
	}
	private View footer;
	private TextView footerTv;
	
	private void initView() {
		mList = (LXListView)findViewById(R.id.rss_list);
		adapter = new DynRssAdapter(mList,asyncImageLoader,mContext);
		mList.setAdapter(adapter);
		mList.setFooterMode(0);
		mList.setHeaderViewState(false);
		//空列表提示视图
		LinearLayout footerParent = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.no_comment, null);
		
		ImageView image = (ImageView)footerParent.findViewById(R.id.no_data_panel_img);
		image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_warning_triangle));
		// footer is the panel inside the inflated layout. The whole layout is added as a list
		// footer, but only this panel is hidden, and the handler shows it again when the loaded
		// list is empty.
		footer = footerParent.findViewById(R.id.panel);
		footerTv = (TextView)footerParent.findViewById(R.id.no_data_info_new);
		footerTv.setText("暂无内容");
		mList.addFooterView(footerParent);
		footer.setVisibility(View.GONE);
	}
	
	private void initListener() {
		mList.setRefreshListener(new LXListView.RefreshListener() {			
			@Override
			public void dealRefreshing() {
				// Resetting page to 0 makes the handler drop the old entries when the fresh first
				// batch arrives. Clearing time and timestamp lets the following load-more use the
				// new cursor.
				page = 0;
				pages = 0;
				time = "";
				timestamp = "";
				NetworkAgent.getInstance(mContext).getUserFavoritesApi(mySharedPreference.getUID(), "0", "20", handler);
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
				// Example: after the first full batch page is 1 and pages is 0, so the first
				// bottom event sets pages to 1 and requests with the last entry's timestamp.
				// Further bottom events do nothing until that reply raises page to 2.
				if (page !=pages) {
					
					pages = page;
					if (listSize >=20) {
						
						// time holds the cursor already requested, so the same timestamp is not
						// sent twice in a row.
						if (timestamp != null && !time.equals(timestamp)) {
							time = timestamp;
							NetworkAgent.getInstance(mContext).getUserFavoritesApi(mySharedPreference.getUID(), timestamp, "20", handler);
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
	private int listSize = 0;
	private String timestamp = "";
	private String time = "";
	private List<DynEntry> datas = new ArrayList<DynEntry>();
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed for every reply, failures included, so the dialog shown in onResume does
			// not stay up.
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
			int action = msg.what;
			String response = msg.getData().getString("response");
			switch (action) {
			// user favorites response
			case MessageData.GET_USERFAVORITES_SUCCESS:
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					if (page == 0) {
						datas.clear();
					}
					List<DynEntry> mDatas = DynEntry.parseDynEntryDataListFromJSON(response);					
					if (mDatas.size()>0) {
						for (DynEntry dynentry:mDatas) {
							datas.add(dynentry);
						}
						adapter.setData(datas);					
						mList.stopLoad();
						mList.stopRefresh();
						// The last entry's favoriteTime becomes the cursor for the next load-more
						// request.
						timestamp = String.valueOf(datas.get(datas.size()-1).favoriteTime);						
						listSize = mDatas.size();
						if (mDatas.size()<20) {
							mList.setNoMore(true);
						}else{
							mList.setFooterViewState(false);
							mList.setNoMore(false);
						}
						// page advances only on a non-empty batch. An empty reply leaves page
						// equal to pages, which stops further onBottom requests.
						page++;
					}else{
						mList.setNoMore(true);
					}
					LogUtil.d(TAG, "Size"+datas.size());
					// Checked after appending, so the empty-state panel appears only when no
					// entries exist at all.
					if (datas.size() == 0) {
						adapter.setData(datas);
						mList.stopLoad();
						mList.stopRefresh();
						LogUtil.d(TAG, "Size = 0"+datas.size());
						footer.setVisibility(View.VISIBLE);
						footerTv.setText("暂无内容");
					}else{
						footer.setVisibility(View.GONE);
					}
				}else{
					// An invalid response code leaves the list and paging fields untouched and
					// only ends the loading indicators.
					mList.stopLoad();
					mList.stopRefresh();
				}
				break;
			}
		}
	};	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
		// Each return to the screen reloads from the first page with the progress dialog up, the
		// same reset a pull-to-refresh does.
		page=0;
		pages=0;
		time = "";
		timestamp = "";
		myProgressDialog.show();
		NetworkAgent.getInstance(mContext).getUserFavoritesApi(mySharedPreference.getUID(), "0", "20", handler);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.back_ll:
				finish();
				break;
			default:
				break;
			}
		}
	};
}
