/*
 * Maps 0..1 onto 0..1 along a tangent curve whose slope is 2 at both ends and 1 in the middle, so
 * motion slows toward the midpoint and speeds up again.
 */
package com.yk.cosmo.danmu;

import android.view.animation.Interpolator;

public class DecelerateAccelerateInterpolato implements Interpolator{

	@Override
	public float getInterpolation(float input) {
		return (float)Math.tan(((input*2.0f) - 1.0f)/4.0f * Math.PI)/2.0f + 0.5f;
	}

}
