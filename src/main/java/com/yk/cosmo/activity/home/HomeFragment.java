/*
 * Builds the home screen: a banner pager, a topics section, a works section, a categories section,
 * and barrage items that slide across a strip. onCreateView inflates the layout, wires listeners
 * and builds the three empty section frames, then sends four network requests that are handed
 * mHandler, whose handleMessage parses each reply and rebuilds that section's slots. The first
 * navigation reply that carries barrages measures the strip into lanes and starts AsyncAddTask on
 * a Timer thread. That task takes free lanes and posts item indices to MyHandler, which inflates
 * and animates each barrage. The lane bookkeeping in mLatestTamas and existMarginValues is shared
 * by both threads under the mLatestTamas lock, and isStop and isDestroyed, set by the lifecycle
 * callbacks, pause and end the task.
 */
package com.yk.cosmo.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.activity.dynamic.DynamicMain;
import com.yk.cosmo.activity.group.GroupHome;
import com.yk.cosmo.activity.group.TopicBodyActivity;
import com.yk.cosmo.activity.library.LibraryBroadcast;
import com.yk.cosmo.activity.recommend.RecommendHomeActivity;
import com.yk.cosmo.danmu.AnimationHelper;
import com.yk.cosmo.danmu.DanmuBean;
import com.yk.cosmo.data.LibCategoriesData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.NavData;
import com.yk.cosmo.data.PosterData;
import com.yk.cosmo.data.TopicsData;
import com.yk.cosmo.data.WaterFallData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.PostView;
import com.yk.cosmo.view.ScrollRefreshView;
import com.yk.cosmo.widget.FlowView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Home page fragment that also listens to pull-to-refresh events from its ScrollRefreshView, so a
 * pull stops banner auto-play and a completed pull reloads every section.
 */
@SuppressLint("NewApi")
public class HomeFragment extends Fragment implements
		ScrollRefreshView.OnHeaderRefreshListener {
	private static final String TAG = "HomeFragment";
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.recommend.RecommendFragment";

	public int mWFColumnCount = 2;// 默认是2列双栏模式

	private int loaded_count = 0;
	private boolean mMoreCallControl = false; // 加载更多是否能够调用的控制
	private boolean mIsScroll = false;

	/**
	 * Receives START messages from the timer thread; it is created in initView, so it exists
	 * before any reply can start the task that uses it.
	 */
	private MyHandler handler;
	private HashMap<Integer, FlowView> iviews;
	private HashMap<Integer, String> pins;

	private MySharedPreference myShare;
	private DeviceInfo display;
	private AsyncImageLoader asyncImageLoader;

	private int mPage;
	private int mPrePage;

	private Context mContext;

	private RelativeLayout prompt;
	protected ScrollRefreshView scrollRefreshView;
	protected PostView postView;

	public LinearLayout wfContainerLy;

	private View view;

	private RelativeLayout containerVG;
	/**
	 * Holds the barrage items the timer task cycles through; each navigation reply that has
	 * barrages replaces them.
	 */
	private DanmuBean tanmuBean;
	/**
	 * Inner height of the barrage strip in pixels and the number of lanes it is cut into; both
	 * stay 0 until initEnableMarginValue measures them.
	 */
	private int validHeightSpace = 0, linesCount = 0;
	private int oldRandomIndex = 0;
	/**
	 * Set in onPause and cleared in onResume; while true, the timer loop posts nothing.
	 */
	private boolean isStop = false;
	/**
	 * Set in onDestroy and read by the timer thread to end AsyncAddTask's loop, hence volatile.
	 */
	private volatile boolean isDestroyed = false;
	/**
	 * Guards the one-time lane setup and timer start in the navigation reply.
	 */
	private boolean isFirst = true;

	/*** 定时添加弹幕的任务 ***/
	private AsyncAddTask mAsyTask;
	/**
	 * Barrages that currently occupy a lane, each with its start time and lane margin; this list
	 * is also the lock that guards existMarginValues.
	 */
	private List<NavData.Barrages> mLatestTamas = new ArrayList<NavData.Barrages>();

	private NavData mData;

	private ImageView toDynamic;

	private ImageView tipsImg;
	private TextView tipsTx;
	private TextView mNoticeDiv;

	public HomeFragment() {
	}

	/**
	 * Returns an implicit intent built from LAUNCH_ACTION, so the target is whichever component
	 * declares that action.
	 */
	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	public static HomeFragment newInstance() {
		HomeFragment fragment = new HomeFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as a field, so later resource lookups and requests use this activity context.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.activity_home_main, null);

		// The helpers and maps must exist before initView and the reply handlers use them.
		display = DeviceInfo.getInstance(mContext);
		asyncImageLoader = new AsyncImageLoader(mContext);
		myShare = new MySharedPreference(mContext);
		iviews = new HashMap<Integer, FlowView>();
		pins = new HashMap<Integer, String>();

		// Order matters: initDetailView creates content, content2 and content3, which the reply
		// handlers rebuild, so it runs before initData sends any request.
		initView(view);
		initListener();
		initDetailView();
		initData();
		return view;
	}

	public void initView(View view) {
		prompt = (RelativeLayout) view.findViewById(R.id.recommend_prompt);
		
		scrollRefreshView = (ScrollRefreshView) view
				.findViewById(R.id.recommend_scrollrefreshview);
		scrollRefreshView.setOnHeaderRefreshListener(this);

		postView = (PostView) view.findViewById(R.id.recommend_postview);

		waterfall_container = (LinearLayout) view
				.findViewById(R.id.waterfall_container);
		
		toDynamic = (ImageView) view.findViewById(R.id.home_cosmo);
		tipsImg = (ImageView) view.findViewById(R.id.home_main_tips_img);
		tipsTx = (TextView) view.findViewById(R.id.home_main_tips_tx);
		
		tanmuBean = new DanmuBean();
		containerVG = (RelativeLayout) view.findViewById(R.id.waterfall_kototama);
		handler = new MyHandler(this);
	}

	public void initListener() {
		
		
		// The cosmo icon opens the dynamic feed.
		toDynamic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = DynamicMain.createIntent();
				startActivity(intent);
				
			}
		});
	}

	// 在指定的垂直位置显示一条从右向左移动的弹幕
	private void showTanmu(final NavData.Barrages data, int verticalMargin) {
		final View danmuView = View.inflate(getActivity(), R.layout.danmu_hor, null);
		TextView text = (TextView) danmuView.findViewById(R.id.text);
		text.setText(data.name);
		ImageView img = (ImageView) danmuView.findViewById(R.id.image);
		img.setImageDrawable(mContext.getResources().getDrawable(Utils.getKototamaImg(data.type)));
		RelativeLayout danmu_main = (RelativeLayout) danmuView.findViewById(R.id.danmu_main);
		danmu_main.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Tapping a barrage passes its type, name and content to Utils.turnType, which
				// picks the destination.
				Utils.turnType(mContext, data.type, data.name, data.content, null);
				
			}
		});
		//容器宽度
		int width = containerVG.getRight() - containerVG.getLeft() - containerVG.getPaddingLeft();
		// The lane margin is also kept on the view as its tag.
		danmuView.setTag(verticalMargin);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The lane's top margin sets the vertical position inside the strip.
		lp.topMargin = verticalMargin;
		danmuView.setLayoutParams(lp);
		// The animation runs from the container's inner width to the negative of data.length, so
		// each barrage enters at the right edge and slides leftward across the strip.
		Animation ani=AnimationHelper.createHorTranslateAnim(getActivity(),data,width,-data.length);
		ani.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// Only the view is removed here; the lane is released separately, by elapsed time,
				// in getRandomLeftMargin.
				containerVG.removeView(danmuView);
				
			}
		});
		danmuView.startAnimation(ani);
		// If this item is still listed from an earlier pass, its old lane goes back to the pool
		// before the item is recorded again, so one item never holds two lanes. The recorded start
		// time lets getRandomLeftMargin free the lane later.
		synchronized (mLatestTamas) {
			if (mLatestTamas.remove(data)) {
				existMarginValues.add(data.marginValue);
			}
			data.startTime = System.currentTimeMillis();
			data.marginValue = verticalMargin;
			mLatestTamas.add(data);
		}
		containerVG.addView(danmuView);
	}

	/**
	 * Runs on the Timer thread until the fragment is destroyed. It cycles through the barrage items
	 * and posts one item every 700 ms to the UI handler, which does the inflating.
	 */
	class AsyncAddTask extends TimerTask{

		@Override
		public void run() {
			// N is read once. A later reply with fewer items can therefore yield an index past the
			// end, and MyHandler returns that lane to the pool. With no items, the loop ends at
			// once.
			final int N = tanmuBean.getItems().size();
			
			for (int i = 0; i < N && !isDestroyed; i++) {
				if (!isStop) {
					// Gets a free lane's top margin, or -1 when every lane is busy.
					int randomX = getRandomLeftMargin();

					// With no free lane, i-- keeps the same item for the next pass after the
					// sleep; for example, at i = 3 it retries item 3.
					if (randomX == -1) {
						i--;
					} else {
						// arg1 is the item index and arg2 the top margin.
						handler.obtainMessage(START, i, randomX).sendToTarget();
					}
					// 700 ms between posts, which is also the retry interval when every lane is
					// busy.
					SystemClock.sleep(700);
				}
				// Wrapping to -1 makes the next increment start again at item 0, so the items
				// repeat until isDestroyed is set; with N = 4 the order is 0, 1, 2, 3, 0, 1 and so
				// on.
				if (i == (N-1)){
					i=-1;
				}
			}
		}
	}

	/**
	 * Measures the strip's inner height once, splits it into lanes about 35 dp tall, and adds each
	 * lane's top margin to the free pool. For example, with 700 px of height and 35 dp at 105 px,
	 * linesCount is 6 and the margins are 0, 116, 232, 348, 464 and 580, since 700/6 truncates to
	 * 116. On system version 15 or lower linesCount is 0, so no lanes are added and
	 * getRandomLeftMargin keeps returning -1. It needs the view laid out, or the measured height
	 * is 0.
	 */
	public void initEnableMarginValue() {
		if (validHeightSpace == 0)
			validHeightSpace = containerVG.getBottom() - containerVG.getTop() - containerVG.getPaddingTop() - containerVG.getPaddingBottom();
		if (linesCount == 0) {
			if (Utils.getSystemVersion() <= 15) {
				linesCount = 0;
			} else {
				linesCount = validHeightSpace / Utils.dip2px(getActivity(), 35);
			}
		}

		for (int i = 0; i < linesCount; i++) {
			existMarginValues.add(validHeightSpace / linesCount * i);
		}
	}

	/**
	 * Returns a free lane's top margin and removes it from the pool, or -1 if none is free. First
	 * it frees lanes: any listed barrage that started at least half its duration ago leaves
	 * mLatestTamas and gives its margin back. With a duration of 8000 ms, the lane is free again
	 * 4000 ms after start, while the view may still be sliding. The margin taken is the first in
	 * the HashSet's iteration order. This runs on the timer thread, hence the lock.
	 */
	private int getRandomLeftMargin() {
		synchronized (mLatestTamas) {
			List<NavData.Barrages> tamas = mLatestTamas;
			for (int i = 0; i < tamas.size(); i++) {
				NavData.Barrages tama = tamas.get(i);
				long existTime = tama.duration / 2;
				if (existTime <= System.currentTimeMillis() - tama.startTime) {
					tamas.remove(tama);
					existMarginValues.add(tama.marginValue);
					i = 0;
				}
			}

			int enableCount = existMarginValues.size();

			if (enableCount >= 0) {
				Iterator<Integer> itor = existMarginValues.iterator();
				while (itor.hasNext()) {
					int v = itor.next();
					// Returning right after remove means the iterator is never advanced after the
					// set has changed.
					existMarginValues.remove(v);
					return v;
				}
			}

			// Reached only when the pool is empty.
			return -1;
		}
	}

	/**
	 * Pool of free lane top margins; as a set, a margin added twice is stored once.
	 */
	private Set<Integer> existMarginValues = new HashSet<Integer>();

	/**
	 * Latest parsed data for each section; the reply handlers replace or refill these lists before
	 * rebuilding the views.
	 */
	private List<PosterData> posterList = new ArrayList<PosterData>();
	private List<TopicsData> groupDatas = new ArrayList<TopicsData>();
	private List<WaterFallData> recommendDatas = new ArrayList<WaterFallData>();
	private List<LibCategoriesData> categoryDatas = new ArrayList<LibCategoriesData>();

	/**
	 * Topics page counter, reset to 0 on load and refresh and increased after each non-empty
	 * topics reply.
	 */
	private int page = 0;

	/**
	 * Sends the four home requests: navigation (banners, barrages and eggs), topics from page 0,
	 * works from 0, and categories, asking for 6 items where a count applies. Replies reach
	 * mHandler in whatever order they arrive.
	 */
	private void initData() {
		if (myShare != null) {
			String json = myShare.getRecommendData();
			if (!StringUtil.isEmpty(json)) {
				// 有缓存
			}
		}
		NetworkAgent.getInstance(mContext).getNavMainApi(mHandler);
		//分区首页话题请求
		page = 0;
		NetworkAgent.getInstance(mContext).getNavTopicsApi(String.valueOf(page), "6", mHandler);
		//分区首页作品推荐请求
		NetworkAgent.getInstance(mContext).getNavEntriesApi("0", "6", mHandler);
		//分区首页分类请求
		NetworkAgent.getInstance(mContext).getNavCategoriesApi(mHandler);

	}

	/**
	 *  开启postview 自动播放
	 */
	public void startPostAutoPlay(){
		// Auto-play is set up again each time before it starts.
		postView.initAutoPlay();
		postView.startAutoPlay();
	}
	/**
	 * 停止postview 自动播放
	 */
	public void stopPostAutoPlay(){
		postView.stopAutoPlay();
	}

	protected void showPoster() {
		
	}

	@Override
	public void onHeaderReadingRefresh() {
		//下拉时停止postview 自动播放
		stopPostAutoPlay();
	}
	
	
	/**
	 * A completed pull reloads every section; the works reply ends the refresh animation because
	 * mPage is back at 0.
	 */
	@Override
	public void onHeaderRefresh(ScrollRefreshView view) {
		
		
		updateDate();
	}
	@Override
	public void onHeaderCancleRefresh() {
		//下拉取消时，停止postview 自动播放
		stopPostAutoPlay();
	}

	/**
	 * Resets mPage, mPrePage and page to 0, then sends the four requests again; mPage at 0 is what
	 * lets the next works reply call onHeaderRefreshComplete.
	 */
	public void updateDate() {
		mPage = 0;
		mPrePage = 0;
		page = 0;
		NetworkAgent.getInstance(mContext).getNavMainApi(mHandler);
		//分区首页作品推荐请求
		NetworkAgent.getInstance(mContext).getNavEntriesApi(String.valueOf(mPage), "6", mHandler);

		//分区首页话题请求
		NetworkAgent.getInstance(mContext).getNavTopicsApi(String.valueOf(page), "6", mHandler);
		//分区首页分类请求
		NetworkAgent.getInstance(mContext).getNavCategoriesApi(mHandler);
	}

	//瀑布流容器
	private LinearLayout waterfall_container;
	/**
	 * Slot holders of the topics, works and categories sections, set in initDetailView and
	 * refilled by the three item-view builders.
	 */
	ViewGroup content;
	ViewGroup content2;
	ViewGroup content3;
	
	/**
	 * Builds the three section frames from one layout, each with a title bar and a content holder;
	 * the first two also get see-all and shuffle buttons. Because it clears waterfall_container
	 * first, calling it again still leaves three frames, not six.
	 */
	public void initDetailView() {
		waterfall_container.removeAllViews();

		View item = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_home_group_main, null);

		RelativeLayout title = (RelativeLayout) item.findViewById(R.id.item_home_group_main_title_rl);
		title.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.group_title));
		content = (LinearLayout) item.findViewById(R.id.item_home_group_main_content);
		TextView titleTx = (TextView) item.findViewById(R.id.item_home_group_main_title);
		titleTx.setText("圈子话题");
		
		TextView more = (TextView) item.findViewById(R.id.item_home_group_main_more);
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = GroupHome.createIntent();
				startActivity(intent);
				
			}
		});
		
		RelativeLayout moreRL = (RelativeLayout) item.findViewById(R.id.more_rl);
		moreRL.setVisibility(View.VISIBLE);
		
		ImageView moreImg = (ImageView) item.findViewById(R.id.see_all);
		moreImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.all_group));
		moreImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = GroupHome.createIntent();
				startActivity(intent);
				
			}
		});
		ImageView shuffleImg = (ImageView) item.findViewById(R.id.shuffle);
		shuffleImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shuffle_group));
		shuffleImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Shuffle asks for six topics, passing the operateTime of the last shown topic as
				// the page argument; before any topics arrive, timestamp2 is 0.
				NetworkAgent.getInstance(mContext).getNavTopicsApi(String.valueOf(timestamp2), "6", mHandler);
			}
		});
		
		
		waterfall_container.addView(item);
		
		//作品推荐
		View item2 = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_home_group_main, null);
		RelativeLayout title2 = (RelativeLayout) item2.findViewById(R.id.item_home_group_main_title_rl);
		title2.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.recommend_title));
		TextView titleTx2 = (TextView) item2.findViewById(R.id.item_home_group_main_title);
		titleTx2.setText("作品推荐");
		TextView more2 = (TextView) item2.findViewById(R.id.item_home_group_main_more);
		more2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = RecommendHomeActivity.createIntent();
				startActivity(intent);
				
			}
		});
		content2 = (LinearLayout) item2.findViewById(R.id.item_home_group_main_content);
		RelativeLayout onairRl2 = (RelativeLayout) item2.findViewById(R.id.onair_rl);
		// The on-air entry appears only in the works section and opens the library broadcast
		// screen.
		onairRl2.setVisibility(View.VISIBLE);
		onairRl2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = LibraryBroadcast.createIntent();
				startActivity(intent);
				
			}
		});
		RelativeLayout moreRL2 = (RelativeLayout) item2.findViewById(R.id.more_rl);
		moreRL2.setVisibility(View.VISIBLE);
		
		ImageView moreImg2 = (ImageView) item2.findViewById(R.id.see_all);
		moreImg2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.all_work));
		moreImg2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = RecommendHomeActivity.createIntent();
				startActivity(intent);
				
			}
		});
		ImageView shuffleImg2 = (ImageView) item2.findViewById(R.id.shuffle);
		shuffleImg2.setImageDrawable(mContext.getResources().getDrawable(R.drawable.shuffle_work));
		shuffleImg2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Shuffle asks for six works, keyed by the updateTime of the last shown work;
				// before any works arrive, timestamp is 0.
				NetworkAgent.getInstance(mContext).getNavEntriesApi(String.valueOf(timestamp), "6", mHandler);
			}
		});
		
		waterfall_container.addView(item2);
		
		//分类
		View item3 = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_home_group_main, null);
		RelativeLayout title3 = (RelativeLayout) item3.findViewById(R.id.item_home_group_main_title_rl);
		title3.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.category_title));
		TextView titleTx3 = (TextView) item3.findViewById(R.id.item_home_group_main_title);
		titleTx3.setText("分类搜索");
		TextView more3 = (TextView) item3.findViewById(R.id.item_home_group_main_more);
		// The categories section has no more link.
		more3.setVisibility(View.GONE);
		
		content3 = (LinearLayout) item3.findViewById(R.id.item_home_group_main_content);
		
		waterfall_container.addView(item3);
		
	}

	/**
	 * updateTime of the last work and operateTime of the last topic from the latest replies,
	 * passed to the shuffle requests.
	 */
	private long timestamp;
	private long timestamp2;
	/**
	 * Rebuilds the topics section: it inflates a fresh six-slot layout, looks up each slot's
	 * views, then fills one slot per topic in order. It expects at most six topics, matching the
	 * count requested; slots past the end of the list keep the layout's defaults.
	 */
	private void setGroupItemView() {
		
		
		content.removeAllViews();  
		
		View item = LayoutInflater.from(getActivity()).inflate(
			R.layout.item_home_group, null);
		content.addView(item);
		
			
			RelativeLayout[] main = new RelativeLayout[6];
			TextView[] type = new TextView[6];
			TextView[] content = new TextView[6];
			ImageView[] headImg = new ImageView[6];
			ImageView[] contentImg = new ImageView[6];
			RelativeLayout[] tamaRl = new RelativeLayout[6];
			TextView[] tamaTv = new TextView[6];
			RelativeLayout[] topicRl = new RelativeLayout[6];
			TextView[] topicTv = new TextView[6];
			
			main[0] = (RelativeLayout) item.findViewById(R.id.item_home_group_rl);
			type[0] = (TextView) item.findViewById(R.id.item_home_group_type);
			content[0] = (TextView) item.findViewById(R.id.item_home_group_content);
			headImg[0] = (ImageView) item.findViewById(R.id.item_home_group_headimg);
			contentImg[0] = (ImageView) item.findViewById(R.id.item_home_group_contentimg);
			tamaRl[0] = (RelativeLayout) item.findViewById(R.id.item_home_group_tama);
			tamaTv[0] = (TextView) item.findViewById(R.id.item_home_group_tama_c);
			topicRl[0] = (RelativeLayout) item.findViewById(R.id.item_home_group_topic);
			topicTv[0] = (TextView) item.findViewById(R.id.item_home_group_topic_count);
			
			main[1] = (RelativeLayout) item.findViewById(R.id.item_home_group_rl2);
			type[1] = (TextView) item.findViewById(R.id.item_home_group_type2);
			content[1] = (TextView) item.findViewById(R.id.item_home_group_content2);
			headImg[1] = (ImageView) item.findViewById(R.id.item_home_group_headimg2);
			contentImg[1] = (ImageView) item.findViewById(R.id.item_home_group_contentimg2);
			tamaRl[1] = (RelativeLayout) item.findViewById(R.id.item_home_group_tama2);
			tamaTv[1] = (TextView) item.findViewById(R.id.item_home_group_tama_c2);
			topicRl[1] = (RelativeLayout) item.findViewById(R.id.item_home_group_topic2);
			topicTv[1] = (TextView) item.findViewById(R.id.item_home_group_topic_count2);
			
			
			main[2] = (RelativeLayout) item.findViewById(R.id.item_home_group_rl3);
			type[2] = (TextView) item.findViewById(R.id.item_home_group_type3);
			content[2] = (TextView) item.findViewById(R.id.item_home_group_content3);
			headImg[2] = (ImageView) item.findViewById(R.id.item_home_group_headimg3);
			contentImg[2] = (ImageView) item.findViewById(R.id.item_home_group_contentimg3);
			tamaRl[2] = (RelativeLayout) item.findViewById(R.id.item_home_group_tama3);
			tamaTv[2] = (TextView) item.findViewById(R.id.item_home_group_tama_c3);
			topicRl[2] = (RelativeLayout) item.findViewById(R.id.item_home_group_topic3);
			topicTv[2] = (TextView) item.findViewById(R.id.item_home_group_topic_count3);
			
			main[3] = (RelativeLayout) item.findViewById(R.id.item_home_group_rl4);
			type[3] = (TextView) item.findViewById(R.id.item_home_group_type4);
			content[3] = (TextView) item.findViewById(R.id.item_home_group_content4);
			headImg[3] = (ImageView) item.findViewById(R.id.item_home_group_headimg4);
			contentImg[3] = (ImageView) item.findViewById(R.id.item_home_group_contentimg4);
			tamaRl[3] = (RelativeLayout) item.findViewById(R.id.item_home_group_tama4);
			tamaTv[3] = (TextView) item.findViewById(R.id.item_home_group_tama_c4);
			topicRl[3] = (RelativeLayout) item.findViewById(R.id.item_home_group_topic4);
			topicTv[3] = (TextView) item.findViewById(R.id.item_home_group_topic_count4);
			
			
			main[4] = (RelativeLayout) item.findViewById(R.id.item_home_group_rl5);
			type[4] = (TextView) item.findViewById(R.id.item_home_group_type5);
			content[4] = (TextView) item.findViewById(R.id.item_home_group_content5);
			headImg[4] = (ImageView) item.findViewById(R.id.item_home_group_headimg5);
			contentImg[4] = (ImageView) item.findViewById(R.id.item_home_group_contentimg5);
			tamaRl[4] = (RelativeLayout) item.findViewById(R.id.item_home_group_tama5);
			tamaTv[4] = (TextView) item.findViewById(R.id.item_home_group_tama_c5);
			topicRl[4] = (RelativeLayout) item.findViewById(R.id.item_home_group_topic5);
			topicTv[4] = (TextView) item.findViewById(R.id.item_home_group_topic_count5);
			
			
			main[5] = (RelativeLayout) item.findViewById(R.id.item_home_group_rl6);
			type[5] = (TextView) item.findViewById(R.id.item_home_group_type6);
			content[5] = (TextView) item.findViewById(R.id.item_home_group_content6);
			headImg[5] = (ImageView) item.findViewById(R.id.item_home_group_headimg6);
			contentImg[5] = (ImageView) item.findViewById(R.id.item_home_group_contentimg6);
			tamaRl[5] = (RelativeLayout) item.findViewById(R.id.item_home_group_tama6);
			tamaTv[5] = (TextView) item.findViewById(R.id.item_home_group_tama_c6);
			topicRl[5] = (RelativeLayout) item.findViewById(R.id.item_home_group_topic6);
			topicTv[5] = (TextView) item.findViewById(R.id.item_home_group_topic_count6);
			
			
			
			
			
			
		// A kototama item opens through Utils.turnType with its id; other topics open
		// TopicBodyActivity with the id passed as TopicId.
		for (int i = 0; i < groupDatas.size(); i++) {
			final TopicsData data = groupDatas.get(i);
			
			
				
				main[i].setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (data.isKototama) {
							
							Utils.turnType(mContext, "kototama", null, data.id, null);
							
						} else {
							Intent intent = TopicBodyActivity.createIntent();
							intent.putExtra("TopicId", data.id);
							mContext.startActivity(intent);
						}
					}
				});
				if (!StringUtil.isEmpty(data.tag)) {
					type[i].setText(data.tag);
				} else {
					type[i].setVisibility(View.GONE);
				}
				// Kototama items show a plus sign and the count in the tama badge, while other
				// topics show the bare count in the topic badge, so a count of 12 shows +12 or 12.
				// With no count, neither badge's visibility is changed.
				if (data.isKototama) {
					if (!StringUtil.isEmpty(data.totalCount)) {
						tamaRl[i].setVisibility(View.VISIBLE);
						topicRl[i].setVisibility(View.GONE);
						tamaTv[i].setText("+"+data.totalCount);
					} 
				} else {
					if (!StringUtil.isEmpty(data.totalCount)) {
						tamaRl[i].setVisibility(View.GONE);
						topicRl[i].setVisibility(View.VISIBLE);
						topicTv[i].setText(data.totalCount);
					} 
				}
				// Avatars load as header images at 36 dp square, so their URL is used unchanged.
				if (data.userInfo != null && !StringUtil.isEmpty(data.userInfo.avatar)) {
					setImage(headImg[i], data.userInfo.avatar, true, Utils.dip2px(mContext, 36), Utils.dip2px(mContext, 36));
				}
				content[i].setText(data.title);
				// Topics without a thumbnail set the image to GONE, which removes its space from
				// the slot.
				if (!StringUtil.isEmpty(data.thumbnail)) {
					contentImg[i].setVisibility(View.VISIBLE);
					setImage(contentImg[i], data.thumbnail, false, Utils.dip2px(mContext, 62), Utils.dip2px(mContext, 66));
				} else {
					contentImg[i].setVisibility(View.GONE);
				}
				
			
		}
	}
	
	/**
	 * Rebuilds the works section from a fresh six-slot layout, one slot per work in order; it
	 * expects at most six works, matching the count requested.
	 */
	private void setRecommendItemView() {
		
			
			content2.removeAllViews();  
			
			View item2 = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_home_recommend, null);
			content2.addView(item2);
			
				
				RelativeLayout[] main = new RelativeLayout[6];
				ImageView[] img = new ImageView[6];
				TextView[] title = new TextView[6];
				TextView[] content = new TextView[6];
				TextView[] type = new TextView[6];
				
				
				main[0] = (RelativeLayout) item2.findViewById(R.id.item_home_recommend_main);
				img[0] = (ImageView) item2.findViewById(R.id.item_home_recommend_img);
				title[0] = (TextView) item2.findViewById(R.id.item_home_recommend_title);
				content[0] = (TextView) item2.findViewById(R.id.item_home_recommend_content);
				type[0] = (TextView) item2.findViewById(R.id.item_home_recommend_type);
				
				main[1] = (RelativeLayout) item2.findViewById(R.id.item_home_recommend_main2);
				img[1] = (ImageView) item2.findViewById(R.id.item_home_recommend_img2);
				title[1] = (TextView) item2.findViewById(R.id.item_home_recommend_title2);
				content[1] = (TextView) item2.findViewById(R.id.item_home_recommend_content2);
				type[1] = (TextView) item2.findViewById(R.id.item_home_recommend_type2);
				
				
				main[2] = (RelativeLayout) item2.findViewById(R.id.item_home_recommend_main3);
				img[2] = (ImageView) item2.findViewById(R.id.item_home_recommend_img3);
				title[2] = (TextView) item2.findViewById(R.id.item_home_recommend_title3);
				content[2] = (TextView) item2.findViewById(R.id.item_home_recommend_content3);
				type[2] = (TextView) item2.findViewById(R.id.item_home_recommend_type3);
				
				main[3] = (RelativeLayout) item2.findViewById(R.id.item_home_recommend_main4);
				img[3] = (ImageView) item2.findViewById(R.id.item_home_recommend_img4);
				title[3] = (TextView) item2.findViewById(R.id.item_home_recommend_title4);
				content[3] = (TextView) item2.findViewById(R.id.item_home_recommend_content4);
				type[3] = (TextView) item2.findViewById(R.id.item_home_recommend_type4);
				
				main[4] = (RelativeLayout) item2.findViewById(R.id.item_home_recommend_main5);
				img[4] = (ImageView) item2.findViewById(R.id.item_home_recommend_img5);
				title[4] = (TextView) item2.findViewById(R.id.item_home_recommend_title5);
				content[4] = (TextView) item2.findViewById(R.id.item_home_recommend_content5);
				type[4] = (TextView) item2.findViewById(R.id.item_home_recommend_type5);
				
				main[5] = (RelativeLayout) item2.findViewById(R.id.item_home_recommend_main6);
				img[5] = (ImageView) item2.findViewById(R.id.item_home_recommend_img6);
				title[5] = (TextView) item2.findViewById(R.id.item_home_recommend_title6);
				content[5] = (TextView) item2.findViewById(R.id.item_home_recommend_content6);
				type[5] = (TextView) item2.findViewById(R.id.item_home_recommend_type6);
				
				
		for (int i = 0; i < recommendDatas.size(); i++) {
			final WaterFallData data = recommendDatas.get(i);
			
		
			main[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {

					
					Utils.turnType(mContext, data.type, data.name, data.content, data.appUrl);
					
				}
			});
			// Each image is half of the screen width less 19 dp, and 80 dp tall. On a 1080 px
			// screen where 19 dp is 57 px, that gives (1080-57)/2 = 511 px. The same size goes
			// into the image URL.
			img[i].setLayoutParams(new RelativeLayout.LayoutParams((DeviceInfo.getInstance(mContext).screenWidth - Utils.dip2px(mContext, 19))/2, Utils.dip2px(mContext, 80)));
			setImage(img[i], data.thumbnail, false, (DeviceInfo.getInstance(mContext).screenWidth - Utils.dip2px(mContext, 19))/2, Utils.dip2px(mContext, 80));
			title[i].setText(data.name);
			content[i].setText(data.subtitle);
			type[i].setText(data.cornerMark);

		}
		
	}
	
	
	/**
	 * Rebuilds the categories section with five fixed slots. size caps the loop at five, so extra
	 * categories are not shown; eight categories fill slots 0 to 4.
	 */
	private void setCategoryItemView() {
		
		
		
		content3.removeAllViews();  
		
		View item3 = LayoutInflater.from(getActivity()).inflate(
			R.layout.item_home_category, null);
		content3.addView(item3);
		
			
			RelativeLayout[] main = new RelativeLayout[5];
			ImageView[] img = new ImageView[5];
			TextView[] type = new TextView[5];
			
			main[0] = (RelativeLayout) item3.findViewById(R.id.item_home_category_main);
			img[0] = (ImageView) item3.findViewById(R.id.item_home_category_img);
			type[0] = (TextView) item3.findViewById(R.id.item_home_category_text);
			
			main[1] = (RelativeLayout) item3.findViewById(R.id.item_home_category_main2);
			img[1] = (ImageView) item3.findViewById(R.id.item_home_category_img2);
			type[1] = (TextView) item3.findViewById(R.id.item_home_category_text2);
			
			
			main[2] = (RelativeLayout) item3.findViewById(R.id.item_home_category_main3);
			img[2] = (ImageView) item3.findViewById(R.id.item_home_category_img3);
			type[2] = (TextView) item3.findViewById(R.id.item_home_category_text3);
			
			main[3] = (RelativeLayout) item3.findViewById(R.id.item_home_category_main4);
			img[3] = (ImageView) item3.findViewById(R.id.item_home_category_img4);
			type[3] = (TextView) item3.findViewById(R.id.item_home_category_text4);
			
			main[4] = (RelativeLayout) item3.findViewById(R.id.item_home_category_main5);
			img[4] = (ImageView) item3.findViewById(R.id.item_home_category_img5);
			type[4] = (TextView) item3.findViewById(R.id.item_home_category_text5);
			
			int size = 0;
			if (categoryDatas.size() > 5) {
				size = 5;
			} else {
				size = categoryDatas.size();
			}
				
		for (int i = 0; i < size; i++) {
			final LibCategoriesData data = categoryDatas.get(i);
			
			type[i].setText(data.name);
			// Slot width is a fifth of the screen width less 68 dp, and height is 66 dp; the
			// requested image size is computed on its own, from the width less 38 dp.
			img[i].setLayoutParams(new RelativeLayout.LayoutParams((DeviceInfo.getInstance(mContext).screenWidth - Utils.dip2px(mContext, 68))/5, Utils.dip2px(mContext, 66)));
			setImage(img[i], data.thumbnail, false, (DeviceInfo.getInstance(mContext).screenWidth - Utils.dip2px(mContext, 38))/5, Utils.dip2px(mContext, 66));
		
			main[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// Opens SubHomeActivity for the category's tag, with type set to the fixed
					// category label.
					Intent intent = SubHomeActivity.createIntent();
					intent.putExtra("tag", data.tag);
					intent.putExtra("type", "分类");
					startActivity(intent);
					
				}
			});
		}
	}
	
	/**
	 * Loads an image into thumbnail. Header images use picurl as is; other images go through
	 * StringUtil.getQiniuPicStyle with the given width and height. The view's tag is set to the
	 * final URL, which the checks below compare against. A cached drawable is shown at once.
	 * Otherwise, header views get the ic_head placeholder and other views are cleared until the
	 * loader's callback sets the image.
	 */
	public void setImage(final ImageView thumbnail, String picurl, boolean header, int width, int height) {
		String url = "";
		if (header) {
			url = picurl;
		} else {
			url = StringUtil.getQiniuPicStyle(picurl, 1, width, height);
		}
		thumbnail.setTag(url);
		
		Drawable cachedImage = asyncImageLoader.loadDrawable(url, "thumbnail",
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (imageDrawable == null) {
							if (thumbnail != null) {
								thumbnail.setImageDrawable(null);
							}
						} else {
							if (thumbnail != null) {
								thumbnail.setImageDrawable(imageDrawable);
							}
						}
					}
				});
		if (cachedImage == null) {
			if (header) {
				thumbnail.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_head));
			} else {
				if (thumbnail.getTag() != null && thumbnail.getTag().equals(url)){
					thumbnail.setImageDrawable(null);
				}
			}
		} else {
			if (thumbnail.getTag() != null && thumbnail.getTag().equals(url)) {
				thumbnail.setImageDrawable(cachedImage);
			}
		}
	}

	/**
	 * 获得最小值下标
	 * 
	 * @param array
	 */
	private int GetMinValue(int[] array) {
		// Returns the index of the first smallest value: the strict < keeps the earlier index on
		// ties, so {5, 2, 2} gives 1. An empty array returns 0.
		int m = 0;
		int length = array.length;
		for (int i = 0; i < length; i++) {
			// 如果有小于array[m]的数据出现，则更新下标m的值
			if (array[i] < array[m]) {
				m = i;
			}
		}
		return m;
	}

	/**
	 * 滑动到顶部
	 */
	public void scrollToTop() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// 统计页面
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		// Lets the barrage loop post again after a pause.
		isStop = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// isDestroyed ends the loop, and cancel stops the Timer thread; no task can be scheduled
		// on that Timer afterwards.
		isDestroyed = true;
		timer.cancel();
	}

	@Override
	public void onPause() {
		super.onPause();
		// 统计页面
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		// Pauses barrage posting while the fragment is not in front; the timer thread itself keeps
		// running.
		isStop = true;
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * A single timer thread per fragment, which runs AsyncAddTask until onDestroy cancels it.
	 */
	Timer timer = new Timer();
	/**
	 * Message code for showing a barrage: arg1 carries the item index and arg2 the lane margin.
	 */
	private final int START = 1;
	/**
	 * Does the view work the timer thread cannot, on the thread that created it in initView. The
	 * weak reference lets the fragment be collected while messages are still queued.
	 */
	private class MyHandler extends Handler {
		private WeakReference<HomeFragment> ref;

		MyHandler(HomeFragment fragment) {
			super();
			this.ref = new WeakReference<HomeFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == START) {
				HomeFragment fragment = ref.get();
				if (fragment == null || fragment.tanmuBean == null)
					return;
				int index = msg.arg1;
				int verticalMargin = msg.arg2;
				
				// A margin of -1 means no lane was free, so nothing is shown.
				if (verticalMargin == -1)
					return;
				// The items may have been replaced by a shorter list since the index was chosen;
				// the lane goes back to the pool under the same lock, so it is not lost.
				if (index >= fragment.tanmuBean.getItems().size()) {
					synchronized (fragment.mLatestTamas) {
						fragment.existMarginValues.add(verticalMargin);
					}
					return;
				}
				LogUtil.e(TAG + " index", " index= " + index);
				fragment.showTanmu(fragment.tanmuBean.getItems().get(index), verticalMargin);

			}
		}

	};
	
	/**
	 * Handles every network reply, with the response string read from the message data under
	 * response. When it is null, the prompt shows only if no works reply has been cached by
	 * saveRecommendData.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int action;
			action = msg.what;

			String response = msg.getData().getString("response");
			
			if(response == null){
				String json = myShare.getRecommendData();
				if (json != null && !json.equals("")) {
					prompt.setVisibility(View.GONE);
				}else{
					prompt.setVisibility(View.VISIBLE);
				}
			}else{
				prompt.setVisibility(View.GONE);
			}
			
			switch (action) {
			case MessageData.GET_NAV_MAIN_SUCCESS: { // 首页导航数据
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					mData = null;
					mData = NavData.parseNavDatasFromJSON(response, Utils.dip2px(
							getActivity(), 14), Utils.dip2px(getActivity(), 30));
					// The banner list is replaced; an empty list leaves the pager's current
					// banners untouched.
					posterList = mData.bannerDatas;
					if (posterList.size() > 0) {
						postView.setDatas(posterList, "", asyncImageLoader);
					}
					// New barrage items replace the old ones, and the running timer task reads the
					// new list.
					if (mData.barrageDatas.size() > 0) {
						tanmuBean.getItems().clear();
						tanmuBean.setItems(mData.barrageDatas);
						// The lanes and the timer task are set up only once. Later
						// refreshes only replace the items the running task reads.
						if (isFirst) {
							initEnableMarginValue();
							mAsyTask = new AsyncAddTask();
							timer.schedule(mAsyTask, 0);
							isFirst = false;
						}
					}
					if (mData.eggDatas.size() > 0) {
						NavData.Eggs eggData = mData.eggDatas.get(0);
						// Only the first egg is shown, and full-width commas in its title become
						// line breaks.
						setImage(tipsImg, eggData.thumbnail, false, 0, 0);
						String title = eggData.title.replace("，", "\n");
						tipsTx.setText(title);
					}
				}
				break;
			}
			case MessageData.GET_RECOMMEND_HOME_SUCCESS: { // 作品推荐
				if (Utils.judgeCodeValid(response, "1000", mContext)) { 
					// The works list is replaced; only a reply that arrives while mPage is 0, on
					// first load or after a refresh, ends the refresh animation.
					recommendDatas = WaterFallData.parseEntiresDataListFromJSON(response);
					if (mPage == 0){
						scrollRefreshView.onHeaderRefreshComplete();
					}
					if (recommendDatas.size() > 0) {
						prompt.setVisibility(View.GONE);

						// The last work's updateTime keys the next works shuffle.
						timestamp = recommendDatas.get(recommendDatas.size() - 1).updateTime;
						setRecommendItemView();
					}

					mPage += 1;

					// The raw reply is cached; the null-response check above reads it to decide
					// the prompt.
					myShare.saveRecommendData(response);
				}
				break;
			}
			case MessageData.GET_DB_CATEGORIES_SUCCESS: { // 分类
				if (Utils.judgeCodeValid(response, "1000", mContext)) { 
					categoryDatas.clear();
					// After clear, the list is replaced outright by the parsed one.
					categoryDatas = LibCategoriesData.parseLibEntriesDataListFromJSON(response);
					setCategoryItemView();
				}
				break;
			}
			case MessageData.GET_GROUP_TOPIC_SUCCESS: { // 圈子话题
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					// Cleared before parsing. An empty reply leaves groupDatas empty but keeps the
					// topics already on screen, since the view is rebuilt only for a non-empty
					// list.
					groupDatas.clear();
					List<TopicsData> list = TopicsData.parseTopicDataListFromJSON(response);
					if (list.size() > 0) {
						groupDatas.addAll(list);
						setGroupItemView();
						
						// The last topic's operateTime keys the next topics shuffle.
						timestamp2 = groupDatas.get(groupDatas.size()-1).operateTime;
						
						page += 1;
					}
				}
				break;
			}
			
			case MessageData.GET_RECOMMEND_HOME_FAIL: { // 请求出错
				// A failed works request still ends the refresh animation, and mPrePage is set to
				// -1.
				scrollRefreshView.onHeaderRefreshComplete();
				mPrePage = -1;
				break;
			}
			default:
				break;
			}
		}
	};

}
