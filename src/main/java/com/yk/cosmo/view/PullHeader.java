package com.yk.cosmo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yk.cosmo.R;

/**
 * The header that LXListView and ScrollRefreshView open while pulled down: its text says whether
 * letting go refreshes, and a spinner turns while refreshing. Closed, it is empty and takes no room.
 */
class PullHeader {
	final View view;
	/** The height past which letting go refreshes, and at which the header stays while refreshing. */
	final int refreshHeight;
	private final TextView text;
	private final ProgressBar progress;

	PullHeader(Context context, ViewGroup parent) {
		view = LayoutInflater.from(context).inflate(R.layout.lxlistview_header, parent, false);
		text = (TextView) view.findViewById(R.id.lxlistview_header_text);
		progress = (ProgressBar) view.findViewById(R.id.lxlistview_header_progress);
		refreshHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
	}

	int height() {
		return view.getLayoutParams().height;
	}

	void setHeight(int height, boolean refreshing) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = Math.max(height, 0);
		view.setLayoutParams(lp);
		if (refreshing) {
			text.setText(R.string.lxlistview_refreshing);
		} else {
			text.setText(lp.height >= refreshHeight ? R.string.lxlistview_release : R.string.lxlistview_pull);
		}
		progress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		// closed, nothing in it shows: a ListView measures a header of height 0 at its natural height
		text.setVisibility(lp.height > 0 ? View.VISIBLE : View.GONE);
	}
}
