/*
 * Shows entries as square thumbnails in a three-column grid and lets the user tick or untick each
 * one. setDatas supplies the entries and the image loader, so it must run before any cell is
 * drawn. A tap flips the entry's isTickOff flag and shade overlay, updates mSelectCount and
 * broadcasts "select_all", "select_has" or "select_no". selectAll and clearAll set every flag at
 * once and reset the count to match, and getSelectIds reads the flags back.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.LibEntriesData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class GuideAttentionAdapter extends BaseAdapter {
	private final String TAG = "GuideAttentionAdapter";
	private AsyncImageLoader asyncImageLoader;
	private GridView list;
	private boolean isChangeColor = true;
	/**
	 * Number of ticked entries, kept in step with the isTickOff flags by the tap handler,
	 * selectAll and clearAll.
	 */
	private int mSelectCount;

	public List<LibEntriesData> mDatas = new ArrayList<LibEntriesData>();
	private Context mContext;
	
	private int width;

	public GuideAttentionAdapter(GridView li, Context context) {
		mContext = context;
		this.list = li;
		// Cell edge in pixels is the screen width less 36dp, split three ways. If the screen is
		// 1080 px wide and 36dp converts to 108 px, this gives (1080 - 108) / 3 = 324.
		this.width = (DeviceInfo.getInstance(mContext).screenWidth - Utils.dip2px(mContext,36)) / 3;
	}

	public int getCount() {
		return mDatas.size();
	}

	public LibEntriesData getItem(int index) {
		return mDatas.get(index);
	}
	/**
	 * Empties the list in place without notifying the grid. setDatas keeps the caller's list
	 * rather than a copy, so that list is emptied too.
	 */
	public void clearDatas(){
		this.mDatas.clear();
	}

	public class ViewHolder {
		public RelativeLayout layout;
		public ImageView pic;
		public TextView name;
		public TextView cnName; 
		public ImageView shade;

	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup group) {
		ViewHolder holder = null;
		View view = convertView;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_lib_guide_attention, null);
			holder = new ViewHolder();

			holder.layout = (RelativeLayout) view.findViewById(R.id.item_guide_attention_img_ly);
			holder.pic = (ImageView) view.findViewById(R.id.item_guide_attention_img);
			holder.shade = (ImageView) view.findViewById(R.id.item_guide_attention_img_select);
			holder.cnName = (TextView) view.findViewById(R.id.item_guide_attention_cnname);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		final LibEntriesData data = mDatas.get(position);
		
		holder.cnName.setText(data.cnName+"");
		
		final ViewHolder finaleholder = holder;
		
		String thumb = StringUtil.getQiniuPicStyle(data.thumbnail, 2, width, width);
		// Tagging the view with the URL lets the callback find the cell that still wants this
		// image. A recycled cell retagged for another URL is not matched.
		finaleholder.pic.setTag(thumb);
		 Drawable cachedImage =  asyncImageLoader.loadDrawable(thumb, "thumbnail",new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);
				
				if (imageDrawable == null) {	//获取图片失败 用默认图片代替
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(null);
						imageViewByTag.setBackgroundColor(mContext.getResources().getColor(R.color.grey_ef));
					}
				} else {
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
				
			}
		});
		
		// Null means the image is not cached yet. The grey placeholder replaces whatever the
		// recycled view showed before, until the callback fills it in.
		if(null == cachedImage){
			if(finaleholder.pic.getTag()!=null && finaleholder.pic.getTag().equals(thumb)){
				finaleholder.pic.setImageDrawable(null);
				finaleholder.pic.setBackgroundColor(mContext.getResources().getColor(R.color.grey_ef));
			}
		}else{
			if(finaleholder.pic.getTag()!=null && finaleholder.pic.getTag().equals(thumb)){
				finaleholder.pic.setImageDrawable(cachedImage);
			}
		}
		if (data.isTickOff) {
			holder.shade.setVisibility(View.VISIBLE);
		}
		else {
			holder.shade.setVisibility(View.GONE);
		}
		
		holder.layout.setLayoutParams(new LinearLayout.LayoutParams(width, width));
		
		final ViewHolder fViewHolder = holder;
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The flag, the overlay and the count change together, so the count keeps matching
				// the number of ticked entries.
				if(data.isTickOff){
						data.isTickOff = false;
						fViewHolder.shade.setVisibility(View.GONE);
						mSelectCount--;
					}
					else {
						data.isTickOff = true;
						fViewHolder.shade.setVisibility(View.VISIBLE);
						mSelectCount++;
					}
				LogUtil.v(TAG, "----mselsetCount =" + mSelectCount + "--getcount ="
						+ getCount());
					
					// Example: with 5 entries and 4 ticked, ticking the fifth makes the count 5,
					// which equals getCount, so "select_all" is sent. Unticking one then gives 4
					// and "select_has", and reaching 0 sends "select_no".
					if( mSelectCount > 0) {
						
						 if (mSelectCount == getCount()) {
							 Intent intent = new Intent("select_all");
				                mContext.sendBroadcast(intent);
				                LogUtil.v(TAG, "--0--mselsetCount =" + mSelectCount + "--getcount ="
										+ getCount());
				            } else {
				            	Intent intent = new Intent("select_has");
				                mContext.sendBroadcast(intent);
				            }	
						 
						
					
					}
					else{
						Intent intent = new Intent("select_no");
		                mContext.sendBroadcast(intent);
		                LogUtil.v(TAG, "---selectno   mselectcount=" + mSelectCount );
						
					}
			
			}
		});
		return view;
	}
	
	public void  setDatas(List<LibEntriesData> datas, AsyncImageLoader imgloader){
		this.mDatas = datas;
		asyncImageLoader = imgloader;
		notifyDataSetChanged();
	}

	public void selectAll () {

		for (int i = 0, n = mDatas.size(); i < n; i ++) {
			LibEntriesData entrie = mDatas.get(i);
			entrie.isTickOff = true;
		}
		mSelectCount = getCount();
		notifyDataSetChanged();
	}

	public void clearAll() {

		for (int i = 0, n = mDatas.size(); i < n; i ++) {
			LibEntriesData entrie = mDatas.get(i);
			entrie.isTickOff = false;
		}
		mSelectCount = 0;
		
		notifyDataSetChanged();
	}
	
	/**
	 * Joins the ids of ticked entries in list order, with commas between them. Ticked ids 7 and 12
	 * give "7,12", and none ticked gives an empty string.
	 */
	public String getSelectIds() {
		String selectids = "";
			
			for(int i=0, length=mDatas.size(); i<length; i++) {
				LibEntriesData entrie = mDatas.get(i);
				if (entrie.isTickOff) {
					if (selectids.equals("")) {
						selectids = selectids + entrie.id;
					} else {
						selectids = selectids + "," + entrie.id;
					}
				}
			}
		return selectids;
	}

}
