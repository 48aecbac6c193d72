// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library), served only as an
// apklib: pull-to-refresh around a real ListView, which also reports when its last item comes
// into view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
	private AbsListView.OnScrollListener onScrollListener;
	private OnLastItemVisibleListener onLastItemVisibleListener;
	private boolean lastItemVisible;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView list = refreshableView;
		if (list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		onScrollListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		onLastItemVisibleListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean atEnd = totalItemCount > 0 && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		// The library calls onLastItemVisible when scrolling comes to rest with the end in view.
		// This stub calls it from onScroll each time the last item comes into view.
		if (atEnd && !lastItemVisible && onLastItemVisibleListener != null) {
			onLastItemVisibleListener.onLastItemVisible();
		}
		lastItemVisible = atEnd;
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
