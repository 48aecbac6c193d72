/*
 * Prepares rows for a related-works ListView from the item_lib_third_relatedwork layout, but
 * getCount reports zero and getItem gives null, so the adapter offers the list no rows.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.tools.AsyncImageLoader;

public class LibWorksAdapter extends BaseAdapter {
	private Context mContext;
	private ListView list;
	private AsyncImageLoader asyncImageLoader;

	public LibWorksAdapter(ListView list, Context context) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// On first inflation the holder caches the image, time, content, divider and mark views on
		// the row's tag; no data is bound to them here.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_lib_third_relatedwork, null);
			ViewHolder vh = new ViewHolder();
			vh.pic = (ImageView) convertView
					.findViewById(R.id.item_lib_third_relatedwork_image);
			vh.time = (TextView) convertView
					.findViewById(R.id.item_lib_third_relatedwork_time);
			vh.content = (TextView) convertView
					.findViewById(R.id.item_lib_third_relatedwork_content);
			vh.divider = (ImageView) convertView
					.findViewById(R.id.item_lib_third_relatedwork_divider);
			vh.mark = (TextView) convertView
					.findViewById(R.id.item_lib_third_relatedwork_mark);
			convertView.setTag(vh);
		}

		return null;
	}

	/**
	 * Keeps each row's child views found once, so reuse skips findViewById.
	 */
	public class ViewHolder {
		public ImageView pic;
		public TextView time;
		public TextView content;
		public ImageView divider;
		public TextView mark;
	}
}
