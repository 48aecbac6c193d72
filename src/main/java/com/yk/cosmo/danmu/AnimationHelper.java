/*
 * Builds linear TranslateAnimations that move a bullet comment sideways or vertically. Each
 * duration comes from the travel distance measured against the screen size, stretched by a random
 * factor. Each builder writes a value back into the given Barrages object: the horizontal one
 * stores its duration, the vertical one its speed. Fill-after keeps the view at its end position.
 */
package com.yk.cosmo.danmu;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.yk.cosmo.data.NavData;
import com.yk.cosmo.tools.DeviceInfo;

public class AnimationHelper {

	private final static String TAG = "AnimationHelper";

	/**水平弹幕动画
	 * @param context
	 * @param danMu
	 * @param fromX
	 * @param toX
	 * @return
	 */
	public static Animation createHorTranslateAnim(Context context,NavData.Barrages danMu,int fromX, int toX) {

		TranslateAnimation tlAnim = new TranslateAnimation(fromX, toX, 0, 0);
		// The base is 3000 ms per full screen width of travel, multiplied by 1 plus a value in [0,
		// 0.5), because Math.random()*10%5 lies in [0, 5). For example, 540 px on a 1080 px screen
		// gives 1500 ms, which can stretch to just under 2250 ms.
		long duration = (long) ((Math.abs(toX - fromX) * 1.0f / DeviceInfo.getInstance(context).screenWidth * 3000) * (1 + (Math.random()*10%5)/10));
		tlAnim.setDuration(duration);
		danMu.duration = duration;
		tlAnim.setInterpolator(new LinearInterpolator());
		tlAnim.setFillAfter(true);
		return tlAnim;
	}
	/**垂直弹幕动画
	 * @param context
	 * @param fromY
	 * @param toY
	 * @return
	 */
	public static Animation createVerTranslateAnim(Context context,int fromY, int toY,NavData.Barrages danMu) {
		TranslateAnimation tlAnim = new TranslateAnimation(0, 0, fromY, toY);

		// The *10/10 cancels, so the factor is 1 + 2*random, in [1, 3). A full screen height of
		// travel therefore takes from 3000 to just under 9000 ms.
		long duration = (long) ((Math.abs(toY - fromY) * 1.0f / DeviceInfo.getInstance(context).screenHeight * 3000) * (1 + Math.random()*10/10 * 2));

		tlAnim.setDuration(duration);
		// Speed is in pixels per millisecond: 900 px over 3000 ms gives 0.3.
		danMu.speed = Math.abs(toY - fromY) * 1.0f / duration;
		tlAnim.setInterpolator(new LinearInterpolator());
		tlAnim.setFillAfter(true);
		return tlAnim;
	}
}
