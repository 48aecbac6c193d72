/*
 * Shows a recommendation screen: a poster carousel above a two-column waterfall of picture cards.
 * The waterfall is filled first from a cached JSON response and then from paged network requests.
 * onCreateView sizes the columns and allocates per-column bookkeeping, then initView builds the
 * column layouts, initListener wires the scroll callbacks, and initData shows the cache and
 * requests page 0. Responses arrive on mHandler, which on page 0 clears the columns and sets the
 * posters, appends cards through AddWF, advances mPage and stores the response as the new cache.
 * Scroll callbacks request the next page when the last one was full, and reload or recycle each
 * card's image depending on whether it overlaps the visible area.
 */
package com.yk.cosmo.activity.recommend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.PosterData;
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
import com.yk.cosmo.view.WaterFallScrollView;
import com.yk.cosmo.widget.FlowTag;
import com.yk.cosmo.widget.FlowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the header refresh listener so that a pull-to-refresh restarts paging from page 0
 * through updateDate.
 */
@SuppressLint("NewApi")
public class RecommendFragment extends Fragment implements
		ScrollRefreshView.OnHeaderRefreshListener {
	private static final String TAG = "RecommendFragment";
	/**
	 * Action string of the Intent that createIntent builds.
	 */
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.recommend.RecommendFragment";

	private Context mContext;
	private View view;
	private DeviceInfo display;
	private int item_width;
	protected ScrollRefreshView scrollRefreshView;
	private AsyncImageLoader asyncImageLoader;
	private RelativeLayout prompt;
	private TextView mNoticeDiv;

	public static Intent createIntent() {
		Intent i = new Intent(LAUNCH_ACTION);
		return i;
	}

	public static RecommendFragment newInstance() {
		RecommendFragment actFrag = new RecommendFragment();
		return actFrag;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(),
				com.yk.cosmo.R.layout.activity_recom__rec_frg, null);
		display = DeviceInfo.getInstance(mContext);

		asyncImageLoader = new AsyncImageLoader(mContext);
		myShare = new MySharedPreference(mContext);

		// Card image width is the screen width minus 12 dp per column, split evenly. For example,
		// a 720 px screen where 24 dp is 48 px gives (720 - 48) / 2 = 336 px per card.
		wfItemMargin = Utils.dip2px(mContext, 4);
		// The corner mark is 34/360 of the screen width and keeps a 34:19 ratio, so a 720 px
		// screen gives 68 x 38 px.
		cornerMarkWidth = (int) (display.screenWidth * (34.0 / 360));
		cornerMarkHeight = (int) (cornerMarkWidth * (19.0 / 34));
		mWfPicWidth = (display.screenWidth
				- Utils.dip2px(mContext, 12 * (column_count)))
				/ column_count;

		// Uses the same formula as mWfPicWidth; it sets the column layout width and is passed to
		// each FlowTag.
		item_width = (display.screenWidth - Utils
				.dip2px(mContext, 12 * (column_count)))
				/ column_count;

		// column_count is initialised to 2 in its field declaration, which runs before this
		// method, so every per-column array has two slots.
		column_height = new int[column_count];
		iviews = new HashMap<Integer, FlowView>();
		pins = new HashMap<Integer, String>();
		pin_mark = new HashMap[column_count];
		mFlowsArr = new ArrayList[column_count];

		lineIndex = new int[column_count];
		bottomIndex = new int[column_count];
		topIndex = new int[column_count];

		// lineIndex and bottomIndex start at -1 so the first increment in showType gives row 0;
		// the other index arrays start at 0.
		for (int i = 0; i < column_count; i++) {
			lineIndex[i] = -1;
			bottomIndex[i] = -1;
			pin_mark[i] = new HashMap<Integer, Integer>();
			mFlowsArr[i] = new ArrayList<FlowView>();
		}
		currentTopLineIndex = new int[column_count];
		currentBomLineIndex = new int[column_count];
		bomLineIndex = new int[column_count];
		initView(view);
		initListener();
		initData();
		return view;
	}

	public void initView(View view) {
		prompt = (RelativeLayout) view.findViewById(R.id.recommend_prompt);

		scrollRefreshView = (ScrollRefreshView) view
				.findViewById(R.id.recommend_scrollrefreshview);
		scrollRefreshView.setOnHeaderRefreshListener(this);

		postView = (PostView) view.findViewById(R.id.recommend_postview);

		waterfall_scroll = (WaterFallScrollView) view
				.findViewById(R.id.waterfallscroll_view);
		range = waterfall_scroll.computeVerticalScrollRange();
		waterfall_scroll.getView();

		waterfall_container = (LinearLayout) view
				.findViewById(R.id.waterfall_container);

		waterfall_items = new ArrayList<LinearLayout>();
		// Builds one vertical LinearLayout per column. The first column gets a right margin and
		// the others a left margin, so the gap between two columns is twice wfItemMargin.
		for (int i = 0; i < column_count; i++) {
			LinearLayout itemLayout = new LinearLayout(mContext);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
					item_width, LinearLayout.LayoutParams.WRAP_CONTENT);

			itemLayout.setOrientation(LinearLayout.VERTICAL);
			if (i == 0) {
				itemParam.setMargins(0, 0, wfItemMargin, 0);
			} else {
				itemParam.setMargins(wfItemMargin, 0, 0, 0);
			}
			itemLayout.setLayoutParams(itemParam);

			waterfall_items.add(itemLayout);
			waterfall_container.addView(itemLayout);
		}

	}

	public void initListener() {
		waterfall_scroll.setOnScrollListener(new WaterFallScrollView.OnScrollListener() {

			@SuppressLint("NewApi")
			@Override
			public void onTop() {
				Log.d("LazyScroll", "Scroll to top");
			}

			@Override
			public void onScroll() {
			}

			@Override
			public void onBottom() {
				LogUtil.e("RecommendFragment", "----LogUtil--onBottom="
						 + mPage + "mprepage=" + mPrePage);
				// Blocks repeated bottom events for the same page. After a request for mPage goes
				// out, later onBottom calls are ignored until the handler increments mPage or a
				// failure resets mPrePage to -1.
				if(mPrePage ==  mPage){
					return;
				}
				mPrePage = mPage;
				// a full page means more data may follow
				if (wfList.size() == 20)
					NetworkAgent
							.getInstance(mContext)
							.getRecommendHome(String.valueOf(mPage), "20",
									mHandler);
			}

			// Marks a scroll so that the next onSelectItem treats the touch as a drag rather than
			// a tap.
			public void onAutoScroll(int l, int t, int oldl, int oldt) {
				mIsScroll = true;
			}

			@Override
			public void checkShowItem() {
				checkShowWFItem();
			}

			@Override
			public void onSelectItem() {
				LogUtil.v(TAG, "-------onSelectItem-----");
				// Selection happens in two steps: the item's touch listener stores mSelectItem,
				// and this callback opens it only if no scroll was flagged. The flag is cleared on
				// either path so that the next tap is handled.
				if (mSelectItem == null || mIsScroll) {
					mIsScroll = false;
					return;
				}
				Utils.turnType(mContext, mSelectItem.type, mSelectItem.name,
						mSelectItem.content, mSelectItem.appUrl);
				mSelectItem = null;
			}

			@Override
			public void onstop() {
				LogUtil.v(TAG, "-------onstop-----");
				mIsScroll = false;
			}

		});
	}

	/**
	 * Shows cached cards at once, then asks for page 0. When page 0 succeeds, cleanWfView removes
	 * the cached cards before the fresh ones are added.
	 */
	private void initData() {
		String cache;
		if (myShare != null) {
			cache = myShare.getRecommendData();
			LogUtil.v(TAG, "---cache = " + cache);
			if (!StringUtil.isEmpty(cache)) {
				AddWF(WaterFallData.parseDataListFromJSON(cache));
			}
		}
		NetworkAgent.getInstance(mContext).getRecommendHome("0", "20", mHandler);
	}

	public void startPostAutoPlay() {
		postView.initAutoPlay();
		postView.startAutoPlay();
	}

	public void stopPostAutoPlay() {
		postView.stopAutoPlay();
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int action = msg.what;
			String str = msg.getData().getString("response");
			String cache;
			// The empty-state prompt appears only when there is no response and no cached data;
			// any response hides it.
			if (str == null) {
				cache = myShare.getRecommendData();
				if (cache == null || cache.equals("")) {
					prompt.setVisibility(View.VISIBLE);
				} else {
					prompt.setVisibility(View.GONE);
				}
			}else{
				prompt.setVisibility(View.GONE);
			}

			switch (action) {
			case MessageData.GET_RECOMMEND_HOME_FAIL:
				scrollRefreshView.onHeaderRefreshComplete();
				// -1 never equals mPage, so the next onBottom can retry the same page.
				mPrePage = -1;
				break;
			case MessageData.GET_RECOMMEND_HOME_SUCCESS:
				// Only responses that Utils.judgeCodeValid accepts with code "1000" are parsed;
				// anything else leaves the page counter and cache unchanged.
				if (Utils.judgeCodeValid(str,
						"1000", mContext)) {

					wfList = WaterFallData.parseDataListFromJSON(str);
					// Page 0 means a first load or a refresh: end the header animation, empty the
					// columns and replace the posters.
					if (mPage == 0) {
						scrollRefreshView.onHeaderRefreshComplete();
						cleanWfView();

						posterList = PosterData.parseRecomDataListFromJSON(str);
						if (posterList.size() > 0) {
							postView.setDatas(posterList, "", asyncImageLoader);
						}
					}

					if (wfList.size() > 0) {
						prompt.setVisibility(View.GONE);
						AddWF(wfList);
					}
					// Advancing mPage after every valid response makes the next onBottom request
					// the following page. The stored cache is overwritten each time, including by
					// later pages.
					mPage++;
					myShare.saveRecommendData(str);
				}
				break;
			}
		}
	};

	/**
	 * Removes every card from the first two columns, zeroes their heights and clears the
	 * visible-item map. It also resets the per-column line counters and FlowView lists so that new
	 * cards stack from the top.
	 */
	public void cleanWfView() {
		if (waterfall_items != null) {
			waterfall_items.get(1).removeAllViews();
			waterfall_items.get(0).removeAllViews();
			column_height[0] = 0;
			column_height[1] = 0;
			iviews.clear();
		}
		for (int i = 0; i < column_count; i++) {
			currentTopLineIndex[i] = 0;
			currentBomLineIndex[i] = 0;
			bomLineIndex[i] = 0;
			mFlowsArr[i].clear();
		}
	}

	protected void showPoster() {

	}

	@Override
	public void onHeaderRefresh(ScrollRefreshView view) {
		updateDate();
	}

	@Override
	public void onHeaderReadingRefresh() {
		stopPostAutoPlay();
	}

	@Override
	public void onHeaderCancleRefresh() {
		stopPostAutoPlay();
	}

	/**
	 * Restarts paging at 0. Setting mPrePage equal to mPage makes any onBottom before the response
	 * arrives return early.
	 */
	public void updateDate() {
		mPage = 0;
		mPrePage = 0;
		NetworkAgent.getInstance(mContext).getRecommendHome(
				String.valueOf(mPage), "20", mHandler);
	}

	private int mPage;
	private int mPrePage;
	public int mWFColumnCount = 2;
	private int loaded_count = 0;

	private LinearLayout waterfall_container;
	public LinearLayout wfContainerLy;
	public WaterFallScrollView waterfall_scroll;
	private int column_count = 2;
	private int range;
	private int wfItemMargin;
	private ArrayList<LinearLayout> waterfall_items;
	private HashMap<Integer, FlowView> iviews;
	private HashMap<Integer, String> pins;
	private HashMap<Integer, Integer> pin_mark[] = null;
	private int[] column_height;
	private List<FlowView> mFlowsArr[] = null;
	private int mWfPicWidth;
	private int cornerMarkWidth;
	private int cornerMarkHeight;
	private MySharedPreference myShare;
	private List<WaterFallData> wfList = new ArrayList<WaterFallData>();
	private List<PosterData> posterList = new ArrayList<PosterData>();
	private boolean mMoreCallControl = false;
	protected PostView postView;
	private boolean mIsScroll = false;
	private WaterFallData mSelectItem;

	private int[] lineIndex;
	private int[] bottomIndex;
	private int[] currentTopLineIndex;
	private int[] currentBomLineIndex;
	private int[] bomLineIndex;
	private int[] topIndex;

	/**
	 * Each card's id is the running loaded_count, and its row index is ceil(count / columns):
	 * counts 0, 1, 2, 3 give rows 0, 1, 1, 2.
	 */
	private void AddWF(List<WaterFallData> list) {
		for (WaterFallData wfdata : list) {
			AddWFitem((int) Math.ceil((double) loaded_count / column_count),
					wfdata.width, wfdata.height, loaded_count, wfdata);
			loaded_count++;
		}
	}

	private void AddWFitem(int rowIndex, int width, int height, int id,
			final WaterFallData data) {
		View item = ((LayoutInflater) mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.item_waterfall, null);

		// Returns false so the touch still reaches the scroll view; it only records which card was
		// touched for onSelectItem.
		item.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mSelectItem = data;
				return false;
			}
		});
		showType(item, rowIndex, width, height, id, data);
	}

	/**
	 * Returns the index of the smallest entry. Because the comparison is strict, ties keep the
	 * earlier index: {100, 100} gives 0 and {300, 120} gives 1.
	 */
	private int GetMinValue(int[] array) {
		int m = 0;
		int length = array.length;
		for (int i = 0; i < length; ++i) {
			if (array[i] < array[m])
				m = i;
		}
		return m;
	}

	public void showType(View view, int rowIndex, int width, int height,
			int id, WaterFallData data) {
		String type = data.skinType;
		// Cards whose skinType is null are not added to any column.
		if (type != null) {

			TextView titleTv = (TextView) view.findViewById(R.id.wf_title);
			TextView subtitleTv = (TextView) view
					.findViewById(R.id.wf_subtitle);
			TextView tagTv = (TextView) view.findViewById(R.id.wf_label);
			tagTv.setText(data.cornerMark);
			titleTv.setText(data.title);
			subtitleTv.setText(data.subtitle);
			int caliheight = 0;
			FlowView flowView = ((FlowView) view.findViewById(R.id.wf_iv));

			// scale the picture height to the column width
			caliheight = (int) ((float) mWfPicWidth / width * height);
			// The image keeps its aspect ratio at the column width. For example, 336 px wide with
			// a 600 x 400 source gives 224 px high. A zero width makes the float division
			// infinite, which casts to Integer.MAX_VALUE.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					mWfPicWidth, caliheight);

			flowView.setAsyncImageLoader(asyncImageLoader);
			flowView.setLayoutParams(lp);
			flowView.setRowIndex(rowIndex);
			flowView.setId(id);
			flowView.thumbnail = data.thumbnail;
			flowView.testname = data.title;
			FlowTag param = new FlowTag();
			param.setFlowId(id);
			param.setItemWidth(item_width);
			flowView.setFlowTag(param);

			// place the item in the shortest column
			int columnIndex = GetMinValue(column_height);
			flowView.setColumnIndex(columnIndex);
			// Borders hold the card's vertical span in column coordinates: image height plus a
			// fixed 53 dp of text and spacing. A column at 500 px, a 224 px image and 53 dp = 106
			// px give top 500 and bottom 830.
			flowView.borderTop = column_height[columnIndex];
			flowView.borderBottom = column_height[columnIndex] + caliheight
					+ Utils.dip2px(mContext, 9 + 20 + 9 + 10 + 5);

			// Adds the same amount to the column height, so the next card in this column starts at
			// this card's borderBottom.
			column_height[columnIndex] += Utils.dip2px(mContext,
					9 + 20 + 9 + 10 + 5) + caliheight;
			iviews.put(flowView.getId(), flowView);
			waterfall_items.get(columnIndex).addView(view);

			// lineIndex counts the cards in each column, and pin_mark maps that row number to the
			// column's bottom edge after the card.
			lineIndex[columnIndex]++;
			pin_mark[columnIndex].put(lineIndex[columnIndex],
					column_height[columnIndex]);
			bottomIndex[columnIndex] = lineIndex[columnIndex];
			flowView.LoadImage();
			mFlowsArr[columnIndex].add(flowView);
			// The bottom-line counters advance only for cards from pages after the first.
			if (mPage != 0) {
				bomLineIndex[columnIndex]++;
				currentBomLineIndex[columnIndex]++;
			}
		}
	}

	public void scrollToTop() {
		if (waterfall_scroll != null) {
			waterfall_scroll.scrollTo(0, 0);
		}
		checkShowWFItem();
		mIsScroll = false;
	}

	/**
	 * The visibility test offsets each card by the poster height (9/16 of the screen width, e.g.
	 * 405 px on a 720 px screen), since the borders are measured from the top of the columns. A
	 * card counts as visible when its span overlaps the scroll window from scrollY to scrollY plus
	 * the view height.
	 */
	public void checkShowWFItem() {
		mIsScroll = true;
		int scrollY = waterfall_scroll.getScrollY();
		int scrollViewHeight = waterfall_scroll.getMeasuredHeight();

		int posterHight = 0;
		if (posterList.size() > 0) {
			posterHight = (int) ((float) DeviceInfo
					.getInstance(mContext).screenWidth * 9 / 16);
		}

		// reload images inside the visible area, recycle the rest
		Iterator<Map.Entry<Integer, FlowView>> i = iviews.entrySet().iterator();
		Map.Entry<Integer, FlowView> entry;
		while (i.hasNext()) {
			entry = i.next();
			FlowView flowView = entry.getValue();
			int borderTop = flowView.borderTop;
			int borderBottom = flowView.borderBottom;
			if (borderBottom + posterHight > scrollY
					&& borderTop + posterHight < scrollY + scrollViewHeight) {
				flowView.ReloadImage();
			} else {
				flowView.recycle();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking starts here and is closed by the matching onPageEnd in onPause.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}
}
