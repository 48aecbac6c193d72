/*
 * Both layout passes walk the visible children in the same order with the same wrapping rule.
 * onMeasure adds up the line heights and tracks the widest line to report a size. onLayout repeats
 * the walk to place each child, so the two break tests must stay in step or children will land
 * outside the measured area. The casts to MarginLayoutParams rely on the LayoutParams overrides at
 * the end of the class.
 */
package com.yk.cosmo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new line when the next one does not fit.
 * Child margins are kept; marHeight is the extra space in pixels between lines.
 */
public class AutoChangeLineLayout extends ViewGroup {
	/**
	 * This is read on every measure and layout pass. It is added only between lines, never above
	 * the first line or below the last.
	 */
	public int marHeight;

	public AutoChangeLineLayout(Context context) {
		super(context);
	}

	public AutoChangeLineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// An UNSPECIFIED spec gives no usable width, so all children go on one line.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			maxWidth = Integer.MAX_VALUE;
		}
		int x = 0;
		int lineHeight = 0;
		int height = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The x > 0 test puts a child that is wider than the line alone on its own line,
			// instead of breaking before the first child. Example: with maxWidth 300 and children
			// 120 wide, the third child gives 240 + 120 = 360 > 300, so it starts a new line.
			if (x > 0 && x + w > maxWidth) {
				height += lineHeight + marHeight;
				x = 0;
				lineHeight = 0;
			}
			x += w;
			// A single child wider than maxWidth can push widest past the limit. resolveSize then
			// clamps it under an AT_MOST or EXACTLY spec.
			widest = Math.max(widest, x);
			lineHeight = Math.max(lineHeight, h);
		}
		// The loop adds a line's height only when it breaks, so the last line is added here.
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// This is the same limit as maxWidth in onMeasure, shifted by the left padding because x
		// starts at getPaddingLeft() here. The breaks match while the final width equals the
		// measured spec size.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x > getPaddingLeft() && x + w > maxRight) {
				y += lineHeight + marHeight;
				x = getPaddingLeft();
				lineHeight = 0;
			}
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			// The margins surround the child's box, so the child gets exactly its measured size.
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
	}

	/**
	 * Returning false makes ViewGroup convert foreign params through generateLayoutParams(p) when
	 * a child is added. That keeps the casts in onMeasure and onLayout valid.
	 */
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}
}
