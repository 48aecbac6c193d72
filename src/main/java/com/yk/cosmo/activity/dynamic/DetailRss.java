/*
 * Shows the signed-in user's favorites in a paged list inside a fragment. When the stored UID is
 * "0", the footer shows a login prompt that opens PersonLogin through the host activity, and no
 * request is sent. Otherwise onCreateView shows the progress dialog and requests the first 20
 * favorites with cursor "0". handler adds each reply to datas and updates page, listSize and
 * timestamp. The bottom-of-list listener then uses these fields to request the page after the
 * favoriteTime of the last item, while a pull-down or refreshData resets paging and reloads.
 */
package com.yk.cosmo.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class DetailRss extends Fragment {
    
    private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.DynamicRss";
    private String TAG = "DetailRss";
    private Context mContext;
    private DynRssAdapter adapter;
    private AsyncImageLoader asyncImageLoader;
    private MyProgressDialog myProgressDialog;
    private MySharedPreference mySharedPreference;
    private View footer; // list 末尾提示语
    private LXListView mList;
    private TextView footerTv;
    /**
     * 页面标识
     */
    private final int COLLECT = 2;
    
    /***** 页码 *****/
    private int page = 0;
    /**
     * Value of page copied by onBottom when it last fired; equal to page while a load-more for
     * that page was already attempted.
     */
    private int pages = 0;
    /**
     * Item count of the last non-empty page; onBottom loads more only when it is at least 20.
     */
    private int listSize = 0;
    /**
     * favoriteTime of the last item in datas, as a string, used as the next-page cursor.
     */
    private String timestamp = "";
    /**
     * Cursor of the last load-more request sent, so the same timestamp is not requested twice.
     */
    private String time = "";
    /***** 数据 *****/
    private List<DynEntry> datas = new ArrayList<DynEntry>();
    private View mView;
    
    public DetailRss() {
    }

    /**
     * No arguments are set; the fragment takes its state only from the preferences and the
     * network.
     */
    public static DetailRss newInstance() {
        DetailRss fragment = new DetailRss();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        mContext = getActivity();
        myProgressDialog = new MyProgressDialog(getActivity());
        asyncImageLoader = new AsyncImageLoader(getActivity());
        mySharedPreference = new MySharedPreference(getActivity());
        mView = View.inflate(getActivity(), R.layout.dynamic_list, null);
        initView();
        initListener();
        page = 0;
        // A UID of "0" skips the request, leaving the login prompt set up in initView as the only
        // content.
        if(!"0".equals(mySharedPreference.getUID())){
            myProgressDialog.show();
            NetworkAgent.getInstance(mContext).getUserFavoritesApi(mySharedPreference.getUID(), "0", "20", handler);
        }
        return mView;
    }
    
    
    
    private void initView(){
        //从整个View树种加载控件
        mList = (LXListView) mView.findViewById(R.id.topic_lv);
        // Unlike the other lists, this adapter gets the image loader when it is built, and setData
        // takes only the list.
        adapter = new DynRssAdapter(mList, asyncImageLoader, mContext);
        //加载适配器
        mList.setAdapter(adapter);
        //设置没有更多数据页面
        mList.setFooterMode(0);
        //设置起始时可刷新数据
        mList.setHeaderViewState(false);
        LinearLayout v = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.no_comment, null);
        footer = v.findViewById(R.id.panel);
        footerTv = (TextView) v.findViewById(R.id.no_data_info_new);
        mList.addFooterView(v);
        
        // For UID "0", part of the footer text is coloured through HTML, and tapping the text
        // starts the login screen.
        if("0".equals(mySharedPreference.getUID())){
            footerTv.setText(Html.fromHtml("<font color = \"#53d37e\">登录</font>后即可添加收藏哦"));
            footerTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = PersonLogin.createIntent();
                    // The host activity starts the login screen with request code COLLECT (2), so
                    // Android delivers the result to that activity's onActivityResult.
                    getActivity().startActivityForResult(intent, COLLECT);
                }
            });
            // Shown at once, because no request will run to fill or hide it.
            footer.setVisibility(View.VISIBLE);
        }else{
            footerTv.setText("暂无内容");
            footer.setVisibility(View.GONE);
        }
    }
    
    private void initListener(){
        mList.setRefreshListener(new LXListView.RefreshListener() {
            
            @Override
            public void dealRefreshing() {
                // Resets paging like refreshData and reloads from cursor "0"; the UID is not
                // checked on this path.
                page = 0;
                pages = 0;
                time = "";
                //自动刷新的时间获取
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
               // Example: after a full first page, page is 1 and pages is 0. This call sets pages
               // to 1 and requests with timestamp; another call before the reply sees page ==
               // pages and does nothing.
               if (page != pages) {
                    pages = page;
                    if (listSize >= 20 && timestamp != null
                            && !time.equals(timestamp)) {
                        time = timestamp;
                        NetworkAgent.getInstance(mContext).getUserFavoritesApi(mySharedPreference.getUID(), timestamp, "20", handler);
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
    
    
    public final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }
            // Both list animations stop for every message, including failures and other codes,
            // before the code is checked.
            mList.stopLoad();
            mList.stopRefresh();
            int what = msg.what;
            String response = msg.getData().getString("response");
            switch (what) {
                case MessageData.GET_USERFAVORITES_SUCCESS:
                    if(Utils.judgeCodeValid(response, "1000", mContext)){
                        // page 0 means a first load or a reload, so earlier favorites are dropped
                        // before the new ones are added.
                        if (page == 0) {
                            datas.clear();
                        }
                        List<DynEntry> tempDatas = DynEntry.parseDynEntryDataListFromJSON(response);
                        if (tempDatas.size() > 0) {
                        	//加载数据到界面
                        	for(DynEntry dynentry : tempDatas){
                        		datas.add(dynentry);
                        	}
                            adapter.setData(datas);
                            mList.stopLoad();
                            mList.stopRefresh();
                            // The cursor comes from favoriteTime of the last loaded item. Example:
                            // a last favoriteTime of 900 makes the next onBottom send "900".
                            timestamp = String.valueOf(datas.get(datas.size() - 1).favoriteTime);
                            listSize = tempDatas.size();
                            // Fewer than 20 items marks the end of the favorites. listSize then
                            // stays below 20, so onBottom sends nothing more.
                            if (tempDatas.size() < 20) {
                                mList.setNoMore(true);
                            }else{
                                mList.setFooterViewState(false);
                                mList.setNoMore(false);
                            }
                            page++;
                        }else{
                            // An empty page only marks the end; page and listSize are left
                            // unchanged.
                            mList.setNoMore(true);
                        }
                        LogUtil.d(TAG, "Size"+datas.size());
                        if(datas.size() == 0){
                            // Binding the empty list clears rows still shown from before a reload.
                            // The footer text is replaced, so the login prompt text is overwritten
                            // here.
                            adapter.setData(datas);
                            mList.stopLoad();
                            mList.stopRefresh();
                            LogUtil.d(TAG, "Size = 0"+datas.size());
                            footer.setVisibility(View.VISIBLE);
                            footerTv.setText("暂无内容");
                        }else{
                            footer.setVisibility(View.GONE);
                        }
                    }
                    break;

                // Other codes, and responses that fail the "1000" check, leave the paging fields
                // unchanged. After a failed load-more, pages still equals page, so onBottom sends
                // nothing until a reload resets it.
                default:
                    break;
            }
        };
    };

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Public reload with the same steps as a pull-down; no progress dialog is shown.
        page = 0;
        pages = 0;
        time = "";
        NetworkAgent.getInstance(mContext).getUserFavoritesApi(mySharedPreference.getUID(), "0", "20", handler);

    }
    
    @Override
    public void onResume(){
        super.onResume();
        // Page start here and page end in onPause are reported under the same class name, so each
        // visit is counted as one page view.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }
}
