/*
 * Shows the episode list of one library entry: onCreate requests the entry's details through
 * NetworkAgent, and every reply comes back to the single handler. The handler dispatches on
 * msg.what: it fills the pull-to-refresh list and its header, then restores watched flags either
 * from local preferences (UID "0", which the favorite button treats as not logged in) or by asking
 * the server for watched episode names. createReadDialog, given an episode position, offers
 * broadcast stations to play, a watched/unwatched toggle and a report action. Playback goes
 * through judgeNetwork and then startWatch, which marks the episode watched and writes a
 * last-watched record to CosmoDatabase. The progress bar, the "x/total" text and the 正在观看/已经看过
 * label are recomputed after each of these changes, and onDestroy sends broadcasts and any queued
 * reports.
 */
package com.yk.cosmo.activity.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.activity.X5TencentActivity;
import com.yk.cosmo.activity.dynamic.PersonLogin;
import com.yk.cosmo.adapter.LibChapterAdapter;
import com.yk.cosmo.adapter.LibChapterDialogAdapter;
import com.yk.cosmo.data.ChapterLookedData;
import com.yk.cosmo.data.LibSerialDialogData;
import com.yk.cosmo.data.LibSerialsData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryChapter extends BaseActivity{

    /**
     * Key of the JSON array, in the watched-episodes reply, that holds the names of the episodes
     * the user has watched.
     */
    private final String LOOKEDSERIALNAMES = "lookedSerialNames";
    private final String TAG = "LibraryChapter";
    private PullToRefreshListView mPullRefreshListView;
    private ListView mList;
    private TextView mCnNameTv,mUpdateStatus,mPublishTimeTv, mNoBroStaTip, mNoDataTip;
    private ImageView headPicIv,sequence;
    private Context mContext;
    private String mId;
    private LibSerialsData mData;
    private RelativeLayout mHeadBaseDataLy;
    private LibChapterAdapter mAdapter;
    private AsyncImageLoader asyncImageLoader;
    private LinearLayout mBroadstation;
    /**
     * returnRead becomes true after any dialog action and, with mIsAttention (the favorite state
     * last confirmed by the server), decides whether onDestroy broadcasts to the detail screen.
     */
    private boolean isreaded = true,returnRead=false,mAttentionOk=true,mIsAttention=false;
    private TextView readINGTv,total;
    private ProgressBar mBar;
    /**
     * listSize is the episode count from the last load; readedNum counts watched episodes in local
     * mode; mBroSpace is 3dp in pixels; userReadNum is the logged-in user's watched count,
     * returned to the caller on back.
     */
    private int listSize = 0,readedNum=0,mBroSpace,userReadNum=0;
    private MyProgressDialog myProgressDialog;
    private MySharedPreference mySharedPreference;
    private AlertDialog mAlertDialog;
    private CosmoDatabase db;
    /**
     * mReportChap collects reported episode titles as a comma-joined string, sent once in
     * onDestroy; From holds the "FROM" extra; mLastLookedName is the episode most recently
     * started.
     */
    private String mReportChap,From = "librarydetail",mLastLookedName;
    private List<LibSerialsData.serial> mSerials = new ArrayList<LibSerialsData.serial>();
    /**
     * Watched episode names from the server; showUserReaded removes each name once it has matched
     * an episode, so the list is consumed.
     */
    private List<String> lookedList = new ArrayList<String>();
    /**
     * Serves both as the intent action in createIntent and as the analytics page name in
     * onResume/onPause.
     */
    private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.library.LibraryChapter";
    /**
     * Result code set only by the title back button, together with the "userReadNum" extra.
     */
    public static final int BROADCAST_RESCODE = 7;
    /**
     * Current sort order handed to the adapter; starts true and is flipped by the sequence icon.
     */
    private boolean isPositive = true;

    /**
     * Builds an implicit intent by action; callers must add the "id" extra (and optionally
     * "FROM"), which onCreate reads.
     */
    public static Intent createIntent(){
        Intent intent = new Intent(LAUNCH_ACTION);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_chapters_anim);
        // Starts with the "+收藏" label; the handler replaces it once the server reports whether the
        // entry is already a favorite.
        initTitle("剧集列表", null, true, true, R.drawable.icon_back, null, 0, "+收藏", clickListener);
        changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);
        rightTv.setTextColor(getResources().getColor(R.color.white));
        rightTv.setHeight(Utils.dip2px(this, 28));
        rightTv.setWidth(Utils.dip2px(this, 66));
        mContext = this;
        mySharedPreference = new MySharedPreference(mContext);
        myProgressDialog = new MyProgressDialog(mContext);
        asyncImageLoader = new AsyncImageLoader(mContext);
        db = new CosmoDatabase(this);
        // Converted once here and reused as the left and right margin of every broadcast-station
        // icon.
        mBroSpace = Utils.dip2px(mContext, 3);
        initView();
        initListener();
        mId = getIntent().getStringExtra("id");
        From = getIntent().getStringExtra("FROM");
        // Same request as pull-to-refresh, so the first load and every refresh go through the
        // GET_DB_ENTRYDETAIL_SUCCESS branch of handler.
        NetworkAgent.getInstance(mContext).getDBEntryDetailsApi(mId, "serials", "0", "20", handler);
        LogUtil.v(TAG,"-----oncreate getuid = "+mySharedPreference.getUID());
    }

    private void initView(){
        mPullRefreshListView = ((PullToRefreshListView)findViewById(R.id.chapter_anim_list));
        mList = mPullRefreshListView.getRefreshableView();
        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView after an adapter is set.
        View headView = LayoutInflater.from(mContext).inflate(R.layout.lib_chapters_anim_header, null);
        mHeadBaseDataLy = (RelativeLayout)headView.findViewById(R.id.lib_chapter_basedata_ly);
        mCnNameTv = (TextView)headView.findViewById(R.id.lib_chapter_cnname);
        mUpdateStatus = (TextView)headView.findViewById(R.id.lib_chapter_status);
        mPublishTimeTv = (TextView)headView.findViewById(R.id.lib_chapter_time);
        mNoBroStaTip = (TextView)headView.findViewById(R.id.lib_chapter_bro_sta_tip1);
        mNoDataTip = (TextView)headView.findViewById(R.id.chapter_nodata_tip_tv);
        headPicIv = (ImageView)headView.findViewById(R.id.lib_chapter_pic);
        mBroadstation = (LinearLayout)headView.findViewById(R.id.lib_chapter_brocast_station_value);
        sequence = (ImageView)headView.findViewById(R.id.sequence);
        mList.addHeaderView(headView);
        mAdapter = new LibChapterAdapter(mList,mContext,this,asyncImageLoader);
        mList.setAdapter(mAdapter);
        // The progress bar, its label and the total text live in the activity layout, not in the
        // list header, so they stay on screen while the list scrolls.
        readINGTv = (TextView)findViewById(R.id.lib_chapter_renew);
        mBar = (ProgressBar)findViewById(R.id.lib_chapter_seekbar);
        total = (TextView)findViewById(R.id.lib_chapter_total);
    }

    private void initListener(){
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Re-requests the details; both the success and the fail branch of handler call
                // onRefreshComplete to stop the indicator.
                NetworkAgent.getInstance(mContext).getDBEntryDetailsApi(mId, "serials", "0", "20", handler);
            }
        });

        //正序或倒序
        sequence.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon is switched before isPositive flips, so it shows the order that is
                // about to become active.
                if (isPositive) {
                    sequence.setImageResource(
                            R.drawable.sequence2);
                } else {
                    sequence.setImageResource(R.drawable.sequence);
                }
                isPositive = !isPositive;
                mAdapter.setOrder(isPositive);
            }
        });
    }

    /**
     * Created on the main thread, so every network callback, and every UI change it makes, runs
     * there; a showing progress dialog is cancelled for any message.
     */
    private final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int action = msg.what;
            String response = msg.getData().getString("response");
            if(null != myProgressDialog)
                if(myProgressDialog.isShowing()){
                    myProgressDialog.cancel();
                }
            switch (action) {
                case MessageData.GET_DB_ENTRYDETAIL_SUCCESS: // chapter list loaded
                    // Only a reply accepted by Utils.judgeCodeValid for code "1000" is parsed;
                    // otherwise this branch only stops the refresh indicator.
                    if(Utils.judgeCodeValid(response,"1000",mContext)){
                        mData = LibSerialsData.paresSerialDataListFromJSON(response);
                        setDataHeadView();
                        createBroadStation(mData.source);
                        // Cleared before each refill so that a pull-to-refresh does not append the
                        // same episodes a second time.
                        mSerials.clear();
                        if(mData != null){
                            // Keeps mIsAttention in step with the server so the favorite button
                            // toggles from the correct state.
                            mIsAttention = mData.isFavorite;
                            if(!mIsAttention){
                                initTitle("剧集列表", null, true, true, R.drawable.icon_back, null, 0, "+收藏", clickListener);
                                rightTv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.border_blue_tr));
                            }else{
                                initTitle("剧集列表", null, true, true, R.drawable.icon_back, null, 0, "已收藏", clickListener);
                                rightTv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.border_collected));
                            }
                        }
                        if(mData.serials.size() > 0){
                            mSerials.addAll(mData.serials);
                            listSize = mSerials.size();
                            mAdapter.setData(mSerials);
                            // UID "0" reads watched flags from local preferences; any other UID
                            // asks the server, whose reply arrives as GET_LOOKED_SERIALS_SUCCESS.
                            if(mySharedPreference.getUID().equals("0")){
                                showLocalReaded();
                            }else{
                                NetworkAgent.getInstance(mContext).getDBSerialsLookedApi(mId, handler);
                            }

                        }else{
                            mNoDataTip.setVisibility(View.VISIBLE);
                        }
                        LogUtil.i("handle_readednum", new StringBuilder().append(readedNum).toString());

                    }
                    // Called whether or not the reply was valid, so the pull indicator always
                    // stops.
                    mPullRefreshListView.onRefreshComplete();
                    break;
                case MessageData.GET_DB_ENTRYDETAIL_FAIL: // chapter list failed
                    mPullRefreshListView.onRefreshComplete();
                    break;
                case MessageData.GET_LOOKED_SERIALS_SUCCESS: // chapters the user has watched
                    try {
                        JSONObject obj = new JSONObject(response);
                        // optJSONArray gives null when the key is missing or is not an array; that
                        // case is handled like an empty array.
                        JSONArray arr = obj.optJSONArray(LOOKEDSERIALNAMES);
                        lookedList.clear();
                        // Reset before counting; after the loop it equals the number of names
                        // received, e.g. 3 names give userReadNum 3.
                        userReadNum = 0;
                        if(arr != null && arr.length() !=0){
                            for(int i=0; i<arr.length(); i++){
                                lookedList.add(arr.get(i).toString());
                                userReadNum = lookedList.size();
                            }
                            // Both branches call showUserReaded, so the bar and label are reset
                            // even when the user has watched nothing.
                            showUserReaded();
                        }else{
                            showUserReaded();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MessageData.PUT_DB_SERIALS_PUNCHCARD_SUCCESS: // chapter watched state toggled
                    // Kept as a nullable Boolean so that a missing or null "isRecord" leaves the
                    // counters and the bar unchanged.
                    Boolean isRead = null;
                    if(Utils.judgeCodeValid(response,"1000",mContext)){
                        try {
                            JSONObject obj = new JSONObject(response);
                            if(!obj.isNull("isRecord")){
                                isRead = obj.getBoolean("isRecord");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if(isRead != null){
                            // true means the server now records the episode as watched: with the
                            // bar at 3 of 10 it moves to 4 and the text becomes "4/10"; false
                            // moves it back down by one.
                            if(isRead){
                                userReadNum ++;
                                mBar.setProgress(mBar.getProgress() + 1);
                                total.setText(new StringBuilder().append(mBar.getProgress()).append("/").append(mSerials.size()).toString());
                                mAdapter.notifyDataSetChanged();
                            }else{
                                userReadNum --;
                                mBar.setProgress(mBar.getProgress() - 1);
                                total.setText(new StringBuilder().append(mBar.getProgress()).append("/").append(mSerials.size()).toString());
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // Same label rules as showLocalReaded: hidden at 0, "已经看过" when every
                        // episode is watched, "正在观看" when only some are.
                        if(mBar.getProgress() > 0){
                            readINGTv.setVisibility(View.VISIBLE);
                        }else{
                            readINGTv.setVisibility(View.GONE);
                        }
                        if(mBar.getProgress() == mSerials.size() && mSerials.size() != 0){
                            readINGTv.setText("已经看过");
                        }else if(mBar.getProgress() < mSerials.size() && mBar.getProgress() > 0){
                            readINGTv.setText("正在观看");
                        }
                    }
                    break;
                case MessageData.PUT_ENTRY_FAVORITE_FAIL: // favorite request failed
                    // A failed request re-enables the favorite button, which clickListener blocks
                    // while a request is pending.
                    mAttentionOk = true;
                    break;
                case MessageData.PUT_ENTRY_FAVORITE_SUCCESS: // favorite toggled
                    mAttentionOk = true;
                    // A valid reply flips the local state and the button label and background; the
                    // reply body is not read for the new state.
                    if(Utils.judgeCodeValid(response,"1000",mContext)){
                        if(mIsAttention){
                            mIsAttention = false;
                            initTitle("剧集列表", null, true, true, R.drawable.icon_back, null, 0, "+收藏", clickListener);
                            rightTv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.border_blue_tr));
                        }else{
                            mIsAttention = true;
                            initTitle("剧集列表", null, true, true, R.drawable.icon_back, null, 0, "已收藏", clickListener);
                            rightTv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.border_collected));
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Reads mData directly, so it must be called only after a successful parse; it also rebuilds
     * the title to match mData.isFavorite.
     */
    public void setDataHeadView(){

        if(mData.isFavorite){
            initTitle("剧集列表", null, true, true, R.drawable.icon_back, null, 0, "已收藏", clickListener);
            rightTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_collected));
        }else{
            initTitle("剧集列表", null, true, true, R.drawable.icon_back, null, 0, "+收藏", clickListener);
            rightTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_blue_tr));
        }
        mHeadBaseDataLy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new LibraryDetailActivity();
                // Tapping the header opens the detail screen for the same id and closes this list.
                Intent intent = LibraryDetailActivity.createIntent();
                intent.putExtra("id", mId);
                startActivity(intent);
                finish();
            }
        });
        mCnNameTv.setText(mData.cnName);
        mUpdateStatus.setText("更新状态:"+mData.nextSerial);
        // An airtime of 0 is shown as an empty value instead of being formatted as a weekday and
        // time.
        if(mData.airtime != 0){
            mPublishTimeTv.setText("放送时间:"+TimeUtil.getWeekHHmmTime(mData.airtime));
        }else{
            mPublishTimeTv.setText("放送时间:");
        }

        //加载头部大图
        Drawable cachedImage = asyncImageLoader.loadDrawable(new StringBuilder().append(mData.thumbnail).toString(),"thumbnail",new AsyncImageLoader.ImageCallback() {
            public void imageLoaded(Drawable imageDrawable,String imageUrl) {
                if (imageDrawable != null) {
                    headPicIv.setImageDrawable(imageDrawable);
                }
            }
        });
        // Either path sets the header picture: the returned drawable is used at once when
        // non-null, otherwise the callback sets it when delivered.
        if (cachedImage != null) {
            headPicIv.setImageDrawable(cachedImage);
        }
    }

    /**剧集已看
     */
    private void showLocalReaded(){
        // The stored value is either "all" or comma-separated "t"/"f" flags in episode order, as
        // written by setAllReaded and setReaded; "null" text is stripped the same way setReaded
        // strips it.
        String read = mySharedPreference.getChapterIsReaded(mId).replaceAll("null", "");
        LogUtil.v(TAG, "readget="+read);
        readedNum = 0;
        if(read.equals("all")){
            for (LibSerialsData.serial data : mSerials) {
                data.isRead = true;
            }
            readedNum = listSize;
        }else if(!read.equals("")){
            // The i-th flag applies to the i-th episode: "t,f,t" marks positions 0 and 2, giving
            // readedNum 2 and, with 10 episodes, the text "2/10".
            String[] checks = read.split(",");
            for (int i = 0; i < checks.length; i++) {
                if(checks[i].equals("t")){
                    mSerials.get(i).isRead = true;
                    readedNum ++;
                }else{
                    mSerials.get(i).isRead = false;
                }
            }
        }
        mBar.setMax(listSize);
        mBar.setProgress(readedNum);
        total.setText(new StringBuilder().append(readedNum).append("/").append(listSize).toString());
        if(readedNum > 0){
            readINGTv.setVisibility(View.VISIBLE);
        }else{
            readINGTv.setVisibility(View.GONE);
        }
        // The listSize check keeps an empty list (0 == 0) from being labelled as fully watched.
        if(readedNum == listSize && listSize != 0){
            readINGTv.setText("已经看过");
        }else if(readedNum < listSize && readedNum > 0){
            readINGTv.setText("正在观看");
        }
    }

    /**展示用户已观看的剧集
     * */
    private void showUserReaded(){
        // Taken before the loop because matched names are removed from lookedList; the count is
        // the number of names received, so 2 names against 10 episodes show "2/10".
        int readedCount = lookedList.size();
        for (int i = 0; i < mSerials.size(); i++) {
            // Stops scanning episodes once every received name has been consumed.
            if(lookedList.size() == 0){
                break;
            }
            for (int j = 0; j < lookedList.size(); j++) {
                if(mSerials.get(i).name.equals(lookedList.get(j))){
                    mSerials.get(i).isRead = true;
                    lookedList.remove(j);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        mBar.setMax(mSerials.size());
        mBar.setProgress(readedCount);
        total.setText(new StringBuilder().append(readedCount).append("/").append(mSerials.size()).toString());
        if(readedCount > 0){
            readINGTv.setVisibility(View.VISIBLE);
        }else{
            readINGTv.setVisibility(View.GONE);
        }
        if(readedCount == mSerials.size() && mSerials.size() != 0){
            readINGTv.setText("已经看过");
        }else if(readedCount < mSerials.size() && readedCount > 0){
            readINGTv.setText("正在观看");
        }
        LogUtil.v(TAG,"------mSerials.size()="+mSerials.size());
    }

    /**
     * Marks every passed episode watched and saves "all", which showLocalReaded later expands back
     * to all episodes; the bar is filled as listSize/listSize.
     */
    public void setAllReaded(List<LibSerialsData.serial> serials){
        for(LibSerialsData.serial data : serials){
            data.isRead = true;
        }
        String status = "all";
        mySharedPreference.saveChapterIsReaded(mId, status);
        mAdapter.setData(serials);
        mBar.setMax(listSize);
        mBar.setProgress(listSize);
        total.setText(new StringBuilder().append(listSize).append("/").append(listSize).toString());
    }
    /**
     * Rebuilds the local flag string from the episodes' current isRead values and saves it under
     * the entry id, then refreshes the bar and label.
     */
    public void setReaded(List<LibSerialsData.serial> serials){
        String s = null;
        readedNum = 0;
        for(LibSerialsData.serial data : serials){
            if(data.isRead){
                // s starts as null and StringBuilder.append writes it as "null", so the first flag
                // yields "nullt," or "nullf,", which the replaceAll below strips.
                s = new StringBuilder().append(s).append("t,").toString();
                readedNum ++;
            }else{
                s = new StringBuilder().append(s).append("f,").toString();
            }
        }
        // Example: watched, unwatched, watched builds "nullt,f,t,"; dropping the trailing comma
        // and stripping "null" saves "t,f,t" with readedNum 2.
        s = s.substring(0,s.length()-1).replaceAll("null", "");
        LogUtil.v("readset", s);
        mySharedPreference.saveChapterIsReaded(mId, s);
        mBar.setMax(listSize);
        mBar.setProgress(readedNum);
        total.setText(new StringBuilder().append(readedNum).append("/").append(listSize).toString());
        mAdapter.notifyDataSetChanged();
        if(readedNum > 0){
            readINGTv.setVisibility(View.VISIBLE);
        }else{
            readINGTv.setVisibility(View.GONE);
        }

        if(readedNum == listSize && listSize != 0){
            readINGTv.setText("已经看过");
        }else if(readedNum < listSize && readedNum > 0){
            readINGTv.setText("正在观看");
        }
    }

    /**播出站点
     * @param data
     */
    public void createBroadStation(List<String> data){
        // With no sources the icons already in the row are kept unchanged.
        if(data == null || data.size() == 0){
            return;
        }
        // Cleared first so a refresh does not duplicate station icons.
        mBroadstation.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            LogUtil.v(TAG,"--0--source ="+data.get(i));
            ImageView sourPic = new ImageView(mContext);
            int sourcePic = Utils.getLibBroadSourceIcon(data.get(i));
            // A return of 0 from getLibBroadSourceIcon means no icon is known for that source, and
            // it is skipped.
            if(sourcePic != 0){
                sourPic.setBackgroundDrawable(mContext.getResources().getDrawable(sourcePic));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                        , LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(mBroSpace, 0, mBroSpace, 0);
                sourPic.setLayoutParams(lp);
                mBroadstation.addView(sourPic);
            }
            if(mBroadstation.getChildCount() == 1){
                mNoBroStaTip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**弹出选集视频列表弹出框
     * @param urls
     * @param title
     */
    public void createReadDialog(final Map<String,String> urls, final String title,final int position){
        // position indexes mAdapter's items; urls maps broadcast-source keys to playback URLs;
        // title is the episode title shown and reported.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_lib_chapter, null);
        // 1000dp wide and -2 (WRAP_CONTENT) high; the dialog window limits the actual width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dip2px(this, 1000), -2);
        view.setLayoutParams(lp);
        TextView titleTv = (TextView)view.findViewById(R.id.dialog_chapter_title);
        TextView signRead = (TextView)view.findViewById(R.id.dialog_chapter_read);
        TextView reportTv = (TextView)view.findViewById(R.id.dialog_chapter_report);
        TextView back = (TextView)view.findViewById(R.id.dialog_chapter_cancel);
        ListView listView = (ListView)view.findViewById(R.id.dialog_chapter_lv);
        final LibChapterDialogAdapter adapter = new LibChapterDialogAdapter(this);
        listView.setAdapter(adapter);
        // The toggle label reflects the episode's current watched flag.
        if(!mAdapter.getItem(position).isRead){
            signRead.setText("标记为看过");
        }else{
            signRead.setText("标记为未看");
        }
        titleTv.setText(title);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Transparent));
        builder.setView(view);
        mAlertDialog = builder.create();
        // With no URLs the dialog still shows, but without station rows or an item listener; only
        // mark, report and cancel work.
        if(urls != null && urls.size() != 0){
            List<LibSerialDialogData> datas = new ArrayList<LibSerialDialogData>();
            // Rows follow the order of mData.source, not the map's order, and the "bgm" key never
            // becomes a row; with source ["a","b"] and urls {"b","a"} the rows are a then b.
            List<String> orderKeys = mData.source;
            for (int i = 0; i < orderKeys.size(); i++) {
                if(urls.containsKey(orderKeys.get(i))){
                    for (Map.Entry<String, String> entry : urls.entrySet()) {
                        if("bgm".equals(entry.getKey())){
                            continue;
                        }
                        if(entry.getKey().equals(orderKeys.get(i))){
                            LibSerialDialogData data = new LibSerialDialogData();
                            int cnNnameId = Utils.getLibBroadSourceCnName(entry.getKey());
                            // Known sources show their localized name from resources; unknown keys
                            // show the raw key after "放送站:".
                            if(cnNnameId > 0){
                                data.content = new StringBuilder().append("放送站:").append(getResources().getString(cnNnameId)).toString();
                            }else{
                                data.content = new StringBuilder().append("放送站:").append(entry.getKey()).toString();
                            }
                            data.url = entry.getValue();
                            datas.add(data);
                        }
                    }
                }

            }
            adapter.setData(datas);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View item,
                                        int itemPosition, long id) {
                    // Ignores clicks outside the adapter's range, such as header or footer
                    // positions.
                    if(!(itemPosition >= 0 && itemPosition < adapter.getCount())){
                        return;
                    }
                    String url = adapter.getItem(itemPosition).url;

                    // Accepts only URLs beginning with "http", which also covers https.
                    if(StringUtil.isEmpty(url) || !url.startsWith("http")){
                        Toast.makeText(LibraryChapter.this, "资源链接无效", Toast.LENGTH_SHORT).show();
                    }else{
                        // judgeNetwork returns true only on Wi-Fi; on mobile data its own confirm
                        // dialog starts playback, so nothing more is done here.
                        if(judgeNetwork(url,position,title)){
                            startWatch(url, position, title);
                            if(mAlertDialog != null){
                                mAlertDialog.dismiss();
                            }
                        }
                    }
                    // Set on every row tap, even for an invalid link, so onDestroy will broadcast
                    // to the detail screen.
                    returnRead = true;
                }
            });
        }
        mAlertDialog.show();
        signRead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mAlertDialog.dismiss();
                returnRead = true;
                // Logged in: a punch-card request is sent and the flag flipped at once, while the
                // handler moves the bar when the server's isRecord reply arrives. Anonymous: the
                // flag is flipped and setReaded saves the whole list and updates the bar.
                if(!mAdapter.getItem(position).isRead){
                    //之前是未读过的剧集，打卡后就是读过的
                    if(!mySharedPreference.getUID().equals("0")){
                        NetworkAgent.getInstance(mContext).putDBSerialPunchCardApi(mId,
                                mAdapter.getItem(position).name, handler);
                        mAdapter.getItem(position).isRead = true;
                    }else{
                        mAdapter.getItem(position).isRead = true;
                        setReaded(mAdapter.datas);
                    }
                }else{
                    if(!mySharedPreference.getUID().equals("0")){
                        NetworkAgent.getInstance(mContext).putDBSerialPunchCardApi(mId,
                                mAdapter.getItem(position).name, handler);
                        mAdapter.getItem(position).isRead = false;
                    }else{
                        mAdapter.getItem(position).isRead = false;
                        setReaded(mAdapter.datas);
                    }
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mAlertDialog.dismiss();
            }
        });
        reportTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Titles are collected for the session and sent together in onDestroy; a title
                // already contained in the joined string is not added again.
                if(StringUtil.isEmpty(mReportChap)){
                    mReportChap = title;
                    Toast.makeText(LibraryChapter.this, "反馈成功.", Toast.LENGTH_SHORT).show();
                }else{
                    if(!mReportChap.contains(title)){
                        mReportChap = new StringBuilder().append(mReportChap).append(",").append(title).toString();
                        Toast.makeText(LibraryChapter.this, "反馈成功.", Toast.LENGTH_SHORT).show();
                        LogUtil.v(TAG, "----反馈成功 ="+mReportChap);
                    }else{
                        Toast.makeText(LibraryChapter.this, "亲,该集已经反馈过了.", Toast.LENGTH_SHORT).show();
                        LogUtil.v(TAG, "----亲,该集已经反馈过了 ="+mReportChap);
                    }
                }
            }
        });

    }

    /**
     * Return value of judgeNetwork, reset on each call; the continue button of the mobile-data
     * dialog does not change it.
     */
    boolean mIsLookNow = false;
    /**
     * No connection shows a toast and returns false; Wi-Fi returns true; mobile data shows a
     * confirm dialog and returns false, and its continue button starts playback and dismisses the
     * episode dialog.
     */
    public boolean judgeNetwork(final String url,final int position,final String title){
        mIsLookNow = false;
        if(Utils.isConnect(mContext)){
            if(!Utils.isWifiConnected(mContext)){
                AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialog));
                alertbBuilder.setTitle("小宇宙").setMessage("您正在使用移动流量观看视频，请确定网络套餐或勇气是否充足哟.").setPositiveButton(R.string.com_look_continue
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                startWatch(url, position, title);
                                if(mAlertDialog != null){
                                    mAlertDialog.dismiss();
                                }
                            }
                        }).setNegativeButton(R.string.com_use_no, null).create();
                // show() returns the created dialog; the 300dp width is applied to its window
                // after showing.
                Window dialogWindow = alertbBuilder.show().getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = Utils.dip2px(mContext, 300);
                dialogWindow.setAttributes(lp);
            }else{
                mIsLookNow = true;
            }
        }else{
            Toast.makeText(mContext, "主人~网络似乎断了，您快看看吧！", Toast.LENGTH_SHORT).show();
        }
        return mIsLookNow;
    }

    /**开始播放
     * @param url
     * @param position
     */
    public void startWatch(String url,int position, String name){
        // Opens the player with the URL and name, then marks the episode watched if it was not
        // (same logged-in/anonymous split as the dialog toggle); playback never marks an episode
        // unwatched.
        Intent intent = X5TencentActivity.createIntent();
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        startActivity(intent);
        mLastLookedName = mAdapter.getItem(position).name;
        //点击后修改进度值
        if(!mAdapter.getItem(position).isRead){
            if(!mySharedPreference.getUID().equals("0")){
                NetworkAgent.getInstance(mContext).putDBSerialPunchCardApi(mId,
                        mAdapter.getItem(position).name, handler);
                mAdapter.getItem(position).isRead = true;
            }else{
                mAdapter.getItem(position).isRead = true;
                setReaded(mAdapter.datas);
            }
        }
        // Writes a last-watched record (entry id, Chinese name, current time, episode name)
        // through db.replace whenever entry data is loaded.
        if(mData != null && !StringUtil.isEmpty(mLastLookedName)){
            ChapterLookedData data = new ChapterLookedData();
            data.id = mId;
            data.name = mData.cnName;
            long time = System.currentTimeMillis();
            data.lookDate = time;
            data.lastLookChapter = mLastLookedName;
            db.replace(data);
            LogUtil.v(TAG, " lookdate = "+TimeUtil.getTimeYYMMDDHHMMSS(data.lookDate));
            LogUtil.v(TAG, "------startWatch    db.replase");
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(android.view.View v) {
            switch (v.getId()) {
                // Returns userReadNum to the caller with BROADCAST_RESCODE before closing.
                case R.id.back_ll:
                    Intent intent = new Intent();
                    intent.putExtra("userReadNum", userReadNum);
                    setResult(BROADCAST_RESCODE, intent);
                    finish();
                    break;
                case R.id.title_rightbtn_ll: //收藏或取消收藏
                    // Anonymous users are sent to the login screen and no favorite request is
                    // made.
                    if(mySharedPreference.getUID().equals("0")){
                        Intent in = PersonLogin.createIntent();
                        in.putExtra("isControlView", false);
                        startActivity(in);
                    }else{
                        // mAttentionOk blocks a second favorite request while one is pending. It
                        // is set back to true when the favorite reply arrives or on
                        // PUT_ENTRY_FAVORITE_FAIL.
                        if(mAttentionOk){
                            NetworkAgent.getInstance(mContext).putEntryFavoriteApi(mId, handler);
                            mAttentionOk = false;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired under the same LAUNCH_ACTION name in onResume and onPause.
        MobclickAgent.onPageStart(LAUNCH_ACTION);
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(LAUNCH_ACTION);
        MobclickAgent.onPause(mContext);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the detail screen to refresh when a dialog action happened or the entry is a
        // favorite at close.
        if(returnRead || mIsAttention){
            mContext.sendBroadcast(new Intent("LibraryDetailActivity"));
        }
        // The extra "DetailBroadcast" is sent only when the screen was opened with FROM
        // "detailbroadcast".
        if("detailbroadcast".equals(From)){
            mContext.sendBroadcast(new Intent("DetailBroadcast"));
        }
        if(!StringUtil.isEmpty(mReportChap)){
            // Sends all collected report titles in one request, then clears the list.
            NetworkAgent.getInstance(this).putChapterReportApi(mId, mReportChap, "", this, handler);
            mReportChap = "";
        }
    }
}
