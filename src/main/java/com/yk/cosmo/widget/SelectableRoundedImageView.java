/*
 * Clips each draw, background included, to a rounded rectangle covering the whole view, and
 * rebuilds the path on every draw so it follows size changes.
 */
package com.yk.cosmo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose content and background are clipped to a rectangle with rounded corners.
 */
public class SelectableRoundedImageView extends ImageView {
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();
	private float mRadius;

	public SelectableRoundedImageView(Context context) {
		super(context);
		init();
	}

	public SelectableRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// This is 4 dp in pixels, fixed at construction: 12 px at density 3.
		mRadius = 4 * getResources().getDisplayMetrics().density;
	}

	@Override
	public void draw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		// save and restore keep the clip from reaching later drawing on the same canvas.
		canvas.save();
		canvas.clipPath(mPath);
		super.draw(canvas);
		canvas.restore();
	}
}
