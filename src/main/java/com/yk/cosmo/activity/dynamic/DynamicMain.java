/*
 * Shows a pull-to-refresh feed of tabs under a profile header, fetching it through NetworkAgent
 * with the user's uid and last stored server time and receiving the reply on handler. A fetch
 * happens on create, on each pull and on a "DynamicMain" broadcast. On success the handler stores
 * the response's time, sets isNew when it changed, schedules reminder alarms for onair entries of
 * type "user" and passes the tabs to the adapter. Scrolling the list slides a title bar in, and
 * initData with onResume fill the header from the local user record, switching to a logged-out
 * layout when the uid is "0".
 */
package com.yk.cosmo.activity.dynamic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.activity.GuideActivity;
import com.yk.cosmo.activity.receiver.AlarmReceiver;
import com.yk.cosmo.adapter.DynMainAdapter;
import com.yk.cosmo.data.DynamicData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicMain extends BaseActivity {

	/**
	 * Action that createIntent puts in the Intent, so the screen is opened by action rather than
	 * by class.
	 */
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.DynamicMain";

	private PullToRefreshListView mPullRefreshListView;
	private ListView mList;
	private DynMainAdapter adapter;
	private AsyncImageLoader asyncImageLoader;
	private MyProgressDialog myProgressDialog;
	private MySharedPreference mySharedPreference;
	private ImageView background, mDrawer, mBack, headImg;
	private TextView name, signuare, title;
	private TextView nologin_l, nologin_r;
	private LinearLayout nologin_ll;
	private CosmoDatabase db;
	private UserData mUserData;
	private DynamicDrawer dynamicDrawer;
	private ScrollView titleSV;
	private RelativeLayout titleRl;
	/**
	 * Pixel values recomputed on every onScroll from 26, 70 and 44 dp; mScrollY is the estimate
	 * from getScrollY.
	 */
	private int mScrollY;
	private int minScroll;
	private int maxScroll;
	private int titleScroll; //title的滚动距离
	/**
	 * True when the last valid response carried a "time" different from the stored one; handed to
	 * adapter.setData.
	 */
	public boolean isNew = false;
	/**
	 * Replaced by the parsed list on each valid response; the receiver checks it is non-empty
	 * before asking the adapter to redraw.
	 */
	private List<DynamicData.tabs> datas = new ArrayList<DynamicData.tabs>();

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_main);

		asyncImageLoader = new AsyncImageLoader(this);
		myProgressDialog = new MyProgressDialog(this);
		mySharedPreference = new MySharedPreference(this);
		// The flag is cleared before the guide starts, so the guide opens only on the first visit.
		if (mySharedPreference.getFirstDynamic()) {
			mySharedPreference.saveFirstDynamic(false);
			startActivity(GuideActivity.createIntent().putExtra("type", GuideActivity.FROM_DYNAMIC));
		}
		db = CosmoDatabase.getInstance(this);
		initUI();
		initListent();
		// Registered here and unregistered in onDestroy, so broadcasts are handled for the whole
		// life of the activity, including while paused.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("DynamicMain");
		mFilter.addAction("DynamicMain2");
		registerReceiver(mReceiver, mFilter);
		// First fetch: the stored server time for this uid is sent as a string and the reply
		// arrives on handler as GET_DYNAMIC_SUCCESS or GET_DYNAMIC_FAIL.
		NetworkAgent.getInstance(mContext).getDynamicApi(mySharedPreference.getUID(), String.valueOf(mySharedPreference.getDynamicServerTime(mySharedPreference.getUID())), handler);
	}

	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any reply, success or failure, closes the progress dialog.
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
			int what = msg.what;
			Bundle bundle = msg.getData();
			String response = bundle.getString("response");
			switch (what) {
			case MessageData.GET_DYNAMIC_SUCCESS:
				// Only code "1000" counts as valid; otherwise the list keeps its old data, but the
				// refresh indicator is still stopped below.
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					datas.clear();
					datas = DynamicData.parseTabsDatasFromJSON(response);
					JSONObject jsonObject;
					List<DynamicData.onair> onairs = null;
					try {
						jsonObject = new JSONObject(response);
						// Without "time" nothing is saved and isNew keeps its previous value.
						if (!jsonObject.isNull("time")) {
							long oldTime = mySharedPreference.getDynamicServerTime(mySharedPreference.getUID());
							long newTime = jsonObject.optLong("time");
							long serverTime = jsonObject.optLong("serverTime");
							// Example: stored 0 and response time 1500 give isNew true and save
							// 1500, so the next request sends "1500"; a repeated 1500 then gives
							// false.
							if(newTime != oldTime)
								isNew = true;
							else
								isNew = false;
							mySharedPreference.saveDynamicServerTime(mySharedPreference.getUID(), jsonObject.optLong("time"));
							LogUtil.e("DynamicMain", "serverTime : " + serverTime + "  time : " + jsonObject.optLong("time") + "  oldTime : " + oldTime);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// If more than one tab has type "onair", the last one's entries are used.
					for(int i = 0; i < datas.size(); i++){
						if("onair".equals(datas.get(i).type)){
							onairs = datas.get(i).onairs;
						}
					}
					// Alarms are set only when the "anime" push preference is on and the onair tab
					// has entries.
					if(mySharedPreference.getPush("anime") && onairs != null && onairs.size() > 0){
						for(int i = 0; i < onairs.size(); i++){
							if("user".equals(onairs.get(i).type)){
								// The entry's index is the PendingIntent request code; the same
								// code for the same receiver reuses one PendingIntent, so a later
								// refresh replaces the alarm in that slot instead of adding one.
								setAlarmReceiver(i, onairs.get(i).airtime, onairs.get(i).cnName, onairs.get(i).id);
							}
						}
					}
					adapter.setData(datas, isNew, asyncImageLoader);
				}
				mPullRefreshListView.onRefreshComplete();
				break;
			case MessageData.GET_DYNAMIC_FAIL:
				mPullRefreshListView.onRefreshComplete();
				break;
			}
		}
	};

	/***
	 * 提醒功能
	 * 
	 * @param num
	 * @param time
	 */
	private void setAlarmReceiver(int num, long time, String title, String id) {
		long time2 = SystemClock.elapsedRealtime(); // 手机开机后经过了多少时间（可用于相对时间闹钟）
		long systemTime = System.currentTimeMillis();
		// Air times are epoch milliseconds; past ones get no alarm.
		if (systemTime < time) {
			Intent mIntent = new Intent(mContext, AlarmReceiver.class);
			mIntent.putExtra("id", "将于今天" + TimeUtil.getTimeHHMMPrefix(time) + "分更新，记得收看哦");
			mIntent.putExtra("title", "《" + title + "》");
			mIntent.putExtra("iid", time);
			mIntent.putExtra("onairid", id);
			// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with this code,
			// so the notice text matches the latest data.
			PendingIntent sender = PendingIntent.getBroadcast(mContext, num, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Calendar calendar = Calendar.getInstance();
			// Ring five minutes (300000 ms) early when there is room. Example: airing in 10
			// minutes gives an alarm 5 minutes before; airing in 3 minutes gives an alarm at the
			// air time itself.
			if(systemTime < time - 60 * 5 * 1000){
				calendar.setTimeInMillis(time - 60 * 5 * 1000);// 设置闹钟提醒的时间
			}else{
				calendar.setTimeInMillis(time);// 设置闹钟提醒的时间
			}
			calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// RTC_WAKEUP uses wall-clock time and wakes the device; setting the same PendingIntent
			// again replaces its earlier alarm.
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		}
	}

	private void initUI() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.dynamic_main_list);
		mList = mPullRefreshListView.getRefreshableView();
		// The header takes list position 0, which getScrollY allows for by subtracting one from
		// later positions.
		mList.addHeaderView(LayoutInflater.from(mContext).inflate(R.layout.dynamic_main_header, null));
		adapter = new DynMainAdapter(mList, mContext);
		mList.setAdapter(adapter);

		background = (ImageView) findViewById(R.id.dyn_main_background);
		mDrawer = (ImageView) findViewById(R.id.dyn_main_drawer);
		mBack = (ImageView) findViewById(R.id.dyn_main_back);
		headImg = (ImageView) findViewById(R.id.dyn_main_headImg);
		name = (TextView) findViewById(R.id.dyn_main_name);

		nologin_l = (TextView) findViewById(R.id.dyn_main_nologin_l);
		nologin_r = (TextView) findViewById(R.id.dyn_main_nologin_r);
		nologin_l.setText(Html.fromHtml("你尚未<font color = \"#53d37e\">登录</font>，"));
		nologin_r.setText(Html.fromHtml("或者马上<font color = \"#53d37e\">注册</font>"));
		nologin_ll = (LinearLayout) findViewById(R.id.dyn_main_nologin_ll);

		signuare = (TextView) findViewById(R.id.dyn_main_signature);

		title = (TextView) findViewById(R.id.title_name_tv);
		titleSV = (ScrollView) findViewById(R.id.title_name_sv);
		titleRl = (RelativeLayout) findViewById(R.id.title_name_Rl);
		// The title bar stays hidden until the list scrolls past minScroll.
		titleRl.setVisibility(View.INVISIBLE);
	}

	private void initListent() {
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				NetworkAgent.getInstance(mContext).getDynamicApi(mySharedPreference.getUID(), String.valueOf(mySharedPreference.getDynamicServerTime(mySharedPreference.getUID())), handler);
				// A pull also reloads the header from the local database.
				initData();
			}
		});
		mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				minScroll = Utils.dip2px(mContext, 26);
				maxScroll = Utils.dip2px(mContext, 70);
				titleScroll = Utils.dip2px(mContext, 44);
				mScrollY = getScrollY(firstVisibleItem);
				// Example at density 2: min 52, max 140, title 88 px. A scroll of 100 moves
				// titleSV to 48, anything past 140 pins it at 88, and a value exactly 52 or 140
				// matches no branch and leaves it as it was.
				if (mScrollY < minScroll && titleSV.getScrollY() > 0) {
					titleSV.scrollTo(0, 0);
				} else if (mScrollY > minScroll && mScrollY < maxScroll) {
					titleSV.scrollTo(0, mScrollY - minScroll);
				} else if (mScrollY > maxScroll) {
					titleSV.scrollTo(0, titleScroll);
				}
				if (mScrollY < minScroll && titleRl.getVisibility() == View.VISIBLE) {

					titleRl.setVisibility(View.INVISIBLE);
				}
				if (mScrollY > minScroll && titleRl.getVisibility() == View.INVISIBLE) {

					titleRl.setVisibility(View.VISIBLE);
				}
			}
		});
		mDrawer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dynamicDrawer == null) {
					dynamicDrawer = new DynamicDrawer();
				}
				// Prevents a second show of the same dialog fragment on repeated taps.
				if (!dynamicDrawer.isVisible() && !dynamicDrawer.isAdded()) {

					dynamicDrawer.show(getSupportFragmentManager(), "dynamicdrawer");
				}
			}
		});
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		headImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Uid "0" is the logged-out state here: it opens login, otherwise profile editing.
				if (mySharedPreference.getUID().equals("0")) {
					Intent intent = PersonLogin.createIntent();
					startActivity(intent);
				} else {
					Intent intent = PCEditActivity.createIntent();
					startActivity(intent);
				}
			}
		});

		nologin_l.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mySharedPreference.getUID().equals("0")) {
					Intent intent = PersonLogin.createIntent();
					startActivity(intent);
				}
			}
		});
		nologin_r.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mySharedPreference.getUID().equals("0")) {
					Intent intent = PersonRegister.createIntent();
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Estimates scroll distance by assuming every row above is as tall as the first visible child.
	 * Example: position 3, child height 200, top -50 gives 2 * 200 + 50 = 450. Returns 0 when the
	 * list has no children.
	 */
	public int getScrollY(int firstVisiblePosition) {
		int height = 0;
		View v = mList.getChildAt(0);
		if (v != null) {
			int top = v.getTop();
			if(firstVisiblePosition > 0){
				firstVisiblePosition = firstVisiblePosition - 1;
			}
			height = firstVisiblePosition * v.getHeight();
			height = -top + height;
		}

		return height;
	}

	// 从数据库获取用户数据 绑定视图
	public void initData() {
		Drawable thumbnailImg;
		// With no local record for this uid, the header is left unchanged.
		mUserData = CosmoDatabase.getInstance(mContext).queryUserByUserID(mySharedPreference.getUID());
		if (mUserData != null) {
			if (mUserData.uthumbnail != null && !mUserData.uthumbnail.equals("")) {
				headImg.setTag(mUserData.uthumbnail);
				// The same thumbnail URL is loaded twice: as an oval avatar and as a plain
				// background.
				thumbnailImg = asyncImageLoader.loadDrawable(mUserData.uthumbnail, "thumbnail", new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							headImg.setBackgroundDrawable(Utils.toOvalBitmap(imageDrawable));
						}else{
							headImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_head));
						}
					}
				});
				// A non-null return is shown at once; when null, the default head shows until the
				// callback supplies the image or the default again.
				if (thumbnailImg == null) {
					headImg.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_head));
				} else {
					headImg.setBackgroundDrawable(Utils.toOvalBitmap(thumbnailImg));
				}
				background.setTag(mUserData.uthumbnail);
				thumbnailImg = asyncImageLoader.loadDrawable(mUserData.uthumbnail, "thumbnail", new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							background.setImageDrawable(imageDrawable);
						}
					}
				});
				if (thumbnailImg != null) {
					background.setImageDrawable(thumbnailImg);
				}
			} else {
				headImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_head));
			}
			name.setText(mUserData.uname);
			if (mUserData.uSignature != null && !mUserData.uSignature.equals("")) {
				signuare.setText(mUserData.uSignature);
			} else {
				signuare.setText(R.string.dyn_signature);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		initData();
		// Runs after initData, so the logged-out layout overrides anything initData set.
		if (mySharedPreference.getUID().equals("0")) {
			headImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_head));
			name.setVisibility(View.GONE);
			signuare.setVisibility(View.GONE);
			nologin_ll.setVisibility(View.VISIBLE);
			background.setBackgroundColor(mContext.getResources().getColor(R.color.blue_4963));
			background.setImageDrawable(null);
			title.setText("\n\n动态\n");
		} else {
			name.setVisibility(View.VISIBLE);
			signuare.setVisibility(View.VISIBLE);
			nologin_ll.setVisibility(View.GONE);
			background.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
			// Falls back to an empty name when no user record was found.
			title.setText("\n\n" + (mUserData != null ? mUserData.uname : "") + "\n");
		}
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			// "DynamicMain" fetches again, while "DynamicMain2" only redraws the rows already
			// loaded.
			if ("DynamicMain".equals(action)) {
				NetworkAgent.getInstance(mContext).getDynamicApi(mySharedPreference.getUID(), String.valueOf(mySharedPreference.getDynamicServerTime(mySharedPreference.getUID())), handler);
			}
			if ("DynamicMain2".equals(action)) {    //刷新Adapter
				if(datas != null && datas.size()>0){
					adapter.notifyDataSetChanged();
				}
			}
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			// Pairs with the registration in onCreate.
			unregisterReceiver(mReceiver);
		}
	}
}
