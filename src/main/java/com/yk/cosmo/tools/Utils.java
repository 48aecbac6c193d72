package com.yk.cosmo.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.WebAcitivity;
import com.yk.cosmo.activity.group.TopicBodyActivity;
import com.yk.cosmo.activity.group.ViewpointBodyActivity;
import com.yk.cosmo.activity.home.KotoTamaDetailActivity;
import com.yk.cosmo.activity.library.LibraryDetailActivity;
import com.yk.cosmo.data.LibCategoriesData;

/**
 * Static helpers shared by the screens: sizes, server reply codes, the content-type router,
 * library category names and colours, network state and cache files.
 */
public class Utils {
	public static final String TAG = "Utils";

	/** Library category codes, in the order of the search tabs ("all" first). */
	private static final String[] LIB_CATEGORY_TAGS = { "all", "anime", "comic", "novel", "game", "music", "character", "role" };
	private static final String[] LIB_CATEGORY_NAMES = { "全部", "动画", "漫画", "小说", "游戏", "音乐", "人物", "角色" };
	private static final int[] LIB_CATEGORY_COLORS = { R.color.tag_other, R.color.tag_anime, R.color.tag_comic, R.color.tag_novel,
			R.color.tag_game, R.color.tag_music, R.color.tag_character, R.color.tag_role };
	private static final int[] LIB_CATEGORY_DRAWS = { R.drawable.bg_tag_other, R.drawable.bg_tag_anime, R.drawable.bg_tag_comic,
			R.drawable.bg_tag_novel, R.drawable.bg_tag_game, R.drawable.bg_tag_music, R.drawable.bg_tag_character,
			R.drawable.bg_tag_role };

	/** Broadcast sites a serial can be watched on: key, icon, Chinese name. */
	private static final String[] BROAD_SOURCES = { "bilibili", "iqiyi", "youku", "tencent" };
	private static final int[] BROAD_SOURCE_ICONS = { R.drawable.ic_source_bilibili, R.drawable.ic_source_iqiyi,
			R.drawable.ic_source_youku, R.drawable.ic_source_tencent };
	private static final int[] BROAD_SOURCE_NAMES = { R.string.source_bilibili, R.string.source_iqiyi,
			R.string.source_youku, R.string.source_tencent };

	private static final int[] TAMA_TEXT_COLORS = { R.color.tama_text_0, R.color.tama_text_1, R.color.tama_text_2,
			R.color.tama_text_3, R.color.tama_text_4, R.color.tama_text_5, R.color.tama_text_6, R.color.tama_text_7 };

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * True when the reply's status "code" equals the given code. A null reply or one that is not
	 * JSON gives false. Only compares, so it can be called several times on one reply.
	 */
	public static boolean judgeCodeValid(String response, String code, Context context) {
		if (response == null || code == null) {
			return false;
		}
		try {
			return code.equals(new JSONObject(response).optString("code", null));
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Opens the screen for a piece of content by its type. content is the id (or the url for
	 * links), name the title shown by the web screen, extra the source id of an inner link.
	 */
	public static void turnType(Context context, String type, String name, String content, String extra) {
		LogUtil.v(TAG, "turnType type=" + type + " content=" + content);
		if (type == null || content == null || content.length() == 0) {
			return;
		}
		Intent intent = null;
		if ("groupTopic".equals(type)) {
			intent = TopicBodyActivity.createIntent();
			intent.putExtra("TopicId", content);
		} else if ("viewpoint".equals(type)) {
			intent = ViewpointBodyActivity.createIntent();
			intent.putExtra("ViewpointId", content);
		} else if ("kototama".equals(type)) {
			intent = KotoTamaDetailActivity.createIntent();
			intent.putExtra(KotoTamaDetailActivity.KTTMID, content);
		} else if ("innerLink".equals(type)) {
			intent = WebAcitivity.createIntent();
			intent.putExtra("url", content);
			intent.putExtra("name", name);
			intent.putExtra("topId", extra);
		} else if ("outLink".equals(type)) {
			String url = content.startsWith("http") ? content : "http://" + content;
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		} else if ("dbEntry".equals(type) || categoryIndex(type) > 0) {
			intent = LibraryDetailActivity.createIntent();
			intent.putExtra("id", content);
		} else {
			return;
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static boolean isDigit(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) < '0' || str.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}

	/** A round copy of the picture (its centre square), transparent outside the circle. */
	public static Drawable toOvalBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		Bitmap src = toBitmap(drawable);
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (src.getWidth() - size) / 2;
		int top = (src.getHeight() - size) / 2;
		canvas.drawBitmap(src, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return new BitmapDrawable(out);
	}

	/** The drawable's bitmap, or the drawable drawn into a new one at its own size. */
	static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	private static int categoryIndex(String category) {
		return Arrays.asList(LIB_CATEGORY_TAGS).indexOf(category);
	}

	public static String getLibTypeCnName(String category) {
		int i = categoryIndex(category);
		return i > 0 ? LIB_CATEGORY_NAMES[i] : "";
	}

	/** R.color id of the category; unknown categories get the neutral one. */
	public static int getLibTypeColor(String category) {
		return LIB_CATEGORY_COLORS[Math.max(0, categoryIndex(category))];
	}

	/** R.drawable id of the category label background. */
	public static int getLibTypeDraw(String category) {
		return LIB_CATEGORY_DRAWS[Math.max(0, categoryIndex(category))];
	}

	private static int sourceIndex(String source) {
		return Arrays.asList(BROAD_SOURCES).indexOf(source);
	}

	/** R.drawable id of the site's icon, 0 for a site without one. */
	public static int getLibBroadSourceIcon(String source) {
		int i = sourceIndex(source);
		return i < 0 ? 0 : BROAD_SOURCE_ICONS[i];
	}

	/** R.string id of the site's Chinese name, 0 for a site without one. */
	public static int getLibBroadSourceCnName(String source) {
		int i = sourceIndex(source);
		return i < 0 ? 0 : BROAD_SOURCE_NAMES[i];
	}

	/** The first-level library categories, "all" first. A new list each call; callers may change it. */
	public static List<LibCategoriesData> GetLibFirstCategory() {
		List<LibCategoriesData> list = new ArrayList<LibCategoriesData>();
		for (int i = 0; i < LIB_CATEGORY_TAGS.length; i++) {
			LibCategoriesData data = new LibCategoriesData();
			data.id = String.valueOf(i);
			data.tag = LIB_CATEGORY_TAGS[i];
			data.name = LIB_CATEGORY_NAMES[i];
			data.thumbnail = "";
			list.add(data);
		}
		return list;
	}

	/** R.drawable id of the icon shown before a home barrage of this type. */
	public static int getKototamaImg(String type) {
		if ("kototama".equals(type)) {
			return R.drawable.ic_barrage_kototama;
		} else if ("groupTopic".equals(type)) {
			return R.drawable.ic_barrage_topic;
		} else if ("viewpoint".equals(type)) {
			return R.drawable.ic_barrage_viewpoint;
		}
		return R.drawable.ic_barrage_link;
	}

	/** R.color id of a danmaku text colour, index 0 to 7. */
	public static int getTamaTextColor(int index) {
		return TAMA_TEXT_COLORS[Math.abs(index) % TAMA_TEXT_COLORS.length];
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	public static int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getSystemVersionName() {
		return Build.VERSION.RELEASE;
	}

	/** Percent-encodes what a URI may not hold (spaces, Chinese...), keeping the URL's structure. */
	public static String encode(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
				continue;
			}
			int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
			try {
				for (byte b : url.substring(i, end).getBytes("UTF-8")) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			} catch (UnsupportedEncodingException e) {
				sb.append(c);
			}
			i = end - 1;
		}
		return sb.toString();
	}

	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Asks the launcher for a home-screen shortcut to this activity. */
	public static void createShortCut(Activity activity, int iconRes, int nameRes) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(activity, activity.getClass());
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(nameRes));
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, iconRes));
		activity.sendBroadcast(shortcut);
	}

	/** Total size of the files under dir, in MB; 0 when it does not exist. */
	public static double getDirSize(File dir) {
		return sizeOf(dir) / 1024.0 / 1024.0;
	}

	private static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	public static String convertSizeFormat(int size) {
		return String.valueOf(size);
	}

	/** Deletes the file, or the folder with everything in it. */
	public static void RecursionDeleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				RecursionDeleteFile(child);
			}
		}
		file.delete();
	}

	/** Copies to the end of in; a failure is logged and ends the copy. */
	public static void safeCopyStream(InputStream in, OutputStream out) {
		try {
			CopyStream(in, out, new byte[1024]);
		} catch (IOException e) {
			LogUtil.e(TAG, "safeCopyStream: " + e);
		}
	}

	/** Copies to the end of in through buf; an IOException reaches the caller. */
	public static void CopyStream(InputStream in, OutputStream out, byte[] buf) throws IOException {
		int count;
		while ((count = in.read(buf)) != -1) {
			out.write(buf, 0, count);
		}
		out.flush();
	}
}
