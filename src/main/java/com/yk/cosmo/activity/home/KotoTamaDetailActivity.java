/*
 * Shows one topic's header (tag, title, author, time, view count) and plays its comments as
 * animated bubbles across a container. onCreate requests the topic body, and mHandler parses it
 * and calls initData, which fills the header and requests the first 20 comments. The first comment
 * response fills tanmuBean and schedules AsyncAddTask on mTimer. That background loop takes a free
 * horizontal lane from enableMarginValues, posts START to DanmuHandler to draw the bubble on the
 * main thread, and gets the lane back when the animation ends. A shoot dialog posts the user's own
 * comment, which is inserted just after the current play position.
 */
package com.yk.cosmo.activity.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.dynamic.PersonLogin;
import com.yk.cosmo.activity.group.TopicBodyActivity;
import com.yk.cosmo.danmu.AnimationHelper;
import com.yk.cosmo.danmu.DanmuBean;
import com.yk.cosmo.data.KTTMDanmaData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.NavData;
import com.yk.cosmo.data.TopicBodyData;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.ScrollRefreshView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class KotoTamaDetailActivity extends BaseActivity {

	private final String TAG = "KotoTamaDetailActivity";
	/** 开始加载弹幕 */
	private final int START = 1;
	/**
	 * Request code for the login screen started from the shoot dialog; onActivityResult matches on
	 * it to reload the user's avatar.
	 */
	private final int LOGINOK = 0x10;
	/**
	 * Topic author's id, set in initData. DanmuHandler compares each comment's userId with it to
	 * choose between the two bubble styles, so it must be set before playback starts.
	 */
	private String mTopicUserId = "";
	private List<KTTMDanmaData> mViewpointDatas = new ArrayList<KTTMDanmaData>();
	/**
	 * Scratch list rebuilt on every comment response: cleared, filled from the parsed data, then
	 * handed to tanmuBean.
	 */
	private List<NavData.Barrages> barrages = new ArrayList<NavData.Barrages>();
	private Context mContext;
	private Timer mTimer;
	AsyncAddTask mAsyTask;
	/**
	 * Pool of free lanes, stored as leftMargin pixel values. The timer thread takes lanes through
	 * getRandomLeftMargin while animation-end callbacks on the main thread put them back, hence
	 * the synchronized wrapper. A lane is out of the pool while its bubble is on screen.
	 */
	private Set<Integer> enableMarginValues = Collections.synchronizedSet(new HashSet<Integer>());
	private List<NavData.Barrages> mDanmus = new ArrayList<NavData.Barrages>();
	private RelativeLayout containerVG;
	private int linesCount;// 显示几行弹幕
	private int validHeightSpace;// 整个弹幕区域的有效屏幕宽度，是屏幕宽度减去弹幕距左右边的边距
	private int listSize = 0;

	/** 是否可以加载更多弹幕 */
	private boolean isGetMoreDanma = true;

	/**
	 * 记录当前弹幕的位置。该参数用以加载更多弹幕时，确定插入到list的具体位置
	 */
	private int mNowDanmaLoc = 0;
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.home.KotoTamaDetailActivity";

	/**
	 * Implicit intent resolved by action string; the caller must add the topic id under KTTMID,
	 * because onCreate reads it from there.
	 */
	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	/**
	 * Extra key holding the topic id, which is used for every network request here and forwarded
	 * as "TopicId".
	 */
	public static final String KTTMID = "kototama_id";
	/** 头部 */
	private Button mBackBtn;
	/** 热度 */
	private TextView mHotTv;
	/** 标签 */
	private TextView mTitileTv;
	/** 内容 */
	private TextView mContentTv;
	/** 题主头像 */
	private ImageView mHostAvaterIv;
	/** 题主名字 */
	private TextView mHostNicknameTv;
	/** 发表时间 */
	private TextView mCreateTimeTv;
	/** 切换帖子主体 */
	private ImageView m2TopicBodyIv;
	private ScrollView mScrollview;

	/** 底部 */
	/** 默认头像 */
	private ImageView mOwnAvaterIv;
	/** 发射 */
	private TextView mShotTv;
	/** 筛子 */
	private ImageView mShotIv;

	/** 发射触碰区域 */
	private RelativeLayout mshotLy;
	/** 弹幕相关 */
	private DanmuBean tanmuBean;
	private DanmuHandler mDanmuHandler;
	protected ScrollRefreshView scrollRefreshView;
	/** 数据 */
	private TopicBodyData mTopicBodyData;
	/** 当前页头像 */
	private String mOwnAvaterUrl;
	private CosmoDatabase mDatabase;
	/** 屏幕相关 */
	private DeviceInfo mDeviceInfo;
	/** 上次刷新的最早创建时间 */
	private long mTimestamp;
	private MySharedPreference mySharedPreference;
	/** kt 编号 */
	private String mKTTMId;

	/** 是否是首条弹幕 */
	private boolean isFirst = true;
	/**
	 * Must be true for the shoot button to send a request.
	 */
	private boolean isShot = true;
	/** 是否被销毁 */
	private boolean isDestroy = false;

	private boolean isRefresh = false;

	/** 动态输入框 */
	private Dialog mShotDialog;
	/** 发射输入框 */
	private EditText mShotEt;
	private String[] text = { "接招吧,题主(๑•̀ㅂ•́)و✧", "喂食成功", "看我的,阿姆斯特朗回旋加速喷气式阿姆斯特朗炮", "我好兴奋啊\n(ಥ _ ಥ)", "你怎么就是不懂？",
			"小宇宙被我承包了<(￣︶￣)↗[GO!]", "什么你说我跑题啦", "啦啦啦啦啦！", "我掐指一算你用的是安卓手机\nε = = (づ′▽`)づ", "重要的事情说三遍，\n发射成功，\n发射成功，\n发射成功",
			"题主被射成筛子了\n(～￣▽￣)～" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The progress dialog shown here is dismissed by mHandler when any network response
		// arrives. A UID of "0" means not logged in, so the own avatar is only looked up from the
		// local database for a logged-in user.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kototama_detail);
		myProgressDialog.show();
		mDeviceInfo = DeviceInfo.getInstance(this);
		mySharedPreference = new MySharedPreference(this);
		mDatabase = new CosmoDatabase(this);
		mContext = this;
		mTimer = new Timer();
		mKTTMId = getIntent().getStringExtra(KTTMID);
		// 获取头像
		if (!"0".equals(mySharedPreference.getUID())) {
			mOwnAvaterUrl = mDatabase.queryUserByUserID(mySharedPreference.getUID()).uthumbnail;
		}
		initView();
		initOnclick();
		// Needs mDeviceInfo, set above, because lane positions are computed from the screen width.
		initEnableMarginValue();
		// 网络请求
		NetworkAgent.getInstance(this).getGroupTopicBodyApi(mKTTMId, mHandler);

	}

	private void initView() {
		scrollRefreshView = (ScrollRefreshView) this.findViewById(R.id.kt_detail__scrollrefreshview);
		mScrollview = (ScrollView) this.findViewById(R.id.kt_detail_scorllview);
		/** 头部 */
		mBackBtn = (Button) this.findViewById(R.id.kt_detail_back);
		mHotTv = (TextView) this.findViewById(R.id.kt_detail_hot);
		mTitileTv = (TextView) this.findViewById(R.id.kt_detail_title_tv);
		mContentTv = (TextView) this.findViewById(R.id.kf_detail_content);
		mHostAvaterIv = (ImageView) this.findViewById(R.id.kt_detail_head_ovtal);
		mHostNicknameTv = (TextView) this.findViewById(R.id.kt_detail_head_username);
		mCreateTimeTv = (TextView) this.findViewById(R.id.kt_detail_head_time);
		m2TopicBodyIv = (ImageView) this.findViewById(R.id.kf_detial_change);

		/** 底部 */
		mOwnAvaterIv = (ImageView) this.findViewById(R.id.kt_detail_input_avatar);
		mShotTv = (TextView) this.findViewById(R.id.kt_detail_input_tv);
		mshotLy = (RelativeLayout) this.findViewById(R.id.kt_detail_shot_ly);
		mShotIv = (ImageView) this.findViewById(R.id.kt_detail_input_send);
		tanmuBean = new DanmuBean();
		// 弹幕相关
		containerVG = (RelativeLayout) this.findViewById(R.id.kt_detail_danmaku);
		mDanmuHandler = new DanmuHandler(this);
		// 设置触摸区域
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Puts the shoot touch area near the bottom: top margin is screen height minus 100dp, for
		// example 1920 - 300 = 1620 px at density 3.
		lp.setMargins(Utils.dip2px(this, 4), mDeviceInfo.screenHeight - Utils.dip2px(this, 100), Utils.dip2px(this, 4),
				Utils.dip2px(this, 6));
		mshotLy.setLayoutParams(lp);
		// Container is at least screen height minus 200dp tall.
		containerVG.setMinimumHeight(mDeviceInfo.screenHeight - Utils.dip2px(this, 200));
	}

	/**
	 * Runs only after a non-null topic parse, so mTopicBodyData fields can be read directly. It
	 * sets mTopicUserId first, so bubbles drawn later can be told apart by author.
	 */
	private void initData() {
		mTopicUserId = mTopicBodyData.userid;
		mHotTv.setText("+" + mTopicBodyData.viewpointCount);
		// 只显示一个标签
		if (TopicBodyData.tags.size() > 0) {
			mTitileTv.setText(TopicBodyData.tags.get(0));
		}
		mContentTv.setText(mTopicBodyData.title);
		// 设置昵称
		mHostNicknameTv.setText(mTopicBodyData.userData.uname);
		// 设置时间
		mCreateTimeTv.setText(TimeUtil.getNearFormatTime(String.valueOf(mTopicBodyData.createTime)));
		// 设置头像
		Drawable cachedImage = asyncImageLoader.loadDrawable(mTopicBodyData.userData.uthumbnail, "thumbnail",
				new AsyncImageLoader.ImageCallback() {

					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							mHostAvaterIv.setImageDrawable(imageDrawable);
						}
					}
				});
		// loadDrawable may hand back a cached image at once; otherwise the callback sets it later.
		// Both paths are needed.
		if (cachedImage != null) {
			mHostAvaterIv.setImageDrawable(cachedImage);
		}
		// 默认输入框头像
		if (!StringUtil.isEmpty(mOwnAvaterUrl)) {
			Drawable cachedImageOwn = asyncImageLoader.loadDrawable(mOwnAvaterUrl, "thumbnail", new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable != null) {
						mOwnAvaterIv.setImageDrawable(imageDrawable);
					}
				}
			});
			if (cachedImageOwn != null) {
				mOwnAvaterIv.setImageDrawable(cachedImageOwn);
			}
		}

		// 获取弹幕
		NetworkAgent.getInstance(this).getKTTMDanmasApi(mKTTMId, 0, 20, mHandler);
	}

	private void initOnclick() {
		mScrollview.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Consumes every touch, so the ScrollView does not scroll by finger.
				return true;
			}
		});
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		// 下拉刷新
		scrollRefreshView.setOnHeaderRefreshListener(new ScrollRefreshView.OnHeaderRefreshListener() {

			public void onHeaderRefresh(ScrollRefreshView view) {
				// Zeroing the cursor makes the comment reload that follows the topic reload count
				// as a fresh load: the list is cleared and a new AsyncAddTask is scheduled.
				mTimestamp = 0;
				NetworkAgent.getInstance(mContext).getGroupTopicBodyApi(mKTTMId, mHandler);

			}

			public void onHeaderReadingRefresh() {

			}

			public void onHeaderCancleRefresh() {

			}
		});

		// 切换主页
		m2TopicBodyIv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = TopicBodyActivity.createIntent();
				intent.putExtra("TopicId", mKTTMId);
				mContext.startActivity(intent);
			}
		});

		// 点射
		mShotTv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				createShortDialog();
			}
		});
		mShotIv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				createShortDialog();
			}
		});
	}

	/**
	 * 非题主弹幕
	 * 
	 * @param data
	 * @param margin_top
	 */
	private void showB2TTanmu(final NavData.Barrages data, final int margin_top) {
		final View view = View.inflate(this, R.layout.danmu_ver_up, null);
		TextView textView = (TextView) view.findViewById(R.id.text);
		textView.setText(data.content);
		LinearLayout dammuVg = (LinearLayout) view.findViewById(R.id.danmu_main);
		// 判断是否为自己
		if (mySharedPreference.getUID().equals(data.userId) && data.isFirst) {
			dammuVg.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tama_me));
			data.isFirst = false;
		} else {
			dammuVg.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tama_up));
		}

		// (int)(Math.random()*10) gives 0 to 9, and % 8 folds 8 and 9 onto 0 and 1. Indexes 0 to 7
		// result, with 0 and 1 twice as likely as the others.
		textView.setTextColor(getResources().getColor(Utils.getTamaTextColor((int) (Math.random() * 10.0) % 8)));
		final ImageView imageView = (ImageView) view.findViewById(R.id.head_pic);
		// 设置头像
		Drawable cachedImage = asyncImageLoader.loadDrawable(data.avater, "thumbnail", new AsyncImageLoader.ImageCallback() {

			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageDrawable != null) {
					imageView.setImageDrawable(imageDrawable);
				}
			}
		});
		if (cachedImage != null) {
			imageView.setImageDrawable(cachedImage);
		}
		// The lane value is kept as the view tag and used as leftMargin, so bubbles in different
		// lanes never overlap horizontally.
		view.setTag(Integer.valueOf(margin_top));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.leftMargin = margin_top;
		view.setLayoutParams(layoutParams);
		containerVG.addView(view);
		// Passes a start offset of screenWidth and an end offset of -(length + 200). For length
		// 300, the animation runs from 1080 to -500 on a 1080-px-wide screen.
		Animation anim = AnimationHelper.createVerTranslateAnim(this, mDeviceInfo.screenWidth, -(data.length + 200),
				data);
		anim.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				// Removing the view and returning the lane both matter: without the add, the pool
				// would drain and getRandomLeftMargin would return -1 forever, stalling playback.
				containerVG.removeView(view);
				enableMarginValues.add(margin_top);
			}
		});
		view.startAnimation(anim);
		// Start time and lane are written onto the shared Barrages object before it is recorded in
		// mDanmus.
		data.startTime = System.currentTimeMillis();
		data.marginValue = margin_top;
		mDanmus.add(data);
	}

	/**
	 * 题主弹幕
	 * 
	 * @param data
	 * @param margin_top
	 */
	private void showT2BTanmu(NavData.Barrages data, final int margin_top) {
		final View view = View.inflate(this, R.layout.danmu_ver_down, null);
		// 设置内容
		TextView textView = (TextView) view.findViewById(R.id.text);
		// The text is shown with its characters reversed, for example "abc" becomes "cba", and
		// always in white.
		StringBuffer sb = new StringBuffer(data.content);
		sb.reverse();
		textView.setText(sb);
		textView.setTextColor(getResources().getColor(R.color.white));
		LinearLayout dammuVg = (LinearLayout) view.findViewById(R.id.danmu_main);

		/** 设置图片 */
		final ImageView imageView = (ImageView) view.findViewById(R.id.head_pic);
		// 设置头像
		Drawable cachedImage = asyncImageLoader.loadDrawable(data.avater, "thumbnail", new AsyncImageLoader.ImageCallback() {

			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageDrawable != null) {
					imageView.setImageDrawable(imageDrawable);
				}
			}
		});
		if (cachedImage != null) {
			imageView.setImageDrawable(cachedImage);
		}

		int containerWidth = containerVG.getRight() - containerVG.getLeft() - containerVG.getPaddingLeft();

		view.setTag(Integer.valueOf(margin_top));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.leftMargin = margin_top;
		view.setLayoutParams(layoutParams);
		// Runs in the opposite direction to the other style, from -length to screenWidth - 50dp +
		// length. With width 1080, density 3 and length 300, that is -300 to 1230.
		Animation anim = AnimationHelper.createVerTranslateAnim(this, -data.length, mDeviceInfo.screenWidth
				- Utils.dip2px(this, 50) + data.length, data);
		anim.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				containerVG.removeView(view);
				enableMarginValues.add(margin_top);
			}
		});
		view.startAnimation(anim);
		data.startTime = System.currentTimeMillis();
		data.marginValue = margin_top;
		mDanmus.add(data);
		containerVG.addView(view);
	}

	/**
	 * 随机不重复leftMargin
	 * 
	 * @return 随机值
	 */
	private int getRandomLeftMargin() {
		// Locks on the synchronized set itself, which is the lock its own add and remove use. That
		// makes the take-first-then-remove step atomic against main-thread returns. The lane taken
		// is whatever the iterator yields first, not a random pick. It returns -1 when no lane is
		// free.
		synchronized (enableMarginValues) {
			int enableCount = enableMarginValues.size();
			if (enableCount >= 0) {
				Iterator<Integer> ite = enableMarginValues.iterator();
				if (ite.hasNext()) {
					int marginValue = ite.next();
					// Set has only remove(Object), so the int is boxed and removed by value, not
					// by index.
					enableMarginValues.remove(marginValue);
					return marginValue;
				}
			}
			return -1;
		}
	}

	/**
	 * 初始化可用的leftMargin
	 */
	public void initEnableMarginValue() {
		// Lanes are evenly spaced across screen width minus 16dp, each about 40dp wide. Example:
		// width 1080 at density 3 gives 1032 px of space and 1032 / 120 = 8 lanes, at 0, 129, 258
		// … 903. When the system version is 15 or lower, linesCount stays 0, so no lanes exist and
		// nothing is ever shown. Because the pool is a set, calling this again does not duplicate
		// lanes.
		validHeightSpace = mDeviceInfo.screenWidth - Utils.dip2px(this, 16);// 16=2*8:弹幕距离左右边,8dp的margin
		if (linesCount == 0) {
			if (Utils.getSystemVersion() <= 15) {
				linesCount = 0;
			} else {
				linesCount = validHeightSpace / Utils.dip2px(this, 40);// 每行约40dp
			}
		}
		for (int i = 0; i < linesCount; i++) {
			// 除linesCount个空位置
			enableMarginValues.add(validHeightSpace / linesCount * i);
		}
	}

	/**
	 * 判断是否弹幕能添加
	 * 
	 * @return 返回可以说是添加的leftMargin
	 */
	public int judgeAddDammu() {
		// Returns a free lane or -1. A lane returned here is removed from the pool until its
		// animation ends.
		int tryGetMarginValue = getRandomLeftMargin();
		return tryGetMarginValue;
	}

	/**
	 * 发射弹框
	 */
	@SuppressLint("NewApi")
	public void createShortDialog() {
		// A new dialog and EditText are built on each call. mShotEt always points at the latest
		// one, which the shot-success branch reads.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_kt_shoot, null);
		ImageView shotIv = (ImageView) view.findViewById(R.id.kt_input_shot_btn1);
		mShotEt = (EditText) view.findViewById(R.id.kt_detial_shoot_et);
		// 点击发射
		shotIv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 判断是否登录
				if (mySharedPreference.getUID().equals("0")) {
					Intent intent = PersonLogin.createIntent();
					intent.putExtra("isControlView", false);
					startActivityForResult(intent, LOGINOK);
				} else {
					// 判断是否能发射
					String content = mShotEt.getText().toString().trim();
					// 判断输入内容
					if (StringUtil.isEmpty(content)) {
						Toast.makeText(mContext, "言弹内容不为空.", Toast.LENGTH_SHORT).show();
					} else if (!StringUtil.isEmpty(content)) {
						// The 100-character limit applies to the trimmed text.
						if (content.length() > 100) {
							Toast.makeText(mContext, "言弹不能超过100个文字", Toast.LENGTH_SHORT).show();
						} else if (isShot) {
							// The progress dialog is closed by mHandler when the post response
							// arrives, whether it succeeds or fails.
							myProgressDialog.show();
							NetworkAgent.getInstance(mContext).postKTTMShotApi(mKTTMId, content, mHandler);
						}
					}
				}
			}
		});
		final ImageView avaterIv = (ImageView) view.findViewById(R.id.kt_input_avatar_iv);
		// 默认输入框头像
		if (!StringUtil.isEmpty(mOwnAvaterUrl)) {
			Drawable cachedImageOwn = asyncImageLoader.loadDrawable(mOwnAvaterUrl, "thumbnail", new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable != null) {
						avaterIv.setImageDrawable(imageDrawable);
					}
				}
			});
			if (cachedImageOwn != null) {
				avaterIv.setImageDrawable(cachedImageOwn);
			}
		}
		mShotDialog = new Dialog(this, R.style.Theme_Transparent);
		mShotDialog.setContentView(view);
		mShotDialog.show();
		mShotDialog.setCanceledOnTouchOutside(true);
		WindowManager m = this.getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = mShotDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// The dialog is 90% of display width, for example 972 px on a 1080-px display. Attributes
		// are applied after show().
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		mShotDialog.getWindow().setAttributes(p); // 设置生效
		openKeyBord(mShotEt);
	}

	/**
	 * 关闭键盘
	 */
	private void closeKeyBoard() {
		// peekDecorView returns null if the window decor does not exist yet, so the hide call is
		// skipped in that case.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private final int SHOW_INPUT_METHOD = 18;
	/**
	 * Opens the keyboard from a posted message, so the toggle runs after createShortDialog returns
	 * and the dialog is showing. toggleSoftInput flips the current state rather than forcing it
	 * shown.
	 */
	private Handler kebroadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_INPUT_METHOD:
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			}
		}
	};

	/**
	 * 打开键盘
	 */
	public void openKeyBord(EditText et) {
		kebroadHandler.sendEmptyMessage(SHOW_INPUT_METHOD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored; the UID is checked again instead, since the user may have backed
		// out of login without signing in.
		if (LOGINOK == requestCode) {
			if (!"0".equals(mySharedPreference.getUID())) {
				mOwnAvaterUrl = mDatabase.queryUserByUserID(mySharedPreference.getUID()).uthumbnail;
			}
		}
	}

	/**
	 * Runs on the Timer's background thread and loops over the list indefinitely. It re-reads the
	 * list size on every pass, so comments added on the main thread are picked up.
	 */
	class AsyncAddTask extends TimerTask {

		public void run() {
			// After onDestroy sets isDestroy, the body is skipped, i just counts up to the size,
			// and run returns. An empty list ends the task at once.
			for (int i = 0; i < tanmuBean.getItems().size(); i++) {
				if (!isDestroy) {
					int marginLeft = judgeAddDammu();
					// 放不下弹幕了
					if (marginLeft == -1) {
						// No free lane, so i-- plus the loop's i++ retries the same comment after
						// the sleep.
						i--;
					} else {
						mDanmuHandler.obtainMessage(START, i, marginLeft).sendToTarget();
						// 最后一条
						mNowDanmaLoc = i;
					}
					// Paces attempts: one bubble or one retry every 700 ms.
					SystemClock.sleep(700);
					// 剩余不足5条， 加载更多弹幕
					if (i > tanmuBean.getItems().size() - 5 && i != 0 && isGetMoreDanma) {
						NetworkAgent.getInstance(mContext).getKTTMDanmasApi(mKTTMId, mTimestamp, 20, mHandler);
						isGetMoreDanma = false;
					}
					// 最后一条的时候进行弹幕刷新
					if (i >= tanmuBean.getItems().size() - 1) {
						// At the last index, i becomes -1, so i++ restarts playback at 0.
						i = -1;
					}
				}
			}
		}
	}

	/**
	 * Draws bubbles on the main thread for indexes posted by AsyncAddTask: arg1 is the list index
	 * and arg2 is the lane. It holds the activity through a WeakReference.
	 */
	private class DanmuHandler extends Handler {

		private WeakReference<KotoTamaDetailActivity> ref;

		DanmuHandler(KotoTamaDetailActivity ac) {
			ref = new WeakReference<KotoTamaDetailActivity>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == START) {
				KotoTamaDetailActivity ac = ref.get();
				if (ac != null && ac.tanmuBean != null) {
					int index = msg.arg1;
					// The list may have been replaced by a fresh load between posting and
					// handling. The lane was already taken from the pool, so it is returned here.
					if (index >= ac.tanmuBean.getItems().size()) {
						ac.enableMarginValues.add(msg.arg2);
						return;
					}
					String userid = ac.tanmuBean.getItems().get(index).userId;
					int marginLeft = msg.arg2;
					if (marginLeft != -1) {
						// Bubbles from the topic author use the top-down white style; all others
						// use the bottom-up style.
						if (mTopicUserId.equals(userid)) {
							ac.showT2BTanmu(ac.tanmuBean.getItems().get(index), marginLeft);
						} else {
							ac.showB2TTanmu(ac.tanmuBean.getItems().get(index), marginLeft);
						}
					}

				}
			}
		}
	}

	/**
	 * Receives every network response, keyed by msg.what, with the body under "response". Every
	 * response dismisses the progress dialog.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
			String response = msg.getData().getString("response");
			// A null body is treated as failure and the activity is finished.
			if (null == response) {
				Toast.makeText(KotoTamaDetailActivity.this, "数据获取异常", Toast.LENGTH_SHORT).show();
				finish();
			}
			switch (msg.what) {
			/** 主题详情 */
			case MessageData.GET_GROUP_TOPIC_BODY_SUCCESS:
				scrollRefreshView.onHeaderRefreshComplete();

				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					// Static parse settings must be set before parsing; pictures are limited to
					// screen width minus 30dp.
					TopicBodyData.setDeviceInfo(mDeviceInfo);
					TopicBodyData.setPicMaxWidth(mDeviceInfo.screenWidth - 2 * Utils.dip2px(mContext, 15));
					mTopicBodyData = TopicBodyData.parseTopicBodyDataFromJSON(response);
					if (mTopicBodyData != null) {
						initData();
					}
				} else {
					Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			case MessageData.GET_GROUP_TOPIC_BODY_FAIL:
				scrollRefreshView.onHeaderRefreshComplete();
				Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_SHORT).show();
				finish();
				break;
			// 发射弹幕
			case MessageData.POST_KTTM_SHOT_SUCCESS:
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					mShotDialog.dismiss();
					UserData user = mDatabase.queryUserByUserID(mySharedPreference.getUID());
					NavData.Barrages barrage = new NavData.Barrages();
					// The text is read from the dialog before it is cleared below, and isFirst
					// gives it the own-comment background on its first showing.
					barrage.content = mShotEt.getText().toString().trim();
					barrage.name = user.nickname;
					barrage.avater = user.uthumbnail;
					barrage.isFirst = true;
					// Estimated bubble length is characters × 14dp + 30dp. Five characters at
					// density 3 give 5 × 42 + 90 = 300 px.
					barrage.length = barrage.content.length() * Utils.dip2px(mContext, 14)
							+ Utils.dip2px(mContext, 30);
					barrage.userId = mySharedPreference.getUID();
					// The comment is inserted right after the one last handed out, so it plays
					// next. At the end of the list, it goes at the current position instead.
					if (mNowDanmaLoc + 1 < tanmuBean.getCount()) {
						tanmuBean.addItem(mNowDanmaLoc + 1, barrage);
					} else {
						tanmuBean.addItem(mNowDanmaLoc, barrage);
					}
					mShotEt.setText("");
				} else {
					Toast.makeText(KotoTamaDetailActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				}
				closeKeyBoard();
				break;
			case MessageData.POST_KTTM_SHOT_FAIL:
				Toast.makeText(KotoTamaDetailActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				break;
			/** 弹幕信息 */
			case MessageData.GET_KTTM_DANMA_SUCCESS:
				scrollRefreshView.onHeaderRefreshComplete();
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					// 第一次刷新，重置当前位置
					if (mTimestamp == 0) {
						LogUtil.v(TAG, "---mtimestamp ==0" + "  refresh" + " tanmacount=" + tanmuBean.getCount());
						// 表明当前正在刷新中
						isRefresh = true;
						isFirst = true;
						mNowDanmaLoc = 0;
					}
					barrages.clear();
					List<KTTMDanmaData> datas = KTTMDanmaData.parseKTTMDanmatDatasFromJSON(response);
					if (datas.size() > 0) {
						datas.size();
						// The createTime of the last parsed item becomes the cursor for the next
						// page request from AsyncAddTask.
						mTimestamp = datas.get(datas.size() - 1).createTime;
					}
					for (int i = 0; i < datas.size(); i++) {
						NavData.Barrages barrage = new NavData.Barrages();
						barrage.content = datas.get(i).content;
						barrage.name = datas.get(i).content;
						barrage.avater = datas.get(i).user.avatar;
						// Length is estimated at 15dp per character plus 30dp.
						barrage.length = barrage.content.length() * Utils.dip2px(mContext, 15)
								+ Utils.dip2px(mContext, 30);
						barrage.userId = datas.get(i).userId;
						barrages.add(barrage);
					}
					// A fresh load replaces the items. Later pages are passed in at the current
					// play position, or at 0 if that position is past the count.
					if (isFirst) {
						tanmuBean.getItems().clear();
						tanmuBean.setItems(barrages);
					} else if (mNowDanmaLoc >= tanmuBean.getCount()) {
						tanmuBean.setItems(0, barrages);
					} else {
						tanmuBean.setItems(mNowDanmaLoc, barrages);
					}
					if (isFirst) {
						// Only a fresh load schedules a new task, with no delay. Later pages just
						// extend the list the running task already reads.
						mAsyTask = new AsyncAddTask();
						mTimer.schedule(mAsyTask, 0);
					}
					isFirst = false;
					isRefresh = false;
				}
				// Re-enables paging after any success response, including one whose code is
				// rejected.
				isGetMoreDanma = true;
				break;
			case MessageData.GET_KTTM_DANMA_FAIL:
				scrollRefreshView.onHeaderRefreshComplete();
				Toast.makeText(KotoTamaDetailActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
				// Re-enables paging on failure too, so AsyncAddTask can ask again.
				isGetMoreDanma = true;
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer != null) {
			// Timer.cancel stops further scheduling but does not interrupt a running task. The
			// isDestroy flag below makes that task's loop run out.
			mTimer.cancel();
		}
		if (mDanmuHandler != null) {
			// Drops START messages that are already posted but not yet handled, so no bubbles are
			// drawn after destroy.
			mDanmuHandler.removeMessages(START);
		}
		isDestroy = true;
	}

}
