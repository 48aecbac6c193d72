/*
 * Shows one tile's thumbnail as its background, passed through BitmapFillet with the TOP option
 * and a 9 dp value. The thumbnail comes from an AsyncImageLoader, which callers must set along
 * with thumbnail before loading. If loadDrawable returns a drawable at once, it is applied
 * immediately; the callback handed to the loader applies any drawable delivered later. recycle
 * clears the background and the cached drawable. The column, row, tag and handler fields are plain
 * holders for the owning layout.
 */
package com.yk.cosmo.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.BitmapFillet;
import com.yk.cosmo.tools.Utils;

public class FlowView extends ImageView {

	private final String TAG = "FlowView";
	private Context context;
	public String testname;
	private FlowTag flowTag;
	private int columnIndex;
	private int rowIndex;
	public String thumbnail;
	public int borderTop;
	public int borderBottom;
	private Handler viewHandler;
	public AsyncImageLoader mAsyncImageLoader;
	public Drawable mCachedImage;
	public Bitmap bitmap ;
	public BitmapFillet fillet;
	
	public FlowView(Context context) {
		super(context);
		this.context = context;
		Init();
	}

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Init();
	}

	public FlowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		Init();
	}

	private void Init() {
		fillet = new BitmapFillet();
	}
	
	/**
	 * Does nothing until setAsyncImageLoader has been called. A null return clears any earlier
	 * background until the callback, if called, applies the loaded drawable.
	 */
	public void LoadImage()
	{
		if (mAsyncImageLoader != null) 
		{
			mCachedImage = mAsyncImageLoader.loadDrawable(thumbnail,
					"thumbnail", new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) 
						{
							// The 9 is in dp and is converted to pixels for this view's context.
							FlowView.this.setBackgroundDrawable(fillet.fillet(BitmapFillet.TOP, imageDrawable, Utils.dip2px(context, 9)));
						}
					});

			if (mCachedImage == null) 
			{
				setBackgroundDrawable(null);
			} 
			else 
			{
				setBackgroundDrawable(fillet.fillet(BitmapFillet.TOP, mCachedImage, Utils.dip2px(context, 9)));
			}
		}

	}

	/**
	 * Unlike LoadImage, a null return leaves the current background in place, so the old image
	 * stays shown while the loader fetches again.
	 */
	public void ReloadImage() 
	{
		if (mAsyncImageLoader != null) 
		{
			mCachedImage = mAsyncImageLoader.loadDrawable(thumbnail,
					"thumbnail", new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) 
						{
							FlowView.this.setBackgroundDrawable(fillet.fillet(BitmapFillet.TOP, imageDrawable, Utils.dip2px(context, 9)));
						}
					});

			if (mCachedImage != null)
			{
				setBackgroundDrawable(fillet.fillet(BitmapFillet.TOP, mCachedImage, Utils.dip2px(context, 9)));
			}
		}


	}

	public void recycle()
	{
		// The background and the drawable reference are cleared on the calling thread. Only the
		// old drawable's callback is released on the new thread.
		this.setBackgroundDrawable(null);
		// Copied to a final local so the thread still holds the old drawable after the field is
		// nulled.
		final Drawable cached = mCachedImage;
		mCachedImage = null;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(cached!=null ){
					cached.setCallback(null);
			
				}
			}
		}).start();
	}

	public FlowTag getFlowTag() {
		return flowTag;
	}

	public void setFlowTag(FlowTag flowTag) {
		this.flowTag = flowTag;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public Handler getViewHandler() {
		return viewHandler;
	}

	/**
	 * Returns this, so the call can be chained after construction.
	 */
	public FlowView setViewHandler(Handler viewHandler) {
		this.viewHandler = viewHandler;
		return this;
	}


	public void setAsyncImageLoader(AsyncImageLoader asyncImageLoader) {
		this.mAsyncImageLoader = asyncImageLoader;
	}

	/**
	 * The UI runnable reads mCachedImage when it runs, not when the thread starts. context must be
	 * an Activity, or the cast throws ClassCastException.
	 */
	class LoadImageThread extends Thread {

		@Override
		public void run() {
			((Activity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					FlowView.this.setBackgroundDrawable(fillet.fillet(BitmapFillet.TOP, mCachedImage, Utils.dip2px(context, 9)));
				}
			});
		}
		
	}

}
