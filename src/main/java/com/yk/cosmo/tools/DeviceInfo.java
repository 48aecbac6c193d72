/*
 * Measures the screen once from an Activity and splits it into five padded rectangles: a
 * full-height left column, a full-height right column, and a middle column cut into a top strip, a
 * central menu area and a bottom strip. The hit tests read the public Rect fields, so
 * initLeftRects, called directly or through getLeftRects, must run before any isIn* call. getRects
 * builds its own fresh list instead.
 */
package com.yk.cosmo.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfo {

	public int screenHeight;
	public int screenWidth;
	public float density;
	
	private Context mContext;
	
	public static DeviceInfo instance = null;
	
	/**
	 * Only the first context is used; later calls return the same object with its old screen size
	 * and context, even if the argument differs.
	 */
	public static DeviceInfo getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfo(context);
		}
		return instance;
	}
	
	public DeviceInfo(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		mContext = context;
		density = context.getResources().getDisplayMetrics().density;//获取屏幕密度
	}
	
	public void initLeftRects() {
		final int pading = Utils.dip2px(mContext, PADING);
		int width = (screenWidth - pading * 4) / 3;
		int height = screenHeight - pading * 2;
		int middle_height = (screenHeight - pading * 4) / 5;
		// With a 1080x1920 screen and pading 24: width = 984/3 = 328 and middle_height = 1824/5 =
		// 364, so mMiddle spans x 376..704 and y 412..1504.
		mMiddle = new Rect(pading * 2 + width, pading * 2 + middle_height, pading * 2 + width * 2, pading * 2 + middle_height * 4);
		mLeft = new Rect(pading, pading, pading + width, pading + height);
		mRight = new Rect(screenWidth - width - pading, pading, screenWidth - pading, screenHeight - pading);
		mMiddleTop = new Rect(pading * 2 + width, pading, screenWidth - width - pading, pading + middle_height);
		mMiddleBottom = new Rect(pading * 2 + width, pading * 3 + middle_height * 4, screenWidth - width - pading, screenHeight - pading);
	}
	
	public boolean isInLeft(int x, int y) {
		return mLeft.contains(x, y);
	}
	
	public boolean isInRight(int x, int y) {
		// The middle top and bottom strips count as right, so of the middle column only mMiddle
		// reports as menu.
		return mRight.contains(x, y) || mMiddleTop.contains(x, y) || mMiddleBottom.contains(x, y);
	}
	
	public boolean isInMenu(int x, int y) {
		return mMiddle.contains(x, y);
	}
	
	public final int PADING = 8;
	
	public Rect mMiddle;
	public Rect mLeft;
	public Rect mRight;
	public Rect mMiddleTop;
	public Rect mMiddleBottom;
	
	public List<Rect> getRects() {
		final int pading = Utils.dip2px(mContext, PADING);
		int width = (screenWidth - pading*4) / 3;
		int height = screenHeight - pading * 2;
		int middle_height = (screenHeight - pading * 4) / 5;
		List<Rect> rectList = new ArrayList<Rect>();
		Rect middle = new Rect(pading*2+width, pading*2+middle_height, pading*2+width*2, pading*2+middle_height*4);
		rectList.add(middle);
		Rect left = new Rect(pading, pading, pading+width, pading+height);
		rectList.add(left);
		Rect rigth = new Rect(screenWidth-width-pading, pading, screenWidth-pading, screenHeight-pading);
		rectList.add(rigth);
		Rect middle_top = new Rect(pading+width, pading, pading*2+width*2, pading+middle_height);
		rectList.add(middle_top);
		Rect middle_bottom = new Rect(pading+width, pading*3+middle_height*4, pading*2+width*2, screenHeight-pading);
		rectList.add(middle_bottom);
		return rectList;
	}
	
	
	
	public List<Rect> getLeftRects() {
		initLeftRects();
		List<Rect> rectList = new ArrayList<Rect>();
		// These are the live field objects, so changing a Rect in this list also changes what the
		// hit tests see.
		rectList.add(mMiddle);
		rectList.add(mLeft);
		rectList.add(mRight);
		rectList.add(mMiddleTop);
		rectList.add(mMiddleBottom);
		return rectList;
	}
}
