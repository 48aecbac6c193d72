/*
 * Binds a list of items, each row showing a title, the item's totalCount prefixed with "+", and a
 * background image fetched through the image loader. setData copies the items into the adapter's
 * own list and stores the loader, so it must be called before rows are drawn. Each image reaches
 * the right row by matching the row's tag against the loaded URL.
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
import com.yk.cosmo.data.KTTMData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.widget.SelectableRoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class KTTMListAdapter extends BaseAdapter {
	private final String TAG = "KTTMListAdapter";
	private Context mContext;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Owned by the adapter; setData replaces its contents rather than the reference.
	 */
	private List<KTTMData> mDatas ;
	private MySharedPreference mySharedPreference;
	private ListView mListview;
	private DeviceInfo deviceinfo;

	public KTTMListAdapter(ListView listview, Context context) {
		mDatas = new ArrayList<KTTMData>();
		mContext = context;
		mListview = listview;
		deviceinfo = DeviceInfo.getInstance(context);
		mySharedPreference = new MySharedPreference(mContext);
	}

	public int getCount() {
		return mDatas.size();
	}

	public KTTMData getItem(int index) {
		return mDatas.get(index);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView hotTv;
		public SelectableRoundedImageView bgIv;
		public TextView titleTv;
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		View view = convertView;
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_kttm_list, null);
			holder = new ViewHolder();
			holder.hotTv = (TextView) view.findViewById(R.id.item_kttm_hot_tv);
			holder.bgIv = (SelectableRoundedImageView) view.findViewById(R.id.item_kttm_img);
			holder.titleTv = (TextView) view.findViewById(R.id.item_kttm_title_tv);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		KTTMData data = mDatas.get(position);
		
		final ViewHolder finaleholder = holder;
		
		// A totalCount of 12 shows as "+12".
		holder.hotTv.setText("+" + data.totalCount);
		holder.titleTv.setText(data.title);
		
		// The URL tag is what the callback matches on. A row recycled for another item carries a
		// different tag and so never receives this image.
		finaleholder.bgIv.setTag(data.bgUrl);
		Drawable cachedImage =  asyncImageLoader.loadDrawable(data.bgUrl, "thumbnail",new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) mListview.findViewWithTag(imageUrl);
				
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
		
		// The image is not cached yet, so the recycled drawable is cleared and the grey
		// placeholder shows until the callback delivers the image or reports failure with null.
		if(null == cachedImage){
			if(finaleholder.bgIv.getTag()!=null && finaleholder.bgIv.getTag().equals(data.bgUrl)){
				finaleholder.bgIv.setImageDrawable(null);
				finaleholder.bgIv.setBackgroundColor(mContext.getResources().getColor(R.color.grey_ef));
			}
		}else{
			if(finaleholder.bgIv.getTag()!=null && finaleholder.bgIv.getTag().equals(data.bgUrl)){
				finaleholder.bgIv.setImageDrawable(cachedImage);
			}
		}
		
		LogUtil.v("KTTMListAdapter", "---getview position =" + position);
		return view;
	}

	/**
	 * Copies the given list, so later changes to it do not reach the adapter until setData is
	 * called again.
	 */
	public void setData( final List<KTTMData> data, AsyncImageLoader imgloader) {

		this.asyncImageLoader = imgloader;
		mDatas.clear();
		mDatas.addAll(data);
		notifyDataSetChanged();
	}
}
