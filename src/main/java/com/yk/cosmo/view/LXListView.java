/*
 * onTouchEvent drives the pull: it sets mPulling, sizes the header and, on release, enters
 * mRefreshing. onScroll drives the footer and the top, scroll and bottom callbacks. Refresh and
 * load both set a busy flag before calling their listener, and the flag stays set until the caller
 * calls stopRefresh or stopLoad. updateFooter derives the footer's visibility, spinner and text
 * from mLoading, mNoMore and mFooterEnd, so it runs after any of them changes.
 */
package com.yk.cosmo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yk.cosmo.R;

/**
 * ListView with a pull-down refresh header (always row 0, so item positions start at 1) and a
 * load-more footer. Pulling the header past its height and letting go calls the RefreshListener;
 * reaching the last row calls OnScrollListeners.onBottom, where callers load their next page.
 */
public class LXListView extends ListView implements AbsListView.OnScrollListener {
	private PullHeader mHeader;
	private View mFooter;
	private TextView mFooterTv;
	private ProgressBar mFooterPb;

	private RefreshListener mRefreshListener;
	private LoadMoreListener mLoadMoreListener;
	private OnScrollListeners mScrollListener;

	/**
	 * -1 means no touch is being tracked. A MOVE that arrives without a DOWN takes its own y as
	 * the start, so it adds no jump.
	 */
	private float mLastY = -1;
	private boolean mPulling;
	private boolean mRefreshing;
	private boolean mLoading;
	private boolean mNoMore;
	private boolean mFooterEnd;
	private boolean mHeaderOff;
	private int mFooterMode;
	private int mScrollState = SCROLL_STATE_IDLE;
	/**
	 * This holds the totalItemCount at the last arrival at the end. It is reset to -1 when the end
	 * scrolls out of view, so coming back reports the bottom again.
	 */
	private int mBottomCount = -1;

	public LXListView(Context context) {
		super(context);
		init(context);
	}

	public LXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeader = new PullHeader(context, null);
		// The header starts at height 0, which is closed.
		mHeader.view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// false makes the header row unselectable, so tapping it is not an item click.
		addHeaderView(mHeader.view, null, false);

		View footer = LayoutInflater.from(context).inflate(R.layout.lxlistview_footer, null);
		mFooter = footer.findViewById(R.id.lxlistview_footer);
		mFooterTv = (TextView) footer.findViewById(R.id.lxlistview_footer_text);
		mFooterPb = (ProgressBar) footer.findViewById(R.id.lxlistview_footer_progress);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoad();
			}
		});
		addFooterView(footer, null, false);
		// This registers the list itself. The public setOnScrollListener below takes a different
		// type, so it is an overload and never replaces this registration.
		super.setOnScrollListener(this);
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setLoadMoreListener(LoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void setOnScrollListener(OnScrollListeners listener) {
		mScrollListener = listener;
	}

	/** 0: manual mode, the footer loads on a click; otherwise it also loads on reaching the end. */
	public void setFooterMode(int mode) {
		mFooterMode = mode;
	}

	/** true turns the pull-down refresh off; false (the start state) allows it. */
	public void setHeaderViewState(boolean off) {
		mHeaderOff = off;
		// A refresh in progress keeps its header open until stopRefresh closes it.
		if (off && !mRefreshing) {
			mHeader.setHeight(0, mRefreshing);
		}
	}

	/** true: nothing to load, the footer row is hidden; false: the footer shows its state. */
	public void setFooterViewState(boolean end) {
		mFooterEnd = end;
		updateFooter();
	}

	/** true: the last page has come, no more loading. */
	public void setNoMore(boolean noMore) {
		mNoMore = noMore;
		updateFooter();
	}

	public void stopRefresh() {
		mRefreshing = false;
		mPulling = false;
		mHeader.setHeight(0, mRefreshing);
	}

	public void stopLoad() {
		mLoading = false;
		updateFooter();
	}

	private void startLoad() {
		// This stops a second dealLoading while a page is loading, or after the end or a hidden
		// footer.
		if (mLoading || mNoMore || mFooterEnd) {
			return;
		}
		mLoading = true;
		updateFooter();
		if (mLoadMoreListener != null) {
			mLoadMoreListener.dealLoading();
		}
	}

	private void updateFooter() {
		mFooter.setVisibility(mFooterEnd ? View.GONE : View.VISIBLE);
		// The spinner shows only while loading and while more pages can still come.
		mFooterPb.setVisibility(mLoading && !mNoMore ? View.VISIBLE : View.GONE);
		// The text is chosen in order: no more, then loading, then the idle prompt.
		if (mNoMore) {
			mFooterTv.setText(R.string.lxlistview_nomore);
		} else if (mLoading) {
			mFooterTv.setText(R.string.lxlistview_loading);
		} else {
			mFooterTv.setText(R.string.lxlistview_more);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY < 0) {
				mLastY = ev.getRawY();
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeader.height();
			// Position 0 is the header row, so a pull starts only at the top. The height > 0 test
			// lets an upward drag shrink an open header instead of scrolling the list.
			if (!mHeaderOff && !mRefreshing && getFirstVisiblePosition() == 0 && (dy > 0 || height > 0)) {
				mPulling = true;
				// The header grows by half the finger movement: a 60 px drag adds 30 px. setHeight
				// clamps negative heights to 0.
				mHeader.setHeight(height + (int) (dy / 2), mRefreshing);
				// Keeps the growing header pinned at the top of the list.
				setSelection(0);
				// Consuming the move without calling super stops the list from scrolling during
				// the pull.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mPulling) {
				mPulling = false;
				// For example, at density 2 refreshHeight is 100 px, so letting go at 100 px or
				// more starts a refresh and anything less closes the header.
				if (mHeader.height() >= mHeader.refreshHeight) {
					mRefreshing = true;
					mHeader.setHeight(mHeader.refreshHeight, mRefreshing);
					if (mRefreshListener != null) {
						mRefreshListener.dealRefreshing();
					}
				} else {
					mHeader.setHeight(0, mRefreshing);
				}
				// Super then ends the gesture as cancelled instead of as a release, so the end of
				// a pull is not handled as a tap on a row.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (mScrollListener != null) {
			mScrollListener.onSelectItem();
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (scrollState == SCROLL_STATE_IDLE && mScrollListener != null) {
			mScrollListener.checkShowItem();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onAutoScroll(firstVisibleItem, visibleItemCount, totalItemCount, mScrollState);
		}
		// The header and footer are always counted, so without this test an empty list would count
		// as reaching the end.
		boolean hasRows = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
		// For example, first 5, visible 6 and total 11 gives 11 >= 11, which means the last row is
		// showing.
		if (hasRows && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// once per arrival at the end, and again when a new page changes the length
			if (mBottomCount != totalItemCount) {
				mBottomCount = totalItemCount;
				if (mScrollListener != null) {
					mScrollListener.onBottom();
				}
				// Mode 0 leaves loading to the footer click.
				if (mFooterMode != 0) {
					startLoad();
				}
			}
		} else if (firstVisibleItem == 0) {
			mBottomCount = -1;
			if (mScrollListener != null) {
				mScrollListener.onTop();
			}
		} else {
			mBottomCount = -1;
			if (mScrollListener != null) {
				mScrollListener.onScroll();
			}
		}
	}

	public interface RefreshListener {
		void dealRefreshing();
	}

	public interface LoadMoreListener {
		void dealLoading();
	}

	public interface OnScrollListeners {
		void onAutoScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount, int scrollState);

		void onTop();

		void onBottom();

		void onScroll();

		void onSelectItem();

		void checkShowItem();
	}
}
