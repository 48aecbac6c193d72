/*
 * Feeds broadcast rows built from LibBroadcastData. setDatas copies the items and stores the image
 * loader that getView needs. getView recycles rows through ViewHolder, shows an update marker when
 * the item's day matches its airtime week code, loads a square thumbnail, and fills in the name,
 * air time and next serial. Under each row it rebuilds a strip of source icons, one for each
 * source that has a known icon, or a grey hint text when none has one.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.LibBroadcastData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页广播item
 */
public class LibHomeBroadcastAdapter extends BaseAdapter {
	private final String TAG = "LibHomeBroadcastAdapter";
	private Context mContext;
	private List<LibBroadcastData> mDatas = new ArrayList<LibBroadcastData>();
	private int imgWidth;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Horizontal margin of 3 dp in pixels, set on both sides of each source icon or hint, so two
	 * neighbouring icons sit 6 dp apart.
	 */
	private int mDivider= 0;
	public class ViewHolder {
		public  RelativeLayout main;
		public ImageView pic;
		public TextView content;
		public TextView serial;
		public TextView time;
		public ImageView update;
		public ImageView divider;
		public LinearLayout mBroadStation;
	}

	/**
	 * The thumbnail edge is 120 dp in pixels, used for both width and height.
	 */
	public LibHomeBroadcastAdapter(Context context) {
		mContext = context;
		mDivider =Utils.dip2px(mContext, 3);
		imgWidth = Utils.dip2px(mContext, 120);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public LibBroadcastData getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder holder;
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			view = layoutInflater.inflate(R.layout.item_lib_third_broadcast, null);
			holder = new ViewHolder();
			holder.main = (RelativeLayout) view.findViewById(R.id.item_lib_third_broadcast_main);
			holder.pic = (ImageView) view.findViewById(R.id.item_lib_third_broadcast_image);
			holder.content = (TextView) view.findViewById(R.id.item_lib_third_broadcast_content);
			holder.serial = (TextView) view.findViewById(R.id.item_lib_third_broadcast_serial);
			holder.time = (TextView) view.findViewById(R.id.item_lib_third_broadcast_time);
			holder.divider = (ImageView) view.findViewById(R.id.item_lib_third_broadcast_divider);
			holder.mBroadStation =(LinearLayout) view.findViewById(R.id.item_lib_third_broad_value);
			holder.update = (ImageView) view.findViewById(R.id.item_lib_third_bro_renew);
			view.setTag(holder);
		} else {
			holder =(ViewHolder) view.getTag();
		}
		// today is compared with the week code that TimeUtil.getWeekCode derives from airtime. The
		// update image is shown only on a match and hidden otherwise, so a recycled row loses an
		// earlier marker.
		LibBroadcastData data =mDatas.get(position);
		/** 设置播出时间过滤 */
		if(data.today==TimeUtil.getWeekCode(data.airtime)){
			holder.update.setVisibility(View.VISIBLE);
		}else{
			holder.update.setVisibility(View.GONE);
		}
		// Width and height are both imgWidth, which requests a square thumbnail.
		String thumb = StringUtil.getQiniuPicStyle(data.thumbnail, 2, imgWidth,imgWidth);		
		
		holder.pic.setTag(thumb);
			
		// setDatas must have run first, because asyncImageLoader is only assigned there. This
		// callback writes straight into this holder's image view rather than searching the parent
		// by URL tag as the document's other adapters do.
		Drawable cacheImage = asyncImageLoader.loadDrawable(thumb, "thumbnail",
			new AsyncImageLoader.ImageCallback() {
				// 请参见实现：如果第一次加载url时下面方法会执行
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {

						if (imageDrawable == null) {
								holder.pic.setImageDrawable(null);
								holder.pic.setBackgroundColor(mContext.getResources().getColor(R.color.grey_ef));
								return;
						} else {
								holder.pic.setImageDrawable(imageDrawable);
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
		
		holder.content.setText(data.cnName);
		// airtime is converted to a string before TimeUtil.getNearFormatTime formats it.
		holder.time.setText(TimeUtil.getNearFormatTime(String.valueOf(data.airtime)));
		// The serial text is set only when nextSerial is non-empty, and it gets a trailing space.
		if(!StringUtil.isEmpty(data.nextSerial)){
			holder.serial.setText(data.nextSerial+" ");
		}
		
		// With no sources, the method returns here, before the icon strip is cleared or the hint
		// is added.
		if(data.source==null ||data.source.size()==0){
			return view;
		}		
		// A recycled row still holds the previous item's icons, so the strip is emptied before it
		// is refilled.
		holder.mBroadStation.removeAllViews();
		for(int i =0;i<data.source.size();i++){
			ImageView sourPic = new ImageView(mContext);
			int sourcePic =Utils.getLibBroadSourceIcon(data.source.get(i));
			// Utils.getLibBroadSourceIcon gives 0 for a source without an icon, and such sources
			// are skipped. For example, sources a and b where only a maps to a drawable give one
			// icon.
			if(sourcePic!=0){
				sourPic.setBackgroundDrawable(mContext.getResources().getDrawable(sourcePic));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(mDivider, 0, mDivider, 0);//(int left, int top, int right, int bottom)
				sourPic.setLayoutParams(lp);
				holder.mBroadStation.addView(sourPic);
			}
		}
		/*当子视图层级为0时，增加无广播信息的提示*/
		if(holder.mBroadStation.getChildCount() ==0){
			// Reached when every source mapped to 0. The strip then gets a 14 sp grey text
			// instead, with the same side margins as the icons.
			TextView tipTv =new TextView(mContext);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(mDivider, 0, mDivider, 0);//(int left, int top, int right, int bottom)
			tipTv.setLayoutParams(lp);
			tipTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tipTv.setTextColor(mContext.getResources().getColor(R.color.grey_aa));
			tipTv.setText(mContext.getString(R.string.lib_no_bro_station));
			holder.mBroadStation.addView(tipTv);
		}
		return view;
	}

	/**
	 * Replaces all items, stores the loader used by getView, then redraws.
	 */
	public void setDatas(List<LibBroadcastData> datas, AsyncImageLoader imageLoader) {
		asyncImageLoader = imageLoader;
		mDatas.clear();
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}
}
