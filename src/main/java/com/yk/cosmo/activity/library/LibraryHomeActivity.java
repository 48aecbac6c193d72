/*
 * Library home screen. On creation it measures the screen, shows a guide on the first visit, and
 * wires a search bar and four shortcut buttons to their screens. It then builds a two-page pager:
 * the first page is a broadcast-list fragment and the second a recent-entries fragment, titled
 * from mTabs. refreshData asks both pages to reload their data. The three addPyramid methods fill
 * a tile with a title, a sized thumbnail and a click target, using sizes that initView computes,
 * so initView must run first. The back key opens a quit confirmation, and confirming ends the
 * whole process.
 */
package com.yk.cosmo.activity.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.activity.GuideActivity;
import com.yk.cosmo.data.LibEntriesData;
import com.yk.cosmo.data.LibHomeData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.ViewPagerIndicator;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LibraryHomeActivity extends BaseActivity {
	private String TAG = LibraryHomeActivity.class.getSimpleName();

	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.library.LibraryHomeActivity";

	private DeviceInfo mdevice;
	/**
	 * Screen width divided by screen height; convertViewToBitmap divides by it to keep the
	 * screen's aspect ratio in the snapshot.
	 */
	private float mScreenContract;
	private int mScreenWidth;

	/**
	 * Implicit intent on LAUNCH_ACTION; it resolves only where an intent filter declares that
	 * action.
	 */
	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	private RelativeLayout mSearchBarLy;

	private ViewPager mViewPager;
	private ViewPagerIndicator mIndicator;
	private RadioButton mRankingRb, mClassRb, mComicShowRb, mNewsRb;

	private FragmentPagerAdapter mAdapter;
	/**
	 * Filled in order by initDatas, and the pager adapter serves these same instances; refreshData
	 * relies on index 0 being the broadcast fragment and index 1 the record fragment.
	 */
	private List<Fragment> mTabContents = new ArrayList<Fragment>();
	public static final String BROADCAST = "broadcast";
	public static final String RECORD = "record";
	public final int PY_LIBRARY = 0;
	public final int PY_TOPIC = 1;
	public final int PY_LARBANNER = 2;

	/**
	 * Number of pages initDatas creates; it must match the two titles in mTabs and the count of
	 * two that refreshData checks.
	 */
	private final int TABCOUNT = 2;
	/**
	 * Width-to-height ratios of the three tile sizes; initView uses them to derive each height
	 * from its width.
	 */
	private final float FIRSTSCALE = 0.75f;
	private final float SECONDSCALE = 1.8f;
	private final float THIRDSCALE = 4.19f;

	private LinearLayout.LayoutParams mFirstlp, mSecondlp, mThirdlp;

	/**
	 * Each holds {width, height} in pixels and is passed to the thumbnail URL helper, so images
	 * are requested at tile size.
	 */
	private Integer[] mFirstSize, mSecondSize, mThirdSize;
	private MySharedPreference mySharedPreference;

	private LibHomeData mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lib_main);
		mdevice = new DeviceInfo(this);
		mScreenWidth = mdevice.screenWidth;
		mScreenContract = (float) mScreenWidth / mdevice.screenHeight;
		mySharedPreference = new MySharedPreference(this);
		// The flag is cleared before the guide is launched, so the guide appears only on the first
		// visit to this screen.
		if (mySharedPreference.getFirstLibrary()) {
			mySharedPreference.saveFirstLibrary(false);
			startActivity(GuideActivity.createIntent().putExtra("type", GuideActivity.FROM_LIBRARY));
		}
		// Order matters: initView finds the views that initListener and the pager setup use, and
		// the adapter must be on the pager before the indicator binds to it.
		initView();
		initListener();

		initDatas();
		mIndicator.setTabItemTitles(mTabs);
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager, 0);
	}

	/**
	 * Indicator titles, in the same order as the pages in mTabContents.
	 */
	private List<String> mTabs = Arrays.asList("最新放送", "最新收录");

	private void initView() {
		mSearchBarLy = (RelativeLayout) findViewById(R.id.lib_main_search_ly);
		mRankingRb = (RadioButton) findViewById(R.id.lib_main_ranking_rb);
		mClassRb = (RadioButton) findViewById(R.id.lib_main_class_rb);
		mComicShowRb = (RadioButton) findViewById(R.id.lib_main_comics_show_rb);
		mNewsRb = (RadioButton) findViewById(R.id.lib_main_information_rb);

		// The width is divided as an int before the float ratio is applied. On a 720px-wide screen
		// this gives a first tile of 240×320 (240/0.75), a second of 360×200 (360/1.8) and a third
		// of 720×171 (720/4.19, truncated).
		int firstWidth = mScreenWidth / 3;
		int firstHeight = (int) (mScreenWidth / 3 / FIRSTSCALE);
		int secondWidth = mScreenWidth / 2;
		int secondHeight = (int) (mScreenWidth / 2 / SECONDSCALE);
		int thirdWidth = mScreenWidth;
		int thirdHeight = (int) (mScreenWidth / THIRDSCALE);

		mFirstlp = new LinearLayout.LayoutParams(firstWidth, firstHeight);
		mSecondlp = new LinearLayout.LayoutParams(secondWidth, secondHeight);
		mThirdlp = new LinearLayout.LayoutParams(thirdWidth, thirdHeight);

		// The same sizes kept as arrays for the image requests in the addPyramid methods.
		mFirstSize = new Integer[] { firstWidth, firstHeight };
		mSecondSize = new Integer[] { secondWidth, secondHeight };
		mThirdSize = new Integer[] { thirdWidth, thirdHeight };

		mViewPager = (ViewPager) findViewById(R.id.id_vp);
		mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);

	}

	private void initDatas() {
		// Index 0 becomes the broadcast page and every other index a record page; with TABCOUNT at
		// 2 that gives one of each.
		for (int i = 0; i < TABCOUNT; i++) {
			if (i == 0) {
				LibraryHomeBroFragment mBroadCastFragment = LibraryHomeBroFragment
						.newInstance(BROADCAST);
				mTabContents.add(mBroadCastFragment);
			} else {
				LibraryHomeRecFragment mRecordFragment = LibraryHomeRecFragment
						.newInstance(RECORD);
				mTabContents.add(mRecordFragment);
			}

		}

		// getItem returns the prebuilt list entries rather than creating fragments, so refreshData
		// can cast and reuse them.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mTabContents.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabContents.get(position);
			}
		};

	}

	private void initListener() {

		mSearchBarLy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The search screen gets a PNG snapshot of this window as bytes, plus an extra
				// naming this screen as the origin.
				Intent searIntent = LibrarySearch.createIntent();
				searIntent.putExtra("frombg", "library");
				searIntent.putExtra("bitmap",
						convertViewToBitmap(LibraryHomeActivity.this));
				startActivity(searIntent);
			}
		});

		mRankingRb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent rankIntent = LibraryRanking.createIntent();
				startActivity(rankIntent);
			}
		});

		mClassRb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent classIntent = LibraryCategory.createIntent();
				startActivity(classIntent);
			}
		});

		mComicShowRb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent searIntent = LibraryExpo.createIntent();
				startActivity(searIntent);
			}
		});

		mNewsRb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent newsIntent = LibraryMessage.createIntent();
				startActivity(newsIntent);
			}
		});
	}

	/**
	 * On a home-data success whose response Utils.judgeCodeValid accepts against code "1000",
	 * parses the JSON into mData and passes it to initPyramid; on failure it shows a short toast
	 * saying the request failed.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int action = msg.what;
			Bundle data_bundle = msg.getData();
			String serverStr = data_bundle.getString("response");
			switch (action) {
			case MessageData.GET_DB_HOME_SUCCESS:
				if (Utils.judgeCodeValid(serverStr,
						"1000", LibraryHomeActivity.this)) {
					mData = LibHomeData
							.parseLibHomeDataFromJSON(serverStr);
					initPyramid(mData);
				}
				break;
			case MessageData.GET_DB_HOME_FAIL:
				Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	private void initPyramid(LibHomeData data) {
	}

	/**
	 * Fills a first-size tile with data.cnName; the + "" turns a null name into the text "null".
	 * Clicking opens the library detail screen for data.id, and nameTv is not written.
	 */
	private void addPyramid1Item(final LibEntriesData data, TextView cnNameTv,
			TextView nameTv, final ImageView picIv, RelativeLayout item) {
		cnNameTv.setText(data.cnName + "");
		// The view is set from the returned drawable if that is non-null, and again from the
		// callback whenever it delivers a non-null drawable; a null from either path leaves the
		// view as it was.
		Drawable cachedImage = asyncImageLoader
				.loadDrawable(StringUtil.getQiniuPicStyle(data.thumbnail,
						2, mFirstSize[0], mFirstSize[1]),
						"thumbnail", new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								if (imageDrawable != null) {
									picIv.setImageDrawable(imageDrawable);
								}
							}
						});

		if (cachedImage != null) {
			picIv.setImageDrawable(cachedImage);
		}
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent libDetail = LibraryDetailActivity.createIntent();
				libDetail.putExtra("id", data.id);
				startActivity(libDetail);
			}
		});
	}

	/**
	 * Second-size tile for a topic: its title, a thumbnail at mSecondSize, and a click that hands
	 * type, title and content to Utils.turnType.
	 */
	private void addPyramid2Item(final LibHomeData.Topics data, TextView cnNameTv,
			final ImageView picIv, RelativeLayout item) {
		cnNameTv.setText(data.title);
		Drawable cachedImage = asyncImageLoader
				.loadDrawable(StringUtil.getQiniuPicStyle(data.thumbnail,
						2, mSecondSize[0], mSecondSize[1]),
						"thumbnail", new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								if (imageDrawable != null) {
									picIv.setImageDrawable(imageDrawable);
								}
							}
						});

		if (cachedImage != null) {
			picIv.setImageDrawable(cachedImage);
		}
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.turnType(mContext, data.type, data.title, data.content, "");
			}
		});
	}

	/**
	 * Same pattern as addPyramid2Item, for the full-width banner at mThirdSize.
	 */
	private void addPyramid3Item(final LibHomeData.LargeBanner data, TextView cnNameTv,
			final ImageView picIv, RelativeLayout item) {
		cnNameTv.setText(data.title);
		Drawable cachedImage = asyncImageLoader
				.loadDrawable(StringUtil.getQiniuPicStyle(data.thumbnail,
						2, mThirdSize[0], mThirdSize[1]),
						"thumbnail", new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								if (imageDrawable != null) {
									picIv.setImageDrawable(imageDrawable);
								}
							}
						});

		if (cachedImage != null) {
			picIv.setImageDrawable(cachedImage);
		}

		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.turnType(mContext, data.type, data.title, data.content, "");
			}
		});

	}

	/**
	 * Reloads both pages through each fragment's doSearch, but only once the adapter exists with
	 * exactly two pages. Each fragment must already have created its view, since doSearch uses the
	 * context set there.
	 */
	public void refreshData() {
		if (mAdapter != null && mAdapter.getCount() == 2) {
			LibraryHomeBroFragment broadcast = (LibraryHomeBroFragment) mAdapter
					.getItem(0);
			broadcast.doSearch();
			LibraryHomeRecFragment recoder = (LibraryHomeRecFragment) mAdapter
					.getItem(1);
			recoder.doSearch();
		}
	}

	// Snapshot of this window, scaled to a 72dp wide PNG thumbnail
	public byte[] convertViewToBitmap(Activity activity) {
		// The bitmap comes from the decor view's drawing cache, which is enabled here if needed
		// and left enabled afterwards.
		View view = getWindow().getDecorView();
		if (!view.isDrawingCacheEnabled()) {
			view.setDrawingCacheEnabled(true);
		}
		// The height keeps the screen's aspect: width / (screenWidth/screenHeight). If 72dp is
		// 144px on a 720×1280 screen, the ratio is 0.5625 and the height is 256.
		Bitmap bmp = Bitmap
				.createScaledBitmap(view.getDrawingCache(), Utils.dip2px(this, 72), (int) (Utils.dip2px(this, 72) / mScreenContract), false);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The whole PNG is held in memory and returned as bytes so it can travel as an intent
		// extra.
		bmp.compress(Bitmap.CompressFormat.PNG, 60, baos);
		return baos.toByteArray();
	}

	/**
	 * Reports this screen becoming visible to the analytics agent; onPause reports it leaving.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back always opens the confirmation and is consumed, so the default back handling never
		// finishes this activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(
					new ContextThemeWrapper(mContext, R.style.MyDialog));
			alertbBuilder
					.setMessage("你不要我了o(>﹏<)o")
					.setPositiveButton("狠心退出",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming reports process exit to analytics, then kills
									// this app's own process, which ends every activity in it.
									MobclickAgent
											.onKillProcess(LibraryHomeActivity.this);
									int nPid = android.os.Process.myPid();
									android.os.Process.killProcess(nPid);
								}
							})
					.setNegativeButton("那算了",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();

			// The width is set after show(), on the shown dialog's window attributes, fixing the
			// dialog at 280dp wide.
			Dialog dialog = alertbBuilder.show();
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = Utils.dip2px(mContext, 280);
			dialogWindow.setAttributes(lp);

			handled = true;

		} else {
			// Every other key keeps its default behaviour.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
