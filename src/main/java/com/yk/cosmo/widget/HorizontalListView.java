/*
 * Builds one child per adapter position whenever the adapter is set or reports a change, measures
 * each one, and lays them out side by side from the left edge, shifted left by mScrollX. onLayout
 * records the total row width, and scrollContent clamps the offset against it before it asks for a
 * new layout. Scrolling therefore works only after a first layout pass. Drags change the offset,
 * and a tap is matched to a child by its hit rectangle.
 */
package com.yk.cosmo.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Horizontal strip of adapter items that scrolls sideways with a drag; a tap on an item goes to
 * the OnItemClickListener with its position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Left shift of every child in pixels, kept between 0 and max(0, mContentWidth - getWidth())
	 * by scrollContent.
	 */
	private int mScrollX;
	/**
	 * Sum of the children's measured widths, set by onLayout; it is 0 before the first layout,
	 * which pins the offset at 0.
	 */
	private int mContentWidth;
	private final GestureDetector mGesture;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is the last x minus the new x: a finger moving from 200 to 150 gives
				// 50, so the row moves 50 px left.
				scrollContent((int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// The child index is the adapter position, because rebuild adds exactly
						// one child per position, in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mScrollX = 0;
		rebuild();
	}

	private void rebuild() {
		// No views are recycled: each position gets a fresh view, with no convertView passed.
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				addViewInLayout(child, -1, lp, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// Only a positive width is imposed exactly; wrap_content, match_parent and 0 let the
			// child choose its width without a bound.
			int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(widthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Widths 100 and 150 with mScrollX 30 place the children at -30..70 and 70..220, and
			// mContentWidth becomes 250.
			child.layout(x - mScrollX, 0, x - mScrollX + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		mContentWidth = x;
	}

	private void scrollContent(int dx) {
		// Content 250 wide in a 200 px view allows a scroll of 50: from 40, a drag of 30 stops at
		// 50.
		int max = Math.max(0, mContentWidth - getWidth());
		int target = Math.max(0, Math.min(max, mScrollX + dx));
		if (target != mScrollX) {
			mScrollX = target;
			requestLayout();
		}
	}

	/** Every touch goes to the gesture detector: a drag scrolls the strip, a tap clicks an item. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// super is never called, so children get no touches of their own; taps reach them only
		// through onSingleTapUp.
		mGesture.onTouchEvent(ev);
		return true;
	}
}
