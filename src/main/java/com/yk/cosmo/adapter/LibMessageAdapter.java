/*
 * Feeds message rows built from LibNewsData into a ListView, showing title, date and a square 90
 * dp thumbnail. setDatas replaces the items and stores the image loader. getView recycles rows
 * through ViewHolder and shows a cached drawable at once, or a grey placeholder. The loader's
 * callback later sets the image on the row in the held ListView that still carries that URL as its
 * tag. clearData empties the items without redrawing.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.LibNewsData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 */
public class LibMessageAdapter extends BaseAdapter{
	private Context mContext;
	private List<LibNewsData> mDatas = new ArrayList<LibNewsData>(); 
	private int imgWidth;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Searched by the image callback for the view tagged with a finished URL.
	 */
	private ListView list;
	public class ViewHolder{
		public ImageView pic;
		public TextView time;
		public TextView content;
		public ImageView divider;
		public RelativeLayout main;
	}
	
	public LibMessageAdapter(ListView list,Context context) {
		mContext = context;
		this.list = list;
		imgWidth = Utils.dip2px(mContext, 90);
	}

	/** {@inheritDoc} */
	@Override
	public int getCount() {
		return mDatas.size();
	}

	/** {@inheritDoc} */
	@Override
	public LibNewsData getItem(int position) {
		return mDatas.get(position);
	}

	/** {@inheritDoc} */
	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change when setDatas replaces the items.
		return position;
	}

	/** {@inheritDoc} */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder holder;
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			view = layoutInflater.inflate(R.layout.item_lib_third_message,null);
			holder = new ViewHolder();
			holder.pic = (ImageView) view.findViewById(R.id.item_lib_third_message_image);
			holder.time = (TextView) view.findViewById(R.id.item_lib_third_message_time);
			holder.content = (TextView) view.findViewById(R.id.item_lib_third_message_content);
			holder.divider = (ImageView) view.findViewById(R.id.item_lib_third_message_divider);
			holder.main = (RelativeLayout) view.findViewById(R.id.item_lib_third_message_main_rl);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		LibNewsData data =mDatas.get(position);
		holder.content.setText(data.title);
		holder.time.setText(TimeUtil.getTimeYYMMDD(data.time));
		
		// Width and height are both imgWidth, which requests a square thumbnail.
		String thumb = StringUtil.getQiniuPicStyle(data.thumbnail, 2, imgWidth,imgWidth);		
		
		// The URL tag lets the callback find this view with findViewWithTag. Once the row shows
		// another message its tag differs, and a late image for the old URL no longer reaches it.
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

						// A null lookup means no view in the list carries this URL, and the loaded
						// result is dropped.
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
	 * The items and the loader are both set before notifyDataSetChanged asks the list to redraw,
	 * which is when getView first uses the loader.
	 */
	public void setDatas(List<LibNewsData> datas,AsyncImageLoader imageLoader) {
		mDatas.clear();
		mDatas.addAll(datas);
		asyncImageLoader = imageLoader;
		notifyDataSetChanged();
	}
	
	/**
	 * This method does not call notifyDataSetChanged, so the caller must notify the adapter before
	 * the list shows the empty state. getCount already returns 0 at that point.
	 */
	public void clearData() {
		mDatas.clear();
	}
}
