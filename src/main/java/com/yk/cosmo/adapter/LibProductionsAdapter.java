/*
 * Lists library entries, each with a year, a name, a colored category label and a square
 * thumbnail. setData copies the entries, stores the AsyncImageLoader that getView needs and
 * refreshes the list, so it must come before the first draw. Each row's ImageView is tagged with
 * its thumbnail URL. The load callback finds its target through the ListView by that tag, so an
 * image that arrives after its row scrolled away or was reused reaches only a row still showing
 * that URL.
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
import com.yk.cosmo.data.LibEntriesData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class LibProductionsAdapter extends BaseAdapter{
	private final String TAG = "LibRelatedWorksAdapter";
	private List<LibEntriesData> datas = new ArrayList<LibEntriesData>();
	private Context mContext;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * The ListView searched by the load callback; it must be the list this adapter feeds.
	 */
	private ListView list;
	/**
	 * Thumbnail edge in pixels: 120dp converted for the device.
	 */
	private int imgWidth;
	
	
	public LibProductionsAdapter(ListView listView,Context context) {
		mContext = context;
		list = listView;
		imgWidth = Utils.dip2px(mContext, 120); 
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public LibEntriesData getItem(int arg0) {
		return datas.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lib_third_relatedwork, null);
			ViewHolder holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.item_lib_third_relatedwork_image);
			holder.time = (TextView) convertView.findViewById(R.id.item_lib_third_relatedwork_time);
			holder.content = (TextView) convertView.findViewById(R.id.item_lib_third_relatedwork_content);
			holder.divider = (ImageView) convertView.findViewById(R.id.item_lib_third_relatedwork_divider);
			holder.mark = (TextView) convertView.findViewById(R.id.item_lib_third_relatedwork_mark);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		LibEntriesData data = datas.get(position);
		
		// A publish time of 0 hides the year with INVISIBLE, which keeps its space in the layout.
		if(data.publishTime == 0){
			holder.time.setVisibility(View.INVISIBLE);
		}else{
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(TimeUtil.getTimeYYYY(String.valueOf(data.publishTime))+"年");
		}
		holder.content.setText(data.name);
		// The category picks both the label's background color and its text.
		holder.mark.setBackgroundColor(mContext.getResources().getColor(Utils.getLibTypeColor(data.category)));
		holder.mark.setText(Utils.getLibTypeCnName(data.category));

		// The returned URL is both the loader key and the tag the callback searches for.
		String thumbnail = StringUtil.getQiniuPicStyle(data.thumbnail, 2, imgWidth, imgWidth);
		holder.pic.setTag(thumbnail);
		Drawable cachedImage = asyncImageLoader.loadDrawable(thumbnail, "thumbnail",
				new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);  
				// A null drawable leaves the view empty with a grey background.
				if(imageDrawable==null){
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(null);
						imageViewByTag.setBackgroundColor(mContext.getResources().getColor(R.color.grey_ef)); 
					}
				}else{
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);  
					}
				}
			}
		});  
		// With nothing cached yet, the row shows the grey placeholder until the callback runs; a
		// cached image is shown at once.
		if(cachedImage==null){
			if(holder.pic.getTag() != null && holder.pic.getTag().equals(thumbnail)){
				holder.pic.setImageDrawable(null);
				holder.pic.setBackgroundColor(mContext.getResources().getColor(R.color.grey_ef)); 
			}
		}else {
			if(holder.pic.getTag() != null && holder.pic.getTag().equals(thumbnail)){
				holder.pic.setImageDrawable(cachedImage); 
			}
		}
		return convertView;
	}
	
	/**
	 * Replaces the whole list rather than appending to it, and calls notifyDataSetChanged itself.
	 */
	public void setData(List<LibEntriesData> list, AsyncImageLoader loader) {
		asyncImageLoader = loader;
		datas.clear();
		datas.addAll(list);
		LogUtil.v(TAG, "--data.size="+datas.size());
		notifyDataSetChanged();
	}
	public class ViewHolder {
		public ImageView pic;
		public TextView time;
		public TextView content;
		public ImageView divider;
		public TextView mark;
	}
}
