/*
 * dispatchTouchEvent sees every touch before the scroll view handles it. It records whether the
 * finger moved past touch slop and, on release or cancel, starts mStopCheck. The check samples the
 * scroll position every STOP_CHECK_MS and reports a stop only when two samples match, so a fling
 * is waited out.
 */
package com.yk.cosmo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * AutoLoadingScrollView for the waterfall: a touch that ends without scrolling calls
 * onSelectItem, and once scrolling has stopped (after the finger lifts and any fling settles)
 * checkShowItem and onstop are called.
 */
public class WaterFallScrollView extends AutoLoadingScrollView {
	private static final int STOP_CHECK_MS = 100;
	private OnScrollListener mListener;
	private float mDownY;
	private boolean mMoved;
	private final int mTouchSlop;

	private final Runnable mStopCheck = new Runnable() {
		@Override
		public void run() {
			// lastScrollY is inherited from AutoLoadingScrollView. An unchanged value after 100 ms
			// counts as stopped; otherwise the new value is stored and checked again.
			if (getScrollY() == lastScrollY) {
				if (mListener != null) {
					mListener.checkShowItem();
					mListener.onstop();
				}
			} else {
				lastScrollY = getScrollY();
				postDelayed(this, STOP_CHECK_MS);
			}
		}
	};

	public WaterFallScrollView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public WaterFallScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		super.setOnScrollListener(onScrollListener);
		// A reference is kept here because this class sends its own callbacks to the same
		// listener.
		mListener = onScrollListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mMoved = false;
			// A new touch cancels any pending check, so a stop is never reported in the middle of
			// a gesture.
			removeCallbacks(mStopCheck);
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement in either direction past the slop turns this touch from a tap into a
			// scroll.
			if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mMoved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mMoved && mListener != null) {
				mListener.onSelectItem();
			}
			lastScrollY = getScrollY();
			postDelayed(mStopCheck, STOP_CHECK_MS);
			break;
		case MotionEvent.ACTION_CANCEL:
			lastScrollY = getScrollY();
			postDelayed(mStopCheck, STOP_CHECK_MS);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
