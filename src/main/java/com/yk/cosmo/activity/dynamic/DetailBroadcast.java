/*
 * Shows a paged list of broadcast dynamic entries for the stored user inside a fragment.
 * onCreateView builds the list and its footer, creates a per-user read-state table, and asks
 * NetworkAgent for the first 20 entries unless the stored UID is "0". Every reply comes back
 * through handler, which merges entries into datas, advances page and keeps the last entry's
 * airtime in timestamp. onBottom then uses page, pages, listSize, time and timestamp to request
 * the next page from that airtime. Pull-to-refresh and refreshData reset those counters and ask
 * again from "0".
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
import com.yk.cosmo.adapter.DynBroadcastAdapter;
import com.yk.cosmo.data.ChapterLookedData;
import com.yk.cosmo.data.LibEntriesData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.database.IsReadedTable;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class DetailBroadcast extends Fragment {
    private final String TAG = DetailBroadcast.class.getSimpleName();
    private Context mContext;
    private LXListView mList;
    private AsyncImageLoader asyncImageLoader;
    private View mView;
    private CosmoDatabase db;
    private String tableName;
    private DynBroadcastAdapter mAdapter;
    private static final String LAUNCH_ACTION = DetailBroadcast.class
            .getName();
    private final int TOLOGIN = 1;
    private View footer;
    private TextView footerTv;
    /**
     * page counts non-empty successful replies since the last reset; pages holds the page value at
     * which onBottom last fired, so page != pages means a reply has arrived since the last
     * load-more request.
     */
    private int page = 0;
    private int pages = 0;
    /**
     * Size of the most recent non-empty batch; only a full batch of 20 lets onBottom ask for more.
     */
    private int listSize = 0;
    /**
     * timestamp is the airtime of the last loaded entry and is the cursor for the next page; time
     * is the cursor last sent, so the same cursor is not requested twice in a row.
     */
    private String time = "";
    private String timestamp = "";
    private List<LibEntriesData> datas = new ArrayList<LibEntriesData>();
    /**
     * Any message first closes the progress dialog, whatever its kind, so the dialog closes on the
     * first reply.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (myProgressDialog != null) {
                if (myProgressDialog.isShowing())
                    myProgressDialog.dismiss();
            }
            int action = msg.what;
            Bundle bundle = msg.getData();
            String response = bundle.getString("response");
            switch (action) {
                case MessageData.GET_DYNAMIC_DETAIL_SUCCESS:
                    // A reply whose code is not "1000" only stops the list indicators and leaves
                    // page, datas and the cursor as they were; because onBottom has already set
                    // pages = page, no further load-more is sent until a refresh resets both.
                    if (Utils.judgeCodeValid(response, "1000", mContext)) {
                        // Page 0 means a first load or a refresh, so earlier entries are dropped
                        // before the new batch is appended.
                        if (page == 0) {
                            datas.clear();
                        }
                        List<LibEntriesData> mDatas = LibEntriesData
                                .parseEntriesDataListFromJSON(response);
                        if (mDatas.size() > 0) {
                            for (LibEntriesData libEntriesData : mDatas) {
                                datas.add(libEntriesData);
                            }
                            // Looked-chapter records are reread from the database for each
                            // non-empty batch and passed to the adapter together with the whole
                            // accumulated list.
                            ChapterLookedDatas = db.queryChapterLookedDatas();
                            mAdapter.setData(datas, ChapterLookedDatas,
                                    asyncImageLoader);
                            mList.stopLoad();
                            mList.stopRefresh();
                            // The batch was just appended, so datas is non-empty and its last
                            // element is this batch's last entry.
                            timestamp = String.valueOf(datas.get(
                                    datas.size() - 1).airtime);
                            listSize = mDatas.size();

                            // A batch under 20 ends paging: for example, 13 entries set no-more
                            // and leave listSize at 13, which also blocks onBottom. Exactly 20
                            // keeps paging open.
                            if (mDatas.size() < 20) {
                                mList.setNoMore(true);
                            } else {
                                mList.setFooterViewState(false);
                                mList.setNoMore(false);
                                mList.setHeaderViewState(false);
                            }
                            // Only non-empty batches raise page; with page now ahead of pages, the
                            // next onBottom may send a request.
                            page++;
                        } else {
                            // 如果没有数据了
                            mList.stopRefresh();
                            mList.setNoMore(true);
                        }

                        // An empty list after merging (a first page with no entries) shows the
                        // footer panel with the no-content text; any entries hide it.
                        if (datas.size() == 0) {
                            mAdapter.setData(datas, ChapterLookedDatas,
                                    asyncImageLoader);
                            mList.stopLoad();
                            mList.stopRefresh();
                            footer.setVisibility(View.VISIBLE);
                            footerTv.setText("暂无内容");
                        } else {
                            footer.setVisibility(View.GONE);
                        }
                    } else {
                        mList.stopRefresh();
                        mList.stopLoad();
                    }
                    break;
            }
        }
    };
    private MyProgressDialog myProgressDialog;
    private MySharedPreference mySharedPreference;

    public static DetailBroadcast newInstance() {
        DetailBroadcast fragment = new DetailBroadcast();
        return fragment;
    }

    public DetailBroadcast() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        myProgressDialog = new MyProgressDialog(getActivity());
        asyncImageLoader = new AsyncImageLoader(getActivity());
        mySharedPreference = new MySharedPreference(getActivity());
        mView = View.inflate(getActivity(), R.layout.dynamic_list, null);
        // The table name carries the UID, so each account gets its own read-state table.
        tableName = IsReadedTable.TABLE_NAME
                + mySharedPreference.getUID();
        db = new CosmoDatabase(getActivity());
        CosmoDatabase.createISREADED(tableName + "broadcast");
        initUI();
        initListent();
        // UID "0" is treated as no signed-in user: no request is made, and the footer set up in
        // initUI offers login instead.
        if (!"0".equals(mySharedPreference.getUID())) {
            myProgressDialog.show();
            NetworkAgent
                    .getInstance(mContext)
                    .getDynamicOthersDetailApi(mySharedPreference.getUID(),
                            "onair", "0", "20", handler);
        }
        return mView;
    }

    private void initUI() {
        mList = (LXListView) mView.findViewById(R.id.topic_lv);
        mAdapter = new DynBroadcastAdapter(mList, mContext);
        mList.setAdapter(mAdapter);
        mList.setFooterMode(0);
        mList.setHeaderViewState(false);
        // The footer is added once here and reused; handler only toggles its visibility and text.
        LinearLayout footerParent = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.no_comment, null);
        footer = footerParent.findViewById(R.id.panel);
        footerTv = (TextView) footerParent.findViewById(R.id.no_data_info_new);

        mList.addFooterView(footerParent);

        // For UID "0" the footer shows a highlighted login prompt. Tapping it starts PersonLogin
        // through the host activity with request code TOLOGIN, so that activity receives the
        // result.
        if ("0".equals(mySharedPreference.getUID())) {
            footerTv.setText(Html
                    .fromHtml("<font color = \"#53d37e\">登录</font>后即可收到更新通知哦"));
            footerTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = PersonLogin.createIntent();
                    getActivity().startActivityForResult(intent, TOLOGIN);
                }
            });
            footer.setVisibility(View.VISIBLE);
        } else {
            footerTv.setText("暂无内容");
            footer.setVisibility(View.GONE);
        }
    }

    private void initListent() {
        mList.setRefreshListener(new LXListView.RefreshListener() {
            @Override
            public void dealRefreshing() {
                // Resetting page to 0 makes the next reply replace datas. Clearing time lets the
                // same cursor be requested again after the refresh.
                page = 0;
                pages = 0;
                time = "";
                myProgressDialog.show();
                NetworkAgent
                        .getInstance(mContext)
                        .getDynamicOthersDetailApi(mySharedPreference.getUID(),
                                "onair", "0", "20", handler);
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
                // Trace: a first reply of 20 sets page to 1 while pages is 0, so reaching the
                // bottom sets pages to 1 and requests from timestamp. Further bottom hits are
                // ignored until that reply raises page to 2.
                if (page != pages) {
                    pages = page;
                    if (listSize == 20) {
                        if (timestamp != null && !time.equals(timestamp)) {
                            time = timestamp;
                            NetworkAgent
                                    .getInstance(mContext)
                                    .getDynamicOthersDetailApi(
                                            mySharedPreference.getUID(), "onair",
                                            timestamp, "20", handler);
                        }
                    }

                }
            }

            @Override
            public void onAutoScroll(int firstvisibleitem, int visibleitem,
                                     int totalitem, int state) {
            }

            @Override
            public void checkShowItem() {

            }
        });
    }

    /**
     * Same reset as pull-to-refresh, for callers outside the fragment. It uses myProgressDialog
     * and mList from onCreateView, so it must run after the view is created.
     */
    public void refreshData() {
        page = 0;
        pages = 0;
        time = "";
        myProgressDialog.show();
        NetworkAgent
                .getInstance(mContext)
                .getDynamicOthersDetailApi(mySharedPreference.getUID(),
                        "onair", "0", "20", handler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the existing rows each time the fragment resumes; skipped while nothing has
        // loaded.
        if(datas.size() > 0){
            mAdapter.notifyDataSetChanged();
        }
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {

        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());

    }

    /**
     * Holds the last read of looked-chapter records; it starts empty so handler can pass it in the
     * empty-list case before any database read.
     */
    private List<ChapterLookedData> ChapterLookedDatas = new ArrayList<ChapterLookedData>();

}
