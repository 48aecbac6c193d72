/*
 * Shows the viewpoint replies of a group in a pull-to-refresh list and loads them from the network
 * 20 at a time. onCreateView builds the views, sets up the list listeners and requests the first
 * page with cursor "0". Each reply arrives on handler, which adds the items to datas, rebinds the
 * adapter and updates the paging fields. Reaching the bottom of the list requests the next page,
 * using the time of the last loaded item as the cursor, while a pull-down resets paging and
 * reloads from "0". The fields page, pages, listSize, time and timestamp are shared by handler,
 * the listeners and resetLoadState, and together they decide whether another request may be sent.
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
import com.yk.cosmo.adapter.DetailRespondAdapter;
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

/**
 * Fragment holding one reply list; the title is passed through its arguments bundle.
 */
public class DetailRespondFragment extends Fragment {
    
    private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.DetailRespondFragment";
    public static final String BUNDLE_TITLE = "title";
    
    private DetailRespondAdapter adapter;
    private LXListView mList;
    private Context mContext;
    private MyProgressDialog myProgressDialog;
    private MySharedPreference mySharedPreference;
    private AsyncImageLoader asyncImageLoader;
    
    /**
     * 占位传递过来的参数
     */
    private String mTitle = "DefaultValue";
    /**
     * Panel inside the inflated no_comment layout that is added as the list footer; it is visible
     * only while datas is empty after a valid reply.
     */
    private View footer; // list 末尾提示语
    private TextView footerTv;
    /***** 页码 *****/
    private int page = 0;
    /**
     * Value of page recorded the last time onBottom fired; while it equals page, a load-more is in
     * flight or was already attempted for that page.
     */
    private int pages = 0;
    /**
     * Item count of the last non-empty page received; onBottom sends a request only when it is
     * exactly 20.
     */
    private int listSize = 0;
    /**
     * Cursor of the last load-more request sent; comparing it with timestamp stops the same cursor
     * from being requested twice.
     */
    private String time = "";
    /**
     * time of the last item in datas, as a string, used as the cursor for the next page.
     */
    private String timestamp = "";
    /***** 数据 *****/
    private List<DynPostGroupData.ToViewpoint> datas = new ArrayList<DynPostGroupData.ToViewpoint>();
    private View mView;

    public DetailRespondFragment() {
    }

    /**
     * 创建方法
     * @param day 标题
     * */
    public static DetailRespondFragment newInstance(String day) {
        // The title is stored under BUNDLE_TITLE, and onCreateView reads it back into mTitle.
        Bundle args = new Bundle();
        args.putString(BUNDLE_TITLE, day);
        DetailRespondFragment fragment = new DetailRespondFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	//得到参数
        Bundle args = getArguments();
        // Without arguments, mTitle keeps "DefaultValue".
        if(args != null){
        	//得到标题
        	mTitle = args.getString(BUNDLE_TITLE);
        }
        // The progress dialog, image loader and preferences are built from the host activity here,
        // so they exist only after the view has been created.
        mContext = getActivity();
        myProgressDialog = new MyProgressDialog(getActivity());
        asyncImageLoader = new AsyncImageLoader(getActivity());
        mySharedPreference = new MySharedPreference(getActivity());
        //加载UI
        mView = View.inflate(getActivity(), R.layout.dynamic_list, null);
        initUI();
        initListent();
        // Resetting page to 0 makes the first reply clear datas before adding to it; the request
        // that follows asks for 20 items from cursor "0".
        page = 0;
        //获取网络数据
        NetworkAgent.getInstance(mContext).getDynamicGroupDetailApi(mySharedPreference.getUID(), "group", "toViewpoints", "0","20", handler);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the resume to MobclickAgent with the activity context.
        MobclickAgent.onResume(mContext);
        // Redraws rows that are already loaded; an empty list is skipped because there is nothing
        // to redraw.
        if(datas.size() > 0){
            adapter.notifyDataSetChanged();
        }
        
    }
    
    /**
     * 当adapter图片下载完成时回调
     */
    public void DoRefresh(){
        // Called from outside once an image has downloaded; before the view and adapter exist, or
        // before any item has loaded, it does nothing.
        if(datas != null && datas.size() >0 && adapter != null){
            adapter.setData(datas, asyncImageLoader);
        }
    }
    
    /**
     * 请求未成功时结束刷新/加载状态，并允许再次加载同一页
     */
    private void resetLoadState() {
        // Ends both list animations. It then rewinds pages so that the next onBottom can retry.
        // Example: page 2 and pages 2 after a failed load-more become pages 1 and time "", so page
        // != pages and the old timestamp passes the time check again.
        mList.stopRefresh();
        mList.stopLoad();
        time = "";
        // At page 0 no page has loaded yet and pages is left unchanged, which keeps pages from
        // going negative.
        if (page > 0) {
            pages = page - 1;
        }
    }
    
    /**
     * 初始化UI
     */
    private void initUI() {
        //从整个View树种加载控件
        mList = (LXListView) mView.findViewById(R.id.topic_lv);
        // The adapter is given the list view itself as well as the context.
        adapter = new DetailRespondAdapter(mList, mContext);
        mList.setAdapter(adapter);
        
        //设置显示列表
        mList.setVisibility(View.VISIBLE);
        
        //设置没有更多数据页面
        mList.setFooterMode(0);
        //设置起始时可刷新数据
        mList.setHeaderViewState(false);
        
        // Builds the empty-content footer from the no_comment layout with a warning icon and a
        // fixed text, and adds it below the list rows.
        LinearLayout v = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.no_comment, null);
        ImageView ivView = (ImageView) v.findViewById(R.id.no_data_panel_img);
        ivView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_warning_triangle));
        footer = v.findViewById(R.id.panel);
        footerTv = (TextView) v.findViewById(R.id.no_data_info_new);
        footerTv.setText("暂无内容");
        mList.addFooterView(v);
        // Hidden at first so the empty message does not appear before the first reply arrives.
        footer.setVisibility(View.GONE);
        
    }
    
    /**
     * 接口请求调度
     */
    public final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The dialog is closed for every message, whatever its code.
            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }
            int what = msg.what;
            String response = msg.getData().getString("response");
            switch (what) {
                // Only this message code carries data. Any other what value ends the load as failed.
                case MessageData.GET_DYNAMIC_DETAIL_SUCCESS:
                    // A response that Utils.judgeCodeValid rejects for the expected code "1000" is
                    // handled like any other failure, by resetLoadState.
                    if(Utils.judgeCodeValid(response, "1000", mContext)){
                        // page 0 means a first load or a pull-down, so the old rows are replaced;
                        // later pages are added after them.
                        if (page == 0) {
                            datas.clear();
                        }
                        List<DynPostGroupData.ToViewpoint> tempDatas = DynPostGroupData.paresToViewpointDataListFromJSON(response);
                        if (tempDatas.size() > 0) {
                        	for(DynPostGroupData.ToViewpoint data : tempDatas){
                        		datas.add(data);
                        	}
                            adapter.setData(datas, asyncImageLoader);
                            mList.stopRefresh();
                            mList.stopLoad();
                           
                            listSize = tempDatas.size();
                            // Example: if the last item's time is 1500, the next onBottom sends
                            // "1500" as the cursor.
                            timestamp = String.valueOf(datas.get(datas.size() - 1).time);
                            // A short page marks the end. With 12 items, setNoMore(true) is called
                            // and listSize becomes 12, so onBottom sends nothing more until a
                            // refresh.
                            if (tempDatas.size() < 20) {
                                mList.setNoMore(true);
                            }else{
                                mList.setFooterViewState(false);
                                mList.setNoMore(false);
                            }
                            // page advances only after a non-empty page; this makes page differ
                            // from pages again and allows the next onBottom.
                            page++;
                        }else{
                            // On an empty page, page and listSize stay as they were, so the paging
                            // state still refers to the last full page.
                            mList.stopRefresh();
                            mList.setFooterViewState(true);
                        }
                        // The empty-content footer shows only when nothing at all is loaded; it
                        // stays hidden even if a later page comes back empty.
                        if(datas.size() == 0){
                            mList.stopRefresh();
                            mList.stopLoad();
                            footer.setVisibility(View.VISIBLE);
                        }else{
                            footer.setVisibility(View.GONE);
                        }
                    }else{
                        resetLoadState();
                    }
                    break;

                default:
                    resetLoadState();
                    break;
            }
        };
    };
    
    /**
     * 设置ListView的各类监听事件
     */
    private void initListent(){
        mList.setRefreshListener(new LXListView.RefreshListener() {
            
            @Override
            public void dealRefreshing() {
                // A pull-down clears all paging state, so the reply is handled as page 0 and
                // replaces datas.
                page = 0;
                pages = 0;
                time = "";
                //自动刷新的时间获取
                NetworkAgent.getInstance(mContext).getDynamicGroupDetailApi(mySharedPreference.getUID(), "group", "toViewpoints", "0","20", handler);
            }
        });
        // Nothing is done here; further pages are requested from onBottom instead.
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
               // Example: after the first full page, page is 1 and pages is 0. onBottom sets pages
               // to 1 and sends timestamp. A second onBottom before the reply sees page == pages
               // and sends nothing.
               if (page != pages) {
                    pages = page;
                    // Requires the previous page to have been full; timestamp must also differ
                    // from the cursor already requested.
                    if (listSize == 20 && timestamp != null
                            && !time.equals(timestamp)) {
                        time = timestamp;
                        NetworkAgent.getInstance(mContext).getDynamicGroupDetailApi(mySharedPreference.getUID(), "group", "toViewpoints", timestamp,"20", handler);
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
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		//当点击列表项目时
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                        long arg3) {
                	//打印点击位置
                    LogUtil.v("com.yk.cosmo.activity.dynamic.DetailRespondFragment", "---a-arg2="+position);
                    if(position - 1 >=0 && adapter.getCount() < position){
                    }
                }
            });
    }
}
