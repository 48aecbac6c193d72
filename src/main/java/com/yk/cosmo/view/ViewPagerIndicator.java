/*
 * The pager feeds one shared state. onPageScrolled updates mPosition and mOffset on each scroll
 * step, and dispatchDraw reads them to place the line. onPageSelected and setViewPager also
 * recolour the tabs through highlight. Tabs map to pages by child index, so child i opens page i.
 * Whenever the tabs change, setClickListeners and highlight must run again.
 */
package com.yk.cosmo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yk.cosmo.R;

import java.util.List;

/**
 * Row of tabs over a ViewPager: either built from setTabItemTitles or the children declared in
 * the layout. A tab click moves the pager; the pager's page selects its tab, whose text is
 * highlighted, and a line under the tabs follows the page scroll.
 */
public class ViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
	private ViewPager mViewPager;
	private final Paint mPaint = new Paint();
	/**
	 * The line thickness is 2 dp in pixels; at density 3 it is 6 px.
	 */
	private int mLineHeight;
	private int mPosition;
	private float mOffset;

	public ViewPagerIndicator(Context context) {
		super(context);
		init();
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		mPaint.setColor(getResources().getColor(R.color.blue_4963));
		mLineHeight = (int) (2 * getResources().getDisplayMetrics().density);
	}

	/** Replaces the tabs with one equal-width tab per title. */
	public void setTabItemTitles(List<String> titles) {
		removeAllViews();
		for (String title : titles) {
			TextView tab = new TextView(getContext());
			tab.setText(title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// New children have no listeners yet, and the current page has to be marked again.
		setClickListeners();
		highlight(mPosition);
	}

	public void setViewPager(ViewPager viewPager, int position) {
		mViewPager = viewPager;
		// This replaces any page change listener the pager already had.
		mViewPager.setOnPageChangeListener(this);
		setClickListeners();
		mViewPager.setCurrentItem(position);
		// Setting mPosition and mOffset here puts the line and highlight right even if no page
		// callback follows.
		mPosition = position;
		mOffset = 0;
		highlight(position);
	}

	private void setClickListeners() {
		for (int i = 0; i < getChildCount(); i++) {
			final int index = i;
			getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mViewPager != null) {
						mViewPager.setCurrentItem(index);
					}
				}
			});
		}
	}

	private void highlight(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			View tab = getChildAt(i);
			// setSelected drives selector states of any tab. The text colour is set only on
			// TextView tabs.
			tab.setSelected(i == position);
			if (tab instanceof TextView) {
				((TextView) tab).setTextColor(getResources().getColor(i == position ? R.color.blue_4963 : R.color.black_46));
			}
		}
		// Redraws the line under the newly highlighted tab.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// If there is no tab at mPosition, for example before any tabs exist or with more pages
		// than tabs, no line is drawn.
		View tab = getChildAt(mPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = getChildAt(mPosition + 1);
		// The line slides toward the next tab in proportion to the scroll. Example: tab 0 spans
		// 0–100 and tab 1 spans 100–200; at offset 0.25 the line spans 25–125.
		if (next != null && mOffset > 0) {
			left += (next.getLeft() - left) * mOffset;
			right += (next.getRight() - right) * mOffset;
		}
		// The line is drawn along the bottom edge, mLineHeight tall.
		canvas.drawRect(left, getHeight() - mLineHeight, right, getHeight(), mPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While dragging, position is the left-hand page and positionOffset runs from 0 up to 1
		// toward the next page.
		mPosition = position;
		mOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		mPosition = position;
		mOffset = 0;
		highlight(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
