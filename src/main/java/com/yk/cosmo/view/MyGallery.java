package com.yk.cosmo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that moves one item per fling. next() advances one item, as auto-play does. When a
 * touch ends, OverCallBack.isChange is called; a fling past the first or last item calls
 * overLeft or overRight.
 */
public class MyGallery extends Gallery {
	private OverCallBack mOverCallBack;

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOverCallBack(OverCallBack overCallBack) {
		mOverCallBack = overCallBack;
	}

	/** Scrolls to the next item; if that item is not laid out yet it is selected directly. */
	public void next() {
		int pos = getSelectedItemPosition();
		if (getAdapter() == null || pos + 1 >= getAdapter().getCount()) {
			return;
		}
		if (getChildAt(pos + 1 - getFirstVisiblePosition()) != null) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		} else {
			setSelection(pos + 1);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int pos = getSelectedItemPosition();
		if (velocityX > 0) {
			if (pos <= 0 && mOverCallBack != null) {
				mOverCallBack.overLeft();
			}
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		} else {
			if (getAdapter() != null && pos >= getAdapter().getCount() - 1 && mOverCallBack != null) {
				mOverCallBack.overRight();
			}
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mOverCallBack != null) {
			mOverCallBack.isChange();
		}
		return handled;
	}

	public interface OverCallBack {
		void overRight();

		void overLeft();

		void isChange();
	}
}
