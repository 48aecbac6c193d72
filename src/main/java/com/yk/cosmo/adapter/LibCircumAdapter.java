/*
 * Feeds a ListView a fixed twenty rows. Each row is inflated once from item_lib_third_circum and
 * tagged with a ViewHolder of its picture, price, content, divider and details views. getView
 * binds no data, so every row shows the layout's own content.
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

public class LibCircumAdapter extends BaseAdapter
{
	private Context mContext;
	private ListView list;
	private AsyncImageLoader asyncImageLoader;

	public LibCircumAdapter(ListView list, Context context)
	{
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount()
	{
		// The count does not depend on any data, so the ListView asks getView for positions 0 to
		// 19.
		return 20;
	}

	@Override
	public Object getItem(int position)
	{
		// getItem returns null and getItemId returns 0 for every position, so rows cannot be told
		// apart by item or id.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lib_third_circum, null);
			vh = new ViewHolder();
			vh.pic = (ImageView) convertView.findViewById(R.id.item_lib_third_circum_image);
			vh.price = (TextView) convertView.findViewById(R.id.item_lib_third_circum_price);
			vh.content = (TextView) convertView.findViewById(R.id.item_lib_third_circum_content);
			vh.divider = (ImageView) convertView.findViewById(R.id.item_lib_third_circum_divider);
			vh.details = (TextView) convertView.findViewById(R.id.item_lib_third_circum_details);
			convertView.setTag(vh);
		}
		// A recycled convertView comes back unchanged.
		return convertView;
	}

	public class ViewHolder
	{
		public ImageView pic;
		public TextView price;
		public TextView content;
		public ImageView divider;
		public TextView details;
	}

}
