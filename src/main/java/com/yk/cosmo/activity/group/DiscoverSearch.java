/*
 * Group search screen. As the user types, the cancel icon appears and the right-hand label
 * switches between "搜索" and "取消". That label then decides whether the button starts a search or
 * closes the screen. DoSearch checks the keyword, replaces spaces with %20, resets page, shows a
 * progress dialog and sends the query through NetworkAgent. mHandler receives the reply: code
 * "1000" fills the list or shows the empty-state footer, and code "1003" shows a format-error
 * toast. Also provides helpers to hide or force the soft keyboard, and a static method that sizes
 * a ListView to fit all its rows.
 */
package com.yk.cosmo.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.adapter.DiscoverSearchAdapter;
import com.yk.cosmo.data.GroupSearchResultData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.CustomToast;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

/***
 * 搜索
 */

public class DiscoverSearch extends BaseActivity  {

    private String TAG = "DiscoverSearch";
    /**
     * Intent action used by createIntent to open this screen.
     */
    private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.group.DiscoverSearch";

    private ImageView cancle = null;
    private LinearLayout back = null;
    private TextView searchTv = null;

    private DiscoverSearchAdapter mAdapter = null;
    private LXListView mList = null;
    private String title;
    private EditText searchEd;
    private AsyncImageLoader asyncImageLoader;

    private View footer;
    private TextView footerTv;
    private MyProgressDialog myProgressDialog;
    /**
     * Counts non-empty results since the last search. DoSearch resets it to 0, so each new search
     * replaces the list instead of adding to it.
     */
    private int page;
    private int size;

    private List<GroupSearchResultData> datas = new ArrayList<GroupSearchResultData>();

    /**
     * Builds an implicit intent with LAUNCH_ACTION. Resolving it depends on a matching intent
     * filter for this activity.
     */
    public static Intent createIntent() {
        Intent intent = new Intent(LAUNCH_ACTION);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_discoversearch);
        asyncImageLoader = new AsyncImageLoader(this);
        myProgressDialog = new MyProgressDialog(this);
        initUI();
        initListent();
        // When an input method is active, toggles the soft keyboard as the screen opens so the
        // user can type at once.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    private void initUI() {
        searchEd = (EditText)findViewById(R.id.discoversearch_autoCompleteText);
        cancle = (ImageView)findViewById(R.id.discoversearch_cancle);
        searchTv = (TextView)findViewById(R.id.discoversearch_tv);
        back = (LinearLayout)findViewById(R.id.discoversearch_clearbtn);
        mList = (LXListView)findViewById(R.id.discoversearch_lv);

        mAdapter = new DiscoverSearchAdapter(mList, mContext);
        mList.setAdapter(mAdapter);
        mList.setFooterMode(0);
        mList.setHeaderViewState(true);

        // Footer that shows group_search_null_tips. The handler makes it visible when a search
        // returns nothing.
        LinearLayout footerParent = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.no_data_alert, null);
        ImageView image = (ImageView)footerParent.findViewById(R.id.panel_img);
        image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_warning_triangle));
        footer = footerParent.findViewById(R.id.panel);
        footerTv = (TextView)footerParent.findViewById(R.id.no_data_info);
        footerTv.setText(R.string.group_search_null_tips);
        mList.addFooterView(footerParent);
        footer.setVisibility(View.GONE);

    }

    private void initListent() {
        mList.setLoadMoreListener(new LXListView.LoadMoreListener() {
                                      @Override
                                      public void dealLoading() {

                                      }
                                  }
        );

        searchEd.addTextChangedListener(new TextWatcher(){

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The label set here is what the back button checks: "取消" closes the screen and
                // "搜索" runs a search.
                String input = s.toString();
                if(input.length() > 0){
                    cancle.setVisibility(View.VISIBLE);
                    searchTv.setText("搜索");
                }else{
                    cancle.setVisibility(View.GONE);
                    searchTv.setText("取消");
                }
            }

        });

        searchEd.setOnEditorActionListener(
                new EditText.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Returning false lets the editor's default handling of the action run
                        // after the search starts.
                        if (actionId == EditorInfo.IME_ACTION_DONE||actionId == EditorInfo.IME_ACTION_SEARCH) {
                            // 点击确定或搜索时进行搜索
                            DoSearch();
                        }
                        return false;
                    }
                });

        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing the text runs afterTextChanged, which hides the cancel icon and sets
                // the label to "取消". The result list is hidden until the next DoSearch.
                searchEd.setText("");
                mList.setVisibility(View.GONE);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The choice depends on the exact label text, so the strings here and in
                // afterTextChanged must stay the same.
                if (searchTv.getText().toString().equals("取消")) {
                    finish();
                } else {
                    DoSearch();
                }
            }
        });

    }

    private final Handler mHandler = new Handler() {

        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            String response = msg.getData().getString("response");
            switch (what) {
                // Only messages whose what equals GET_GROUP_SEARCH_SUCCESS are handled; the progress
                // dialog is dismissed inside each recognized result branch.
                case MessageData.GET_GROUP_SEARCH_SUCCESS:
                    if (Utils
                            .judgeCodeValid(response, "1000",
                                    mContext)
                            ) {
                        if (myProgressDialog != null
                                && myProgressDialog.isShowing())
                            myProgressDialog.dismiss();

                        // DoSearch always sets page to 0, so every reply to a new search clears
                        // the previous results first.
                        if(page == 0)
                        {
                            datas.clear();
                        }
                        List<GroupSearchResultData> resultDatas = GroupSearchResultData
                                .parserResultDataListFromJSON(response);
                        // A batch under 20 marks the list as complete. A full batch leaves loading
                        // more open, although the shown load-more listener does nothing.
                        if (resultDatas.size() > 0) {
                            for (GroupSearchResultData topicsData : resultDatas) {
                                datas.add(topicsData);
                            }
                            mAdapter.setData(datas, asyncImageLoader);
                            mList.stopRefresh();
                            mList.stopLoad();
                            size = resultDatas.size();
                            if(resultDatas.size() < 20){
                                mList.setNoMore(true);
                            }else{
                                mList.setFooterViewState(false);
                                mList.setNoMore(false);
                            }
                            page ++;
                            footer.setVisibility(View.GONE);
                        }else {
                            mList.stopRefresh();
                            mList.setFooterViewState(true);
                            mAdapter.setData(datas, asyncImageLoader);
                            footer.setVisibility(View.VISIBLE);
                        }
                    }
                    else if (Utils
                            .judgeCodeValid(response, "1003",
                                    mContext)
                            ) {
                        if (myProgressDialog != null
                                && myProgressDialog.isShowing())
                            myProgressDialog.dismiss();
                        CustomToast.showToast(mContext, "搜索格式出错，请重新搜索...", 3);
                    }

                    break;

            }
        }
    };

    /**
     * Only reacts to a view with id title_rightbtn_ll, and only writes a log line.
     */
    View.OnClickListener titleRightClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_rightbtn_ll:
                    LogUtil.e("ddddddd", "aga");
                    break;
            }
        }
    };

    private void DoSearch() {
        mList.setVisibility(View.VISIBLE);
        // Spaces are turned into %20 before the length check. For example, "a b" becomes "a%20b"
        // (length 5) and passes, while "a" (length 1) is rejected.
        String keyword = searchEd.getText().toString().trim().replace(" ", "%20");
        page = 0;
        // Keywords shorter than 2 characters show a toast and send no request. The list has
        // already been made visible above.
        if (keyword.length() < 2) {
            CustomToast.showToast(mContext, "至少输入2个字符", 3);
        } else {
            closeKeyBoard();
            // The dialog stays on until mHandler gets a reply with code "1000" or "1003".
            myProgressDialog.showWithMessage("正在加载数据，请稍候！～");
            NetworkAgent.getInstance(mContext).getGroupSearchApi(keyword,
                    mHandler);


        }
    }

    // 隐藏软键盘
    private void closeKeyBoard()
    {
        // peekDecorView returns null if the window's decor view has not been created yet. In that
        // case there is no token to hide the keyboard from, so nothing is done.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Makes the search field focusable, focuses it and forces the keyboard open. Does nothing if
     * the views are not set up yet.
     */
    public void openKeyBord() {
        // 1.弹出软键盘 调用InputMethodManager
        if(searchEd!=null) {
            searchEd.setFocusable(true);
            searchEd.setFocusableInTouchMode(true);
            searchEd.requestFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEd, InputMethodManager.SHOW_FORCED);
        }
    }

    // 动态设置ListView的高度
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // With no adapter the height is left as it is.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // Each row is built fresh (no recycled view) and measured with unspecified size, so
            // its measured height is its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: 3 rows of 100px with a 2px divider give 300 + 2 × (3 + 1) = 308px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() + 1));
        listView.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each onResume is paired with MobclickAgent.onPause in onPause, so the analytics library
        // can time how long this screen is shown.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
