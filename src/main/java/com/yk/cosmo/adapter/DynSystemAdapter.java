/*
 * Binds system messages into list rows that show the sender's avatar, nickname and content. A new
 * mark appears on messages published after the time returned by MySharedPreference.getSystemTime.
 * Rows have no click handling. setData supplies the image loader and replaces the items, and
 * avatars load asynchronously, falling back to the ic_head_s drawable when the image is missing or
 * still pending.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.DynamicData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;

import java.util.ArrayList;
import java.util.List;

public class DynSystemAdapter extends BaseAdapter{
	/** 上下文. */
	private Context mContext;
	/** 数据. */
	private List<DynamicData.system> datas=new ArrayList<DynamicData.system>();
	/** 列表控件. */
	private ListView list;
	/** 缩略图加载. */
	private AsyncImageLoader asyncImageLoader;
	/** 参数设置工具类.*/
	private MySharedPreference mySharedPreference;
	//---------------------------------------------------
	/**
	 * 构造函数.
	 * @param list 列表控件对象
	 * @param context 上下文
	 */
	public DynSystemAdapter(ListView list,Context context){
		this.mContext = context;
		this.list=list;
		// The preferences supply the saved system time that decides each row's new mark.
		mySharedPreference=new MySharedPreference(mContext);
	}
	//---------------------------------------------------
	@Override
	public int getCount() {
		return datas.size();
	}
	//---------------------------------------------------
	@Override
	public Object getItem(int pos) {
		return datas.get(pos);
	}
	//---------------------------------------------------
	@Override
	public long getItemId(int pos) {
		// The position serves as the id, so ids change when setData replaces the items.
		return pos;
	}
	//---------------------------------------------------
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		// Only a freshly inflated row gets a holder; a recycled row reuses the holder stored in
		// its tag.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_dyn_detail_sys, null);
			holder = new ViewHolder();
			holder.main=(LinearLayout) view.findViewById(R.id.item_dyn_detail_system_main);
			holder.pic = (ImageView) view.findViewById(R.id.item_dyn_detail_sys_img);
			holder.name = (TextView) view.findViewById(R.id.item_dyn_detail_sys_name);
			holder.content = (TextView) view.findViewById(R.id.item_dyn_detail_sys_content);
			holder.newMark=(ImageView) view.findViewById(R.id.item_dyn_detail_sys_new);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		DynamicData.system data=datas.get(pos);
		// Equal times count as seen. For example, a publishTime of 100 with a saved time of 100
		// hides the mark, while 101 shows it.
		if(data.publishTime<=mySharedPreference.getSystemTime()){
			holder.newMark.setVisibility(View.GONE);
		}else{
			holder.newMark.setVisibility(View.VISIBLE);
		}
		// The avatar url and nickname come from the message's user object.
		setImage(holder.pic,data.user.avatar );
		holder.name.setText(data.user.nickname);
		holder.content.setText(data.content);
		return view;
	}
	//---------------------------------------------------
	public void setData(List<DynamicData.system> data,AsyncImageLoader asyncImageLoader) {
		// The loader must be set here before rows are bound, because setImage calls it for every
		// row.
		this.asyncImageLoader=asyncImageLoader;
		datas.clear();
		for (DynamicData.system in : data) {
			datas.add(in);
		}
		notifyDataSetChanged();
	}
	//---------------------------------------------------
	public void setImage(ImageView iv, String url) {
		// A recycled view gets its tag replaced here, so a late callback for its previous url no
		// longer finds it.
		iv.setTag(url);
		Drawable cachedImage = asyncImageLoader.loadDrawable( url,"thumbnail",new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// If no view in the list carries this url tag, the loaded avatar is dropped.
				ImageView imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);
				if (imageViewByTag != null) {
					if (imageDrawable == null) {
						// A failed load shows the default head drawable instead of an empty image.
						imageViewByTag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_head_s));
					} else {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			}
		});
		// On a cache miss the default head is shown until the callback replaces it.
		if (cachedImage == null) {
			iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_head_s));
		} else {
			iv.setImageDrawable(cachedImage);
		}
	}
	/**
	 * Holds the row's child views so that rebinding a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder{
		public ImageView pic;
		public TextView content;
		public ImageView divider;
		public LinearLayout main;
		public TextView name;
		public ImageView newMark;
	}
}
