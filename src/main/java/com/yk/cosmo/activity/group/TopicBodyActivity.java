/*
 * Shows one group discussion topic. onCreate fires two NetworkAgent requests: the topic body, and
 * the first page of 20 viewpoints for the current tab. Both lists sit inside a scroll view that
 * supports pull-to-refresh and loads more at the bottom. Every result comes back to mHandler,
 * which parses the JSON. It then merges in the logged-in user's stored prefer/like/unlike
 * attitudes from that user's viewpoint table, and updates the views. mViewpointType,
 * mViewpointPage, isGetMoreViewpoint and mIsClick are shared by the tab, refresh and paging code.
 * Each of those paths resets the page counter to 0 before asking again for page 0.
 */
package com.yk.cosmo.activity.group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.yk.cosmo.Constants;
import com.yk.cosmo.R;
import com.yk.cosmo.activity.dynamic.PersonLogin;
import com.yk.cosmo.activity.library.LibraryDetailActivity;
import com.yk.cosmo.adapter.GroTopicBodyContentAdapter;
import com.yk.cosmo.adapter.GroTopicBodyViewPointAdapter;
import com.yk.cosmo.data.LibEntriesData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.TopicBodyData;
import com.yk.cosmo.data.TopicBodyViewPointData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.database.UserViewpointTable;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.ClickUtil;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.AutoLoadingScrollView;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.MyListView;
import com.yk.cosmo.view.MyProgressDialog;
import com.yk.cosmo.view.ScrollRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题内容页
 */
public class TopicBodyActivity extends BaseActivity {
	
	/**
	 * Log tag passed to every LogUtil call in this activity.
	 */
	private String TAG = "TopicBodyActivity";
	
	/**Topic Body 内容列表*/
	private MyListView mContentListView;
	
	/**Topic Body 内容列表适配器*/
	private GroTopicBodyContentAdapter mContentAdapter;	
	
	/**Topic Body 观点列表*/
	private MyListView mViewpointListView;
	
	/**Topic Body 观点列表适配器*/
	private GroTopicBodyViewPointAdapter mViewpointAdapter;	
	
	/**Topic Body 品味指数文本框*/
	private TextView mDegreeCountTv;
	
	/**Topic Body 返回按钮	*/
	private LinearLayout mBackLy;
	
	/**Topic Body 收藏按钮*/
	private LinearLayout mCollectLy;
	
	/**Topic Body 收藏ICON*/
	private ImageView mCollectIv;
	
	/**Topic Body 分享ICON*/
	private ImageView mShareIv;
	
	/**Topic Body 品味*/
	private RelativeLayout mDegreeLy;
	
	/**Topic Body 品味图片*/
	private ImageView mDegreeIv;	
	
	/**Topic Body 相关作品*/
	private RelativeLayout mRelateLy;
	
	/**Topic Body 相关作品更多*/
	private TextView mRelateMore;
	
	/**Topic Body 相关作品容器*/
	private LinearLayout mRelateContainer;
	
	/**Topic Body 话题标题*/
	private TextView mTitleTv;
	
	/**Topic Body 话题参与总数*/
	private TextView mTotalCountTv;
	
	/**Topic Body 还有多少条未加载数据Textview*/
	private TextView mSurplusTv;	
	
	/**Topic Body 已经加载完数据的Textview*/
	private TextView mNomoreTv;		
	
	/**Topic Body 没有观点时的提示*/
	private TextView nodata;
	
	/**Topic Body 话题所有评论数*/
	private TextView mViewPointCountTv;
	
	/**Topic Body 话题标签*/
	private LinearLayout mLabelLy;
	
	/**Topic Body 最热TAB布局*/
	private RelativeLayout mHotLy;
	
	/**Topic Body 最热TAB图片 */
	private ImageView mHotIv;
	
	/**Topic Body 最热TAB文字布局 */
	private TextView mHotTv;
	
	/**Topic Body 最热TAB下按钮 */
	private TextView mHotSelectLine;	
	
	/**Topic Body 最新TAB布局*/
	private RelativeLayout mNewLy;	
	
	/**Topic Body 最新TAB图片 */
	private ImageView mNewIv;
	
	/**Topic Body 最新TAB文字布局*/
	private TextView mNewTv;
	
	/**Topic Body 最新TAB下按钮 */
	private TextView mNewSelectLine;	
	
	/**Topic Body 发表评论*/
	private ImageView mViewpointReleaseIv;
	
	/**Topic Body 发表者头像*/
	private ImageView mAvater;
	
	/**Topic Body 发表者头像*/
	private Button mHeadpicBtn;
	
	/**Topic Body 发表者昵称*/
	private TextView mNicknameTv;
	
	/**Topic Body 发表时间TextView*/
	private TextView mTimeTv;
	
	/**时间Img*/
	private ImageView  timeImg;
	
	private ImageView hotImg;
	
	/**Topic Body Progress Dialog*/
	private MyProgressDialog myProgressDialog;
	
	/** 真正的进行图片下载、缓存的类*/
	private AsyncImageLoader mAsyImageLoader;
	
	/**
	 * Passed into TopicBodyData's static setters before parsing, so picture sizing in the content
	 * list can use the screen width.
	 */
	private DeviceInfo mDeviceInfo;
	
	/** 数据库*/
	private CosmoDatabase db;	
	
	/** 话题ID*/
	private String mTopicId = "";
	
	/** 判断点击最热还是最新 */
	private String mViewpointType = "hot"; 
	
	/** 判断是否显示更多相关作品 */
	private boolean isRelateMore = false;
	
	/** Sharepreference */
	private MySharedPreference mySharedPreference;	
	
	/** 话题内容实体类*/
	private TopicBodyData mTopicBodyData;
	/**
	 * Holds only the page parsed from the latest viewpoint response; it is replaced on each
	 * success. The adapter is cleared first only when that page is page 0.
	 */
	private List<TopicBodyViewPointData> mViewpointDatas = new ArrayList<TopicBodyViewPointData>();
	
	/**当前滚动界面加载更多*/
	private AutoLoadingScrollView mScrollview;
	
	/** 下拉刷新View*/
	protected ScrollRefreshView scrollRefreshView;
	/**
	 * Per-user table name: the base table name with the UID appended, so each account keeps its
	 * own prefer/like records. It is built once in onCreate, so a UID change while this screen is
	 * open is not picked up.
	 */
	private String mviewpointTableName;
	
	/**  HOT TAG*/
	private final String HOT = "hot";
	
	/**  NEW TAG */
	private final String New = "recent";
	
	/** 发表观点 */
	private final int VIEWPOINTRELEASE = 11;
	
	/** 跳观点Activity*/
	private final int TOVIEWPOINT = 18;
	
	/** Activity启动Action*/
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.group.TopicBodyActivity";	
	
	/** 请求分享的URL*/
	private  String SHARE_URL_HEAD_RELEASE;
	/**
	 * Message code for the share-thumbnail thread. The handler exempts it from the
	 * missing-response check, because this message carries a Bitmap in obj rather than a
	 * "response" string in its data bundle.
	 */
	private final int GET_SHARE_PIC = 0x111;	
	
	/**点击tab是否可点击*/
	private boolean mIsClick = true;
	/**
	 * Gate for bottom-of-scroll loading. It is cleared as soon as a load request is sent. It is
	 * set back to true only when a viewpoint page comes back with exactly 20 items, so at most one
	 * load-more request is outstanding at a time.
	 */
	private boolean isGetMoreViewpoint;

	/**
	 * Number of viewpoint pages received for the current tab, and the page index sent by the next
	 * bottom load. For example, after the first 20 arrive it is 1, so scrolling to the bottom
	 * requests page 1. Refresh and tab switches reset it to 0.
	 */
	private int mViewpointPage = 0;	

	/**
	 * Builds an implicit intent from the launch action. Callers must add a "TopicId" extra, which
	 * onCreate reads to fetch the topic and build the share URL.
	 */
	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}
	/**
	 * Sets the share URL prefix. onCreate must call this before it concatenates the topic id onto
	 * it.
	 */
	private void setShareUrl(){
		SHARE_URL_HEAD_RELEASE = "http://share.example/group/groupTopic/";
	}
	/***********************************友盟分享Module***********************************/
	/** 获得UMSocialService对象*/
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
	
	/**请求分享的RUL*/
	private String mShareUrl;
	
	/**请求分享的标题*/
	private String mShareTitle ="";
	
	/**请求分享的内容*/
	private String mShareContent ="";
	
	/***********************************分割线End***********************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_body);
		setShareUrl();
		// The topic id must be read before mShareUrl is composed from it on the next line.
		mTopicId = getIntent().getStringExtra("TopicId"); 
		mShareUrl =SHARE_URL_HEAD_RELEASE + mTopicId;
		mAsyImageLoader = new AsyncImageLoader(this);
		mDeviceInfo = new DeviceInfo(this);
		mySharedPreference = new MySharedPreference(this);		
		myProgressDialog = new MyProgressDialog(mContext);		
		db=CosmoDatabase.getInstance(this);
		// Allows the first bottom-of-scroll load once the initial page has been requested.
		isGetMoreViewpoint = true;
		mviewpointTableName = UserViewpointTable.TABLE_NAME + mySharedPreference.getUID();
		// Makes sure this user's attitude table exists before the handler queries it while
		// processing responses.
		CosmoDatabase.createUserViewpointTable(mviewpointTableName);
		initView();
		initListen();
		// Registers the share platforms. It runs after mShareUrl is set because the QZone web site
		// is configured from that URL.
		WXSet();
		// The body and viewpoint requests run independently, and their results may reach mHandler
		// in either order. Page 0 of the current tab ("hot" at first) is requested directly here,
		// matching mViewpointPage = 0.
		NetworkAgent.getInstance(this).getGroupTopicBodyApi(mTopicId,mHandler);
		NetworkAgent.getInstance(this).getGroupTopicViewPointsApi(mTopicId,mViewpointType,0,20,mHandler);
	}
	/** 初始化View */
	public void initView(){
		mBackLy = (LinearLayout) findViewById(R.id.back_ll);
		mCollectLy = (LinearLayout)findViewById(R.id.title_rightbtn_ll);
		mCollectIv = (ImageView) findViewById(R.id.title_rightbtn_img);
		mContentListView = (MyListView) findViewById(R.id.topicbody_content_lv);
		mContentAdapter = new GroTopicBodyContentAdapter(this);
		mContentListView.setAdapter(mContentAdapter);
		nodata = (TextView) findViewById(R.id.topicbody_reply_nodata);
		nodata.setVisibility(View.GONE);
		mViewpointListView = (MyListView)findViewById(R.id.topicbody_reply_lv);
		// The viewpoint adapter receives the list view, database and image loader, so its rows can
		// load avatars and read or write attitudes themselves.
		mViewpointAdapter = new GroTopicBodyViewPointAdapter(mViewpointListView,this,db,mAsyImageLoader);
		mViewpointListView.setAdapter(mViewpointAdapter);
		mTotalCountTv = (TextView)findViewById(R.id.topicbody_discuss_number_tv);
		mTitleTv = (TextView)findViewById(R.id.topicbody_title_tv);
		mLabelLy = (LinearLayout)findViewById(R.id.topicbody_label_ly);
		mAvater = (ImageView)findViewById(R.id.topicbody_headpic_iv);
		mNicknameTv = (TextView)findViewById(R.id.topicbody_nickname_tv);
		mTimeTv = (TextView) findViewById(R.id.topicbody_time_tv);
		mViewPointCountTv = (TextView)findViewById(R.id.topicbody_viewpointcount_tv);
		mViewpointReleaseIv = (ImageView)findViewById(R.id.topicbody_addviewpoint_iv);
		mHeadpicBtn = (Button)findViewById(R.id.topicbody_headpic_btn);
		mDegreeLy = (RelativeLayout)findViewById(R.id.topicbody_degree_ly);
		mDegreeCountTv = (TextView)findViewById(R.id.topicbody_degree_number_tv);
		mDegreeIv = (ImageView)findViewById(R.id.topicbody_degree_iv);	
		mShareIv = (ImageView)findViewById(R.id.topicbody_share_iv);
		mScrollview = (AutoLoadingScrollView)findViewById(R.id.topicbody_scrollview);
		scrollRefreshView = (ScrollRefreshView) findViewById(R.id.topicbody_scrollrefreshview);
		mScrollview.getView();	
		mSurplusTv = (TextView)findViewById(R.id.topicbody_bottom_surplus_tv);
		mNomoreTv = (TextView)findViewById(R.id.topicbody_nomore_tv);
		mHotLy = (RelativeLayout)findViewById(R.id.topicbody_viewpoint_hot_ly);
		mNewLy = (RelativeLayout)findViewById(R.id.topicbody_viewpoint_new_ly);
		mHotIv = (ImageView)findViewById(R.id.topbody_hot_iv);
		mNewIv = (ImageView)findViewById(R.id.topbody_new_iv);
		mHotTv = (TextView)findViewById(R.id.topbody_hot_tv);
		mNewTv = (TextView)findViewById(R.id.topbody_new_tv);	
		mRelateLy = (RelativeLayout)findViewById(R.id.topbody_relwork_ly);
		mRelateMore = (TextView)findViewById(R.id.topbody_relwork_more);
		mRelateContainer = (LinearLayout)findViewById(R.id.topbody_relwork_contain_ly);

	}
	/** 初始化事件监听 */
	public void initListen(){
		mBackLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
		mCollectLy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Debounces rapid taps. When the UID is "0" (not logged in), login is opened
				// instead of the favorite request. The favorite response's isFavorite flag decides
				// which icon is shown.
				if(!ClickUtil.isFastDoubleClick1()){
					if(!mySharedPreference.getUID().equals("0")){
						NetworkAgent.getInstance(TopicBodyActivity.this).putGroupFavoriteApi("groupTopic", mTopicId, mContext, mHandler);
					}else{
						Intent intent = PersonLogin.createIntent();
						intent.putExtra("isControlView", false);
						TopicBodyActivity.this.startActivity(intent);
					}
				}

			}
		});
		// Toggles the related-works section between the first two entries and all entries. For
		// example, with 5 entries and isRelateMore false, a tap shows all 5 and sets the flag. The
		// next tap shows 2 again.
		mRelateMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mTopicBodyData.entriesDatas != null && mTopicBodyData.entriesDatas.size() > 0){
					if(isRelateMore){
						createRelateWork(mTopicBodyData.entriesDatas, 2);
					}else{
						createRelateWork(mTopicBodyData.entriesDatas, mTopicBodyData.entriesDatas.size());
					}
				}
				// The flag flips on every tap, even when there are no entries to redraw.
				isRelateMore = !isRelateMore;
			}
		});
		// Opens the detail screen of the tapped viewpoint using its id. onActivityResult has no
		// branch for TOVIEWPOINT, so returning from it only passes through the SSO forwarding.
		mViewpointListView.setOnItemClickListener(new MyListView.MyOnItemClickListener() {
			
			@Override
			public void onItemClick(ViewGroup parent, View view, int position,
					Object object) {
				LogUtil.v(TAG, "-------position  = " + position);
				if (position<=mViewpointAdapter.getCount()&&position>=0) {
					Intent viewpointIntent = ViewpointBodyActivity.createIntent();
					viewpointIntent.putExtra("ViewpointId", mViewpointAdapter.getItem(position).id);
					startActivityForResult(viewpointIntent, TOVIEWPOINT);
				}
			}
		});
		
		mViewpointReleaseIv.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Posting needs a known topic id and a parsed topic body, because the title and
				// total count are forwarded. A result code of 12 with a "viewpoint" extra is
				// handled in onActivityResult.
				if(!"".equals(mTopicId)&&mTopicBodyData!=null){
					if(mySharedPreference.getUID().equals("0")){
						Intent intent = PersonLogin.createIntent();
						intent.putExtra("isControlView", false);
						TopicBodyActivity.this.startActivity(intent);
					}else{
						Intent intent = ViewPointReleaseActivity.createIntent();
						intent.putExtra("TopicId", mTopicId);
						intent.putExtra("TopicTitle", mTopicBodyData.title);
						intent.putExtra("TotalCount", mTopicBodyData.totalCount);
						startActivityForResult(intent, VIEWPOINTRELEASE);
					}

				}
			}
		});
		//用户头像
		mHeadpicBtn.setOnClickListener(new  OnClickListener () {
			@Override
			public void onClick(View v) {
			}
		});
		//用户昵称
		mNicknameTv.setOnClickListener(new OnClickListener() {
			
	 
			@Override
			public void onClick(View v) {
			}

		});	
		// "Prefer" (raise the topic's heat). Guests are sent to login. For logged-in users, the
		// handler updates the counter and stores the attitude when the server answers.
		mDegreeLy.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!ClickUtil.isFastDoubleClick1()){
					if(mySharedPreference.getUID().equals("0")){
						Intent intent = PersonLogin.createIntent();
						intent.putExtra("isControlView", false);
						TopicBodyActivity.this.startActivity(intent);
					}else{
						NetworkAgent.getInstance(mContext).putGroupTopicPreferApi(mTopicId, mContext, mHandler);
					}					
				}


			}
		});
		mShareIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no first content picture, the app launcher icon is shared immediately on
				// the UI thread.
				if(TopicBodyData.mContentDatas.isEmpty() || TopicBodyData.mContentDatas.get(0).picUrl == null || TopicBodyData.mContentDatas.get(0).picUrl.equals("")){
					setShareContentAndShare( BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher));	
				}else{
					LogUtil.i("图片",StringUtil.getQiniuPicStyle(TopicBodyData.mContentDatas.get(0).picUrl, 1, 72, 72));
					// The 144x144 thumbnail is downloaded off the main thread. The bitmap is then
					// posted as GET_SHARE_PIC, so the share panel is opened from the handler on
					// the main thread.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Bitmap bitmap = mAsyImageLoader.loadImageFromUrl(StringUtil.getQiniuPicStyle(TopicBodyData.mContentDatas.get(0).picUrl, 2, 144, 144),"thumbnail");
							Message	message = Message.obtain();
							message.obj = bitmap;
							message.what = GET_SHARE_PIC;
							mHandler.sendMessage(message);
						}
					}).start();
				}
			}
		});
		//滚动界面加载更多
		mScrollview.setOnScrollListener(new AutoLoadingScrollView.OnScrollListener() {
			
			@Override
			public void onstop() {
				
			}
			
			@Override
			public void onTop() {
				
			}
			
			@Override
			public void onSelectItem() {
				
			}
			
			@Override
			public void onScroll() {
				
			}
			
			// Only this callback acts. It requests the next page index for the current tab and
			// closes the gate until a full page of 20 arrives.
			@Override
			public void onBottom() {
				if(isGetMoreViewpoint){
					NetworkAgent.getInstance(TopicBodyActivity.this).getGroupTopicViewPointsApi(mTopicId,mViewpointType, mViewpointPage, 20, mHandler);
					isGetMoreViewpoint = false;
					LogUtil.v(TAG, "---动到底部滑    加载-");
				}
				LogUtil.v(TAG, "----动到底部滑  未加载"); 
				
			}
			
			@Override
			public void onAutoScroll(int l, int t, int oldl, int oldt) {
				
			}
			
			@Override
			public void checkShowItem() {
				
			}
		});
		// Pull-to-refresh resets paging to 0 and refetches both the body and page 0. The page 0
		// response clears the adapter before the new items are set, so nothing is duplicated.
		scrollRefreshView.setOnHeaderRefreshListener(new ScrollRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(ScrollRefreshView view) {
				LogUtil.v(TAG, "----scrollrefresh    onheaderrefresh");
				mViewpointPage =0;
				NetworkAgent.getInstance(TopicBodyActivity.this).getGroupTopicBodyApi(mTopicId, mHandler);
				NetworkAgent.getInstance(TopicBodyActivity.this).getGroupTopicViewPointsApi(mTopicId, mViewpointType, 0, 20,mHandler);
			}
			
			@Override
			public void onHeaderReadingRefresh() {
				
			}
			
			@Override
			public void onHeaderCancleRefresh() {
				
			}
		});		
		// Returning false leaves the touch event unconsumed, so scrolling and list handling still
		// work. This listener only logs.
		mScrollview.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtil.v(TAG, "-------onscrollview setontuch~~~~");
				return false;
			}
		});
		mContentListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtil.v(TAG, "-------mcontentListView setontouch~~~~");
				return false;
			}
		});
		// Switching to "hot" is ignored if that tab is already active, or if an earlier tab
		// request has not answered yet (mIsClick is false). Otherwise the tab visuals are swapped
		// and paging is reset. The progress dialog stays up until the next handler message
		// dismisses it.
		mHotLy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mViewpointType.equals(HOT)&&mIsClick){
					myProgressDialog.show();
					mViewpointType = HOT;
					mHotIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_hottest_click));
					mNewIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_newest_def));
					mHotTv.setTextColor(getResources().getColor(R.color.white));
					mNewTv.setTextColor(getResources().getColor(R.color.blue_00));
					mHotLy.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tab_2));
					mNewLy.setBackgroundDrawable(null);
					mViewpointPage = 0;
					NetworkAgent.getInstance(TopicBodyActivity.this).getGroupTopicViewPointsApi(mTopicId,mViewpointType,0,20,mHandler);
					mIsClick = false;
				}			
			}
		});
		// Mirror of the hot tab for "recent". It uses the same mIsClick lock, which either
		// viewpoint success or failure releases.
		mNewLy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mViewpointType.equals(New)&&mIsClick){
					myProgressDialog.show();
					mViewpointType = New;
					mHotIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_hottest_def));
					mNewIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_newest_click));				
					mHotTv.setTextColor(getResources().getColor(R.color.blue_00));
					mNewTv.setTextColor(getResources().getColor(R.color.white));
					mHotLy.setBackgroundDrawable(null);
					mNewLy.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tab_2));
					mViewpointPage = 0;
					NetworkAgent.getInstance(TopicBodyActivity.this).getGroupTopicViewPointsApi(mTopicId, mViewpointType, 0, 20,mHandler);
					mIsClick = false;
				}	
			}
		});
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
	/**
	 * Fills the header from mTopicBodyData, so it must only run after a successful parse. Tags
	 * come from the static TopicBodyData.tags list. The label row is emptied before it is rebuilt,
	 * so a refresh does not duplicate labels.
	 */
	public void initData(){
		mTotalCountTv.setText(mTopicBodyData.totalCount+"名用户正在讨论");
		mTitleTv.setText(mTopicBodyData.title);
		if (TopicBodyData.tags.size() > 0) {
			mLabelLy.setVisibility(View.VISIBLE);
			mLabelLy.removeAllViews();
			for (String label : TopicBodyData.tags) {
				createLable(label);
			}
		}else{
			mLabelLy.setVisibility(View.GONE);
		}
		// A cached drawable is returned at once; otherwise the callback sets the avatar later.
		// Both paths fall back to the default head image and crop the picture to an oval.
		Drawable cachedImage = mAsyImageLoader.loadDrawable(mTopicBodyData.userData.uthumbnail, "thumbnail", new AsyncImageLoader.ImageCallback() {		
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if(imageDrawable == null ){
					mAvater.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_head));
				}else{
					mAvater.setBackgroundDrawable(Utils.toOvalBitmap(imageDrawable));
				}
			}
		});
		if(cachedImage == null ){
			mAvater.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_head));
		}else{
			mAvater.setBackgroundDrawable(Utils.toOvalBitmap(cachedImage));
		}
		mNicknameTv.setText(mTopicBodyData.userData.uname);
		mTimeTv.setText("发起于"+TimeUtil.getTimeFullChina(mTopicBodyData.createTime));		
		mViewPointCountTv.setText(mTopicBodyData.viewpointCount + "条回复");
		// Caps the displayed heat. For example, hot 12000 shows "9999+℃", while hot 42 shows "
		// 42℃".
		if(mTopicBodyData.hot > 9999){
			mDegreeCountTv.setText("9999+℃");
		}else{
			mDegreeCountTv.setText(" " + mTopicBodyData.hot + "℃");
		}
		LogUtil.v(TAG, "------isfavorte =" + mTopicBodyData.isFavorite );
		// Only switches the favorite icon on. Turning it off happens in the favorite response
		// branch.
		if(mTopicBodyData.isFavorite && mCollectIv != null){			
			mCollectIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_favorite_on));
		}
		// isPrefer here has already been overwritten from the local table by the handler for
		// logged-in users.
		if(mTopicBodyData.isPrefer ){
			mDegreeIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_degree_click));
			mDegreeCountTv.setTextColor(getResources().getColor(R.color.yellow_fa));
		}else{
			mDegreeIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_degree_nor));
		}		
	}
	/**创建话题内容Lable标签*/
	public void createLable(String content){
		TextView labeltv = new TextView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, Utils.dip2px(this, 6), 0);		
		labeltv.setLayoutParams(params);
		labeltv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_mark));
		labeltv.setTextColor(getResources().getColor(R.color.white));
		labeltv.setTextSize(14);
		labeltv.setPadding(Utils.dip2px(this, 6), Utils.dip2px(this, 3), Utils.dip2px(this, 6), Utils.dip2px(this, 3));
		labeltv.setText(content);
		labeltv.setLines(1);
		mLabelLy.addView(labeltv);
	}
	
	/**创建相关作品*/
	public void createRelateWork(List<LibEntriesData> datas,int count){
		if(datas != null && datas.size() != 0){
			mRelateLy.setVisibility(View.VISIBLE);
			mRelateContainer.removeAllViews();
			if(datas.size() < count){
				count = datas.size();
			}
			for (int i = 0; i < count; i++) {
				final LibEntriesData data = datas.get(i);
				View view = LayoutInflater.from(this).inflate(R.layout.item_group_relatework, null);
				final ImageView pic = (ImageView)view.findViewById(R.id.item_group_relwork_image);
				TextView name = (TextView)view.findViewById(R.id.item_group_relwork_name);
				TextView category = (TextView)view.findViewById(R.id.item_group_rework_type);
				ImageView cancle = (ImageView)view.findViewById(R.id.item_group_rework_cancle);
				cancle.setVisibility(View.GONE);
				mRelateContainer.addView(view);
				name.setText(data.cnName);
				category.setText(Utils.getLibTypeCnName(data.category));
				category.setTextColor(getResources().getColor(Utils.getLibTypeColor(data.category)));				
				// 异步加载图片
				Drawable cachedImage = mAsyImageLoader.loadDrawable(data.thumbnail , "thumbnail", new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if(imageDrawable !=null)
							pic.setBackgroundDrawable(imageDrawable);
					}
				});          
				if(cachedImage != null){
					pic.setBackgroundDrawable(cachedImage);	
				}
				// Each row opens the library detail screen, identified by that entry's id.
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = LibraryDetailActivity.createIntent();
						intent.putExtra("id", data.id);
						startActivity(intent);
					}
				});
			}
		}else{
			mRelateLy.setVisibility(View.GONE);
		}	
	}	
	
	
	/**
	 * Sizes the list to show every row without scrolling, by measuring each row with unconstrained
	 * specs and adding the dividers between rows. For example, three 100px rows with a 2px divider
	 * give 100*3 + 2*2 = 304.
	 */
	public void setListViewHeightBasedOnChildren(ListView listview) {  
		ListAdapter listAdapter = listview.getAdapter();
		if(listAdapter != null){
			LogUtil.v(TAG, "------lisetadapter.conut=" + listAdapter.getCount());
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listview);
				listItem.measure(0,0);
				totalHeight += listItem.getMeasuredHeight();
				LogUtil.v(TAG, "------item.height=" + listItem.getMeasuredHeight());
			}	
			ViewGroup.LayoutParams params = listview.getLayoutParams();
			params.height = totalHeight + (listview.getDividerHeight() * (listAdapter.getCount() - 1));
			LogUtil.v(TAG, "-----params.height =" + params.height);
			listview.setLayoutParams(params);
		}
	}
	/************************************友盟分享部分****************************************/
	private void WXSet(){
		mController.getConfig().removePlatform( SHARE_MEDIA.DOUBAN, SHARE_MEDIA.RENREN, 
	                SHARE_MEDIA.SMS, SHARE_MEDIA.TENCENT, SHARE_MEDIA.EMAIL );
		mController.setAppWebSite(SHARE_MEDIA.QZONE, mShareUrl);
		
		//参数1为当前Activity， 参数2为微信APP ID，参数3为微信APP KEY.
		UMWXHandler wxHandler = new UMWXHandler(this, Constants.WX_APPID, Constants.WX_APPKEY);
		wxHandler.addToSocialSDK();
		// 微信朋友圈，参数同上.
		UMWXHandler wxCircleHandler = new UMWXHandler(this, Constants.WX_APPID, Constants.WX_APPKEY);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
		//参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		UMQQSsoHandler qqSsoHandler = new
		UMQQSsoHandler(this, Constants.QQ_APPID, Constants.QQ_APPKEY);
		qqSsoHandler.addToSocialSDK();
		
		//QZONE分享SDK
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler( this, Constants.QQ_APPID, Constants.QQ_APPKEY);
		qZoneSsoHandler.addToSocialSDK();
		
		//新浪微博SDK
		mController.getConfig().setSsoHandler( new SinaSsoHandler() );		
	}	
	/**
	 * An empty title means the topic body has not loaded yet, so the user is asked to refresh
	 * instead. Otherwise every platform gets the same title, summary and target URL, with bmp as
	 * the image.
	 */
	private void setShareContentAndShare(Bitmap bmp) {
		if (StringUtil.isEmpty(mShareTitle)) {
			Toast.makeText(this, "搜集分享资料失败,请刷新重试.", Toast.LENGTH_SHORT).show();
		} else {
			
			/** 根据不同的平台设置不同的分享内容*/
			UMImage mUMImgBitmap = new UMImage(this, bmp);
			
			
			//设置微信平台分享内容
			WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
			weixinContent.setTitle(mShareTitle);
			weixinContent.setShareContent(mShareContent);
			weixinContent.setTargetUrl(mShareUrl);
			weixinContent.setAppWebSite(mShareUrl);
			mController.setShareMedia(weixinContent);
			
			//设置微信朋友圈分享的内容
			CircleShareContent circleMedia = new CircleShareContent(mUMImgBitmap);
			circleMedia.setTitle(mShareTitle);
			circleMedia.setShareContent(mShareContent);
			circleMedia.setTargetUrl(mShareUrl);
			circleMedia.setAppWebSite(mShareUrl);
			mController.setShareMedia(circleMedia);
			
			//设置QQ分享内容
			QQShareContent qqShareMedia = new QQShareContent(mUMImgBitmap);
			qqShareMedia.setTitle(mShareTitle);
			qqShareMedia.setShareContent(mShareContent);
			qqShareMedia.setTargetUrl(mShareUrl);
			qqShareMedia.setAppWebSite(mShareUrl);
			mController.setShareMedia(qqShareMedia);
			
			//设置QQ空间分享内容,设置空间分享内容
			QZoneShareContent qzShareMedia = new QZoneShareContent(mUMImgBitmap);
			qzShareMedia.setTitle(mShareTitle);
			qzShareMedia.setShareContent(mShareContent);
			qzShareMedia.setTargetUrl(mShareUrl);
			Bitmap bitmap;
			// Repeats the share click's test for a first content picture, choosing the launcher
			// icon or the downloaded bitmap for the generic share image.
			if(TopicBodyData.mContentDatas.isEmpty() || TopicBodyData.mContentDatas.get(0).picUrl == null || TopicBodyData.mContentDatas.get(0).picUrl.equals("")){
				bitmap =  BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);;	
			}else{
				bitmap = bmp;
			}			
			mController.setShareMedia(qzShareMedia);
			// The generic fallback content is the title followed by the URL, used for platforms
			// that have no dedicated content object above.
			mController.setShareContent(mShareTitle + mShareUrl);
			mController.setAppWebSite(mShareUrl);
			mController.setShareMedia(new UMImage(this, bitmap));
			mController.openShare(this, false);
		}
	}
	
	/************************************分享部分分割线****************************************/
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		LogUtil.v(TAG, "----------requestCode=" + requestCode + "--resultCode=" + resultCode);
		// 12 is the result code that the release screen returns with the posted viewpoint. The
		// viewpoint is handed to the adapter, and the view scrolls to just below the content list
		// so the new reply is in view.
		if(requestCode == VIEWPOINTRELEASE && resultCode == 12){
			TopicBodyViewPointData data = (TopicBodyViewPointData) intent.getSerializableExtra("viewpoint");
			if(data == null){
				LogUtil.v(TAG, "-------data is null");
			}
			mViewpointAdapter.setNewViewpoint(data);
			mViewpointListView.setAdapter(mViewpointAdapter);
			mScrollview.setScrollY(mContentListView.getMeasuredHeight());
		}
		// Runs for every result code, so social login results from the share platforms reach their
		// SSO handler.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode,resultCode,intent);
		}
	}
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session for this screen. It is paired with the onPause call below.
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
	}
	
	/**
	 * Declared as a field initializer, so it is created on the main thread with the activity. All
	 * network callbacks and the thumbnail thread post here, so every view update happens on the UI
	 * thread.
	 */
	Handler mHandler = new Handler(){

		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any reply ends the loading state shown by a tab switch.
			if(myProgressDialog.isShowing()){
				myProgressDialog.dismiss();
			}
			// NetworkAgent messages carry the raw JSON body under the "response" key of their data
			// bundle.
			String response = msg.getData().getString("response");
			
			// A network message without a body is treated as fatal for the screen. Share-picture
			// messages carry their data in obj instead.
			if(msg.what != GET_SHARE_PIC && response == null){
				Toast.makeText(TopicBodyActivity.this, "数据获取异常", Toast.LENGTH_SHORT).show();
				finish();
			}
			switch (msg.what) {
			// 话题内容获取成功
			case MessageData.GET_GROUP_TOPIC_BODY_SUCCESS:				
				scrollRefreshView.onHeaderRefreshComplete();
				// "1000" is the success code the server returns in the JSON.
				if(Utils.judgeCodeValid(response,"1000",TopicBodyActivity.this.mContext)){
					TopicBodyData.setDeviceInfo(mDeviceInfo);
					// The maximum picture width is the screen width minus 15dp on each side. For
					// example, if 15dp converts to 45px, a 1080px screen gives 990px.
					TopicBodyData.setPicMaxWidth(mDeviceInfo.screenWidth - Utils.dip2px(TopicBodyActivity.this, 15) * 2);
					mTopicBodyData = TopicBodyData.parseTopicBodyDataFromJSON(response);
					// The section starts collapsed at two related works, matching isRelateMore =
					// false.
					createRelateWork(mTopicBodyData.entriesDatas, 2);	
					if(!mySharedPreference.getUID().equals("0")){
						// The local table keys the quoted topic id to a quoted attitude string,
						// the same format written after a successful prefer.
						String attitude = db.queryIsUserViewpoint(UserViewpointTable.TABLE_NAME + mySharedPreference.getUID(), "\"" + mTopicId + "\"");
						if("\"prefer\"".equals(attitude)){
							mTopicBodyData.isPrefer = true;
						}else{
							mTopicBodyData.isPrefer = false;
						}						
					}
					mShareTitle = mTopicBodyData.title; 
					// The share summary is the whole content when it is under 100 characters, and
					// otherwise the first 99. Inline "<MHBIMG>" markers are stripped. For example,
					// 150 characters yields characters 0 to 98.
					if(mTopicBodyData.content.length() < 100){
						mShareContent = mTopicBodyData.content.replaceAll("<MHBIMG>", "");
					}else{
						mShareContent = mTopicBodyData.content.substring(0,99).replaceAll("<MHBIMG>", "");
					}
					// An empty summary becomes one space, giving the share content objects a
					// non-empty text.
					if("".equals(mShareContent)){
						mShareContent = " ";
					}
					if (mTopicBodyData!=null) {
						initData();
						if(TopicBodyData.mContentDatas != null){
							mContentAdapter.setDatas(TopicBodyData.mContentDatas,mAsyImageLoader);
							mContentListView.setAdapter(mContentAdapter);
						}
					}
				}else {
					Toast.makeText(TopicBodyActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
					TopicBodyActivity.this.finish();
				}
				break;
			// 话题内容获取失败
			case MessageData.GET_GROUP_TOPIC_BODY_FAIL:
				scrollRefreshView.onHeaderRefreshComplete();
				Toast.makeText(TopicBodyActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
				TopicBodyActivity.this.finish();
				break;	
			case GET_SHARE_PIC:
				LogUtil.v(TAG, "---mhander get_share_map");
				setShareContentAndShare((Bitmap)msg.obj);
				break;
			// 观点列表获取成功
			case MessageData.GET_GROUP_TOPIC_VIEWPOINTS_SUCCESS:				
				scrollRefreshView.onHeaderRefreshComplete();
				if(Utils.judgeCodeValid(response,"1000", TopicBodyActivity.this.mContext)){
					// One page of viewpoints for the tab that made the request.
					mViewpointDatas = TopicBodyViewPointData.parseTopicBodyViewpointDatasFromJSON(response);
					LogUtil.v(TAG, "----mviewpointdatas.size()=" + mViewpointDatas.size());
					if(mViewpointDatas.size() > 0){
						nodata.setVisibility(View.GONE);
						if(!mySharedPreference.getUID().equals("0")){
							for(int i = 0;i < mViewpointDatas.size();i ++){
								// Looks up each viewpoint's stored attitude so the like/unlike
								// state survives reloads. Viewpoints with no stored attitude keep
								// the values parsed from the response.
								String attitude = db.queryIsUserViewpoint(UserViewpointTable.TABLE_NAME + mySharedPreference.getUID(), "\"" + mViewpointDatas.get(i).id + "\"");
								if(!StringUtil.isEmpty(attitude)){
									if(attitude.equals("\"like\"")){
										mViewpointDatas.get(i).isLike = true;
										mViewpointDatas.get(i).isUnlike = false;
									}else if(attitude.equals("\"unlike\"")){
										mViewpointDatas.get(i).isLike = false;
										mViewpointDatas.get(i).isUnlike = true;
									}else{
										mViewpointDatas.get(i).isLike = false;
										mViewpointDatas.get(i).isUnlike = false;
									}
								}
							}
						}
						// Exactly 20 items means another page may exist, so bottom loading is
						// re-enabled. Fewer items ends paging and shows the "no more" footer.
						if(mViewpointDatas.size() == 20){
							isGetMoreViewpoint = true;
						}
						else{
							isGetMoreViewpoint = false;
							mSurplusTv.setVisibility(View.GONE);
							mNomoreTv.setVisibility(View.VISIBLE);
						}
						// Page 0 comes from the initial load, a refresh or a tab switch, so the
						// old rows are dropped before the new ones are set.
						if(mViewpointPage == 0){
							mViewpointAdapter.clear();
						}
						mViewpointPage +=1;
						mViewpointAdapter.setData(mViewpointDatas, mViewpointType);
						mViewpointListView.setAdapter(mViewpointAdapter);
					}else{
						// An empty page 0 clears any old rows before the no-data hint is shown. An
						// empty later page keeps the rows already loaded.
						if(mViewpointPage == 0){
							mViewpointAdapter.clear();
							mViewpointListView.setAdapter(mViewpointAdapter);
						}
						nodata.setVisibility(View.VISIBLE);	
					}					
				}
				// Re-enables tab switching whatever the code check returned.
				mIsClick = true;
				break;
			// 观点列表获取失败
			case MessageData.GET_GROUP_TOPIC_VIEWPOINTS_FAIL:
				scrollRefreshView.onHeaderRefreshComplete();
				Toast.makeText(TopicBodyActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
				mIsClick = true;
				break;
		        
			// 推荐话题成功
			case MessageData.PUT_GROUP_TOPIC_PREFER_SUCCESS:
				// On success, the counter is bumped by one locally rather than refetched. The
				// attitude is stored as a quoted "id":"prefer" pair so the next load shows the
				// topic as preferred. "1301" marks a repeated prefer, and only restores the
				// highlighted icon.
				if(Utils.judgeCodeValid(response,"1000", mContext)){
					Toast.makeText(TopicBodyActivity.this, "推荐话题成功", Toast.LENGTH_SHORT).show();
					mDegreeCountTv.setText(" " + (mTopicBodyData.hot + 1)+ "℃");
					mDegreeCountTv.setTextColor(getResources().getColor(R.color.yellow_fa));
					String temp = "\"" + mTopicId + "\":\"prefer\"";
					db.replaceUserViewpointList(temp,mviewpointTableName);
					mDegreeIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_degree_click));
				}else if(Utils.judgeCodeValid(response,"1301", mContext)){
					Toast.makeText(TopicBodyActivity.this, "重复推荐无效", Toast.LENGTH_SHORT).show();
					mDegreeIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_degree_click));
				} 
				break;
			// 推荐话题失败
			case MessageData.PUT_GROUP_TOPIC_PREFER_FAIL:
				Toast.makeText(TopicBodyActivity.this, "推荐话题失败", Toast.LENGTH_SHORT).show();
				break;
				
			// 收藏请求成功
			case MessageData.PUT_GROUP_FAVORITE_SUCCESS:
				// The server returns the new favorite state, so one request both adds and removes
				// a favorite. The icon and message follow isFavorite.
				if(Utils.judgeCodeValid(response,"1000", TopicBodyActivity.this.mContext)){
					JSONObject json=null;
					try {
						json = new JSONObject(response);
					} catch (JSONException e) {
						e.printStackTrace();
					} 
					boolean isFavorite= json.optBoolean("isFavorite");					
					if(isFavorite){
						Toast.makeText(TopicBodyActivity.this, "收藏话题成功", Toast.LENGTH_SHORT).show();
						if (mCollectIv!=null) {
							mCollectIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_favorite_on));
						}
					}else{
						if (mCollectIv!=null) {
							mCollectIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_favorite_off));
						}
						Toast.makeText(TopicBodyActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(TopicBodyActivity.this, "收藏话题失败", Toast.LENGTH_SHORT).show();
				}
				
				break;
			// 收藏请求失败
			case MessageData.PUT_GROUP_FAVORITE_FAIL:
				Toast.makeText(TopicBodyActivity.this, "收藏话题失败", Toast.LENGTH_SHORT).show();
				break;					

			default:
				break;
			}
		}
		
	};
}
