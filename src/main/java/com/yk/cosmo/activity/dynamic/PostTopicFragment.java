/*
 * Lists the signed-in user's topics in a pull-to-refresh list that loads further pages of 20 on
 * reaching the bottom. onCreateView sets up the views and listeners and asks for the first page
 * with cursor "0". handler turns each reply into TopicData items, appends them to datas or starts
 * over on the first page, and keeps the last item's createTime as the next cursor. handler and the
 * onBottom listener share page, pages, time and listSize, so reaching the bottom sends at most one
 * request per page received.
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
import com.yk.cosmo.adapter.PostTopicAdapter;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.TopicData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class PostTopicFragment extends Fragment{
	private static final String LAUNCH_ACTION = PostTopicFragment.class
	.getName() ;
	/**
	 * Stays at this default, because onCreateView calls getArguments() without reading the title.
	 */
	private String mTitle = "DefaultValue";
	public static final String BUNDLE_TITLE = "title";

	private MyProgressDialog myProgressDialog;// 异步等待对话框
	private LXListView mList;
	private Context mContext;
	private PostTopicAdapter adapter;
	private AsyncImageLoader asyncImageLoader;
	private MySharedPreference mySharedPreference;// 内部参数保存
	private View mView;
	/**
	 * Cursor for the next page, taken from the createTime of the last item held.
	 */
	private String timestamp;
	/**
	 * Counts valid non-empty replies since the last reset. While it is 0, the next valid reply
	 * clears datas.
	 */
	private int page = 0;// 分页相关
	/**
	 * Records page at the last onBottom that got past its first check, which limits loading to one
	 * attempt per received page.
	 */
	private int pages = 0;// 分页相关
	/**
	 * Size of the latest non-empty reply. Only a value of 20 lets onBottom load more.
	 */
	private int listSize = 0;// 分页参数列表长度
	/**
	 * The cursor last sent from onBottom. A repeat of it is never requested, and a refresh clears
	 * it.
	 */
	private String time;
	/**
	 * All items received since the last first-page reply, passed whole to the adapter.
	 */
	List<TopicData> datas = new ArrayList<TopicData>();
	 
	private TextView footerTv;
	private View footer;
	public static PostTopicFragment newInstance(String s) {
	    PostTopicFragment newFragment = new PostTopicFragment();
	    Bundle bundle = new Bundle();
	    bundle.putString(BUNDLE_TITLE, s);
	    newFragment.setArguments(bundle);
	    return newFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getArguments();
		
	    mContext=this.getActivity();
	    
	    myProgressDialog=new MyProgressDialog(getActivity());
		asyncImageLoader=new AsyncImageLoader(getActivity());
		mySharedPreference=new MySharedPreference(getActivity());
	    
		// Must be inflated before initUI, which must run before initListent, since each step uses
		// views from the previous one.
		mView=View.inflate(getActivity(), R.layout.dynamic_list, null);
		initUI();
		initListent();
		// Makes the first valid reply replace datas. The "20" sent matches the full-page checks.
		page=0;
		NetworkAgent.getInstance(mContext).getUserGroupApi(mySharedPreference.getUID(),"topics", "0", "20",handler);
		
	    return mView;
	}
	
	private void initUI(){
		mList=(LXListView)mView.findViewById(R.id.topic_lv);
		// The image loader goes in at construction, so setData later needs only the list.
		adapter=new PostTopicAdapter(mList,asyncImageLoader,mContext);
		mList.setAdapter(adapter);
		mList.setFooterMode(0);
		mList.setHeaderViewState(false);
		
		// The no-data footer is attached once, with its panel hidden until a valid reply leaves
		// datas empty.
		LinearLayout noData = (LinearLayout) LayoutInflater.from(mContext)
		.inflate(R.layout.no_comment, null);
		ImageView imageView=(ImageView)noData.findViewById(R.id.no_data_panel_img);
		imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_warning_triangle));
		footer=noData.findViewById(R.id.panel);
		footerTv = (TextView) noData.findViewById(R.id.no_data_info_new);
		footerTv.setText("\u6682\u65e0\u5185\u5bb9");
		mList.addFooterView(noData);
		footer.setVisibility(View.GONE);
	}

	private void initListent() {
		mList.setRefreshListener(new LXListView.RefreshListener() {
			@Override
			public void dealRefreshing() {
				// Clearing these lets the reply start a fresh list and re-enables onBottom with no
				// prior cursor.
				page=0;
				pages=0;
				time=null;
				NetworkAgent.getInstance(mContext).getUserGroupApi(mySharedPreference.getUID(),"topics", "0", "20",handler);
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
				// Example: a reply of 20 makes page 1. onBottom copies it into pages and requests
				// with the cursor. A reply of 5 then makes page 2 and listSize 5, so the next
				// onBottom records 2 but sends nothing.
				if(page!=pages){
					pages=page;
					if (listSize==20&&null != timestamp&&!timestamp.equals(time)) {
						time=timestamp;
						NetworkAgent.getInstance(mContext).getUserGroupApi(mySharedPreference.getUID(),"topics", timestamp, "20",handler);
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
	
	}
	
	/**
	 * Handles network replies, reading the JSON text from the "response" key. Every message first
	 * closes the progress dialog, and only GET_USER_GROUP_SUCCESS touches the list.
	 */
	public final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
	    public void handleMessage(Message msg) {
			if(myProgressDialog !=null && myProgressDialog.isShowing()){
				myProgressDialog.dismiss();
			}
			
			int what=msg.what;
			Bundle bundle=msg.getData();
			String response=bundle.getString("response");
			
			switch (what) {
			case MessageData.GET_USER_GROUP_SUCCESS:
				// An invalid code stops the indicators and returns before any list change.
				if (!Utils.judgeCodeValid(response, "1000", mContext)) {
					mList.stopRefresh();
					mList.stopLoad();
					return;
				}
				// Clearing only after a valid reply keeps the old topics visible if a refresh
				// fails.
				if(page==0){
					datas.clear();
				}
				List<TopicData> list=TopicData
						.parseTopicDataListFromJSON(response);
				
				if (list.size() > 0) {
					for (TopicData d : list) {
						datas.add(d);
					}
					adapter.setData(datas);
					mList.stopLoad();
					mList.stopRefresh();
					// Read from the end of datas after the append, which is the last topic of this
					// reply.
					timestamp=String.valueOf(datas.get(datas.size()-1).createTime);
					listSize=list.size();
					if(list.size()<20){
						mList.setHeaderViewState(true);
						mList.setNoMore(true);
					}else{
						mList.setFooterViewState(false);
						mList.setNoMore(false);
					}
					// Only a non-empty reply advances page, which allows one more onBottom
					// request.
					page++;
				}else{
					// page is left as it is, so onBottom will not request again until a refresh.
					mList.stopRefresh();
					mList.setFooterViewState(true);
				}
				
				// Happens when the first page has no topics. The empty list is applied and the
				// no-data panel appears.
				if(datas.size()==0){
					adapter.setData(datas);
					mList.stopRefresh();
					mList.stopLoad();
					footer.setVisibility(View.VISIBLE);
				}else{
					footer.setVisibility(View.GONE);
				}
								
				break;
			}
		}
	};
}
