/*
 * Binds broadcast entries to list rows showing a square thumbnail, the name, a formatted air time,
 * the next serial and a row of station icons. setDatas copies the entries and stores the image
 * loader, so it must run before any row is drawn. Thumbnails are delivered by a callback that
 * matches the view's tag against the loaded URL. The icon row is rebuilt on every bind from the
 * entry's source list, and falls back to a text tip when no source maps to an icon.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.LibBroadcastData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class LibBroadcastAdapter extends BaseAdapter {
	private final String TAG = "LibBroadcastAdapter";
	private AsyncImageLoader asyncImageLoader;
	private List<LibBroadcastData> mDatas = new ArrayList<LibBroadcastData>();
	private Context mContext;
	/**
	 * Requested thumbnail size in pixels for the 120dp square image.
	 */
	private int imgWidth;
	/**
	 * Margin in pixels on each side of a station icon or tip, so neighbouring icons sit 6dp apart.
	 */
	private int mDivider = 0;
	private ListView list;

	public LibBroadcastAdapter(Context context) {
		mContext = context;
		mDivider = Utils.dip2px(context, 3);
		imgWidth = Utils.dip2px(context, 120);
	}

	public LibBroadcastAdapter(Context context, ListView lv) {
		mContext = context;
		list = lv;
		mDivider = Utils.dip2px(context, 3);
		imgWidth = Utils.dip2px(context, 120);
	}

	public int getCount() {
		return mDatas.size();
	}

	public LibBroadcastData getItem(int index) {
		return mDatas.get(index);
	}

	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public ImageView pic;
		public TextView content;
		public TextView serial;
		public TextView time;
		public ImageView divider;
		public RelativeLayout main;
		public LinearLayout mBroadStation;

	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		View view = convertView;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_lib_third_broadcast, null);
			holder = new ViewHolder();
			holder.main = (RelativeLayout) view
					.findViewById(R.id.item_lib_third_broadcast_main);
			holder.pic = (ImageView) view
					.findViewById(R.id.item_lib_third_broadcast_image);
			holder.content = (TextView) view
					.findViewById(R.id.item_lib_third_broadcast_content);
			holder.serial = (TextView) view
					.findViewById(R.id.item_lib_third_broadcast_serial);
			holder.time = (TextView) view
					.findViewById(R.id.item_lib_third_broadcast_time);
			holder.divider = (ImageView) view
					.findViewById(R.id.item_lib_third_broadcast_divider);
			holder.mBroadStation = (LinearLayout) view
					.findViewById(R.id.item_lib_third_broad_value);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		LibBroadcastData data = mDatas.get(position);

		// 设置图片 缓存
		String thumb = StringUtil.getQiniuPicStyle(data.thumbnail,
				2, imgWidth, imgWidth);
		// The tag lets the callback find this image view only while the row still shows this URL.
		holder.pic.setTag(thumb);

		Drawable cachedImage = asyncImageLoader.loadDrawable(thumb,
				"thumbnail", new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) list
								.findViewWithTag(imageUrl);

						if (imageDrawable == null) { // 获取图片失败 用默认图片代替
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(null);
								imageViewByTag
										.setBackgroundColor(mContext
												.getResources()
												.getColor(R.color.grey_ef));
							}
						} else {
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}

					}
				});

		// Not cached yet, so the grey placeholder replaces the recycled row's old image until the
		// callback runs.
		if (null == cachedImage) {
			if (holder.pic.getTag() != null
					&& holder.pic.getTag().equals(thumb)) {

				holder.pic.setImageDrawable(null);
				holder.pic.setBackgroundColor(mContext.getResources().getColor(
						R.color.grey_ef));
			}
		} else {
			if (holder.pic.getTag() != null
					&& holder.pic.getTag().equals(thumb)) {

				holder.pic.setImageDrawable(cachedImage);
			}
		}

		// 设置文字内容
		holder.content.setText(data.cnName);
		holder.time.setText(TimeUtil.getNearFormatTime(String.valueOf(data.airtime)));

		// A non-empty serial gets a trailing space; an empty one clears any text left from a
		// recycled row.
		if (!StringUtil.isEmpty(data.nextSerial)) {
			holder.serial.setText(data.nextSerial + " ");
		} else {
			holder.serial.setText("");
		}

		// 加入电台icon到播出排播allSource
		if (data.source == null || data.source.size() == 0) {
			holder.mBroadStation.removeAllViews();
			return view;
		}

		
		// Recycled rows still hold the previous entry's icons, so the row is cleared before it is
		// rebuilt.
		holder.mBroadStation.removeAllViews();

		for (int i = 0; i < data.source.size(); i++) {
			ImageView sourPic = new ImageView(mContext);
			int sourcePic = Utils.getLibBroadSourceIcon(data.source.get(i));
			// A result of 0 means there is no icon resource for that source, so it is skipped
			// rather than added as an empty view.
			if (sourcePic != 0) {
				sourPic.setBackgroundDrawable(mContext.getResources().getDrawable(sourcePic));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(mDivider, 0, mDivider, 0);
				sourPic.setLayoutParams(lp);
				holder.mBroadStation.addView(sourPic);
			}
		}
		//无法显示，即没有图标 显示后面字样
		if (holder.mBroadStation.getChildCount() == 0) {
			TextView tipTv = new TextView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(mDivider, 0, mDivider, 0);
			tipTv.setLayoutParams(lp);
			tipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tipTv.setTextColor(mContext.getResources().getColor(R.color.grey_aa));
			tipTv.setText(mContext.getString(R.string.lib_no_bro_station));
			holder.mBroadStation.addView(tipTv);
		}
		
		
		return view;
	}

	/**
	 * Copies the given entries into the adapter's own list before refreshing.
	 */
	public void setDatas(List<LibBroadcastData> datas, AsyncImageLoader imageLoader) {
		asyncImageLoader = imageLoader;
		mDatas.clear();
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}
}
