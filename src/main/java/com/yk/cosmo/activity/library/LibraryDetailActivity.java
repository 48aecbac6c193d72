/*
 * Shows the detail page of one library entry. onCreate reads the entry id from the launching
 * Intent, sizes the header and scroll thresholds from the screen width, and asks NetworkAgent for
 * the entry, with mHandler receiving the reply. On a valid reply the handler parses it into
 * mDetailData, then initHeadView fills the fixed header and initDetailView appends one section to
 * mBodyLy for each tab name in tabsList, in list order. A scroll listener slides the small title
 * ScrollView in step with the main scroll between minScroll and maxScroll. Favorite state, comment
 * count and chapter progress are updated in place by the handler and onActivityResult, and a
 * broadcast whose action equals TAG reloads the entry.
 */
package com.yk.cosmo.activity.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.activity.WebAcitivity;
import com.yk.cosmo.activity.dynamic.PersonLogin;
import com.yk.cosmo.activity.group.TopicBodyActivity;
import com.yk.cosmo.activity.group.TopicReleaseActivity;
import com.yk.cosmo.adapter.LibDetailHeadAdapter;
import com.yk.cosmo.data.EntryDetailData;
import com.yk.cosmo.data.EntryDetailData.Basic;
import com.yk.cosmo.data.EntryDetailData.Broadcast;
import com.yk.cosmo.data.EntryDetailData.D_T_S_Class;
import com.yk.cosmo.data.EntryDetailData.D_T_S_Class2;
import com.yk.cosmo.data.EntryDetailData.D_T_S_Value;
import com.yk.cosmo.data.EntryDetailData.Goods;
import com.yk.cosmo.data.EntryDetailData.Grade;
import com.yk.cosmo.data.EntryDetailData.News;
import com.yk.cosmo.data.EntryDetailData.Production;
import com.yk.cosmo.data.EntryDetailData.Related;
import com.yk.cosmo.data.EntryDetailData.Role;
import com.yk.cosmo.data.EntryDetailData.RoleValue;
import com.yk.cosmo.data.EntryDetailData.Topic;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.AsyncImageLoader.ImageCallback;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.MyProgressDialog;
import com.yk.cosmo.view.SlideListenScrollView;
import com.yk.cosmo.view.SlideListenScrollView.ScrollListener;
import com.yk.cosmo.widget.HorizontalListView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds every section from a single EntryDetailData. Other activities return comment and chapter
 * progress through onActivityResult, and a broadcast can trigger a full reload through the same
 * handler.
 */
public class LibraryDetailActivity extends Activity {

	/**
	 * createIntent puts only this action string on the Intent and sets no component, so every
	 * launch, including the nested ones for roles, productions and related works, resolves through
	 * this action.
	 */
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.library.LibraryDetailActivity";
	/**
	 * TAG is used as the log tag and also as the broadcast action added to the filter in onStart.
	 * The receiver compares the incoming action to the same literal, so renaming it alone stops
	 * reloads from arriving.
	 */
	private String TAG = "LibraryDetailActivity";
	LinearLayout mBodyLy;
	private Context mContext;
	private MySharedPreference mSharedPreference;
	private MyProgressDialog myProgressDialog;
	private SlideListenScrollView mMainSv;
	private RadioButton mbackRb;
	/**
	 * mId comes from the "id" extra and keys every request and child screen. mName is cnName, or
	 * name when cnName is empty, and is passed as the comment page title.
	 */
	private String mId, mName;
	private TextView mFavoriteIv;
	private ImageView hvHeight;
	/**
	 * Replaced on each successful detail reply, including reloads triggered by mReceiver. The
	 * header, the sections, the favorite toggle, getLocalSerialReads and onActivityResult all read
	 * from it.
	 */
	private EntryDetailData mDetailData;
	private AsyncImageLoader asyncImageLoader;
	private LibDetailHeadAdapter mHeadAdapter;
	private TextView mTitleName;
	private ScrollView mTitleSv;
	private DeviceInfo mDeviceInfo;
	/**
	 * The title strip moves over a window titleScroll tall. It starts at main scroll offset
	 * minScroll and is fully scrolled at maxScroll. For example, if dip2px doubles its input on a
	 * 720 px wide screen, wid is 162, maxScroll = 358 + 162 + 68 = 588, titleScroll is 96 and
	 * minScroll is 492.
	 */
	private int maxScroll, minScroll, titleScroll;
	/**
	 * This is the side of one preview cell. The screen width minus 36dp is split into four cells,
	 * and the same value sets the header list height and feeds into the header and scroll heights.
	 */
	private int wid;
	/**
	 * Holds the latest vertical offset of mMainSv, read fresh in every scroll callback.
	 */
	private int mScrollY;

	/**
	 * Request codes passed to startActivityForResult, so onActivityResult can tell a comment-page
	 * return from a chapter-page return.
	 */
	private final int COMMENT_REQCODE = 7;
	private final int BROADCAST_REQCODE = 9;
	/**
	 * This is the comment count taken from the grade data when the section was built.
	 * onActivityResult shows this base plus the returned countNum and does not add the delta back
	 * into the field.
	 */
	private int mCommontCount;
	private TextView mCommentCountTv;// 评论总数
	private TextView mBroRatioTv;
	private ProgressBar mBroPB;
	/**
	 * Cleared when a favorite request is sent and set again on success or failure, so extra taps
	 * while a request is pending send nothing.
	 */
	private boolean mFavoriteOK = true;// 点击视听收藏标志位
	/**
	 * Thumbnail side of 120dp, used for the image style of production, related and news pictures.
	 */
	private int mImgWidth;
	/**
	 * Set in the handler when tabsList contains "broadcast", before initHeadView reads it to
	 * decide whether the header shows the chapter row.
	 */
	boolean haveChapter = false;
	/**
	 * onStart runs each time the activity becomes visible again, so this flag keeps mReceiver from
	 * being registered more than once.
	 */
	private boolean mReceiverRegistered = false;

	/**
	 * Callers add an "id" extra before starting the activity. This page itself uses the method to
	 * open another entry on top of the current one.
	 */
	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view has to be set before initView can find the header and body views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lib_detail);
		mId = getIntent().getStringExtra("id");
		mContext = this;
		// Example: on a 720 px screen where dip2px doubles its input, the value is (720 - 72) / 4
		// = 162 px per preview cell.
		wid = (DeviceInfo.getInstance(mContext).screenWidth - Utils.dip2px(mContext, 36)) / 4;
		mSharedPreference = new MySharedPreference(mContext);
		myProgressDialog = new MyProgressDialog(mContext);
		asyncImageLoader = new AsyncImageLoader(this);
		mDeviceInfo = new DeviceInfo(this);
		titleScroll = Utils.dip2px(this, 48);
		// The title starts to slide when the main scroll passes the header content height, which
		// is 179dp plus one preview row plus 34dp. The handler enlarges this height for anime
		// entries that have chapters.
		maxScroll = Utils.dip2px(this, 179) + wid + Utils.dip2px(mContext, 34);
		minScroll = maxScroll - titleScroll;
		mImgWidth = Utils.dip2px(this, 120);
		// initView has to run before initListener, because the listeners are attached to the views
		// it looks up.
		initView();
		initListener();
		initData();
		// With no id there is nothing to request, so the page shows a toast and closes without any
		// network call.
		if (StringUtil.isEmpty(mId)) {
			Toast.makeText(this, "词条获取异常.", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// The dialog stays up until mHandler receives its first message. Every message,
			// success or failure, cancels it.
			myProgressDialog.show();
			NetworkAgent.getInstance(this).getEntryDetailApi(mId, mHandler);
		}
	}

	/**
	 * Looks up the fixed views of the layout that the scroll, title and favorite logic work with.
	 * The per-entry views are found later in initHeadView and initDetailView.
	 */
	private void initView() {
		mbackRb = (RadioButton) findViewById(R.id.lib_detail_back_rb);
		mBodyLy = (LinearLayout) findViewById(R.id.lib_detail_detail_ly);
		mMainSv = (SlideListenScrollView) findViewById(R.id.lib_detail_scrollview);
		mTitleSv = (ScrollView) findViewById(R.id.title_name_sv);
		mTitleName = (TextView) findViewById(R.id.title_name_tv);
		mFavoriteIv = (TextView) findViewById(R.id.lib_detail_favorite_iv);
		hvHeight = (ImageView) findViewById(R.id.headview_height);
	}

	/**
	 * Fills the header from the basic data: the title text, the favorite button, the background
	 * picture, up to four key/value rows, the preview strip and the optional chapter row. It reads
	 * haveChapter and mDetailData, so the handler sets both before calling it.
	 */
	private void initHeadView(String category, final Basic data, boolean isFavorite) {
		// Names longer than 6 characters are cut to the first 5 plus "...": an 8-character name
		// shows 5 characters and the dots, while a 6-character name is shown whole. The three
		// leading line breaks put the name below the first lines of mTitleSv, which the scroll
		// listener moves by up to titleScroll.
		if (data.cnName.length() > 6) {
			mTitleName.setText("\n\n\n" + data.cnName.substring(0, 5) + "...\n");
		} else {
			mTitleName.setText("\n\n\n" + data.cnName + "\n");
		}
		mFavoriteIv.setVisibility(View.VISIBLE);
		// The label, background and text color mirror the favorite state. The
		// PUT_ENTRY_FAVORITE_SUCCESS branch sets the same three values when it flips the state.
		if (isFavorite) {
			mFavoriteIv.setText("已收藏");
			mFavoriteIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.border_collected));
			mFavoriteIv.setTextColor(mContext.getResources().getColor(R.color.black_63));
		} else {
			mFavoriteIv.setText("+收藏");
			mFavoriteIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.border_collect));
			mFavoriteIv.setTextColor(mContext.getResources().getColor(R.color.black_46));

		}
		final ImageView bgPicMask = (ImageView) findViewById(R.id.lib_head_mask);
		final ImageView bgPic = (ImageView) findViewById(R.id.lib_head_bgpic);
		// The background and its mask share one height, 305dp plus one preview row minus 81dp, so
		// the mask covers the picture exactly.
		RelativeLayout.LayoutParams lpn = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(this, 305) + wid - Utils.dip2px(this, 81));
		bgPic.setLayoutParams(lpn);
		bgPicMask.setLayoutParams(lpn);
		final TextView cnNameTv = (TextView) findViewById(R.id.lib_head_cnname_tv1); // cnname
		TextView labelTv = (TextView) findViewById(R.id.lib_head_label_tv1); // 标签：例如：动形 漫画
		final TextView nameTv = (TextView) findViewById(R.id.lib_head_name_tv1); // name
		final LinearLayout otherLy = (LinearLayout) findViewById(R.id.lib_head_otherdata_ly1);
		// The rows are cleared first so that a reload does not add another set of key/value rows
		// under the old ones.
		otherLy.removeAllViews();
		HorizontalListView headLV = (HorizontalListView) findViewById(R.id.lib_head_hlv1);
		headLV.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, wid));
		final TextView noPreView = (TextView) findViewById(R.id.lib_head_no_preview);
		labelTv.setBackgroundDrawable(getResources().getDrawable(Utils.getLibTypeDraw(category)));
		labelTv.setText(Utils.getLibTypeCnName(category));
		cnNameTv.setText(data.cnName + "");
		nameTv.setText(data.name + "");
		toLive = (LinearLayout) findViewById(R.id.lib_head_read);
		// The chapter row is only shown for anime entries whose tabs include "broadcast". The
		// background then grows to 373dp plus wid minus 81dp, 68dp taller than the default, to
		// make room for it.
		if (haveChapter && "anime".equals(mDetailData.category)) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(this, 373) + wid - Utils.dip2px(this, 81));
			bgPic.setLayoutParams(lp);
			bgPicMask.setLayoutParams(lp);
			toLive.setVisibility(View.VISIBLE);
			toLive.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					LogUtil.d(TAG, "you");
					Intent intent = LibraryChapter.createIntent();
					intent.putExtra("id", mId);
					// Opened for a result so that onActivityResult can refresh the chapter
					// progress with BROADCAST_REQCODE when the user returns.
					startActivityForResult(intent, BROADCAST_REQCODE);
				}
			});

		} else {
			toLive.setVisibility(View.GONE);
		}

		int i = 0;
		// Takes at most the first four entries of otherMap, in the map's iteration order, and
		// stops the loop at the fifth.
		for (Map.Entry<String, String> entry : data.otherMap.entrySet()) {
			if (i < 4) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.item_lib_head_textcell, null);
				TextView key = (TextView) view.findViewById(R.id.lib_head_textcell_1);
				TextView value = (TextView) view.findViewById(R.id.lib_head_textcell_2);
				key.setText(entry.getKey() + " : ");
				value.setText(entry.getValue());
				otherLy.addView(view);
			} else {
				break;
			}
			++i;
		}
		LogUtil.v(TAG, "----other getcount =" + otherLy.getChildCount());
		// Pads the block with blank cells until it holds four rows, so the header height does not
		// depend on how much data arrived. For example, a map with one entry gets three blank
		// cells and an empty map gets four.
		switch (otherLy.getChildCount()) {
		case 0:
			for (int m = 0; m < 4; m++) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.item_lib_head_textcell, null);
				TextView key = (TextView) view.findViewById(R.id.lib_head_textcell_1);
				key.setText("");
				otherLy.addView(view);
			}
			break;
		case 1:
			for (int m = 0; m < 3; m++) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.item_lib_head_textcell, null);
				TextView key = (TextView) view.findViewById(R.id.lib_head_textcell_1);
				key.setText("");
				otherLy.addView(view);
			}
			break;
		case 2:
			for (int m = 0; m < 2; m++) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.item_lib_head_textcell, null);
				TextView key = (TextView) view.findViewById(R.id.lib_head_textcell_1);
				key.setText("");
				otherLy.addView(view);
			}
			break;
		case 3:
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_lib_head_textcell, null);
			TextView key = (TextView) view.findViewById(R.id.lib_head_textcell_1);
			key.setText("");
			otherLy.addView(view);
			break;
		case 4:
			break;
		default:
			break;
		}

		// With no previews the strip is hidden and a wid-by-wid placeholder takes its place.
		if (data.previewsList.size() == 0) {
			headLV.setVisibility(View.GONE);
			noPreView.setLayoutParams(new RelativeLayout.LayoutParams(wid, wid));
			noPreView.setVisibility(View.VISIBLE);
		} else {
			headLV.setVisibility(View.VISIBLE);
			noPreView.setVisibility(View.GONE);
			mHeadAdapter = new LibDetailHeadAdapter(this, headLV);
			headLV.setAdapter(mHeadAdapter);
			mHeadAdapter.setDatas(data.previewsList, asyncImageLoader);
			headLV.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position is checked against the adapter count before the item is read,
					// so clicks outside the data range do nothing.
					if (position >= 0 && position < mHeadAdapter.getCount()) {

						String type = mHeadAdapter.getItem(position).type;
						String url = mHeadAdapter.getItem(position).url;
						// The item type chooses the action. An empty type opens the image viewer
						// at this index with the full previewsStr, "innerLink" opens the in-app
						// web page, "outLink" hands the URL to the system viewer, and "more" opens
						// the stills page. Any other type does nothing.
						if (StringUtil.isEmpty(type)) {// type 为空 打开图片浏览
							Intent picIntent = LibraryImages.createIntent();
							picIntent.putExtra("data", data.previewsStr);
							picIntent.putExtra("index", position);
							startActivity(picIntent);
						} else if (type.equals("innerLink")) {
							Intent it = WebAcitivity.createIntent();
							it.putExtra("url", url);
							mContext.startActivity(it);
						} else if (type.equals("outLink")) {
							if (null != url) {
								if (!url.startsWith("http")) {
									url = "http://" + url;
								}
								Uri uri = Uri.parse(url);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								mContext.startActivity(it);
							}
						} else if (type.equals("more")) {
							Intent picIntent = LibraryStill.createIntent();
							picIntent.putExtra("id", mId);
							startActivity(picIntent);
						}
					}
				}
			});
		}
		String picUrl = null;
		// For character and role entries the picture is first scaled to the screen width by 289dp
		// and then cropped from the north side to exactly that size. Other categories use the
		// single integer-mode style at the same width and height.
		if ("character".equals(mDetailData.category) || "role".equals(mDetailData.category)) {
			String scaleUrl = StringUtil.getQiniuPicStyle(data.backgroundImage, "thumbnail", 0, 0, "!" + mDeviceInfo.screenWidth + "x" + Utils.dip2px(this, 289) + "r");
			picUrl = StringUtil.getQiniuPicStyleAgain(scaleUrl, "gravity/North/crop", 0, 0, mDeviceInfo.screenWidth + "x" + Utils.dip2px(this, 289));
		} else {
			picUrl = StringUtil.getQiniuPicStyle(data.backgroundImage + "", Integer.valueOf(2), mDeviceInfo.screenWidth, Utils.dip2px(this, 289));
		}
		// Both results of the loader are handled: a non-null return is a drawable already
		// available and is set at once, and the callback sets the picture later if it arrives with
		// a drawable. A null delivery leaves the current picture in place.
		Drawable cachedImage = asyncImageLoader.loadDrawable(picUrl, "thumbnail", new ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageDrawable != null) {
					bgPic.setImageDrawable(imageDrawable);
				}

			}
		});
		if (cachedImage != null) {
			bgPic.setImageDrawable(cachedImage);
		}

	}

	/**
	 * Attaches the back, favorite, title-touch and scroll listeners. Every one of them uses views
	 * found by initView.
	 */
	private void initListener() {
		mbackRb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mFavoriteIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A UID of "0" is treated as a guest. Guests are sent to the login page instead of
				// sending the favorite request.
				if (mSharedPreference.getUID().equals("0")) {
					Intent intent = PersonLogin.createIntent();
					intent.putExtra("isControlView", false);
					startActivity(intent);
				} else {
					if (mFavoriteOK) {
						// The request toggles the favorite on the server. The button text changes
						// only when the handler gets PUT_ENTRY_FAVORITE_SUCCESS.
						NetworkAgent.getInstance(mContext).putEntryFavoriteApi(mId, mHandler);
						mFavoriteOK = false;
					}
				}
			}
		});
		// 防止touch事件，不让上面那个滚动
		mTitleSv.setOnTouchListener(new OnTouchListener() {

			// Returning true consumes every touch, so the title strip moves only through the
			// scrollTo calls made by the main scroll listener.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Maps the main scroll offset onto the title strip. Inside the window the title follows
		// 1:1, past maxScroll it is pinned at titleScroll, and below minScroll it goes back to 0.
		// With minScroll 492 and maxScroll 588, offset 540 scrolls the title to 48, offset 600
		// pins it at 96 and offset 400 resets it to 0. Offsets exactly equal to either bound match
		// no branch.
		mMainSv.setScrollListener(new ScrollListener() {
			@Override
			public void scrollChange(int l, int t, int oldl, int oldt) {
				// The callback arguments are ignored. The offset is read from mMainSv itself.
				mScrollY = mMainSv.getScrollY();
				if (mScrollY > minScroll && mScrollY < maxScroll) {
					mTitleSv.scrollTo(0, mScrollY - minScroll);
				}
				if (mScrollY > maxScroll) {
					if (mTitleSv.getScrollY() < titleScroll)
						mTitleSv.scrollTo(0, titleScroll);
				}
				if (mScrollY < minScroll) {
					if (mTitleSv.getScrollY() > 0)
						mTitleSv.scrollTo(0, 0);
				}
			}
		});

	}

	private void initData() {
	}

	/**
	 * Receives the results of the detail and favorite requests made through NetworkAgent. The
	 * response body travels in the "response" string of the message data.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.cancel();
			}
			int action = msg.what;
			String response = msg.getData().getString("response");
			switch (action) {
			case MessageData.GET_ENTRY_DETAIL_SUCCESS:
				// The reply is parsed only when judgeCodeValid accepts it with the code "1000".
				// Any other reply leaves the current page unchanged.
				if (Utils.judgeCodeValid(response, "1000", LibraryDetailActivity.this)) {
					mDetailData = EntryDetailData.parseEntryDetailDataFromJSON(response);// json parse

					// The scan has to finish before initHeadView runs, because the header reads
					// haveChapter to decide on the chapter row.
					for (int i = 0; i < mDetailData.tabsList.size(); i++) {
						String type = mDetailData.tabsList.get(i);
						if ("broadcast".equals(type)) {
							haveChapter = true;
						}
					}
					// Anime entries with chapters have a taller header, so the title window moves
					// down: 112dp instead of 34dp in the sum, which is 78dp later than the
					// onCreate value.
					if ("anime".equals(mDetailData.category) && haveChapter) {
						maxScroll = Utils.dip2px(mContext, 179) + wid + Utils.dip2px(mContext, 112);
						minScroll = maxScroll - titleScroll;
					}
					// The spacer height is maxScroll minus 48dp, which equals minScroll because
					// titleScroll is the same 48dp conversion. The body content therefore starts
					// where the title begins to slide.
					hvHeight.setLayoutParams((new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, maxScroll - Utils.dip2px(mContext, 48))));

					if (!StringUtil.isEmpty(mDetailData.mBasicData.cnName)) {
						mName = mDetailData.mBasicData.cnName;
					} else {
						mName = mDetailData.mBasicData.name;
					}
					// The old sections are removed so that a reload from mReceiver rebuilds the
					// body instead of adding a second copy.
					mBodyLy.removeAllViews();
					initHeadView(mDetailData.category, mDetailData.mBasicData, mDetailData.isFavorite);
					initDetailView(mDetailData);
				}
				break;
			case MessageData.PUT_ENTRY_FAVORITE_SUCCESS:
				mFavoriteOK = true;
				if (mFavoriteIv != null) {
					// The favorite state is flipped from its current local value; the response
					// body is not read in this branch. The label and colors match the ones
					// initHeadView uses for each state.
					if (mDetailData.isFavorite) {
						mDetailData.isFavorite = false;
						mFavoriteIv.setText("+收藏");
						mFavoriteIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.border_collect));
						mFavoriteIv.setTextColor(mContext.getResources().getColor(R.color.black_46));
					} else {
						mDetailData.isFavorite = true;
						mFavoriteIv.setText("已收藏");
						mFavoriteIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.border_collected));
						mFavoriteIv.setTextColor(mContext.getResources().getColor(R.color.black_63));

					}
				}
				break;
			case MessageData.PUT_ENTRY_FAVORITE_FAIL:
				// A failed request only re-enables the button, so the shown state stays as it was.
				mFavoriteOK = true;
				break;
			default:
				break;
			}

		}
	};
	/**
	 * This is the header's chapter row. It is made visible only for anime entries with a
	 * "broadcast" tab, and otherwise set to GONE.
	 */
	private LinearLayout toLive;
	/**
	 * On the TAG action it repeats the detail request. The result reaches mHandler as
	 * GET_ENTRY_DETAIL_SUCCESS and rebuilds header and body, without showing the progress dialog.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("LibraryDetailActivity".equals(action)) {
				NetworkAgent.getInstance(mContext).getEntryDetailApi(mId, mHandler);
			}

		}
	};

	/**
	 * Appends one section per tab name in tabsList, in list order. Unmatched names add nothing and
	 * a repeated name adds its section again. Most sections read their lists from data, while
	 * GRADE and BROADCAST read mDetailData, which the handler sets to the same object.
	 */
	@SuppressLint({ "InflateParams", "InflateParams" })
	public void initDetailView(final EntryDetailData data) {
		for (int k = 0; k < data.tabsList.size(); k++) {
			String type = data.tabsList.get(k);
			// Set when the synopsis is long enough. It forces the collapsed height even when the
			// measured block would fit.
			boolean isScal = false;
			// The details tab adds three views in order: the collapsible block, the row below it,
			// and the row of encyclopedia search links.
			if (DETAILS.equals(type)) {
				final View view = LayoutInflater.from(this).inflate(R.layout.item_lib_details, null);// 用来事件处理
				View more = LayoutInflater.from(this).inflate(R.layout.item_lib_details_more, null);
				View expand = LayoutInflater.from(this).inflate(R.layout.item_lib_details_wiki, null);
				mBodyLy.addView(view);
				mBodyLy.addView(more);
				mBodyLy.addView(expand);
				final TextView category = (TextView) view.findViewById(R.id.item_lib_details_category);
				// Anime, comic and novel entries get the episode-summary heading. Every other
				// category gets the general details heading.
				if ("anime".equals(mDetailData.category) || "comic".equals(mDetailData.category) || "novel".equals(mDetailData.category)) {
					category.setText(getResources().getString(R.string.lib_episode_gist));
				} else {
					category.setText(getResources().getString(R.string.lib_details));
				}
				final TextView moreLy = (TextView) view.findViewById(R.id.item_lib_details_all);
				LinearLayout childContainer = (LinearLayout) view.findViewById(R.id.item_lib_details_main_ll);
				D_T_S_Class detail = data.mDetailData;
				for (Map.Entry<String, D_T_S_Value> entry : detail.map.entrySet()) {
					final D_T_S_Value valueData = entry.getValue();
					View textcell = LayoutInflater.from(this).inflate(R.layout.item_lib_detail_textcell, null);// v
																												// 只用来放
																												// 其中2个子view
					TextView key = (TextView) textcell.findViewById(R.id.item_lib_detail_textcell_1);
					TextView value = (TextView) textcell.findViewById(R.id.item_lib_detail_textcell_2);
					value.setLineSpacing((float) 1.1, (float) 1.1);
					// The synopsis row shows no key label. Every other row shows its key followed
					// by a full-width colon.
					if ("剧情梗概".equals(entry.getKey())) {
						key.setText("");
						// For "dateNumber" values an all-digit display is read as a long and
						// formatted by getTimeYYMMDD. A non-digit display is shown as it is, so
						// malformed dates do not reach Long.valueOf.
						if (valueData.type.equals("dateNumber")) {
							if (Utils.isDigit(valueData.display))
								value.setText(TimeUtil.getTimeYYMMDD(Long.valueOf(valueData.display)));
							else
								value.setText(valueData.display);
						} else {
							value.setText(valueData.display);
						}
					} else {
						key.setText(entry.getKey() + "：");
						if (valueData.type.equals("dateNumber")) {
							if (Utils.isDigit(valueData.display))
								value.setText(TimeUtil.getTimeYYMMDD(Long.valueOf(valueData.display)));
							else
								value.setText(valueData.display + "");
						} else {
							value.setText(valueData.display + "");
						}
					}

					// A synopsis of 45 or more characters marks the block for collapsing. A
					// 44-character synopsis does not, unless the height check below does.
					if ("剧情梗概".equals(entry.getKey()) && entry.getValue().display.length() >= 45) {
						isScal = true;
					}
					// Values with a link are shown blue, and a tap routes through Utils.turnType
					// with the value's own type and link.
					if (!StringUtil.isEmpty(valueData.link)) {
						value.setTextColor(getResources().getColor(R.color.blue_4963));
						value.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Utils.turnType(LibraryDetailActivity.this, valueData.type, "", valueData.link, "");
							}
						});
					}
					childContainer.addView(textcell);
				}
				// 右侧，折叠按钮
				// /更多/收起
				view.measure(0, 0);
				int viewHeight = view.getMeasuredHeight();
				final int standardHeight = Utils.dip2px(this, 130);
				LogUtil.v(TAG, "-----viewheight=" + viewHeight + "--standardheight=" + standardHeight);
				// A block taller than 130dp, or one marked by a long synopsis, is clamped to
				// 130dp. For example, if dip2px doubles its input, a 400 px block shows 260 px
				// until expanded.
				if (viewHeight > standardHeight) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, standardHeight);
					view.setLayoutParams(lp);
				} else if (isScal) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, standardHeight);
					view.setLayoutParams(lp);
				}
				moreLy.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The toggle compares the current label with the literal "查看更多", while the
						// labels it sets come from R.string.check_all and R.string.packup. The
						// expand branch is reachable again after a collapse only if check_all
						// holds exactly that text.
						if (moreLy.getText().toString().equals("查看更多")) {
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							view.setLayoutParams(lp);
							moreLy.setText(mContext.getResources().getString(R.string.packup));
						} else {
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, standardHeight);
							view.setLayoutParams(lp);
							moreLy.setText(mContext.getResources().getString(R.string.check_all));
						}
					}
				});

				// One listener serves all three search links and switches on the tapped view id.
				// Each opens an in-app page through turnType "innerLink", searching for cnName or
				// for name when cnName is empty.
				OnClickListener l = new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.item_lib_detail_wiki_baidu:
							LogUtil.d(TAG, "item_lib_detail_wiki_baidu");
							if ("".equals(data.mBasicData.cnName)) {
								Utils.turnType(mContext, "innerLink", "百度百科",
										"http://wapbaike.baidu.com/search?word=" + data.mBasicData.name + "&pn=0&rn=0&enc=utf8", "");
							} else {
								Utils.turnType(mContext, "innerLink", "百度百科",
										"http://wapbaike.baidu.com/search?word=" + data.mBasicData.cnName + "&pn=0&rn=0&enc=utf8", "");

							}
							break;
						case R.id.item_lib_detail_wiki_sogou:
							LogUtil.d(TAG, "item_lib_detail_wiki_sogou");
							if ("".equals(data.mBasicData.cnName)) {
								Utils.turnType(mContext, "innerLink", "搜狗百科", "http://baike.m.sogou.com/baike/lemmaList.jsp?key=" + data.mBasicData.name, "");
							} else {
								Utils.turnType(mContext, "innerLink", "搜狗百科",
										"http://baike.m.sogou.com/baike/lemmaInfo.jsp?sid=&size=10&g_ut=3&key=" + data.mBasicData.cnName, "");

							}
							break;
						case R.id.item_lib_detail_wiki_bing:
							LogUtil.d(TAG, "item_lib_detail_wiki_bing");
							if ("".equals(data.mBasicData.cnName)) {
								Utils.turnType(mContext, "innerLink", "必应网典", "http://www.bing.com/knows/search?q=" + data.mBasicData.name + "&mkt=zh-cn&FORM=BKACAI", "");
							} else {
								Utils.turnType(mContext, "innerLink", "必应网典", "http://www.bing.com/knows/search?q=" + data.mBasicData.cnName + "&mkt=zh-cn&FORM=BKACAI", "");
							}
							break;
						}
					}
				};

				TextView baidu = (TextView) expand.findViewById(R.id.item_lib_detail_wiki_baidu);
				baidu.setOnClickListener(l);
				TextView wiki = (TextView) expand.findViewById(R.id.item_lib_detail_wiki_sogou);
				wiki.setOnClickListener(l);
				TextView bing = (TextView) expand.findViewById(R.id.item_lib_detail_wiki_bing);
				bing.setOnClickListener(l);

			} else if (DISK.equals(type)) {
				View view = LayoutInflater.from(this).inflate(R.layout.item_lib_detail_disk, null);
				mBodyLy.addView(view);
				RelativeLayout main = (RelativeLayout) view.findViewById(R.id.item_lib_detail_disk_main);
				main.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if ("".equals(data.mBasicData.cnName)) {
							Utils.turnType(mContext, "outLink", "", "http://www.panc.cc/s/" + data.mBasicData.name, "");
						} else {
							Utils.turnType(mContext, "outLink", "", "http://www.panc.cc/s/" + data.mBasicData.cnName, "");
						}
					}
				});

			} else if (GRADE.equals(type)) {
				View view = LayoutInflater.from(this).inflate(R.layout.item_lib_grade_and_comment, null);
				mBodyLy.addView(view);
				RelativeLayout gradeLy = (RelativeLayout) view.findViewById(R.id.item_lib_gac_g_rl);
				RelativeLayout commentLy = (RelativeLayout) view.findViewById(R.id.item_lib_gac_c_rl);
				TextView score = (TextView) view.findViewById(R.id.item_lib_gac_g_grade_g_tv);
				TextView rank = (TextView) view.findViewById(R.id.item_lib_gac_g_rank);
				// The count view is kept in a field because onActivityResult rewrites it when the
				// comment page returns.
				mCommentCountTv = (TextView) view.findViewById(R.id.item_lib_gac_c_commenttotal);
				Grade gradeData = mDetailData.mGrade;
				score.setText(gradeData.score);
				mCommontCount = gradeData.commentCount;
				rank.setText("排名" + gradeData.rank + "位");
				mCommentCountTv.setText(gradeData.commentCount + "人参与");
				// Rating needs a logged-in user, so guests go to the login page. The comment list
				// opens without a login check.
				gradeLy.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent;
						LogUtil.v(TAG, "----uid = " + mSharedPreference.getUID());
						if (mSharedPreference.getUID().equals("0")) {
							intent = PersonLogin.createIntent();
							intent.putExtra("isControlView", false);
							startActivity(intent);
						} else {
							intent = LibraryCommentAndGrade.createIntent();
							intent.putExtra("id", mId);
							startActivity(intent);
						}
					}
				});
				commentLy.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = LibraryComment.createIntent();
						intent.putExtra("id", mId);
						intent.putExtra("title", mName);
						// Started for a result so that the count returned as "countNum" can be
						// added to mCommontCount in onActivityResult.
						startActivityForResult(intent, COMMENT_REQCODE);

					}
				});

			} else if (BROADCAST.equals(type)) {
				View view = LayoutInflater.from(this).inflate(R.layout.item_lib_broadcast, null);
				mBodyLy.addView(view);
				TextView title = (TextView) view.findViewById(R.id.item_lib_broadcast_title);
				LinearLayout main = (LinearLayout) view.findViewById(R.id.item_lib_broadcast_main_ll);
				LinearLayout main2 = (LinearLayout) view.findViewById(R.id.item_lib_broadcast_main2_ll);
				RelativeLayout mainRl = (RelativeLayout) view.findViewById(R.id.item_lib_broadcast_main);
				Broadcast broData = mDetailData.mBroadcast;
				int isreadCount = 0;
				// Guests count read chapters from the flags stored on the device through
				// getLocalSerialReads. Logged-in users use opCount from the server.
				if (mSharedPreference.getUID().equals("0")) {// 游客
					isreadCount = getLocalSerialReads();
				} else {// 已登录或者注册用户
					isreadCount = broData.opCount;
				}
				mBroRatioTv = (TextView) view.findViewById(R.id.item_lib_broadcast_tv);
				mBroPB = (ProgressBar) view.findViewById(R.id.item_lib_broadcast_pb);
				// The bar maximum is totalCount, so a progress of isreadCount over totalCount
				// fills proportionally. For example, 3 of 12 read fills a quarter.
				mBroPB.setMax(broData.totalCount);
				// With nothing read, the alternate layout main2 is shown on the tag color with a
				// white title. Otherwise the ratio, the bar and the last check-in time are shown
				// on white.
				if (isreadCount == 0) {
					main2.setVisibility(View.VISIBLE);
					main.setVisibility(View.GONE);
					mainRl.setBackgroundColor(mContext.getResources().getColor(R.color.tag_novel));
					title.setTextColor(mContext.getResources().getColor(R.color.white));
				} else {
					main2.setVisibility(View.GONE);
					main.setVisibility(View.VISIBLE);
					mainRl.setBackgroundColor(mContext.getResources().getColor(R.color.white));
					title.setTextColor(mContext.getResources().getColor(R.color.black_46));
					TextView time = (TextView) view.findViewById(R.id.item_lib_broadcast_op_time);
					mBroRatioTv.setText(isreadCount + "/" + broData.totalCount);
					mBroPB.setProgress(isreadCount);
					// A lastOpTime of 0 means there is no check-in, so a placeholder replaces the
					// formatted date.
					if (broData.lastOpTime != 0) {
						time.setText("最后打卡:" + TimeUtil.getTimeMMDD(broData.lastOpTime));
					} else {
						time.setText("暂未打卡");
					}
				}
				// Tapping anywhere on the section opens the chapter list for a result, the same as
				// the header's chapter row.
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = LibraryChapter.createIntent();
						intent.putExtra("id", mId);
						startActivityForResult(intent, BROADCAST_REQCODE);
					}
				});

			} else if (ROLES.equals(type)) {
				// Avatars are requested at 80dp square, the same size used for the scale and crop
				// steps below.
				final int roleWidth = Utils.dip2px(this, 80);
				View view = LayoutInflater.from(this).inflate(R.layout.item_lib_character, null);
				mBodyLy.addView(view);
				TextView category = (TextView) view.findViewById(R.id.item_lib_character_title);
				category.setText(getResources().getString(R.string.lib_character));
				TextView moreLy = (TextView) view.findViewById(R.id.item_lib_character_all);
				moreLy.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent chartent = LibraryCharacters.createIntent();
						chartent.putExtra("id", mId);
						startActivity(chartent);

					}
				});
				LinearLayout childContainer = (LinearLayout) view.findViewById(R.id.item_lib_character_main_ll);
				List<Role> roles = data.mRolesList;

				// Children are added before the index check, so the loop stops after index 3 and
				// at most four roles are shown. A list of six shows roles 0 to 3.
				for (int i = 0; i < roles.size(); i++) {// 最多4个
					View child = LayoutInflater.from(this).inflate(R.layout.item_lib_third_character, null);
					final Role role = data.mRolesList.get(i);
					final ImageView pic = (ImageView) child.findViewById(R.id.item_lib_third_character_image);
					TextView name = (TextView) child.findViewById(R.id.item_lib_third_character_name);
					TextView cnname = (TextView) child.findViewById(R.id.item_lib_third_character_sub_name);
					TextView roleType = (TextView) child.findViewById(R.id.item_lib_third_character_mark);
					LinearLayout specly = (LinearLayout) child.findViewById(R.id.item_lib_third_character_sepcial_ly);
					TextView specialkey = (TextView) child.findViewById(R.id.item_lib_third_character_special1);
					final TextView specialValue = (TextView) child.findViewById(R.id.item_lib_third_character_special2);
					name.setText(role.name);
					cnname.setText(role.cnName);
					if (!StringUtil.isEmpty(role.tag)) {
						roleType.setText(role.tag);
					} else {
						roleType.setVisibility(View.GONE);
					}

					// The extra key/value line appears only when a role has exactly one detail
					// entry. With zero or several entries that line is hidden.
					if (role.roleDetail.size() == 1) {
						for (Map.Entry<String, RoleValue> entry : role.roleDetail.entrySet()) {
							final RoleValue valueData = entry.getValue();
							specialkey.setText(entry.getKey() + ":");
							specialValue.setText(valueData.display);
							if (!StringUtil.isEmpty(valueData.link)) {
								specialValue.setTextColor(getResources().getColor(R.color.blue_4963));
								specialValue.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Utils.turnType(LibraryDetailActivity.this, valueData.type, "", valueData.link, "");
									}
								});
							}
						}
					} else {
						specly.setVisibility(View.GONE);
					}

					// The avatar is first scaled to fill a roleWidth square and then cropped from
					// the north side to exactly that square.
					String scaleUrl = StringUtil.getQiniuPicStyle(role.avatar, "thumbnail", 0, 0, "!" + String.valueOf(roleWidth) + "x" + String.valueOf(roleWidth) + "r");
					String resultUrl = StringUtil.getQiniuPicStyleAgain(scaleUrl, "gravity/North/crop", 0, 0, String.valueOf(roleWidth) + "x" + String.valueOf(roleWidth));

					Drawable cachedImage = asyncImageLoader.loadDrawable(resultUrl, "thumbnail", new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							if (imageDrawable != null) {
								pic.setImageDrawable(imageDrawable);
							}

						}
					});
					if (cachedImage != null) {
						pic.setImageDrawable(cachedImage);
					}
					child.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A role opens another instance of this activity for the role's id,
							// stacked on top of the current entry.
							Intent intent = LibraryDetailActivity.createIntent();
							intent.putExtra("id", role.id);
							startActivity(intent);
						}
					});
					childContainer.addView(child);
					if (i >= 3) {
						break;
					}
				}

			} else if (STAFFS.equals(type)) {
				final View view = LayoutInflater.from(this).inflate(R.layout.item_lib_details, null);
				View more = LayoutInflater.from(this).inflate(R.layout.item_lib_details_more, null);
				mBodyLy.addView(view);
				mBodyLy.addView(more);
				TextView category = (TextView) view.findViewById(R.id.item_lib_details_category);
				final TextView moreTv = (TextView) view.findViewById(R.id.item_lib_details_all);
				category.setText(getResources().getString(R.string.lib_staff));
				LinearLayout childContainer = (LinearLayout) view.findViewById(R.id.item_lib_details_main_ll);
				D_T_S_Class2 staff = data.mStaff;
				for (Map.Entry<String, List<D_T_S_Value>> entry : staff.map.entrySet()) {
					List<D_T_S_Value> valueData = entry.getValue();
					View textcell = LayoutInflater.from(this).inflate(R.layout.item_lib_detail_textcell2, null);
					TextView key = (TextView) textcell.findViewById(R.id.item_lib_detail_key_tv);
					TextView valueTv = (TextView) textcell.findViewById(R.id.item_lib_detail_value_tv);
					SpannableStringBuilder ssb = new SpannableStringBuilder();
					ssb.append(entry.getKey() + "：");
					StyleSpan span = new StyleSpan(android.graphics.Typeface.BOLD);
					ssb.setSpan(span, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					int start;
					for (int i = 0; i < valueData.size(); i++) {
						final String tempType = valueData.get(i).type;
						final String tempLink = valueData.get(i).link;
						// Each name's span starts at the current builder length. The trailing
						// comma is appended with the name, so the clickable range of every name
						// but the last includes its comma: for "A：X,Y" with X linked, the span
						// covers "X,".
						start = ssb.length();
						if (i < valueData.size() - 1) {
							ssb.append(valueData.get(i).display + ",");
						} else {
							ssb.append(valueData.get(i).display);
						}
						if (!StringUtil.isEmpty(tempLink)) {

							ssb.setSpan(new ClickableSpan() {
								@Override
								public void onClick(View v) {
									Utils.turnType(LibraryDetailActivity.this, tempType, "", tempLink, "");
								}

								@Override
								public void updateDrawState(TextPaint ds) {
									super.updateDrawState(ds);
									// Linked names are drawn blue without underline.
									// setMovementMethod on the value view is what makes the
									// ClickableSpan respond to taps.
									ds.setColor(mContext.getResources().getColor(R.color.blue_4963));
									ds.setUnderlineText(false);
								}
							}, start, ssb.length(), 0);
						}
					}
					valueTv.setText(ssb, BufferType.SPANNABLE);
					valueTv.setMovementMethod(LinkMovementMethod.getInstance());
					childContainer.addView(textcell);
				}
				view.measure(0, 0);
				int viewHeight = view.getMeasuredHeight();
				View.MeasureSpec.makeMeasureSpec(0, 0);
				final int standardHeight = Utils.dip2px(this, 130);
				// Only the 130dp height check applies here. There is no length flag as in the
				// details tab.
				if (viewHeight > standardHeight) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, standardHeight);
					view.setLayoutParams(lp);
				}
				moreTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (moreTv.getText().toString().equals("查看更多")) {
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							view.setLayoutParams(lp);
							moreTv.setText(mContext.getResources().getString(R.string.packup));
						} else {
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, standardHeight);
							view.setLayoutParams(lp);
							moreTv.setText(mContext.getResources().getString(R.string.check_all));
						}
					}
				});

			} else if (PRODUCTIONS.equals(type)) {// 相关作品
				View view = LayoutInflater.from(this).inflate(R.layout.item_lib_character, null);
				mBodyLy.addView(view);
				TextView category = (TextView) view.findViewById(R.id.item_lib_character_title);
				TextView moreTv = (TextView) view.findViewById(R.id.item_lib_character_all);
				moreTv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent products = LibraryProductionsActivity.createIntent();
						products.putExtra("id", mId);
						startActivity(products);
					}
				});
				category.setText(getResources().getString(R.string.lib_productions));
				LinearLayout childContainer = (LinearLayout) view.findViewById(R.id.item_lib_character_main_ll);
				List<Production> products = data.mProducList;
				// The check comes after addView, so at most four productions are shown, indices 0
				// to 3.
				for (int i = 0; i < products.size(); i++) {// 列关作品最多4个
					final Production product = products.get(i);
					View child = LayoutInflater.from(this).inflate(R.layout.item_lib_production_child, null);
					childContainer.addView(child);
					final ImageView pic = (ImageView) child.findViewById(R.id.item_lib_production_image);
					TextView name = (TextView) child.findViewById(R.id.item_lib_production_name);
					TextView proType = (TextView) child.findViewById(R.id.item_lib_production_type);
					TextView cnName = (TextView) child.findViewById(R.id.item_lib_production_cnname);
					TextView time = (TextView) child.findViewById(R.id.item_lib_production_time);
					name.setText(product.name);
					proType.setBackgroundColor(getResources().getColor(Utils.getLibTypeColor(product.category)));
					proType.setText(Utils.getLibTypeCnName(product.category));
					cnName.setText(product.cnName);
					// A publishTime of 0 hides the year but keeps its space (INVISIBLE), so the
					// row layout does not shift.
					if (product.publishTime == 0) {
						time.setVisibility(View.INVISIBLE);
					} else {
						time.setVisibility(View.VISIBLE);
						time.setText(TimeUtil.getTimeYYYY(String.valueOf(product.publishTime)) + "年");
					}
					Drawable cachedImage = asyncImageLoader.loadDrawable(StringUtil.getQiniuPicStyle(product.thumbnail, Integer.valueOf(2), mImgWidth, mImgWidth), "thumbnail", new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							if (imageDrawable != null) {
								pic.setImageDrawable(imageDrawable);
							}
						}
					});
					if (cachedImage != null) {
						pic.setImageDrawable(cachedImage);
					}
					child.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Music and game entries open nothing and show a toast. Other
							// categories open a new detail page for the product id.
							if ("music".equals(product.category) || "game".equals(product.category)) {
								Toast.makeText(mContext, "游戏和音乐资料正在收集中，敬请期待.", Toast.LENGTH_LONG).show();
							} else {
								Intent intent = LibraryDetailActivity.createIntent();
								intent.putExtra("id", product.id);
								startActivity(intent);
							}
						}
					});
					if (i >= 3) {
						break;
					}
				}

			} else if (SPECIFICATIONS.equals(type)) {
				final View view = LayoutInflater.from(this).inflate(R.layout.item_lib_details, null);
				View more = LayoutInflater.from(this).inflate(R.layout.item_lib_details_more, null);
				mBodyLy.addView(view);
				mBodyLy.addView(more);
				TextView category = (TextView) view.findViewById(R.id.item_lib_details_category);
				// Specification rows show the key exactly as received, with no colon added.
				category.setText(getResources().getString(R.string.lib_book_spec));
				final TextView moreTv = (TextView) view.findViewById(R.id.item_lib_details_all);
				LinearLayout childContainer = (LinearLayout) view.findViewById(R.id.item_lib_details_main_ll);
				D_T_S_Class specif = data.mSpecification;
				for (Map.Entry<String, D_T_S_Value> entry : specif.map.entrySet()) {
					View textcell = LayoutInflater.from(this).inflate(R.layout.item_lib_detail_textcell, null);// v
																												// 只用来放
																												// 其中2个子view
					TextView key = (TextView) textcell.findViewById(R.id.item_lib_detail_textcell_1);
					TextView value = (TextView) textcell.findViewById(R.id.item_lib_detail_textcell_2);
					key.setText(entry.getKey() + "");
					value.setText(entry.getValue().display + "");
					childContainer.addView(textcell);
				}
				// This height is taken after the specification rows are added above. The collapse
				// branch later reuses the same viewHeight.
				view.measure(0, 0);
				final int viewHeight = view.getMeasuredHeight();
				View.MeasureSpec.makeMeasureSpec(0, 0);
				final int standardHeight = Utils.dip2px(this, 130);
				if (viewHeight > standardHeight) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, standardHeight);
					view.setLayoutParams(lp);
				}
				moreTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if ("查看更多".equals(moreTv.getText().toString())) {
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							view.setLayoutParams(lp);
							moreTv.setText(mContext.getResources().getString(R.string.packup));
						} else {// 收起

							// Collapsing returns to 130dp only when the natural height exceeded
							// it. A shorter block goes back to wrap_content, so collapsing never
							// stretches a small block.
							if (viewHeight > standardHeight) {
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, standardHeight);
								view.setLayoutParams(lp);
							} else {
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								view.setLayoutParams(lp);
							}
							moreTv.setText(mContext.getResources().getString(R.string.check_all));

						}
					}
				});

			} else if (TOPICS.equals(type)) {
				int topicWidth = Utils.dip2px(mContext, 80);
				int topicHeight = Utils.dip2px(mContext, 110);
				List<Topic> datas = data.mTopicsList;
				// A null or empty topic list shows the empty-state card with an add button. A
				// logged-in user can start a new topic that carries this entry as JSON from
				// getData2JsonStr.
				if (null == datas || 0 == datas.size()) {
					View view = LayoutInflater.from(mContext).inflate(R.layout.item_lib_nodata, null);
					ImageView addtopic = (ImageView) view.findViewById(R.id.item_lib_nodata_iv);
					TextView title = (TextView) view.findViewById(R.id.item_lib_nodata_title_tv);
					TextView content = (TextView) view.findViewById(R.id.item_lib_nodata_tip_tv);
					title.setText("相关话题");
					content.setText("暂无相关话题，还不赶紧来一发");
					addtopic.setVisibility(View.VISIBLE);
					addtopic.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mSharedPreference.getUID().equals("0")) {
								Intent intent = PersonLogin.createIntent();
								intent.putExtra("isControlView", false);
								startActivity(intent);
							} else {
								Intent createIntent = TopicReleaseActivity.createIntent();
								createIntent.putExtra("from", "library");
								createIntent.putExtra("releate_data", getData2JsonStr());
								startActivity(createIntent);
							}
						}
					});
					mBodyLy.addView(view);
				} else {
					View view = LayoutInflater.from(this).inflate(R.layout.item_lib_hottopic, null);
					mBodyLy.addView(view);
					TextView category = (TextView) view.findViewById(R.id.item_lib_hottopic_title);
					category.setText(getResources().getString(R.string.lib_hottopic));
					TextView moreLy = (TextView) view.findViewById(R.id.item_lib_hottopic_all);
					moreLy.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent chartent = LibraryHotTopic.createIntent();
							chartent.putExtra("id", mId);
							startActivity(chartent);
						}
					});
					LinearLayout childContainer = (LinearLayout) view.findViewById(R.id.item_lib_hottopic_main_ll);

					// The index check follows addView, so at most three topics are shown, indices
					// 0 to 2.
					for (int i = 0; i < datas.size(); i++) {// 话题最多3个
						final Topic topic = datas.get(i);
						View child = LayoutInflater.from(this).inflate(R.layout.item_lib_third_hottopic, null);
						final ImageView pic = (ImageView) child.findViewById(R.id.item_lib_third_hottopic_image);
						TextView time = (TextView) child.findViewById(R.id.item_lib_third_hottopic_total);
						TextView title = (TextView) child.findViewById(R.id.item_lib_third_hottopic_content);
						title.setText(topic.title);
						time.setText(TimeUtil.getTimeYYMMDD(topic.createTime));
						Drawable cachedImage = asyncImageLoader.loadDrawable(StringUtil.getQiniuPicStyle(topic.thumbnail, Integer.valueOf(2), topicWidth, topicHeight), "thumbnail",
								new ImageCallback() {
									@Override
									public void imageLoaded(Drawable imageDrawable, String imageUrl) {
										if (imageDrawable != null) {
											pic.setImageDrawable(imageDrawable);
										}
									}
								});
						if (cachedImage != null) {
							pic.setImageDrawable(cachedImage);
						}
						child.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = TopicBodyActivity.createIntent();
								intent.putExtra("TopicId", topic.id);
								startActivity(intent);
							}
						});
						childContainer.addView(child);
						if (i >= 2) {
							break;
						}
					}
				}
			} else if (RELATED.equals(type)) {
				final List<Related> datas = data.mRelatedList;
				// A null or empty list shows the empty-state card with its add image hidden.
				if (null == datas || 0 == datas.size()) {
					View view = LayoutInflater.from(mContext).inflate(R.layout.item_lib_nodata, null);
					ImageView addtopic = (ImageView) view.findViewById(R.id.item_lib_nodata_iv);
					TextView title = (TextView) view.findViewById(R.id.item_lib_nodata_title_tv);
					TextView content = (TextView) view.findViewById(R.id.item_lib_nodata_tip_tv);
					title.setText("相关作品");
					content.setText("暂无相关作品");
					addtopic.setVisibility(View.GONE);
					mBodyLy.addView(view);

				} else {
					View view = LayoutInflater.from(mContext).inflate(R.layout.item_lib_relatedwork, null);
					TextView moreTv = (TextView) view.findViewById(R.id.item_lib_relatedwork_all);
					// Each slot is a third of the screen width minus 40dp. For example, if dip2px
					// doubles its input on a 720 px screen, (720 - 80) / 3 = 213 px square.
					final int width = (DeviceInfo.getInstance(mContext).screenWidth - Utils.dip2px(mContext, 40)) / 3;
					moreTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent workIntent = LibraryRelatedWorks.createIntent();
							workIntent.putExtra("id", mId);
							startActivity(workIntent);
						}
					});
					mBodyLy.addView(view);
					if (null != datas) {
						// The layout has three fixed slots, filled by index 0, 1 and 2. Later
						// items match no slot and add nothing. Each slot is made visible only when
						// its item exists.
						for (int i = 0; i < datas.size(); i++) { // 相关作品只有三个
							final Related relateData = datas.get(i);
							TextView name;
							if (i == 0) {
								final RelativeLayout itemOne = (RelativeLayout) view.findViewById(R.id.item_lib_relatework_item1_ly);
								itemOne.setVisibility(View.VISIBLE);
								final ImageView pic = (ImageView) view.findViewById(R.id.item_lib_relatedwork_image);
								pic.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
								name = (TextView) view.findViewById(R.id.item_lib_relatedwork_content);
								TextView category = (TextView) view.findViewById(R.id.item_lib_relatedwork_mark);
								if (StringUtil.isEmpty(relateData.cnName)) {
									name.setText(relateData.name);
								} else {
									name.setText(relateData.cnName);
								}
								category.setBackgroundColor(getResources().getColor(Utils.getLibTypeColor(relateData.category)));
								category.setText(Utils.getLibTypeCnName(relateData.category));
								Drawable cachedImage = asyncImageLoader.loadDrawable(StringUtil.getQiniuPicStyle(relateData.thumbnail, Integer.valueOf(2), mImgWidth, mImgWidth), "thumbnail",
										new ImageCallback() {

											@Override
											public void imageLoaded(Drawable imageDrawable, String imageUrl) {
												if (imageDrawable != null) {
													pic.setImageDrawable(imageDrawable);
												}
											}
										});

								if (cachedImage != null) {
									pic.setImageDrawable(cachedImage);
								}
								itemOne.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// As with productions, music and game entries only show a
										// toast. Other categories open a new detail page for the
										// related id.
										if ("music".equals(relateData.category) || "game".equals(relateData.category)) {
											Toast.makeText(mContext, "游戏和音乐资料正在收集中，敬请期待.", Toast.LENGTH_LONG).show();
										} else {
											Intent intent = LibraryDetailActivity.createIntent();
											intent.putExtra("id", relateData.id);
											startActivity(intent);
										}
									}
								});
							}
							if (i == 1) {
								RelativeLayout itemTwo = (RelativeLayout) view.findViewById(R.id.item_lib_relatework_item2_ly);
								itemTwo.setVisibility(View.VISIBLE);
								final ImageView pic = (ImageView) view.findViewById(R.id.item_lib_relatedwork_image2);
								pic.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
								name = (TextView) view.findViewById(R.id.item_lib_relatedwork_content2);
								TextView category = (TextView) view.findViewById(R.id.item_lib_relatedwork_mark2);
								if (StringUtil.isEmpty(relateData.cnName)) {
									name.setText(relateData.name);
								} else {
									name.setText(relateData.cnName);
								}
								category.setBackgroundColor(getResources().getColor(Utils.getLibTypeColor(relateData.category)));
								category.setText(Utils.getLibTypeCnName(relateData.category));
								Drawable cachedImage = asyncImageLoader.loadDrawable(StringUtil.getQiniuPicStyle(relateData.thumbnail, Integer.valueOf(2), mImgWidth, mImgWidth), "thumbnail",
										new ImageCallback() {

											@Override
											public void imageLoaded(Drawable imageDrawable, String imageUrl) {
												if (imageDrawable != null) {
													pic.setImageDrawable(imageDrawable);
												}
											}
										});

								if (cachedImage != null) {
									pic.setImageDrawable(cachedImage);
								}
								itemTwo.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if ("music".equals(relateData.category) || "game".equals(relateData.category)) {
											Toast.makeText(mContext, "游戏和音乐资料正在收集中，敬请期待.", Toast.LENGTH_LONG).show();
										} else {
											Intent intent = LibraryDetailActivity.createIntent();
											intent.putExtra("id", relateData.id);
											startActivity(intent);
										}
									}
								});
							}
							if (i == 2) {
								RelativeLayout itemThree = (RelativeLayout) view.findViewById(R.id.item_lib_relatework_item3_ly);
								itemThree.setVisibility(View.VISIBLE);
								final ImageView pic = (ImageView) view.findViewById(R.id.item_lib_relatedwork_image3);
								pic.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
								name = (TextView) view.findViewById(R.id.item_lib_relatedwork_content3);
								TextView category = (TextView) view.findViewById(R.id.item_lib_relatedwork_mark3);
								if (StringUtil.isEmpty(relateData.cnName)) {
									name.setText(relateData.name);
								} else {
									name.setText(relateData.cnName);
								}
								category.setBackgroundColor(getResources().getColor(Utils.getLibTypeColor(relateData.category)));
								category.setText(Utils.getLibTypeCnName(relateData.category));
								Drawable cachedImage = asyncImageLoader.loadDrawable(StringUtil.getQiniuPicStyle(relateData.thumbnail, Integer.valueOf(2), mImgWidth, mImgWidth), "thumbnail",
										new ImageCallback() {

											@Override
											public void imageLoaded(Drawable imageDrawable, String imageUrl) {
												if (imageDrawable != null) {
													pic.setImageDrawable(imageDrawable);
												}
											}
										});

								if (cachedImage != null) {
									pic.setImageDrawable(cachedImage);
								}
								itemThree.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if ("music".equals(relateData.category) || "game".equals(relateData.category)) {
											Toast.makeText(mContext, "游戏和音乐资料正在收集中，敬请期待.", Toast.LENGTH_LONG).show();
										} else {
											Intent intent = LibraryDetailActivity.createIntent();
											intent.putExtra("id", relateData.id);
											startActivity(intent);
										}
									}
								});
							}
						}
					}
				}

			} else if (NEWS.equals(type)) {
				List<News> datas = data.mNewsList;
				if (null == datas || 0 == datas.size()) {
					View view = LayoutInflater.from(mContext).inflate(R.layout.item_lib_nodata, null);
					ImageView addtopic = (ImageView) view.findViewById(R.id.item_lib_nodata_iv);
					TextView title = (TextView) view.findViewById(R.id.item_lib_nodata_title_tv);
					TextView content = (TextView) view.findViewById(R.id.item_lib_nodata_tip_tv);
					title.setText("资讯速递");
					content.setText("暂无资讯");
					addtopic.setVisibility(View.GONE);
					mBodyLy.addView(view);
				} else {
					View view = LayoutInflater.from(this).inflate(R.layout.item_lib_message, null);
					mBodyLy.addView(view);
					TextView category = (TextView) view.findViewById(R.id.item_lib_message_title);
					category.setText(getResources().getString(R.string.lib_message_express));
					TextView moreLy = (TextView) view.findViewById(R.id.item_lib_message_all);
					moreLy.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent chartent = LibraryMessageThird.createIntent();
							chartent.putExtra("id", mId);
							startActivity(chartent);
						}
					});
					LinearLayout childContainer = (LinearLayout) view.findViewById(R.id.item_lib_message_main_ll);

					// At most three news items are shown, because the index check after addView
					// stops at 2. A tap opens the in-app web page with the item's url and title.
					for (int i = 0; i < datas.size(); i++) {// 咨询最多3个
						final News news = datas.get(i);
						View child = LayoutInflater.from(this).inflate(R.layout.item_lib_third_message, null);
						final ImageView pic = (ImageView) child.findViewById(R.id.item_lib_third_message_image);
						TextView time = (TextView) child.findViewById(R.id.item_lib_third_message_time);
						TextView title = (TextView) child.findViewById(R.id.item_lib_third_message_content);
						title.setText(news.title);
						time.setText(TimeUtil.getTimeYYMMDD(news.time));
						Drawable cachedImage = asyncImageLoader.loadDrawable(StringUtil.getQiniuPicStyle(news.thumbnail, Integer.valueOf(2), mImgWidth, mImgWidth), "thumbnail",
								new ImageCallback() {

									@Override
									public void imageLoaded(Drawable imageDrawable, String imageUrl) {
										if (imageDrawable != null) {
											pic.setImageDrawable(imageDrawable);
										}
									}
								});

						if (cachedImage != null) {
							pic.setImageDrawable(cachedImage);
						}
						child.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = WebAcitivity.createIntent();
								intent.putExtra("url", news.url);
								intent.putExtra("name", news.title);
								startActivity(intent);
							}
						});
						childContainer.addView(child);
						if (i >= 2) {
							break;
						}
					}
				}
			} else if (GOODS.equals(type)) { // 周边商品
				// When the goods list is null or empty, the empty-state card is added with its add
				// image hidden.
				List<Goods> datas = data.mGoodsList;
				if (null == datas || 0 == datas.size()) {
					View view = LayoutInflater.from(mContext).inflate(R.layout.item_lib_nodata, null);
					ImageView addtopic = (ImageView) view.findViewById(R.id.item_lib_nodata_iv);
					TextView title = (TextView) view.findViewById(R.id.item_lib_nodata_title_tv);
					TextView content = (TextView) view.findViewById(R.id.item_lib_nodata_tip_tv);
					title.setText("周边商品");
					content.setText("暂无相关周边.");
					addtopic.setVisibility(View.GONE);
					mBodyLy.addView(view);
				}
			}
		}
	}

	/**
	 * Tab names matched against the strings in tabsList. The disk section is keyed by "resource".
	 */
	private final String DETAILS = "details";
	private final String DISK = "resource";
	private final String GRADE = "grade";
	private final String BROADCAST = "broadcast";
	private final String ROLES = "roles";
	private final String STAFFS = "staffs";
	private final String NEWS = "news";
	private final String TOPICS = "topics";
	private final String GOODS = "goods";
	private final String RELATED = "related";
	private final String SPECIFICATIONS = "specifications";
	private final String PRODUCTIONS = "productions";

	// 游客用来统计打卡章节
	public int getLocalSerialReads() {
		// The stored chapter string has every "null" removed first. "all" counts as totalCount, an
		// empty string as 0, and anything else is split on commas to count the "t" flags. For
		// example, "t,f,t" gives 2 and "nullt,t" becomes "t,t" and gives 2.
		int count = 0;
		String read = mSharedPreference.getChapterIsReaded(mId).replaceAll("null", "");
		if (read.equals("all")) {
			count = mDetailData.mBroadcast.totalCount;
		} else if (read.equals("")) {
			count = 0;
		} else {
			String[] str = read.split(",");
			for (int i = 0; i < str.length; i++) {
				if (str[i].equals("t"))
					++count;
			}
		}
		return count;
	}

	/**
	 * Builds the entry reference handed to the topic release page. If JSONException is thrown, the
	 * fields added before it are still returned.
	 */
	public String getData2JsonStr() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", mId);
			obj.put("name", mDetailData.mBasicData.name);
			obj.put("cnName", mDetailData.mBasicData.cnName);
			obj.put("thumbnail", mDetailData.mBasicData.thumbnail);
			obj.put("category", mDetailData.category);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.v(TAG, "---------requestCode =" + requestCode + "--resultCode=" + resultCode + "----getuid=" + mSharedPreference.getUID().equals("0"));
		LogUtil.v(TAG, "---activityreuslt  mdetailDatas isRecycle = " + mDetailData);
		// This branch relies on mCommentCountTv being set. The comment page is launched only from
		// the grade section, which sets it. The shown count is mCommontCount plus the returned
		// countNum, which defaults to 0.
		if (requestCode == COMMENT_REQCODE && resultCode == LibraryComment.COMMENTCOUNT_RESCODE) {
			mCommentCountTv.setText(mCommontCount + data.getIntExtra("countNum", 0) + "人参与");// 当前评论数量result成功的返回来
		} else if (requestCode == BROADCAST_REQCODE && resultCode == LibraryChapter.BROADCAST_RESCODE) {
			// Guests recount from the stored flags, so the display follows whatever the chapter
			// page stored on the device.
			if (mSharedPreference.getUID().equals("0")) {// 游客
				int isreadCount = getLocalSerialReads();
				LogUtil.v(TAG, "-----mbroratioTv =" + mBroRatioTv);
				LogUtil.v(TAG, "-----mdetaildata =" + mDetailData);
				LogUtil.v(TAG, "-----mdetaildata.mbroadcast =" + mDetailData.mBroadcast);
				mBroRatioTv.setText(isreadCount + "/" + mDetailData.mBroadcast.totalCount);
				mBroPB.setProgress(isreadCount);
			} else {
				int readCount = data.getIntExtra("userReadNum", 0);
				LogUtil.v(TAG, "----readCount =" + readCount);
				int totalCount = mDetailData.mBroadcast.totalCount;
				int preReadCount = mDetailData.mBroadcast.opCount;
				// The display changes only when the returned userReadNum differs from the server's
				// opCount and lies between 0 and totalCount. With totalCount 12 and opCount 3, a
				// return of 5 shows "5/12", while a return of 3 or 15 leaves the view unchanged.
				if (preReadCount != readCount) {
					if (readCount <= totalCount && readCount >= 0) {// 异常判断
						mBroRatioTv.setText(readCount + "/" + totalCount);
						mBroPB.setProgress(readCount);
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so that the analytics session covers exactly the time
		// the page is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The filter's only action is TAG, the same string the receiver checks, so only that
		// broadcast triggers a reload.
		IntentFilter filter = new IntentFilter();
		filter.addAction(TAG);
		if (!mReceiverRegistered) {
			mContext.registerReceiver(mReceiver, filter);
			mReceiverRegistered = true;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering only when the flag is set keeps a receiver that was never registered from
		// being removed.
		super.onDestroy();
		// The receiver is registered in the first onStart and removed here.
		if (null != mReceiver && mReceiverRegistered)
			mContext.unregisterReceiver(mReceiver);
	}

}
