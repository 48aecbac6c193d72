package com.yk.cosmo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.yk.cosmo.R;

/**
 * Pull-down refresh around a ScrollView. While its ScrollView is at the top, a downward drag
 * opens a header; letting go past the header's height calls onHeaderRefresh, earlier calls
 * onHeaderCancleRefresh. onHeaderRefreshComplete closes the header.
 */
public class ScrollRefreshView extends LinearLayout {
	private View mHeader;
	private TextView mHeaderTv;
	private ProgressBar mHeaderPb;
	private OnHeaderRefreshListener mListener;
	private int mRefreshHeight;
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
		mRefreshHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = LayoutInflater.from(context).inflate(R.layout.lxlistview_header, this, false);
		mHeaderTv = (TextView) mHeader.findViewById(R.id.lxlistview_header_text);
		mHeaderPb = (ProgressBar) mHeader.findViewById(R.id.lxlistview_header_progress);
		addView(mHeader, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mListener = listener;
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
		lp.height = Math.max(height, 0);
		mHeader.setLayoutParams(lp);
		if (mRefreshing) {
			mHeaderTv.setText(R.string.lxlistview_refreshing);
		} else {
			mHeaderTv.setText(lp.height >= mRefreshHeight ? R.string.lxlistview_release : R.string.lxlistview_pull);
		}
		mHeaderPb.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
	}

	/** The first ScrollView under this view; pulling starts only while it is at its top. */
	private boolean contentAtTop() {
		ScrollView scrollView = findScrollView(this);
		return scrollView == null || scrollView.getScrollY() <= 0;
	}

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
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mRefreshing) {
				break;
			}
			if (!mPulling) {
				mPulling = true;
				if (mListener != null) {
					mListener.onHeaderReadingRefresh();
				}
			}
			int height = mHeader.getLayoutParams().height + (int) ((ev.getY() - mLastY) / 2);
			mLastY = ev.getY();
			setHeaderHeight(height);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				if (mHeader.getLayoutParams().height >= mRefreshHeight) {
					mRefreshing = true;
					setHeaderHeight(mRefreshHeight);
					if (mListener != null) {
						mListener.onHeaderRefresh(this);
					}
				} else {
					setHeaderHeight(0);
					if (mListener != null) {
						mListener.onHeaderCancleRefresh();
					}
				}
			}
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
