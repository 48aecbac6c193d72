/*
 * The image's state is mFitScale, mScale and the translation mX and mY. Every change goes through
 * apply, which clamps the translation and writes the matrix. reset recomputes the fit whenever the
 * drawable or the view size changes. A fling runs in mAnimator, which reposts itself every 16 ms
 * and hands the elapsed milliseconds to the current Animation until update returns false.
 */
package com.yk.cosmo.view.gesture_imagevivew;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image in the view, zooms it with two fingers (up to 4 times the fitted
 * size), pans a zoomed image with a drag or a fling (FlingAnimation) and passes a tap to its
 * click listener. While the image is not zoomed, sideways drags stay with the parent, such as a
 * ViewPager.
 */
public class GestureImageView extends ImageView {
	/**
	 * The zoom limit is relative to the fitted scale, not to the image's pixel size.
	 */
	private static final float MAX_ZOOM = 4f;
	private final Matrix mMatrix = new Matrix();
	private float mFitScale = 1f;
	private float mScale = 1f;
	private float mX;
	private float mY;
	private GestureDetector mGesture;
	private ScaleGestureDetector mScaleGesture;
	private Animation mAnimation;
	private long mLastFrame;

	private final Runnable mAnimator = new Runnable() {
		@Override
		public void run() {
			if (mAnimation == null) {
				return;
			}
			long now = System.currentTimeMillis();
			// The animation gets the milliseconds since the previous frame and keeps running while
			// update returns true.
			if (mAnimation.update(GestureImageView.this, now - mLastFrame)) {
				mLastFrame = now;
				postDelayed(this, 16);
			} else {
				mAnimation = null;
			}
		}
	};

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// MATRIX makes the image matrix set by apply control how the image is drawn.
		setScaleType(ScaleType.MATRIX);
		mScaleGesture = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The new scale is clamped between the fitted scale and MAX_ZOOM times it.
				// Example: fit 0.5, current 1.8 and factor 1.5 give 2.7, which is clamped to 2.0.
				float scale = Math.max(mFitScale, Math.min(mFitScale * MAX_ZOOM, mScale * detector.getScaleFactor()));
				float factor = scale / mScale;
				// keep the point under the fingers in place
				mX = detector.getFocusX() - (detector.getFocusX() - mX) * factor;
				mY = detector.getFocusY() - (detector.getFocusY() - mY) * factor;
				mScale = scale;
				apply();
				return true;
			}
		});
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Any new touch stops a running fling.
				stopAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// A tap goes to performClick, so a click listener set on the view still works.
				return performClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX and distanceY are the previous position minus the current one, so they
				// are negated to move the image with the finger.
				moveBy(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Returning false means no fling starts on an image at its fitted size.
				if (!isZoomed()) {
					return false;
				}
				FlingAnimation fling = new FlingAnimation();
				fling.setVelocityX(velocityX);
				fling.setVelocityY(velocityY);
				fling.setListener(new FlingAnimationListener() {
					@Override
					public void onMove(float deltaX, float deltaY) {
						// Fling steps go through moveBy, so apply stops the pan at the image
						// edges.
						moveBy(deltaX, deltaY);
					}

					@Override
					public void onComplete() {
					}
				});
				animationStart(fling);
				return true;
			}
		});
	}

	public void animationStart(Animation animation) {
		// Only one animation runs at a time; starting one drops the previous one.
		stopAnimation();
		mAnimation = animation;
		mLastFrame = System.currentTimeMillis();
		postDelayed(mAnimator, 16);
	}

	public void stopAnimation() {
		mAnimation = null;
		removeCallbacks(mAnimator);
	}

	private boolean isZoomed() {
		// A scale within 1% above the fit counts as not zoomed, so the parent keeps sideways
		// drags.
		return mScale > mFitScale * 1.01f;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Each new drawable is fitted again from scratch.
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	/** Fits the whole image in the view, centred. */
	private void reset() {
		Drawable d = getDrawable();
		// This returns before layout gives a size, and for drawables with no intrinsic size,
		// because both would make the fit divide by zero.
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		stopAnimation();
		// Example: a 1080×1920 view and a 2160×1080 image give min(0.5, 1.78) = 0.5, so mX = 0 and
		// mY = (1920 − 540) / 2 = 690.
		mFitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		mScale = mFitScale;
		mX = (getWidth() - d.getIntrinsicWidth() * mScale) / 2;
		mY = (getHeight() - d.getIntrinsicHeight() * mScale) / 2;
		apply();
	}

	private void moveBy(float dx, float dy) {
		mX += dx;
		mY += dy;
		apply();
	}

	/** Keeps the image over the view (centred on an axis where it is smaller) and shows it. */
	private void apply() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		float w = d.getIntrinsicWidth() * mScale;
		float h = d.getIntrinsicHeight() * mScale;
		// Where the image is larger than the view, mX stays between getWidth() − w and 0, so no
		// gap opens at an edge. A 2160 px wide image in a 1080 px view gives the range −1080 to 0.
		mX = w <= getWidth() ? (getWidth() - w) / 2 : Math.max(getWidth() - w, Math.min(0, mX));
		mY = h <= getHeight() ? (getHeight() - h) / 2 : Math.max(getHeight() - h, Math.min(0, mY));
		mMatrix.setScale(mScale, mScale);
		mMatrix.postTranslate(mX, mY);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getParent() != null) {
			// The parent may intercept only while the image is not zoomed and only one finger is
			// down.
			getParent().requestDisallowInterceptTouchEvent(isZoomed() || event.getPointerCount() > 1);
		}
		mScaleGesture.onTouchEvent(event);
		if (!mScaleGesture.isInProgress()) {
			// The gesture detector is skipped during a pinch, so a pinch does not also pan or
			// fling.
			mGesture.onTouchEvent(event);
		}
		// Always consuming the event keeps the whole gesture coming to this view.
		return true;
	}
}
