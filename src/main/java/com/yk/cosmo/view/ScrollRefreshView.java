/*
 * onInterceptTouchEvent lets gestures reach the children until a drag goes downward past touch
 * slop while not refreshing and with the ScrollView at its top. It then takes the gesture, and
 * onTouchEvent sizes the header by half the finger movement. mRefreshing blocks new pulls until
 * onHeaderRefreshComplete clears it. The header is child 0 with height 0, so it sits above the
 * content and starts closed.
 */
package com.yk.cosmo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Pull-down refresh around a ScrollView. While its ScrollView is at the top, a downward drag
 * opens a header; letting go past the header's height calls onHeaderRefresh, earlier calls
 * onHeaderCancleRefresh. onHeaderRefreshComplete closes the header.
 */
public class ScrollRefreshView extends LinearLayout {
	private PullHeader mHeader;
	private OnHeaderRefreshListener mListener;
	/**
	 * Downward movement smaller than this stays with the children, so taps and small scrolls still
	 * reach them.
	 */
	private int mTouchSlop;
	private float mDownY;
	private float mLastY;
	private boolean mPulling;
	private boolean mRefreshing;

	public ScrollRefreshView(Context context) {
		super(context);
		init(context);
	}

	public ScrollRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new PullHeader(context, this);
		addView(mHeader.view, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mListener = listener;
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		mHeader.setHeight(0, mRefreshing);
	}

	/** The first ScrollView under this view; pulling starts only while it is at its top. */
	private boolean contentAtTop() {
		ScrollView scrollView = findScrollView(this);
		// Without a ScrollView the content counts as at the top, so pulling works over any
		// content.
		return scrollView == null || scrollView.getScrollY() <= 0;
	}

	/**
	 * The search is depth-first in child order, and the first ScrollView found wins.
	 */
	private ScrollView findScrollView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ScrollView) {
				return (ScrollView) child;
			}
			if (child instanceof ViewGroup) {
				ScrollView found = findScrollView((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mLastY = mDownY;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mRefreshing && ev.getY() - mDownY > mTouchSlop && contentAtTop()) {
				// mLastY is reset at takeover so the slop distance already moved is not added to
				// the header in one step.
				mLastY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			// Returning true on DOWN keeps the rest of the gesture when no child takes it.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mRefreshing) {
				break;
			}
			// onHeaderReadingRefresh fires once per pull, on the first move handled here.
			if (!mPulling) {
				mPulling = true;
				if (mListener != null) {
					mListener.onHeaderReadingRefresh();
				}
			}
			// An upward move gives a negative change, which shrinks the header. setHeight keeps
			// the height at 0 or more.
			int height = mHeader.height() + (int) ((ev.getY() - mLastY) / 2);
			mLastY = ev.getY();
			mHeader.setHeight(height, mRefreshing);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				if (mHeader.height() >= mHeader.refreshHeight) {
					mRefreshing = true;
					mHeader.setHeight(mHeader.refreshHeight, mRefreshing);
					if (mListener != null) {
						mListener.onHeaderRefresh(this);
					}
				} else {
					mHeader.setHeight(0, mRefreshing);
					if (mListener != null) {
						mListener.onHeaderCancleRefresh();
					}
				}
			}
			// UP and CANCEL are consumed even when no pull was in progress.
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(ScrollRefreshView view);

		void onHeaderReadingRefresh();

		void onHeaderCancleRefresh();
	}
}
