/*
 * Extends ScrollView so that each scroll change reaches a registered listener twice: once directly
 * with the raw offsets, and once through a Handler message that sorts the position into near
 * bottom, top or in between, and into stopped. The Handler is created only by init(), which
 * getView() calls after it finds a first child, so getView() must run once the content is attached
 * and before any scrolling.
 */
package com.yk.cosmo.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.Utils;

public class AutoLoadingScrollView extends ScrollView
{
	private static final String TAG = "AutoLoadingScrollView";
	protected void onScrollChanged(int l, int t, int oldl, int oldt) 
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null)
		{
			onScrollListener.onAutoScroll(l, t, oldl, oldt);
		}
		// Posting with zero delay runs the position check from the message queue after this
		// callback returns, not inside it.
		handler.sendMessageDelayed(handler.obtainMessage(1), 0);
	}
	private Context mContext;
	private OnScrollListener onScrollListener;
	private View view;
	/**
	 * Compared against getScrollY() to report a stop. It starts at -1 and is only read in this
	 * class, so callers decide when it is set.
	 */
	public int lastScrollY = -1;
	private Handler handler;
	private float mLastY = 0;
	private boolean isFist = true;
	float startY = 0;
	public AutoLoadingScrollView(Context context)
	{
		super(context);
		mContext = context;
	}
	
	public AutoLoadingScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
	}

	public AutoLoadingScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}
	
	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}

	@Override
	public int computeVerticalScrollOffset() {
		return super.computeVerticalScrollOffset();
	}

	@Override
	public boolean canScrollVertically(int direction) {
		LogUtil.v(TAG, "--offset="+computeVerticalScrollOffset()+"--range="+computeVerticalScrollRange()+"--direction="+direction);
		return super.canScrollVertically(direction);
	}
	
	private void init()
	{
		// reports bottom / top / scrolling / stopped to the listener
		handler = new Handler()
		{
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case 1:
					
					// Near-bottom test with a 100dp margin. For a child 2000px tall, 100dp as
					// 300px and a viewport of 800px, onBottom fires once scrollY reaches 900,
					// since 1700 <= 900 + 800. It is checked first, so content shorter than the
					// viewport plus the margin reports bottom even at scrollY 0.
					if (view.getMeasuredHeight() - Utils.dip2px(mContext, 100) <= getScrollY() + getHeight())
					{
						if (onScrollListener != null)
						{
							onScrollListener.onBottom();
						}
					} 
					else if (getScrollY() == 0 )
					{
						if (onScrollListener != null)
						{
							onScrollListener.onTop();
						}
					}
					else 
					{
						if (onScrollListener != null)
						{
							onScrollListener.onScroll();
						}
					}
					
					//停止 滚动
					if(getScrollY()==lastScrollY)
					{
						if (onScrollListener != null)
						{
							onScrollListener.onstop();
						}
					}
					break;
				}
			};
		};
	}
	
	public void getView() {
		view = getChildAt(0);
		if(view!=null)
			init();
	}
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public interface OnScrollListener
	{
		/**
        * 滚动的回调接口
        */
		public void onAutoScroll(int x, int y, int oldx, int oldy);
		public void onBottom();
		public void onTop();
		public void onScroll();
		public void onstop();
		//检测是都滚到了首个或者最后一个item
		public void checkShowItem();
		public void onSelectItem();
	}
}
