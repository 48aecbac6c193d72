/*
 * Feeds a ListView with exhibition rows built from LibComicconData. A caller passes the list, the
 * mode flag and a context to the constructor, then calls setDatas, which copies the items, stores
 * the user's coordinates and the image loader, and redraws. getView recycles rows through
 * ViewHolder and, in dynamic mode, shows the distance from the stored coordinates to each item. It
 * shows a thumbnail either from the loader's immediate result or later through a callback that
 * finds the row by its URL tag. Title, start date and address fill the text fields.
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

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.yk.cosmo.R;
import com.yk.cosmo.data.LibComicconData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 展会动态/最新   -- 通用
 */
public class LibExpoAdapter extends BaseAdapter {
	public class ViewHolder {
		public ImageView pic;
		public TextView content;
		public TextView time;
		public TextView address;	
		public ImageView divider;
		public RelativeLayout main;
		public RelativeLayout locationRl;
		public TextView locationTv;
	}

	/**
	 * The adapter's own list of items: setDatas clears it and copies the caller's items in, so the
	 * caller's list object is not kept.
	 */
	private List<LibComicconData> datas = new ArrayList<LibComicconData>();
	private int imgWidth;
	private int imgHeight;
	/**
	 * The user's position is set by setDatas and is the start point of every distance; both values
	 * are 0 until setDatas runs.
	 */
	private double Longitude;
	private double Latitude;
	private Context mContext;
	private ListView list;
	/**
	 * When false, the location row is hidden and no distance is computed.
	 */
	private boolean isDynamic;
	private AsyncImageLoader asyncImageLoader;
	
	/**
	 * The list is kept so the image callback can look up rows by tag. The thumbnail size is 120 by
	 * 160 dp, converted to pixels with Utils.dip2px.
	 */
	public LibExpoAdapter(ListView list,boolean isDyn, Context context) {
		mContext = context;
		this.list = list;		
		isDynamic = isDyn;
		imgWidth = Utils.dip2px(mContext, 120);
		imgHeight = Utils.dip2px(mContext, 160);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever setDatas replaces the items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder holder;
		
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			view = layoutInflater.inflate(R.layout.item_lib_third_expo, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) view.findViewById(R.id.item_lib_third_expo_image);
			holder.content = (TextView) view.findViewById(R.id.item_lib_third_expo_content);
			holder.time = (TextView) view.findViewById(R.id.item_lib_third_expo_time);
			holder.address =(TextView) view.findViewById(R.id.item_lib_third_expo_address);
			holder.divider = (ImageView) view.findViewById(R.id.item_lib_third_expo_divider);
			holder.main  = (RelativeLayout) view.findViewById(R.id.item_lib_third_expo_main);
			holder.locationRl  = (RelativeLayout) view.findViewById(R.id.item_lib_third_expo_location_rl);
			holder.locationTv  = (TextView) view.findViewById(R.id.item_lib_third_expo_location);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		LibComicconData data = datas.get(position);
		
		if(!isDynamic){
			holder.locationRl.setVisibility(View.GONE);
		}else{
			holder.locationRl.setVisibility(View.VISIBLE);
			LatLng startLatLng = new LatLng(Latitude, Longitude);
			LatLng endLatLng = new LatLng(data.lat, data.lng);
	        // DistanceUtil gives meters, and dividing by 1000 gives km. For example, 1234.5 m
	        // becomes 1.2345, which the pattern below prints as 1.23. 56.7 m prints as 0.06
	        // because the digit before the point is required.
	        double distance =  (DistanceUtil.getDistance(startLatLng, endLatLng)/1000);
	        DecimalFormat fnum  = new DecimalFormat("##0.00");     
	        String dd = fnum.format(distance); 
	        holder.locationTv.setText("距离我"+dd+"km");
		}
		
		String thumb = StringUtil.getQiniuPicStyle(datas.get(position).thumbnail, 2, imgWidth,imgHeight);		
		// Tagging the image view with its URL lets the callback find this view later with
		// findViewWithTag. Once the row is reused for another item its tag changes, and a late
		// image for the old URL no longer reaches it.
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

							// findViewWithTag returns null when no view in the list carries this
							// URL, and the result is then dropped.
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
		
		holder.content.setText(datas.get(position).title);
		holder.time.setText("时间 ："+TimeUtil.getTimeYYMMDD(datas.get(position).startTime));
		holder.address.setText("地点 ："+datas.get(position).address);		
		
		return view;
	}

	/**
	 * Replaces all items, stores the loader and the user's position (lat into Latitude, lng into
	 * Longitude), then redraws.
	 */
	public void setDatas(List<LibComicconData> data,double lat,double lng,AsyncImageLoader imageLoader) {
		this.asyncImageLoader =imageLoader;
		datas.clear();
		datas.addAll(data);		
		Latitude =lat;
		Longitude =lng;		
		notifyDataSetChanged();		
	}
}
