/*
 * Saves bitmaps to files, loads image files back into bitmaps, copies picked content into the app
 * cache and clears the thumbnail directory named in LocalSettings. Loading first decodes only the
 * bounds, then picks a power-of-two sample size from a pixel budget before the real decode. The
 * instance methods keep no state of their own. Failures in the loaders and copyToCache are printed
 * and turned into a null result.
 */
package com.yk.cosmo.tools;

import agu.bitmap.BitmapDecoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.yk.cosmo.settings.LocalSettings;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
	private final String TAG = "FileUtils";

	public FileUtils(Context context) {
	}

	private String getStorageDirectory() {
		return LocalSettings.thumbnailDir;
	}

	/**
	 * 保存图片到SD卡
	 *
	 * @param fileName
	 *            文件名称
	 * @param bitmap
	 * @throws IOException
	 */
	public void savaBitmap(String fileName, Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			return;
		}
		File file = new File(fileName);
		// createNewFile does nothing if the file exists, and the FileOutputStream then truncates
		// it, so an old file is overwritten. Quality 100 has no effect for PNG, which is lossless.
		file.createNewFile();
		FileOutputStream fos = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.flush();
		fos.close();
	}

	public void savaOvalBitmap(String fileName, Bitmap outOval) throws IOException {
		if (outOval == null) {
			return;
		}
		File file = new File(fileName);
		file.createNewFile();
		FileOutputStream fos = new FileOutputStream(file);
		outOval.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.flush();
		fos.close();
	}

	public static void saveBitmap(String fileName,Bitmap bitmap) throws IOException{
        if (bitmap == null){
            return;
        }
        File file = new File(fileName);
        file.createNewFile();
        FileOutputStream fos = new FileOutputStream(file);
        // Unlike the two instance savers, this static one writes JPEG at maximum quality, whatever
        // extension fileName has.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();
	  }

	/**
	 * 从SD卡获取图片
	 *
	 * @param fileName
	 * @return
	 */
	public Bitmap getBitmap(String fileName) {
		if (fileName == null || fileName.length() == 0) return null;
		Bitmap bmImg = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName);
			FileDescriptor fd = fis.getFD();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fd,null,options);
			options.inSampleSize = simpleComputeInitialSize(options);
			// Bounds decoding reports -1 for width and height when the file is not a decodable
			// image, and bmImg then stays null.
			if (options.outHeight != -1 && options.outWidth != -1)
			{
				options.inJustDecodeBounds = false;
				// The whole image region is decoded at its full bounds size in RGB_565, which uses
				// two bytes per pixel.
				bmImg = BitmapDecoder.from(fileName)
						.config(Bitmap.Config.RGB_565)
						.region(0, 0,
								options.outWidth, options.outHeight)
						.scale(options.outWidth, options.outHeight)
						.decode();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
		return bmImg;
	}

	/**
	 * 从SD卡获取图片
	 *
	 * @param fileName
	 * @return
	 */
	public Bitmap getBitmapTopicRelease(String fileName) {
		if (fileName == null || fileName.length() == 0) return null;
		Bitmap bmImg = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName);
			FileDescriptor fd = fis.getFD();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fd,null,options);
			options.inSampleSize = computeSizeTopicRelease(options);

			if (options.outHeight != -1 && options.outWidth != -1)
			{
				options.inJustDecodeBounds = false;
				// Here the computed inSampleSize is applied, so a large image comes back
				// downsampled by that power of two.
				bmImg = BitmapFactory.decodeFile(fileName, options);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
		}
		return bmImg;
	}

	/**
	 * 判断文件是否存在
	 *
	 * @param fileName
	 * @return
	 */
	public boolean isFileExists(String fileName) {
		return new File(fileName).exists();
	}

	/**
	 * 获取文件的大小
	 *
	 * @param filePath
	 * @return
	 */
	public long getFileSize(String filePath) {
		return new File(filePath).length();
	}

	/**
	 * 如果存在删除文件夹内的所有文件以及它文件夹自身
	 */
	public void deleteFile() {
		File file = new File(getStorageDirectory());
		if (file.exists()) {
			if (file.isDirectory()) {
				// Only direct entries are deleted. File.delete fails on a subdirectory that still
				// holds files, and the final delete of the directory then fails too.
				String fileList[] = file.list();
				for (int i = 0; i < fileList.length; i++) {
					new File(file, fileList[i]).delete();
				}
			}
			file.delete();
		}
	}

	// Doubles the sample size until the scaled pixel count fits the limit.
	public int simpleComputeInitialSize(BitmapFactory.Options options) {
		double originalWidth = options.outWidth;
		double originalHeight = options.outHeight;
		double totalPixels = originalWidth * originalHeight;
		double outTotalPixels = 1024*512;
		int initialSize = 1;
		// For a 4000x3000 image (12,000,000 pixels against 524,288) the size goes 2, 4, 8 and
		// stops at 8, where 500x375 = 187,500 fits. When bounds decoding failed, -1 times -1 gives
		// 1 pixel and the result is 1.
		while(totalPixels > outTotalPixels){
			initialSize = initialSize * 2;
			totalPixels = originalWidth / initialSize * (originalHeight / initialSize);
		}
		return initialSize;
	}

    // Doubles the sample size until the scaled pixel count fits the limit.
    public int computeSizeTopicRelease(BitmapFactory.Options options) {
        double originalWidth = options.outWidth;
        double originalHeight = options.outHeight;
        double totalPixels = originalWidth * originalHeight;
        double outTotalPixels = 600*150;
        int initialSize = 1;
 		// The budget is 90,000 pixels. The same 4000x3000 image needs 16, since 8 still leaves
 		// 187,500 pixels and 16 gives 250x187.5 = 46,875.
 		while(totalPixels > outTotalPixels){
 			initialSize = initialSize * 2;
 			totalPixels = originalWidth / initialSize * (originalHeight / initialSize);
 		}       
        return initialSize;
    }

	/** 把选中的图片复制到缓存目录，返回文件路径 */
	public static String copyToCache(Context context, Uri uri) {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// The millisecond timestamp gives each copy its own name; nothing here removes earlier
			// copies.
			File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis());
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including an unreadable uri, yields null rather than an exception, so
			// callers must check for null. A partly written file may remain in the cache.
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
