/*
 * Binds a list of topTopic entries to rows that show a thumbnail, a title, an operate time and a
 * "new" mark for entries missing from a per-user read list. The read list comes from a database
 * table named from IsReadedTable.TABLE_NAME, the UID and "toptopic", and is loaded in the
 * constructor and again in setData. Tapping an unread row stores a read record, saves the list and
 * lowers the stored "toptopic" count. Every tap then sends a "DynamicMain2" broadcast and opens
 * the group topic. setData must supply the AsyncImageLoader before rows are drawn.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.DynPostGroupData.topTopic;
import com.yk.cosmo.data.IsReadedData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.database.IsReadedTable;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.AsyncImageLoader.ImageCallback;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class DetailRecommendAdapter extends BaseAdapter{

	private Context mContext;
	private List<topTopic> datas = new ArrayList<topTopic>();
	/**
	 * The image callback uses this ListView to find the row that still shows a given URL.
	 */
	private ListView list;
	private AsyncImageLoader asyncImageLoader;
	private CosmoDatabase db;
	private MySharedPreference mySharedPreference;
	private String mTableName;
	private List<IsReadedData> readDatas = new ArrayList<IsReadedData>();

	public DetailRecommendAdapter(ListView list,Context mContext) {
		this.mContext = mContext;
		this.list = list;
		db = CosmoDatabase.getInstance(mContext);
		mySharedPreference = new MySharedPreference(mContext);
		mTableName = IsReadedTable.TABLE_NAME + mySharedPreference.getUID() + "toptopic";
		readDatas = db.queryIsReadedList(mTableName);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_detail_recommend, null);
			holder = new ViewHolder();
			
			holder.main = (RelativeLayout) convertView.findViewById(R.id.item_recommend_main_rl);
			holder.content = (TextView) convertView.findViewById(R.id.item_recommend_content);
			holder.pic = (ImageView) convertView.findViewById(R.id.item_recommend_image);
			holder.time = (TextView) convertView.findViewById(R.id.item_recommend_time);
			holder.newMark = (ImageView) convertView.findViewById(R.id.item_recommend_new);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// An entry is identified by its id and operateTime both in the read check and in the
		// record a tap stores.
		final topTopic mData = datas.get(position);
		boolean isReadedNow = isReaded(mData);
		// Rows are recycled, so the mark is set in both directions to clear any state left from
		// the previous entry.
		if(isReadedNow){
			holder.newMark.setVisibility(View.GONE);
		}else{
			holder.newMark.setVisibility(View.VISIBLE);
		}
		
		setImage(holder.pic, mData.thumbnail);
		
		holder.content.setText(mData.title);
		holder.time.setText(TimeUtil.formatDisplayTime(String.valueOf(mData.operateTime)));
		holder.main.setTag(position);
		holder.main.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int position = (Integer) v.getTag();
				// The read record, its database write and the count decrement all happen only for
				// an unread entry, so repeated taps change nothing stored.
				if(!isReaded(datas.get(position))){
				
				IsReadedData readedData = new IsReadedData();
				readedData.id = datas.get(position).id;
				readedData.type = "toptopic";
				readedData.time = String.valueOf(datas.get(position).operateTime);
				
				readDatas.add(readedData);
				
				db.replaceIsReadedList(readDatas,mTableName);
				
				int num = mySharedPreference.getGroupNum("toptopic", mySharedPreference.getUID());
				// Guard keeps the count at zero or above: 1 becomes 0, 0 is left alone.
				if(num > 0){
					mySharedPreference.saveGroupNum("toptopic", mySharedPreference.getUID(),num -1);					
				}
				
				}
				mContext.sendBroadcast(new Intent("DynamicMain2"));
				// Navigation happens on every tap, including taps on entries already read.
				Utils.turnType(mContext, "groupTopic", null, datas.get(position).id, null);
				}
			
		});
		
		
		return convertView;
	}

	
	private boolean isReaded(topTopic mData){
		return IsReadedData.isReaded(readDatas, mData.id, mData.operateTime);
	}
	
	public void setImage(final ImageView iv,String url){
		
		// The URL is rewritten with StringUtil.getQiniuPicStyle before tagging, so the tag and the
		// loader request both use the rewritten string.
		url = StringUtil.getQiniuPicStyle(url, 1, 160, 160);
		iv.setTag(url);
		
		Drawable cachedImage = asyncImageLoader.loadDrawable(url,"thumbnail", new ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				
				// The row is looked up by imageUrl, so it is found only if some view's tag still
				// equals that string; when it is not found, nothing is drawn.
				ImageView imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);
				if (imageViewByTag == null) {
					return;
				}
				
				if (imageDrawable != null) {
					
					imageViewByTag.setImageDrawable(imageDrawable);
					
				}else{
					
					// A failed load leaves the grey bg_ef background instead of an image.
					imageViewByTag.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ef));
				}
			}
		});
		
		if(cachedImage == null){
			// Clearing the drawable stops a recycled row from showing the previous picture while
			// the new one loads.
			iv.setImageDrawable(null);
			iv.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ef));
		}else{
			iv.setImageDrawable(cachedImage);		
		}	
		
	}
	
	
	public  class ViewHolder{

		public  RelativeLayout main;
		public  TextView content;
		public  ImageView pic;
		public  TextView time;
		public  ImageView newMark;
		public  ImageView divider;
		
	}



	public void setData(List<topTopic> datas, AsyncImageLoader asyncImageLoader) {
		
		this.asyncImageLoader = asyncImageLoader;
		
		this.datas.clear();
		
		for(topTopic data : datas){
			this.datas.add(data);
		}
		readDatas.clear();
		// Reloading the read records here keeps the "new" marks in line with the stored table
		// whenever data is replaced.
		readDatas = db.queryIsReadedList(mTableName);
		
		// Tells the ListView to rebuild its rows from the new datas and read records.
		notifyDataSetChanged();
	}
	
}
