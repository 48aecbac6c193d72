/*
 * Shows the current user's "viewpoints" as a paged list that loads 20 items at a time.
 * onCreateView builds the list and its empty-state footer, wires the listeners, then asks
 * NetworkAgent for the first page with cursor "0". Every reply arrives on handler, which adds the
 * parsed items to datas, gives the whole list to the adapter and keeps the createTime of the last
 * item in timestamp as the cursor for the next page. Pull-to-refresh resets the paging fields and
 * asks for page one again. onBottom asks for the next page only when the last batch was full, and
 * at most once per received page.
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
import com.yk.cosmo.adapter.PostViewpointAdapter;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.ViewpointData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 观点Fargment
 */

public class PostViewpointFragment extends Fragment {

    /**
     * Argument key: newInstance stores the title under it and onCreateView reads it back.
     */
    public static final String BUNDLE_TITLE = "title";
    private String mTitle = "DefaultValue";

    /**
     * Request code this fragment's handler reacts to; only messages whose what equals
     * GET_USER_GROUP_SUCCESS are processed, all others are ignored.
     */
    private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.PostViewpointFragment";
    private LXListView mList;
    private AsyncImageLoader asyncImageLoader;

    private PostViewpointAdapter adapter;
    private View mView;
    private Context mContext;
    private MySharedPreference mySharedPreference;
    private MyProgressDialog myProgressDialog;
    private View footer;
    private TextView footerTv;

    /**
     * page counts the non-empty successful replies since the last reset. pages holds the value
     * page had when the bottom was last reached, so onBottom sends only one request for each reply
     * received.
     */
    private int page = 0;
    private int pages = 0;
    /**
     * Size of the last non-empty batch. Only a full batch of 20 lets onBottom ask for more.
     */
    private int listSize = 0;
    /**
     * Cursor for the next page, taken from the last item of the newest batch.
     */
    private String timestamp = "";
    /**
     * Cursor used by the last load-more request, so the same cursor is never sent twice in a row.
     */
    private String time = "";

    /**
     * All items loaded since the last reset. The handler passes this whole list to the adapter
     * each time.
     */
    List<ViewpointData> datas = new ArrayList<ViewpointData>();

    /**
     * Builds the fragment and puts the title in its arguments, so the title can be read again when
     * onCreateView runs.
     */
    public static PostViewpointFragment newInstance(String s) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TITLE, s);
        PostViewpointFragment newFragment = new PostViewpointFragment();
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The title argument replaces the default mTitle only when arguments exist.
        Bundle args = getArguments();
        if (args != null) {
            mTitle = args.getString(BUNDLE_TITLE);
        }
        mContext = getActivity();
        myProgressDialog = new MyProgressDialog(getActivity());
        asyncImageLoader = new AsyncImageLoader(getActivity());
        mySharedPreference = new MySharedPreference(getActivity());
        mView = View.inflate(getActivity(), R.layout.dynamic_list, null);
        initUI();
        initListent();
        // datas is a field and can outlive the view. Setting page to 0 makes the first reply clear
        // it instead of appending to items from an earlier view.
        page = 0;
        // First request: cursor "0", 20 items. The reply is handled by handler with
        // GET_USER_GROUP_SUCCESS.
        NetworkAgent.getInstance(mContext).getUserGroupApi(mySharedPreference.getUID(), "viewpoints", "0", "20", handler);
        return mView;
    }

    private void initUI() {
        mList = (LXListView)mView.findViewById(R.id.topic_lv);
        adapter = new PostViewpointAdapter(mList,asyncImageLoader,mContext);
        mList.setAdapter(adapter);
        mList.setFooterMode(0);
        mList.setHeaderViewState(false);

        // Footer panel with the "暂无内容" message. It stays hidden until a reply leaves datas empty.
        LinearLayout footerParent = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.no_comment, null);
        ImageView image = (ImageView)footerParent.findViewById(R.id.no_data_panel_img);
        image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_warning_triangle));
        footer = footerParent.findViewById(R.id.panel);
        footerTv = (TextView)footerParent.findViewById(R.id.no_data_info_new);
        footerTv.setText("暂无内容");
        mList.addFooterView(footerParent);
        footer.setVisibility(View.GONE);
    }

    private void initListent() {
        mList.setRefreshListener(new LXListView.RefreshListener() {
                                     @Override
                                     public void dealRefreshing() {
                                         // Setting page to 0 makes the next reply replace the
                                         // list. Clearing time lets a later load-more use the same
                                         // cursor again.
                                         page = 0;
                                         pages = 0;
                                         time = "";
                                         NetworkAgent.getInstance(mContext).getUserGroupApi(mySharedPreference.getUID(), "viewpoints", "0", "20", handler);
                                     }
                                 }
        );

        mList.setLoadMoreListener(new LXListView.LoadMoreListener() {
                                      @Override
                                      public void dealLoading() {

                                      }
                                  }
        );

        mList.setOnScrollListener(new LXListView.OnScrollListeners() {
            @Override
            public void onSelectItem() {

            }

            @Override
            public void onAutoScroll(int firstVisibleItem, int visibleItemCount,
                    int totalItemCount, int state) {

            }

            @Override
            public void onTop() {

            }

            @Override
            public void onBottom() {
                // Example: the first reply sets page to 1 while pages is 0, so the first
                // bottom-reach sets pages to 1 and may send a request. Further bottom-reaches do
                // nothing until the next reply raises page to 2.
                if(page != pages){
                    pages = page;
                    // Example: after a batch of 20, timestamp is the createTime of item 20 and
                    // differs from time, so a request is sent. After a batch of 7, listSize is 7
                    // and no request is sent.
                    if(listSize == 20 && timestamp != null && !time.equals(timestamp)){
                        time = timestamp;
                        NetworkAgent.getInstance(mContext).getUserGroupApi(mySharedPreference.getUID(), "viewpoints", timestamp, "20", handler);
                    }
                }
            }

            @Override
            public void checkShowItem() {

            }

            @Override
            public void onScroll() {

            }
        }
        );
    }


    public final Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            if (myProgressDialog != null && myProgressDialog.isShowing())
                myProgressDialog.dismiss();
            int what = msg.what;
            // The network layer puts the raw JSON reply in the message data under "response".
            String response = msg.getData().getString("response");
            switch (what) {
                case MessageData.GET_USER_GROUP_SUCCESS:

                    if(Utils.judgeCodeValid(response, "1000", mContext))
                    {
                        // On the first page, clear the list so a refresh replaces the old items
                        // instead of adding to them.
                        if(page == 0)
                            datas.clear();
                        List<ViewpointData> mDatas = ViewpointData.parseViewpointDataListFromJSON(response);

                        if(mDatas.size() > 0)
                        {
                            for(ViewpointData data : mDatas )
                            {
                                datas.add(data);
                            }
                            adapter.setData(datas);
                            mList.stopLoad();
                            mList.stopRefresh();
                            // The last entry of datas is also the last item of this batch, so its
                            // createTime becomes the cursor onBottom sends.
                            timestamp = String.valueOf(datas.get(datas.size()-1).createTime);
                            listSize = mDatas.size();
                            // Fewer than 20 items means the server has no more, so the list is
                            // marked as having no more items to load.
                            if(mDatas.size() < 20){
                                mList.setHeaderViewState(true);
                                mList.setNoMore(true);
                            }else{
                                mList.setFooterViewState(false);
                                mList.setNoMore(false);
                            }
                            // page is raised only for non-empty batches. This is what allows the
                            // next onBottom request.
                            page++;
                        }
                        else
                        {
                            // An empty batch leaves page, listSize and timestamp as they were, so
                            // onBottom sends no new request.
                            mList.stopRefresh();
                            mList.stopLoad();
                            mList.setFooterViewState(true);
                        }
                        // The empty-state footer is shown only when nothing at all is loaded, for
                        // example when the first page comes back empty.
                        if(datas.size() == 0){
                            adapter.setData(datas);
                            mList.stopRefresh();
                            mList.stopLoad();
                            footer.setVisibility(View.VISIBLE);
                        }else{
                            footer.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        // When the reply code is not "1000", the refresh and load indicators are
                        // still stopped, and the data is left unchanged.
                        mList.stopRefresh();
                        mList.stopLoad();
                    }
                    break;

            }
        }
    };
}
