/*
 * Activity that lists system notices, paged 20 at a time. onCreate sets up the title bar with back
 * and feedback buttons, builds the list and requests the first page with cursor "0" while the
 * progress dialog is shown. handler adds each reply to datas and records listSize and the
 * publishTime of the last item; the bottom-of-list listener sends that value as the cursor for the
 * next page. A pull-down and onDestroy both store the publishTime of the first item through
 * saveSystemTime when the list is not empty.
 */
package com.yk.cosmo.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.adapter.DynSystemAdapter;
import com.yk.cosmo.data.DynamicData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class DetailSystem extends BaseActivity {

	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.DetailSystem";
	private MyProgressDialog myProgressDialog;
	private MySharedPreference mySharedPreference;
	private DynSystemAdapter mAdapter;
	private LXListView mList;
	private AsyncImageLoader asyncImageLoader;
	
	/***** 页码 *****/
	private int page = 0;
	/**
	 * Value of page copied by onBottom when it last fired; equal to page while a load-more for
	 * that page was already attempted.
	 */
	private int pages = 0;
	/**
	 * Item count of the last non-empty page received.
	 */
	private int listSize = 0;
	/** timestamp 标识*/
	private String timestamp;
	/** time 时间  */
	private String time = "";
	/***** 数据 *****/
	List<DynamicData.system> datas = new ArrayList<DynamicData.system>();
	 /** 
	  * 点击事件
	  * */
    View.OnClickListener titleClickListener = new View.OnClickListener() {
        // Dispatches by view id: the back area closes the activity and the right title button
        // opens FeedBackActivity; other ids are ignored.
        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.back_ll:
                		//退出
                    finish();
                    break;
                case R.id.title_rightbtn_ll:
                	//进入反馈页面
                    Intent intent = FeedBackActivity.createIntent();
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

	/**
	 * The Intent carries only the LAUNCH_ACTION action string, so it is resolved by action rather
	 * than by class.
	 */
	public static Intent createIntent() {
		return new Intent(LAUNCH_ACTION);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_more);
		asyncImageLoader = new AsyncImageLoader(this);
		myProgressDialog = new MyProgressDialog(this);
		mySharedPreference = new MySharedPreference(this);
		// titleClickListener is passed in here and handles the back and right-button ids of the
		// title bar.
		initTitle("宇宙情报", null, true, true,R.drawable.icon_back, null, 0, "反馈", titleClickListener);
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);
		initUI();
		initListent();
		// The dialog is shown before the first request, and handler closes it when any reply
		// arrives.
		myProgressDialog.show();
        NetworkAgent.getInstance(mContext).getDynamicOthersDetailApi(mySharedPreference.getUID(), "system", "0", "20", handler);
	}
	
	/**
     * 初始化UI
     */
	private void initUI() {
	    //从整个View树中加载控件
        mList = (LXListView) findViewById(R.id.group_more_lv);
        //关联适配器
        mAdapter = new DynSystemAdapter(mList, mContext);
        //加载适配器
        mList.setAdapter(mAdapter);
        //设置没有更多数据页面
        mList.setFooterMode(0);
        //设置起始时可刷新
        mList.setHeaderViewState(false);
	}

	private void initListent(){
	    //设置下拉的监听事件
        mList.setRefreshListener(new LXListView.RefreshListener() {
            
            @Override
            public void dealRefreshing() {
                // A pull-down clears all paging state, so the reply is handled as page 0 and
                // replaces datas.
                page = 0;
                pages = 0;
                time = "";
                myProgressDialog.show();
                //保存起始时间标签
                if(datas.size() > 0){
                    // datas still holds the old list here, because it is cleared only when the
                    // reply arrives; the stored time is the first item's publishTime before the
                    // reload.
                    mySharedPreference.saveSystemTime(datas.get(0).publishTime);
                }
                NetworkAgent.getInstance(mContext).getDynamicOthersDetailApi(mySharedPreference.getUID(), "system", "0", "20", handler);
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
               // timestamp is null until the first non-empty page, which the null check covers.
               // Example: after a full first page, page is 1 and pages is 0, so one request is
               // sent and pages becomes 1.
               if (page != pages) {
                    pages = page;
                    // listSize holds the size of the last received page, so this passes only
                    // after a full page of 20.
                    if (listSize == 20 && timestamp != null
                            && !time.equals(timestamp)) {
                        time = timestamp;
                        NetworkAgent.getInstance(mContext).getDynamicOthersDetailApi(mySharedPreference.getUID(), "system", timestamp, "20", handler);
                    }
                }
            }

            @Override
            public void onAutoScroll(int firstVisibleItem,
                    int visibleItemCount, int totalItemCount, int sheight) {
            }

            @Override
            public void checkShowItem() {
            }
        });
	}
	
	
	 public  final Handler handler = new Handler() {
	        public void handleMessage(android.os.Message msg) {
	            // The dialog is closed for every message, whatever its code.
	            if (myProgressDialog != null && myProgressDialog.isShowing()) {
	                myProgressDialog.dismiss();
	            }
	            int what = msg.what;
	            String response = msg.getData().getString("response");
	            switch (what) {
	                case MessageData.GET_DYNAMIC_DETAIL_SUCCESS:
	                	//判断是否成功
	                    if(Utils.judgeCodeValid(response, "1000", mContext)){
	                        // page 0 means a first load or a pull-down, so old notices are
	                        // replaced; later pages are added after them.
	                        if (page == 0) {
	                            datas.clear();
	                        }
	                        //解析数据
	                        List<DynamicData.system> tempDatas = DynamicData.parseSystemDataListFromJSON(response);
	                        if (tempDatas.size() > 0) {
	                        	for(DynamicData.system data : tempDatas){
	                        		datas.add(data);
	                        	}
	                        	//关联到界面
	                            mAdapter.setData(datas,asyncImageLoader);
	                            //停止下拉动作
	                            mList.stopLoad();
	                            mList.stopRefresh();
	                            // This is the page size of the received response.
	                            listSize = tempDatas.size();
	                            // Example: if the last item's publishTime is 1200, the next
	                            // onBottom sends "1200" as the cursor.
	                            timestamp = String.valueOf(datas.get(datas.size() - 1).publishTime);
	                            // Fewer than 20 items in the page marks the end. Otherwise load-more
	                            // stays enabled.
	                            if (listSize < 20) {
	                                mList.setNoMore(true);
	                            }else{
	                                mList.setFooterViewState(false);
	                                mList.setNoMore(false);
	                                // A full page also resets the header state, in the same way
	                                // initUI sets it at start.
	                                mList.setHeaderViewState(false);
	                            }
	                            page++;
	                        }else{
	                            // At page 0, datas was just cleared, so binding it empties the
	                            // list; an empty later page leaves the shown rows as they are.
	                            if (page == 0) {
	                                mAdapter.setData(datas,asyncImageLoader);
	                            }
	                            mList.stopRefresh();
	                            mList.setFooterViewState(true);
	                        }
	                    }else{
	                        // A response that fails the "1000" check only stops the animations;
	                        // page and pages stay as they were.
	                        mList.stopRefresh();
	                        mList.stopLoad();
	                    }
	                    break;
	
	                // Other codes change nothing, and the list animations are not stopped on this
	                // path.
	                default:
	                    break;
	            }
	        };
	 };
	 
	 
	@Override
	protected void onResume(){
	    super.onResume();
	    // Resume and pause are reported to MobclickAgent with this activity.
	    MobclickAgent.onResume(this);
	    }
	    
    @Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//保存时间标识
		if(datas.size() > 0){
            // Before the activity goes away, the publishTime of the first loaded notice is stored;
            // an empty list stores nothing.
            mySharedPreference.saveSystemTime(datas.get(0).publishTime);
        }
	}

	    
}
