package com.yk.cosmo.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Rounds the corners of a picture. TOP rounds only the two upper corners (a picture above a
 * text block); any other type rounds all four.
 */
public class BitmapFillet {
	public static final int TOP = 547120;

	/** A copy of src with rounded corners, radius in px; null for a null src. */
	public Drawable fillet(int type, Drawable src, int radius) {
		if (src == null) {
			return null;
		}
		Bitmap bitmap = Utils.toBitmap(src);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
		if (type == TOP) {
			canvas.drawRect(0, h / 2f, w, h, paint);
		}
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(0, 0, w, h), new Rect(0, 0, w, h), paint);
		return new BitmapDrawable(out);
	}
}
