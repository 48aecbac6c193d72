/*
 * Feeds topic rows built from TopicsData into a ListView. After setDatas copies the items and
 * stores the image loader, getView recycles rows through ViewHolder and writes the title and
 * creation date. It shows an 80 by 110 dp thumbnail: a cached drawable appears at once, otherwise
 * a grey placeholder is set. The loader's callback later finds the row by its URL tag in the held
 * ListView.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.TopicsData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题 item
 * 
 */
public class LibHottopicAdapter extends BaseAdapter {
	private final String TAG = "LibHottopicAdapter";
	private Context mContext;
	private List<TopicsData> datas = new ArrayList<TopicsData>();
	private int imgWidth;
	private int imgHeight;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Searched by the image callback for the view tagged with a finished URL.
	 */
	private ListView list;

	public class ViewHolder {
		public ImageView pic;
		public TextView total;
		public TextView content;
		public ImageView divider;
	}

	public LibHottopicAdapter(Context context, ListView list) {
		mContext = context;
		this.list = list;
		imgWidth = Utils.dip2px(mContext, 80);
		imgHeight = Utils.dip2px(mContext, 110);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public TopicsData getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change when setDatas replaces the items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder holder;
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			view = layoutInflater.inflate(R.layout.item_lib_third_hottopic,
					null);
			holder = new ViewHolder();
			holder.pic = (ImageView) view
					.findViewById(R.id.item_lib_third_hottopic_image);
			holder.total = (TextView) view
					.findViewById(R.id.item_lib_third_hottopic_total);
			holder.content = (TextView) view
					.findViewById(R.id.item_lib_third_hottopic_content);
			holder.divider = (ImageView) view
					.findViewById(R.id.item_lib_third_hottopic_divider);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		TopicsData data = datas.get(position);
		holder.content.setText(data.title);
		// The total field receives the creation date formatted by TimeUtil.getTimeYYMMDD.
		holder.total.setText(TimeUtil.getTimeYYMMDD(data.createTime));

		String thumb = StringUtil.getQiniuPicStyle(data.thumbnail, 2, imgWidth,
				imgHeight);

		// The URL tag lets the callback find this view with findViewWithTag. After the row is
		// reused for another topic the tag differs, and an image for the old URL no longer reaches
		// it.
		holder.pic.setTag(thumb);

		// setDatas must have run before any row is drawn, because asyncImageLoader is only
		// assigned there.
		Drawable cacheImage = asyncImageLoader.loadDrawable(thumb, "thumbnail",
				new AsyncImageLoader.ImageCallback() {
					// 请参见实现：如果第一次加载url时下面方法会执行
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) list
								.findViewWithTag(imageUrl);

						if (imageDrawable == null) {

							// A null lookup means no view in the list carries this URL, and the
							// loaded result is dropped.
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(null);
								imageViewByTag
										.setBackgroundColor(mContext.getResources().getColor(R.color.grey_ef));
							}
						} else {
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
								
							}
						}

					}
				});
		// 如果缓存中有图片则显示，否则设成背景色
		if (cacheImage == null) {
			if (holder.pic.getTag() != null
					&& holder.pic.getTag().equals(thumb)) {
				holder.pic.setImageDrawable(null);
				holder.pic.setBackgroundColor(mContext.getResources().getColor(R.color.grey_ef));
			}
		} else {
			if (holder.pic.getTag() != null
					&& holder.pic.getTag().equals(thumb)) {
				holder.pic.setImageDrawable(cacheImage);
			}
		}
		return view;
	}

	/**
	 * Replaces the items, stores the loader that getView needs, then redraws.
	 */
	public void setDatas(List<TopicsData> data, AsyncImageLoader asyncImageLoader) {
		this.asyncImageLoader = asyncImageLoader;
		datas.clear();
		datas.addAll(data);
		notifyDataSetChanged();
	}
}
