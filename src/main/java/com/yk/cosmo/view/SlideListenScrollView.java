/*
 * A ScrollView that passes every scroll-offset change to one registered listener. onScrollChanged
 * lets the ScrollView update first, then hands the new and old offsets to the listener.
 * setScrollListener replaces any earlier listener, and passing null stops the calls.
 */
package com.yk.cosmo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.yk.cosmo.tools.Utils;

public class SlideListenScrollView extends ScrollView {
	private ScrollListener mScrollListener;
	private final String TAG = "SlideListenScrollView";
	/**
	 * Each constructor sets this to 68 dp, converted by Utils.dip2px, and setMaxEdgeY can replace
	 * it.
	 */
	private int maxEdgeY;

	public SlideListenScrollView(Context context) {
		super(context);
		maxEdgeY = Utils.dip2px(context, 68);
	}

	public SlideListenScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxEdgeY = Utils.dip2px(context, 68);
	}

	public SlideListenScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maxEdgeY = Utils.dip2px(context, 68);
	}

	public void setMaxEdgeY(int y) {
		this.maxEdgeY = y;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollListener != null) {
			mScrollListener.scrollChange(l, t, oldl, oldt);
		}
	}

	public void setScrollListener(ScrollListener scrollListener) {
		mScrollListener = scrollListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		ev.getAction();
		return super.dispatchTouchEvent(ev);
	}

	public interface ScrollListener {
		void scrollChange(int l, int t, int oldl, int oldt);
	}
}
