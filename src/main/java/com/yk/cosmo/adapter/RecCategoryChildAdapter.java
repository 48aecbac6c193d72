/*
 * Adapter for a GridView of library categories, each cell being a square picture above a name.
 * setDatas supplies both the items and the AsyncImageLoader. Because getCount reads the list that
 * only setDatas fills, getView never runs before the loader is set. In getView, broadcast-tagged
 * items get a fixed icon on a red background. Other items get a styled thumbnail URL that becomes
 * the view's tag and the loader key, so a finished load can find its ImageView by that URL.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.LibCategoriesData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class RecCategoryChildAdapter extends BaseAdapter {

	private final String TAG = "RecCategoryChildAdapter";

	private Context mContext;
	private List<LibCategoriesData> mDatas = new ArrayList<LibCategoriesData>();
	private GridView list;
	private DeviceInfo deviceInfo;
	/**
	 * Side of each square picture: the screen width less dip2px(78), split over three columns. On
	 * a 1080 screen where dip2px gives 234, that is (1080 - 234) / 3 = 282.
	 */
	private int mPicWidth; //图的width
	/**
	 * Picks the URL style: "character" and "role" get a resize-then-crop chain, and anything else
	 * gets the single preset style.
	 */
	private String mCategory;
	private AsyncImageLoader asyncImageLoader;
	
	public RecCategoryChildAdapter(GridView list, Context context, String category) {
		this.mContext = context;
		this.list = list;
		this.deviceInfo = new DeviceInfo(context);
		this.mPicWidth = (deviceInfo.screenWidth - Utils.dip2px(context, 78))/3;
		this.mCategory = category;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public LibCategoriesData getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recom_category, null);

			holder = new ViewHolder();

			holder.content = (TextView) convertView.findViewById(R.id.item_rec_category_content);

			holder.picIv = (ImageView)convertView.findViewById(R.id.item_rec_category_iv);
			// The size is fixed for the adapter's life, so it is set only when the cell is first
			// inflated.
			holder.picIv.setLayoutParams(new LinearLayout.LayoutParams(mPicWidth, mPicWidth));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		holder.content.setText(mDatas.get(position).name);

		String thumb = "";
		if("character".equals(mCategory) || "role".equals(mCategory)){
			String url = StringUtil.getQiniuPicStyle(mDatas.get(position).thumbnail, "thumbnail", 0, 0, "!" + String.valueOf(mPicWidth) + "x" + String.valueOf(mPicWidth)+ "r");
			// The first call resizes to fill mPicWidth on each side. The second crops that result
			// to mPicWidth by mPicWidth from the top edge. With mPicWidth 282, the size strings
			// are "!282x282r" and "282x282".
			thumb = StringUtil.getQiniuPicStyleAgain(url, "gravity/North/crop", 0, 0, String.valueOf(mPicWidth) + "x" + String.valueOf(mPicWidth));
		}else{
			thumb = StringUtil.getQiniuPicStyle(mDatas.get(position).thumbnail, 2, mPicWidth, mPicWidth);
		}
		
		// Set before loading so that the loader callback can find this view by URL and the cache
		// check below can confirm the view still shows this item.
		holder.picIv.setTag(thumb);

		// Broadcast items never go through the loader. They show a local drawable on a red
		// background.
		if("broadcast".equals(mDatas.get(position).tag)){
			holder.picIv.setTag("broadcast");
			if(holder.picIv.getTag() != null && holder.picIv.getTag().equals("broadcast")){
				holder.picIv.setBackgroundColor(mContext.getResources().getColor(R.color.red_f2));
				holder.picIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_broad_category));
			}
		}else{
			Drawable contentcachedImage=  asyncImageLoader.loadDrawable(thumb, "thumbnail", new AsyncImageLoader.ImageCallback() {
	
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// A view rebound to another URL since the request no longer matches, so the
					// lookup returns null and the result is ignored.
					ImageView img = (ImageView) list.findViewWithTag(imageUrl);
					if(imageDrawable == null){
						if (img != null){
							img.setImageDrawable(null);	
						}
					}else{
						if (img != null) {
							img.setImageDrawable(imageDrawable);
						}
					}
				}
	
			});
	
			// On a cache miss the cell is cleared to a grey background and is filled in later by
			// the callback.
			if (contentcachedImage == null) {
				if(holder.picIv.getTag() != null && holder.picIv.getTag().equals(thumb)){
					holder.picIv.setImageDrawable(null);	
					//设置一个默认的背景色
					holder.picIv.setBackgroundColor(mContext.getResources().getColor(R.color.grey_ef));
				}
			} else {
				if(holder.picIv.getTag() != null && holder.picIv.getTag().equals(thumb)){
					holder.picIv.setImageDrawable(contentcachedImage);
				}
			}
		}
		
		return convertView;
	}
	
	public class ViewHolder{
		public ImageView picIv;   //图
		public TextView content;	//标签
	}

	/**
	 * Replaces the items and the loader together. Each call drops all earlier entries.
	 */
	public void setDatas(List<LibCategoriesData> datas, AsyncImageLoader asyloader) {
		mDatas.clear();
		mDatas.addAll(datas);
		asyncImageLoader = asyloader;
		notifyDataSetChanged();
	}


}
