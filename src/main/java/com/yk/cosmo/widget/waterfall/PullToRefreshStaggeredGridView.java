package com.yk.cosmo.widget.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of the staggered waterfall cells; StaggeredAdapter looks its images up in it by tag.
 */
public class PullToRefreshStaggeredGridView extends FrameLayout {

	public PullToRefreshStaggeredGridView(Context context) {
		super(context);
	}

	public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
