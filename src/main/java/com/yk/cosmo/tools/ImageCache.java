package com.yk.cosmo.tools;

import agu.bitmap.BitmapDecoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Image cache keyed by the hash code of the image path.
 */

public class ImageCache {

	private static final String TAG = "ImageCache";
	private MySharedPreference mySharedPreference;
	private LruCache<String, Bitmap> mMemCache;
	private LruCache<String, Bitmap> mItemMemCache;
	final private int hardCachedSize = 12 * 1024 * 1024;
	private Context mContext;
	private boolean mIsSmallScreen;
	protected DeviceInfo deviceInfo;

	private int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

	public interface ClearListener {
		public void aftetClean();

	}

	public ImageCache(Context context) {
		mMemCache = new LruCache<String, Bitmap>(hardCachedSize) {

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				// Every bitmap evicted or removed from this cache (not replaced) is recycled, so a
				// bitmap returned earlier must not be drawn once its entry is gone.
				if (newValue == null) {
					mMemCache.remove(key);
					oldValue.recycle();
					System.gc();
				}
			}
		};
		mItemMemCache = new LruCache<String, Bitmap>(hardCachedSize) {

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				mMemCache.remove(key);
				oldValue.recycle();
				System.gc();

			}
		};
		this.mContext = context;
		deviceInfo = new DeviceInfo(context);
		mySharedPreference = new MySharedPreference(context);
	}

	/**
	 * Get Bitmap from cache, decoding it from the file when not cached.
	 * 
	 * @param keyURL
	 *            Path of the image file; its hash code is the cache key.
	 * @return Bitmap matches the keyURL, null while it can't be loaded.
	 */

	public Bitmap getBitmap(String keyURL, boolean isPortrait)
			throws IOException {
		if (keyURL == null) {
			return null;
		}
		Log.i("ImageCache URL: ", keyURL);
		Bitmap result = null;
		result = this.getDataFromMem(keyURL);
		if (result == null) {
			if (isPortrait) {
				result = tryGetBitmap(keyURL, -1, deviceInfo.screenHeight);
			} else {
				result = tryGetBitmap(keyURL, -1, deviceInfo.screenHeight);
			}
			if (result != null)
				this.putDataToMem(keyURL, result);
			else
				return null;
		}
		return result;
	}

	public Bitmap convertBitmap(Bitmap inBitmap, int side, int type, int w,
			int h) {

		Bitmap cutBitmap;

		cutBitmap = Bitmap
				.createBitmap(w, h, Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(cutBitmap);
		Paint paint = new Paint();
		canvas.save();
		// Shifts the source left by side and down by type. With side = 100, type = 0 and w = 500,
		// source columns 100 to 599 fill the result. Pixels the source does not cover keep the new
		// bitmap's initial content.
		canvas.translate(-side, type);
		canvas.drawBitmap(inBitmap, 0, 0, paint);
		canvas.restore();

		return cutBitmap;
	}

	public Bitmap bitmapCut(String keyURL, boolean isLeft) {

		if (keyURL == null) {
			return null;
		}
		Bitmap result = null;
		// Each half is cached under the path plus "true" for the left half or "false" for the
		// right half.
		result = this.getItemDataFromMem(keyURL + String.valueOf(isLeft));
		Log.i("ImageCache", "display:" + keyURL + isLeft);
		if (result == null) {

			// 量出原图的宽高
			int outWidth = BitmapDecoder.from(keyURL).width();
			int outHeight = BitmapDecoder.from(keyURL).height();
			int screenWith = DeviceInfo.getInstance(mContext).screenWidth;

			// Height keeps the aspect ratio at screen width. For example, 2000x3000 on a 1080-wide
			// screen becomes 1080x1620.
			Bitmap bitmap = BitmapDecoder.from(keyURL)
					.config(Bitmap.Config.RGB_565).region(0, 0, outWidth, outHeight)
					.setIsSmallScreen(mIsSmallScreen)
					.scale(screenWith, (int) (outHeight
										* ((double) screenWith / outWidth)))
					.decode();

			if (bitmap == null) {
				return null;
			}

			LogUtil.v(TAG, "---befor--w:h=" + outWidth + ":" + outHeight + "----after w:h=" + bitmap.getWidth() + ":" + bitmap.getHeight());

			// An odd width loses its last column: a scaled width of 1081 gives two 540-wide
			// halves, and column 1080 is in neither.
			int w = bitmap.getWidth() / 2;
			int h = bitmap.getHeight();

			// Split the scaled image into a left and a right half and cache both
			Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, w, h);
			Bitmap bitmap2 = Bitmap.createBitmap(bitmap, w, 0, w, h);
			putItemDataToMem(keyURL + String.valueOf(true), bitmap1);
			putItemDataToMem(keyURL + String.valueOf(false), bitmap2);
			mItemMemCache.trimToSize(4);

			// Both halves are new bitmaps cut from narrower regions, so the full scaled image can
			// be released here.
			bitmap.recycle();
			bitmap = null;

			if (isLeft) {
				result = bitmap1;
			} else {
				result = bitmap2;
			}

		}
		return result;
	}

	/**
	 * Get Bitmap from cache.
	 * 
	 * @param keyURL
	 *            Cache key; its hash code is used as the map key.
	 * @return Bitmap matches the keyURL, null while no such cache entry
	 *         matches.
	 */
	protected Bitmap getDataFromMem(String keyURL) {
		Bitmap bitmap = null;
		if (keyURL == null)
			return bitmap;
		// The map key is the decimal hash code of the path, so two paths with equal hash codes
		// share one entry and read each other's bitmap.
		int hash_value = keyURL.toString().hashCode();
		keyURL = String.valueOf(hash_value);

		bitmap = mMemCache.get(keyURL);

		return bitmap;
	}

	protected Bitmap getItemDataFromMem(String keyURL) {
		Bitmap bitmap = null;
		if (keyURL == null)
			return bitmap;
		int hash_value = keyURL.toString().hashCode();
		keyURL = String.valueOf(hash_value);

		bitmap = mItemMemCache.get(keyURL);

		return bitmap;
	}

	/**
	 * Push Bitmap to cache.
	 * 
	 * @param keyURL
	 *            Cache key; its hash code is used as the map key.
	 * @param bitmap
	 *            Future key cache entry.
	 */
	public void putDataToMem(String keyURL, Bitmap bitmap) {
		if (keyURL == null || bitmap == null)
			return;
		int hash_value = keyURL.toString().hashCode();
		keyURL = String.valueOf(hash_value);

		synchronized (mMemCache) {
			mMemCache.put(keyURL, bitmap);
		}

		mMemCache.trimToSize(4);
	}

	public void putItemDataToMem(String keyURL, Bitmap bitmap) {
		if (keyURL == null || bitmap == null)
			return;
		int hash_value = keyURL.toString().hashCode();
		keyURL = String.valueOf(hash_value);

		synchronized (mItemMemCache) {
			mItemMemCache.put(keyURL, bitmap);

		}
	}

	/**
	 * Returns the sample size for an image which has dimens.outWidth by
	 * dimens.outHeight dimension which bounds within maxWidth and maxHeight
	 * bounds.
	 * 
	 * @param options
	 *            The BitmapFactory.Options contains the dimensions.
	 * @param minSideLength
	 *            the least width of the returned bitmap
	 * @param maxNumOfPixels
	 *            the maximum number of pixels is allowed
	 * @return sample size
	 */
	protected int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			// Up to 8 the size is rounded up to a power of two (3 becomes 4, 5 becomes 8). Above 8
			// it is rounded up to a multiple of 8 (9 and 13 become 16, 17 becomes 24).
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * Returns the initial size for an image which has dimens.outWidth by
	 * dimens.outHeight dimension which bounds within maxWidth and maxHeight
	 * bounds.
	 * 
	 * @param options
	 *            The BitmapFactory.Options contains the dimensions.
	 * @param minSideLength
	 *            the least width of the returned bitmap
	 * @param maxW
	 *            the width bound, -1 for none
	 * @return initial size
	 */
	protected int computeInitialSize(BitmapFactory.Options options,
			int minSideLength, int maxW) {
		double w = options.outWidth;
		double h = options.outHeight;
		Log.i("ImageCache", "w-h= " + w + "-" + h);

		int lowerBound;
		// For example, w = 4000 and maxW = 1000 give ceil(sqrt(4)) = 2. With no bound the lower
		// limit is 1.
		lowerBound = (maxW == -1) ? 1 : (int) Math.ceil(Math.sqrt(w / maxW));

		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength),
						Math.floor(h / minSideLength));

		// When the two limits conflict, the lower limit wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}

		if ((maxW == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	//
	// bitmapFactory小图未做处理
	//
	public static int simpleComputeInitialSize(BitmapFactory.Options options) {
		// 量出原图的宽高
		double w = options.outWidth;
		double h = options.outHeight;
		Log.i("ImageCache", "w-h= " + w + "-" + h);

		int inSampleSize = 1;
		// 如果原图的当前宽高乘积 > 2MB的预设值
		while (w * h > (2 * 1024 * 1024)) {
			inSampleSize *= 2;
			// 宽高都缩小为原来的1/inSampleSize
			w = (double) options.outWidth / inSampleSize;
			h = (double) options.outHeight / inSampleSize;
		}

		return inSampleSize;
	}

	public Bitmap tryGetBitmap(String imgFile, int minSideLength, int maxNumOfPixels) {
		Bitmap bm = null;
		if (imgFile == null || imgFile.length() == 0) {
			return null;
		}
		FileInputStream fis = null;
		Log.i("Try get bitmap", "start!!!");
		try {
			if (new File(imgFile).exists()) {
				LogUtil.v("ImageCache", "----refer--imgfile = " + imgFile);
				fis = new FileInputStream(imgFile);
				Log.i("Try get bitmap", "open file now");
				FileDescriptor fd = fis.getFD();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// First pass reads only the header sizes into options and allocates no pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFileDescriptor(fd, null, options);

				options.inSampleSize = simpleComputeInitialSize(options);

				Log.i("manku",
						"options.inSampleSize=" + options.inSampleSize);

				Log.i("Try get bitmap", "after caculate width and height");
				// Width or height -1 means the header could not be decoded, so there is nothing to
				// load.
				if (options.outHeight == -1 || options.outWidth == -1) {
					return null;
				}
				try {
					options.inJustDecodeBounds = false;
					options.inPurgeable = true;
					options.inInputShareable = true;
					Log.i("Try get bitmap", "begin to decode sampleSize="
							+ options.inSampleSize);
					// Sample sizes 1, 2 and 4 are decoded at full region and scaled to the screen
					// width. Larger images are decoded by BitmapFactory at the computed sample
					// size.
					if (options.inSampleSize < 8) {
						int w = DeviceInfo.getInstance(mContext).screenWidth;

						if (mySharedPreference.getBrowserType()) {
							LogUtil.i(TAG,
									"---------------------------------------竖屏gallery");

							bm = BitmapDecoder.from(imgFile)
									.config(Bitmap.Config.RGB_565)
									.region(0, 0, options.outWidth, options.outHeight)
									.setIsSmallScreen(mIsSmallScreen)
									.scale(w, (int) (options.outHeight
														* ((double) w / options.outWidth)))
									.decode();


						} else {
							LogUtil.i(TAG,
									"-------------------------------------横屏和卷纸");
							LogUtil.v(TAG, "--- options.outWidth=" + options.outWidth + "--options.outHeight=" + options.outHeight);
							bm = BitmapDecoder.from(imgFile)
									.config(Bitmap.Config.RGB_565)
									.setIsSmallScreen(mIsSmallScreen)
									.region(0, 0, options.outWidth, options.outHeight)
									.scale(w, (int) (options.outHeight
														* ((double) w / options.outWidth)))
									.decode();

						}
					} else {
						bm = BitmapFactory.decodeFile(imgFile, options);
					}

					if (bm == null) {
						return null;
					}
				} catch (OutOfMemoryError e) {
					// Out of memory empties the main cache and gives null; the decode is not
					// retried.
					clearCache();
					bm = null;
				}
			} else {
				return null;
			}
		} catch (IOException e) {
			Log.i("Try get bitmap", "io error!!!");
			bm = null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return bm;
	}

	private Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(
				width,
				height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Evicts all entries from the main memory cache.
	 */
	public void clearCache() {
		mMemCache.evictAll();
	}
}
