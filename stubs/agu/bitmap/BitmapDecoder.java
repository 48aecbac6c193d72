// Stand-in for the agu BitmapDecoder library (agu.bitmap), which no registry serves. Decodes an
// image file: the size of the original, or a region of it scaled to the size asked for, read
// through BitmapFactory with power-of-two sampling so large pictures fit in memory.
package agu.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

public class BitmapDecoder {
	private final String path;
	private BitmapFactory.Options bounds;
	private Bitmap.Config config = Bitmap.Config.ARGB_8888;
	private Rect region;
	private int scaleWidth, scaleHeight;
	/** Kept as given; the decoding does not depend on it. */
	private boolean isSmallScreen;

	private BitmapDecoder(String path) {
		this.path = path;
	}

	public static BitmapDecoder from(String path) {
		return new BitmapDecoder(path);
	}

	private BitmapFactory.Options bounds() {
		if (bounds == null) {
			bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, bounds);
		}
		return bounds;
	}

	/** Width of the original picture, or -1 when it cannot be read. */
	public int width() {
		return bounds().outWidth;
	}

	public int height() {
		return bounds().outHeight;
	}

	public BitmapDecoder config(Bitmap.Config config) {
		this.config = config;
		return this;
	}

	public BitmapDecoder region(int left, int top, int right, int bottom) {
		region = new Rect(left, top, right, bottom);
		return this;
	}

	public BitmapDecoder setIsSmallScreen(boolean isSmallScreen) {
		this.isSmallScreen = isSmallScreen;
		return this;
	}

	public BitmapDecoder scale(int width, int height) {
		scaleWidth = width;
		scaleHeight = height;
		return this;
	}

	/** The decoded picture, or null when the file cannot be read or the sizes are empty. */
	public Bitmap decode() {
		int w = width(), h = height();
		if (w <= 0 || h <= 0) {
			return null;
		}
		Rect r = region != null ? new Rect(region) : new Rect(0, 0, w, h);
		if (!r.intersect(0, 0, w, h)) {
			return null;
		}
		int outW = scaleWidth > 0 ? scaleWidth : r.width();
		int outH = scaleHeight > 0 ? scaleHeight : r.height();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = config;
		opts.inSampleSize = 1;
		while (r.width() / (opts.inSampleSize * 2) >= outW && r.height() / (opts.inSampleSize * 2) >= outH) {
			opts.inSampleSize *= 2;
		}
		Bitmap full = BitmapFactory.decodeFile(path, opts);
		if (full == null) {
			return null;
		}
		float s = (float) full.getWidth() / w;
		int left = Math.min(full.getWidth() - 1, (int) (r.left * s));
		int top = Math.min(full.getHeight() - 1, (int) (r.top * s));
		int cw = Math.max(1, Math.min(full.getWidth() - left, Math.round(r.width() * s)));
		int ch = Math.max(1, Math.min(full.getHeight() - top, Math.round(r.height() * s)));
		Bitmap cropped = Bitmap.createBitmap(full, left, top, cw, ch);
		Bitmap out = Bitmap.createScaledBitmap(cropped, outW, outH, true);
		if (cropped != full && cropped != out) {
			cropped.recycle();
		}
		if (full != out) {
			full.recycle();
		}
		return out;
	}
}
