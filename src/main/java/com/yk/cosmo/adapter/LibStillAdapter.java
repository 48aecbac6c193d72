/*
 * Feeds a GridView with preview thumbnails in square cells, sized so that three cells plus an 18dp
 * margin fill the screen width. setDatas supplies both the rows and the shared AsyncImageLoader,
 * and getView needs that loader for every row. Each row builds a cropped thumbnail URL and tags
 * its ImageView with it. It then applies a cached drawable at once, or waits for the loader
 * callback. That callback finds the view by the same tag in the grid, so a recycled cell now
 * showing another URL is left alone.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yk.cosmo.R;
import com.yk.cosmo.data.EntryDetailData.BPreviews;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.AsyncImageLoader.ImageCallback;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class LibStillAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Holds the very list setDatas is given, not a copy, so clearDatas empties the caller's list
	 * as well.
	 */
	private List<BPreviews> mDatas = new ArrayList<BPreviews>();
	private GridView list;
	private AsyncImageLoader asyncImageLoader;
	private int width;
	private int imgWidth;

	public LibStillAdapter(GridView list, Context context) {
		mContext = context;
		this.list = list;
		// Cell side is a third of the screen width left after 18dp; with 1080px and 18dp mapping
		// to 54px, (1080 - 54) / 3 = 342.
		width = (DeviceInfo.getInstance(this.mContext).screenWidth - Utils
				.dip2px(this.mContext, 18)) / 3;
		// Image requests use 1.5 times the cell side, truncated to int, e.g. 342 * 1.5 = 513.
		imgWidth = (int) (width * 1.5);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public BPreviews getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_lib_still, null);
			ViewHolder vh = new ViewHolder();
			vh.layout = (RelativeLayout) convertView
					.findViewById(R.id.item_lib_still_rl);
			vh.pic = (ImageView) convertView
					.findViewById(R.id.item_lib_still_img);
			vh.shade = (ImageView) convertView
					.findViewById(R.id.item_lib_still_shade);
			convertView.setTag(vh);
		}
		LibStillAdapter.ViewHolder holder = (LibStillAdapter.ViewHolder) convertView
				.getTag();
		BPreviews data = mDatas.get(position);

		if (StringUtil.isEmpty(data.type)) {
			// 为空显示为作品
			holder.shade.setVisibility(View.GONE);
			holder.pic.setVisibility(View.VISIBLE);
		} else if (data.type.equals("innerLink")
				|| data.type.equals("outLink")) {
			// Link types show the shade over the picture; any other non-empty type changes neither
			// view, so a recycled cell keeps the visibility it had for its previous item.
			holder.shade.setVisibility(View.VISIBLE);
			holder.pic.setVisibility(View.VISIBLE);
		}
		// Builds the URL in two passes on the thumbnail: first a style of "!513x513r" with the
		// example size, then "gravity/North/crop" at "513x513".
		String url_temp = StringUtil.getQiniuPicStyle(data.thumbnail,
				"thumbnail", 0, 0,
				"!" + String.valueOf(imgWidth) + "x" + String.valueOf(imgWidth)
						+ "r");
		String url = StringUtil.getQiniuPicStyleAgain(url_temp,
				"gravity/North/crop", 0, 0, String.valueOf((imgWidth)) + "x"
						+ String.valueOf((imgWidth)));
		// The tag ties this view to its URL; the callback and the checks below look the view up by
		// it.
		holder.pic.setTag(url);
		Drawable cachedImage = asyncImageLoader.loadDrawable(url, "thumbnail",
				new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// Looks the view up by URL instead of using holder.pic, so a cell recycled
						// to another item before the load ends is not found and keeps its new
						// picture.
						ImageView pic = (ImageView) list
								.findViewWithTag(imageUrl);
						// A failed load clears the picture and shows a light grey background in
						// its place.
						if (imageDrawable == null) {
							if (pic != null) {
								pic.setImageDrawable(null);
								pic.setBackgroundColor(mContext.getResources()
										.getColor(R.color.grey_ef));
							}
						} else {
							if (pic != null) {
								pic.setImageDrawable(imageDrawable);
							}
						}
					}
				});
		if (cachedImage == null) {
			// The tag was set to url just above, so this test falls through to the else branch: a
			// cache miss gets the grey placeholder, a hit is shown at once.
			if (holder.pic.getTag() == null
					|| !holder.pic.getTag().equals(url)) {
			} else {
				holder.pic.setImageDrawable(null);
				holder.pic.setBackgroundColor(mContext.getResources().getColor(
						R.color.grey_ef));
			}
		} else {
			if (holder.pic.getTag() == null
					|| !holder.pic.getTag().equals(url)) {
			} else {
				holder.pic.setImageDrawable(cachedImage);
			}
		}
		// Forces the cell to a width-by-width square, e.g. 342 by 342 pixels.
		holder.layout.setLayoutParams(new LinearLayout.LayoutParams(width,
				width));
		return convertView;
	}

	public void setDatas(List<BPreviews> datas, AsyncImageLoader imgloader) {
		this.mDatas = datas;
		this.asyncImageLoader = imgloader;
		notifyDataSetChanged();
	}
	
	/**
	 * Empties the list in place without notifying the grid; a redraw needs setDatas or
	 * notifyDataSetChanged afterwards.
	 */
	public void clearDatas() {
		this.mDatas.clear();
	}

	public class ViewHolder {
		public RelativeLayout layout;
		public ImageView pic;
		public ImageView shade;
	}
}
