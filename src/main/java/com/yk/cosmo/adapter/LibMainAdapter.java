/*
 * Supplies list rows inflated from item_lib_main, one for each string held in mList. getView
 * inflates a row only when there is none to reuse, caches its views in a ViewHolder, logs the
 * position and returns the row. No value from mList is written into the row. setDatas appends
 * strings and redraws.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *  主界面  -- title
 */
public class LibMainAdapter extends BaseAdapter{
	private final String TAG = "LibMainAdapter";
	private Context mContext;
	private List<String> mList = new ArrayList<String>();
	private AsyncImageLoader asyncImageLoader;
	
	public class ViewHolder {
		public ImageView pic;
		public TextView title;
		public TextView chapter;
		public TextView timeTip;
		public TextView timeLaw;
	}
	
	public LibMainAdapter(Context context) {
		mContext = context;
	}

	/** {@inheritDoc} */
	@Override
	public int getCount() {
		return mList.size();
	}

	/** {@inheritDoc} */
	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	/** {@inheritDoc} */
	@Override
	public long getItemId(int position) {
		// Ids are plain positions in mList.
		return position;
	}

	/** {@inheritDoc} */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder holder;
		// A recycled row already carries its holder as its tag, so the view lookups are skipped.
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			view = layoutInflater.inflate(R.layout.item_lib_main, null);
			holder = new ViewHolder();
			holder.pic = (ImageView)view.findViewById(R.id.item_lib_main_image);
			holder.title = (TextView)view.findViewById(R.id.item_lib_main_title);
			holder.chapter =(TextView)view.findViewById(R.id.item_lib_main_chapter);
			holder.timeTip = (TextView)view.findViewById(R.id.item_lib_main_update_tip);
			holder.timeLaw = (TextView)view.findViewById(R.id.item_lib_main_update_law);
			view.setTag(holder);
		} else {
			holder =(ViewHolder) view.getTag();
		}
		
		LogUtil.v(TAG, "---getview position ="+position); 

		return view;
	}
	
	/**
	 * Appends to the items already held, and earlier entries stay. Calling it twice with the same
	 * two-string list gives getCount 4.
	 */
	public void setDatas(List<String> datas) {
		mList.addAll(datas);
		notifyDataSetChanged();
	}
	
	
}
