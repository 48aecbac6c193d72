/*
 * Loads one day's broadcast programs page by page, with 20 rows per request. newInstance stores
 * the day parameter in the arguments. onCreateView reads it into mDay, builds the list and
 * adapter, and requests page 0 through NetworkAgent, whose reply arrives in handler. The handler
 * parses each page, appends it to dataAll (clearing dataAll when page is 0), and advances page.
 * Reaching the list bottom requests the next page only when the last page was full.
 * Pull-to-refresh resets paging to page 0. Tapping a row opens LibraryChapter with that row's id.
 */
package com.yk.cosmo.activity.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.adapter.LibBroadcastAdapter;
import com.yk.cosmo.data.LibBroadcastData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Display broadcast programs info of a specific day.
 *
 */
@SuppressLint("HandlerLeak")
public class LibraryBroadcastFragment extends Fragment {

    /**
     * Page name reported to Umeng in onPageStart and onPageEnd.
     */
    private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.library.LibraryBroadcastFragment";
    /** Tag log. */
    private final String TAG = "LibraryBroadcastFragment";

    /** Bundle sent parameter. */
    public static final String BUNDLE_TITLE = "title";

    /** context cache. */
    private Context mContext;
    /** layout file. */
    private View mView;
    /** Tip shown when there is no data. */
    private TextView mNoDataTip;
    /** ListView. */
    private LXListView mList;
    /** Progress dialog. */
    private MyProgressDialog myProgressDialog;
    /** Async Image loader. */
    private AsyncImageLoader asyncImageLoader;
    /** SharedPreference cacher. */
    private MySharedPreference mySharedPreference;

    /** Cache target day's data. */
    private String mDay = "DefaultValue";
    /** Next page to request, starting at 0. */
    private int page = 0;
    /**
     * Last page number requested from onBottom, used to block duplicate requests. Both start at 0,
     * so onBottom does nothing before the first reply. After that reply page is 1, so onBottom
     * sets pages to 1 and requests page 1. Further bottom hits are ignored until the reply moves
     * page to 2.
     */
    private int pages = 0;
    /** cache for one page data. */
    private List<LibBroadcastData> mDatas = new ArrayList<LibBroadcastData>();
    /** cache for all page data. */
    private List<LibBroadcastData> dataAll = new ArrayList<LibBroadcastData>();
    /** broadcast program list adapter. */
    private LibBroadcastAdapter mAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // Without arguments, mDay keeps "DefaultValue", and that string is sent as the day in
        // every request.
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            mDay = mBundle.getString(BUNDLE_TITLE);
        }

        mContext = getActivity();
        myProgressDialog = new MyProgressDialog(getActivity());
        asyncImageLoader = new AsyncImageLoader(getActivity());
        mySharedPreference = new MySharedPreference(getActivity());

        mView = View.inflate(getActivity(), R.layout.lib_broadcast_list, null);
        mNoDataTip = (TextView) mView.findViewById(R.id.lib_broadcast_nodata);

        mList = (LXListView) mView.findViewById(R.id.lib_broadcast_list_lv);

        // The adapter gets the list itself as well as the context.
        mAdapter = new LibBroadcastAdapter(getActivity(), mList);

        mList.setAdapter(mAdapter);
        mList.setHeaderViewState(false);

        initLinstener();

        // Resetting page makes the reply clear dataAll, so a recreated view starts again from the
        // first page instead of appending to old rows.
        page = 0;
        NetworkAgent.getInstance(getActivity()).getDBOnairApi(mDay,
                String.valueOf(page), "20",
                handler);

        return mView;
    }

    private void initLinstener() {
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> arg0, final View arg1,
                                    final int position, final long arg3) {
                // List positions are one ahead of adapter indexes, so position 3 opens adapter
                // item 2. The check drops position 0 and any position past the adapter's last
                // item.
                if (position - 1 >= 0 && position - 1 < mAdapter.getCount()) {
                    Intent intent = LibraryChapter.createIntent();
                    intent.putExtra("id", mAdapter
                            .getItem(position - 1).id);
                    startActivity(intent);
                }

            }
        });

        mList.setRefreshListener(new LXListView.RefreshListener() {
            @Override
            public void dealRefreshing() {
                // Resetting both counters lets the page-0 reply clear dataAll, and it lets
                // onBottom request page 1 again after that reply.
                page = 0;
                pages = 0;
                NetworkAgent.getInstance(getActivity()).getDBOnairApi(mDay,
                        String.valueOf(page), "20",
                        handler);
            }
        });

        // Paging requests are sent from onBottom, not from this callback.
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
                // 进行分页请求
                if (page != pages) {
                    // Recording the page before requesting it blocks repeat requests while the
                    // reply is pending. It also covers a short last page: no request is sent, and
                    // later bottom hits see page equal to pages.
                    pages = page;

                    // A page with fewer than 20 rows was the last one, so no further page is
                    // requested.
                    if (mDatas.size() == 20) {
                        NetworkAgent.getInstance(getActivity())
                                .getDBOnairApi(mDay, String.valueOf(pages),
                                        "20",
                                        handler);
                    }
                }
            }

            @Override
            public void onAutoScroll(final int l, final int t, final int oldl,
                                     final int oldt) {

            }

            @Override
            public void checkShowItem() {

            }
        });

    }

    /**
     * Receives NetworkAgent replies; msg.what selects the request and the JSON text sits under the
     * "response" key.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            int action = msg.what;
            String body = msg.getData().getString("response");

            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.cancel();
            }

            switch (action) {
                case MessageData.GET_DB_ONAIR_SUCCESS:
                    // A reply whose code is not "1000" leaves dataAll, mDatas and page unchanged.
                    if (Utils.judgeCodeValid(body, "1000",
                            mContext)) {
                        // Page 0 means a first load or a refresh, so earlier rows are dropped
                        // before the new page is added.
                        if (page == 0) {
                            dataAll.clear();
                        }
                        // mDatas now holds only the latest page; onBottom reads its size to decide
                        // whether to request the next one.
                        mDatas = LibBroadcastData.parseBroDataListFromJSON(body);
                        if (mDatas.size() > 0) {
                            dataAll.addAll(mDatas);
                            mAdapter.setDatas(dataAll, asyncImageLoader);
                            mList.stopRefresh();
                            mList.stopLoad();

                            // 是否显示footer状态
                            if (mDatas.size() < 20) {
                                // Fewer than 20 rows marks the end of the data.
                                mList.setNoMore(true);
                            } else {
                                mList.setFooterViewState(false);
                                mList.setNoMore(false);
                            }
                            // page advances only when a non-empty page arrives, so the next
                            // onBottom asks for the following page number.
                            page++;
                        } else {
                            // An empty page keeps the rows already shown and does not advance
                            // page. onBottom then finds page equal to pages and sends no more
                            // requests.
                            mAdapter.setDatas(dataAll, asyncImageLoader);
                            mList.stopRefresh();
                            mList.setFooterViewState(true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns a broadcast fragment for the given day.
     *
     * @param title day parameter
     * @return the fragment
     */
    public static LibraryBroadcastFragment newInstance(String title) {
        // The day parameter is passed through arguments, and onCreateView reads it back under
        // BUNDLE_TITLE.
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, title);
        LibraryBroadcastFragment librarybroadcastfragment = new LibraryBroadcastFragment();
        librarybroadcastfragment.setArguments(bundle);
        return librarybroadcastfragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart is paired with onPageEnd in onPause, and the session calls are paired the
        // same way.
        MobclickAgent.onPageStart(LAUNCH_ACTION); // 统计页面
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(LAUNCH_ACTION);
        MobclickAgent.onPause(getActivity());
    }
}
