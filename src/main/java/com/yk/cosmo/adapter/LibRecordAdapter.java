/*
 * Lists recorded library entries, each with a name, a category badge, a year and a thumbnail.
 * setDatas stores the AsyncImageLoader and replaces the entries, so it must run before getView.
 * The two constructors differ only in the ListView. With a ListView, the load callback finds its
 * target by the thumbnail URL tag, so a late image lands only on a row still showing that URL.
 * Without one, the callback writes straight into the holder captured in that getView call.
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

import com.ta.utdid2.android.utils.StringUtils;
import com.yk.cosmo.R;
import com.yk.cosmo.data.LibEntriesData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class LibRecordAdapter extends BaseAdapter{
	public  final String TAG = "LibRecordAdapter";
	private Context mContext;
	private List<LibEntriesData> mDatas = new ArrayList<LibEntriesData>(); 
	/**
	 * Null when the one-argument constructor is used; the load callback checks for this.
	 */
	private ListView list;
	private AsyncImageLoader asyncImageLoader;
	private int imgWidth;
	public LibRecordAdapter(Context context, ListView listView) {
		mContext = context;
		list = listView;
		imgWidth = Utils.dip2px(mContext, 120); 
	}
	public LibRecordAdapter(Context context) {
		mContext = context;
		imgWidth = Utils.dip2px(mContext, 120); 
	}
	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public LibEntriesData getItem(int arg0) {
		return mDatas.get(arg0);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the anonymous load callback can reach holder.pic when there is no
		// ListView.
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lib_record, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.item_lib_record_image);
			holder.name = (TextView) convertView.findViewById(R.id.item_lib_record_name);
			holder.time = (TextView) convertView.findViewById(R.id.item_lib_record_time);
			holder.divider = (ImageView) convertView.findViewById(R.id.item_lib_record_divider);
			holder.type = (TextView) convertView.findViewById(R.id.item_lib_record_type);
			holder.main = (RelativeLayout) convertView.findViewById(R.id.item_lib_record_main);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		LibEntriesData data = mDatas.get(position);
		// Falls back to name when cnName is null or empty.
		if(StringUtils.isEmpty(data.cnName)){
			holder.name.setText(data.name + "");
		}else{
			holder.name.setText(data.cnName + "");
		}
		// The category picks the badge drawable and its label.
		holder.type.setBackgroundDrawable(mContext.getResources().getDrawable(Utils.getLibTypeDraw(data.category)));
		holder.type.setText(Utils.getLibTypeCnName(data.category));
		holder.time.setText(TimeUtil.getTimeYYYY(data.createTime)+"年");

		// The sized 120dp-square URL is both the cache key and the tag that the ListView search
		// matches.
		String thumbnail = StringUtil.getQiniuPicStyle(data.thumbnail, 2, imgWidth, imgWidth);
		holder.pic.setTag(thumbnail);
		Drawable cachedImage = asyncImageLoader.loadDrawable(thumbnail, "thumbnail",
				new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag;
				if(list != null){
					imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);  
				}else {
					// With no ListView, the callback targets the view from this getView call
					// directly, without checking its tag.
					imageViewByTag = holder.pic;
				}
				// A null drawable means the load failed, so the view is cleared and given a grey
				// background.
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
		// An uncached image shows the grey placeholder until the callback fires.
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
	 * Replaces all entries and refreshes the list itself.
	 */
	public void setDatas(List<LibEntriesData> list, AsyncImageLoader imageLoader) {
		asyncImageLoader = imageLoader;
		mDatas.clear();
		mDatas.addAll(list);
		notifyDataSetChanged();
	}

	public class ViewHolder {
		 public RelativeLayout main;
		 public ImageView pic;
		 public TextView name;
		 public TextView type;
		 public TextView time;
		 public ImageView divider;
	}
}
