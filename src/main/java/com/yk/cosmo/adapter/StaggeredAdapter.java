/*
 * Adapter for a pull-to-refresh staggered grid of two-column waterfall cards, each showing a
 * picture with a corner label, title, subtitle and description. Each picture is scaled to the
 * column width, and its height is derived from the item's own width and height. That height is
 * cached per position so a cell keeps its size each time it is rebound. setDatas appends items and
 * sets the AsyncImageLoader. The loader callback finds the picture by its URL tag inside the grid
 * and falls back to a grey background when no image arrives.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.WaterFallData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.widget.waterfall.PullToRefreshStaggeredGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StaggeredAdapter extends BaseAdapter {

	private final String TAG = "StaggeredAdapter";
	private Context mContext;
	private DeviceInfo display;
	/**
	 * Derived picture height per list position. Entries are never removed, which matches setDatas
	 * only appending, so earlier positions keep their items.
	 */
	private Map<Integer, Integer> mHMaps = new HashMap<Integer, Integer>();
	/**
	 * Column width: the screen width less dip2px(8), split between two columns. On a 1080 screen
	 * where dip2px gives 24, this is (1080 - 24) / 2 = 528.
	 */
	private int mWfPicWidth;  //图片grid宽度
	private List<WaterFallData> mData = new ArrayList<WaterFallData>();
	private AsyncImageLoader asyncImageLoader;
	private PullToRefreshStaggeredGridView mGV;

	public StaggeredAdapter(Context context, PullToRefreshStaggeredGridView gv) {
		mContext = context;
		mGV = gv;
		display = DeviceInfo.getInstance(mContext);
		mWfPicWidth = (display.screenWidth - Utils.dip2px(mContext, 8)) / 2;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LinearLayout.inflate(mContext,
					R.layout.item_waterfall, null);
			holder = new ViewHolder();
			holder.picIv = (ImageView) convertView.findViewById(R.id.wf_iv);
			holder.tagTv = (TextView) convertView.findViewById(R.id.wf_label);
			holder.chapterDescTv = (TextView) convertView.findViewById(R.id.wf_chapter_desc);
			holder.titleTv = (TextView) convertView.findViewById(R.id.wf_title);
			holder.subtitleTv = (TextView) convertView.findViewById(R.id.wf_subtitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		WaterFallData data = mData.get(position);

		holder.tagTv.setText(data.cornerMark);
		holder.titleTv.setText(data.title);
		holder.subtitleTv.setText(data.subtitle);
		holder.chapterDescTv.setText(data.description);

		//根据图片的宽高比重新计算grid高度
		int caliheight = 0;
		LogUtil.v(TAG, "position=" + position+ "----map height =" + String.valueOf(mHMaps.get(position)));
		// The height is computed once per position and then reused, so scrolling back keeps each
		// cell's height stable.
		if (mHMaps.containsKey(position)) {
			caliheight = mHMaps.get(position);
		} else {
			// Keeps the source aspect ratio. With a 528 column and a 400x600 image, this gives 528
			// / 400 * 600 = 792.
			caliheight = (int) ((float) mWfPicWidth / data.width * data.height);
			mHMaps.put(position, caliheight);
		}
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mWfPicWidth, caliheight);
		holder.picIv.setLayoutParams(lp);
		// The thumbnail is requested at the item's own dimensions. The resulting URL is both the
		// view's tag and the loader key.
		String thumb = StringUtil.getQiniuPicStyle(data.thumbnail, 2, data.width, data.height);
		holder.picIv.setTag(thumb);

		Drawable cachedImage = asyncImageLoader.loadDrawable(thumb, "thumbnail", new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// The lookup runs across the whole grid, so a view rebound to another URL is not
				// found and the late image is ignored.
				ImageView img = (ImageView) mGV.findViewWithTag(imageUrl);
				if (imageDrawable == null) {
					if (img != null) {
						img.setImageDrawable(null);
						img.setBackgroundColor(mContext.getResources().getColor(R.color.grey_ef)); // 设置一个默认的背景色
					}
				} else {
					if (img != null) {
						img.setImageDrawable(imageDrawable);
					}
				}
			}

		});

		// The tag was set just above, so in this method these checks match whenever thumb is
		// non-null.
		if (cachedImage == null) {
			if (holder.picIv.getTag() != null && holder.picIv.getTag().equals(thumb)) {
				holder.picIv.setImageDrawable(null);
				holder.picIv.setBackgroundColor(mContext.getResources().getColor(R.color.grey_ef)); // 设置一个默认的背景色
			}
		} else {
			if (holder.picIv.getTag() != null && holder.picIv.getTag().equals(thumb)) {
				holder.picIv.setImageDrawable(cachedImage);
			}
		}

		return convertView;
	}

	static class ViewHolder {
		public ImageView picIv;
		public TextView titleTv;
		public TextView chapterDescTv;
		public TextView subtitleTv;
		public TextView tagTv;
	}

	/**
	 * Appends rather than replaces, which keeps positions in mHMaps valid for earlier items.
	 * Because getCount reads mData, the loader is set before any getView can use it.
	 */
	public void setDatas(List<WaterFallData> datas, AsyncImageLoader imageLoader) {
		mData.addAll(datas);
		asyncImageLoader = imageLoader;
		notifyDataSetChanged();
	}

}
