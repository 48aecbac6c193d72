// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library), served only as an
// apklib. A vertical layout holding a header and the refreshable view: pulling down while the
// view is at its top shows the header, and releasing past the threshold starts a refresh that
// reaches the OnRefreshListener; onRefreshComplete() hides the header again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Only a pull down from the top is handled, and the header is a plain TextView padded by the pull
 * distance; the library also supports pulling up from the end and moves the whole layout instead.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** The header's text: the pull state and the last-updated label. */
	public class LoadingLayout {
		private CharSequence lastUpdated;

		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdated = label;
			showState(state);
		}
	}

	private final TextView header;
	private final LoadingLayout loadingLayout = new LoadingLayout();
	protected final T refreshableView;
	private final int touchSlop;
	private OnRefreshListener<T> onRefreshListener;
	private float downY;
	private boolean pulling;
	private boolean refreshing;
	private String state = "";

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its top, so a pull down means refresh. */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return refreshableView;
	}

	public LoadingLayout getLoadingLayoutProxy() {
		return loadingLayout;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	private int threshold() {
		return (int) (60 * getResources().getDisplayMetrics().density);
	}

	private void showState(String text) {
		state = text;
		CharSequence label = loadingLayout.lastUpdated;
		header.setText(label == null ? text : text + "\n" + label);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - downY > touchSlop && isReadyForPull()) {
				pulling = true;
			}
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return super.onTouchEvent(ev);
		}
		float pulled = (ev.getY() - downY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			header.setVisibility(VISIBLE);
			header.setPadding(0, (int) Math.min(Math.max(0, pulled), threshold()), 0, 0);
			// These header texts are fixed Chinese strings here, while the library takes its pull,
			// release and refreshing labels from string resources.
			showState(pulled >= threshold() ? "松开刷新" : "下拉刷新");
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			header.setPadding(0, 0, 0, 0);
			if (ev.getAction() == MotionEvent.ACTION_UP && pulled >= threshold()) {
				refreshing = true;
				showState("正在刷新...");
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(this);
				}
			} else {
				header.setVisibility(GONE);
			}
			return true;
		}
		return true;
	}
}
