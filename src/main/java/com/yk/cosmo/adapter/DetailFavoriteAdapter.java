/*
 * Binds a list of toLike entries to rows that show an avatar, a nickname, a formatted time and a
 * "new" mark for entries missing from a per-user read list. That read list is loaded from the
 * database in the constructor and reloaded in each setData call. A row tap records the entry as
 * read, saves the list and lowers the stored "tolike" count. It then sends a "DynamicMain2"
 * broadcast and opens the viewpoint. setData also supplies the AsyncImageLoader that setHeadImage
 * needs; until it runs, datas is empty, so no row asks for an image.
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
import com.yk.cosmo.data.DynPostGroupData.toLike;
import com.yk.cosmo.data.IsReadedData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.database.IsReadedTable;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.AsyncImageLoader.ImageCallback;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class DetailFavoriteAdapter extends BaseAdapter{
	
	private Context mContext;
	/**
	 * Owned by the adapter: setData copies the caller's elements into this list rather than
	 * keeping the caller's list.
	 */
	private List<toLike> datas = new ArrayList<toLike>();
	private ListView list;
	private AsyncImageLoader asyncImageLoader;
	private CosmoDatabase db;
	private MySharedPreference mySharedPreference;
	private String mTableName;
	/**
	 * Read records for this user's table; isReaded checks against it and a tap on an unread row
	 * appends to it.
	 */
	private List<IsReadedData> readDatas = new ArrayList<IsReadedData>();
	
	public DetailFavoriteAdapter(ListView list,Context mContext) {
		this.mContext = mContext;
		this.list = list;
		db = CosmoDatabase.getInstance(mContext);
		mySharedPreference = new MySharedPreference(mContext);
		// The UID is part of the table name, so each user keeps separate read records for the
		// "tolike" group.
		mTableName = IsReadedTable.TABLE_NAME + mySharedPreference.getUID() + "tolike";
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
		// Rows are recycled, so a holder is built only for a freshly inflated view and fetched
		// from the tag otherwise.
		if(convertView == null){
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_detail_favorite, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.item_detail_favorite_img);
			holder.main = (RelativeLayout) convertView.findViewById(R.id.item_detail_favorite_main);
			holder.name = (TextView) convertView.findViewById(R.id.item_detail_favorite_name);
			holder.time = (TextView) convertView.findViewById(R.id.item_detail_favorite_time);
			holder.newMark = (ImageView) convertView.findViewById(R.id.item_detail_favorite_new);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final toLike mData = datas.get(position);
		boolean isReadedNow = isReaded(mData);
		// Both branches are needed because a recycled row would otherwise keep the mark set for
		// its previous entry.
		if(isReadedNow){
			holder.newMark.setVisibility(View.GONE);
		}else{
			holder.newMark.setVisibility(View.VISIBLE);
		}
		
		setHeadImage(holder.head, mData.user.avatar);
		
		holder.name.setText(mData.user.nickname);
		holder.time.setText(TimeUtil.formatDisplayTime(String.valueOf(mData.time)));
		// The click listener reads the row's position back from this tag when the row is tapped.
		holder.main.setTag(position);
		holder.main.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int position = (Integer) v.getTag();
				
				IsReadedData readedData = new IsReadedData();
				readedData.id = datas.get(position).viewpointId;
				readedData.type = "tolike";
				readedData.time = String.valueOf(datas.get(position).time);
				
				// Only unread entries are recorded, so a second tap neither duplicates the record
				// nor lowers the count again.
				if(!isReaded(datas.get(position))){
					readDatas.add(readedData);
					
					db.replaceIsReadedList(readDatas,mTableName);
					
					int num = mySharedPreference.getGroupNum("tolike", mySharedPreference.getUID());
					// Keeps the stored count from going negative: a count of 3 becomes 2, but a
					// count of 0 stays 0.
					if(num > 0){
						mySharedPreference.saveGroupNum("tolike", mySharedPreference.getUID(),num -1);					
					}
				}
				
				// Sent on every tap, whether or not the entry was already read.
				mContext.sendBroadcast(new Intent("DynamicMain2"));
				Utils.turnType(mContext, "viewpoint", null, datas.get(position).viewpointId, null);}
			
		});
		
		
		return convertView;
	}

	
	public void setData(List<toLike> datas,AsyncImageLoader asyncImageLoader){
		this.asyncImageLoader = asyncImageLoader;
		
		this.datas.clear();
		
		for(toLike data : datas){
			this.datas.add(data);
		}
		// The read list is reloaded from the table, so the "new" marks follow what is stored when
		// new data arrives.
		readDatas.clear();
		readDatas = db.queryIsReadedList(mTableName);
		
		notifyDataSetChanged();
	}
	
	/**
	 * An entry counts as read when the records match its viewpointId and time, as decided by
	 * IsReadedData.isReaded.
	 */
	private boolean isReaded(toLike mData){
		return IsReadedData.isReaded(readDatas, mData.viewpointId, mData.time);
	}
	
	public void setHeadImage(final ImageView iv,final String url){
		
		// The URL is tagged on the view so the callback can tell whether a recycled view has since
		// been given another avatar.
		iv.setTag(url);
		
		Drawable cachedImage = asyncImageLoader.loadDrawable(url,"thumbnail", new ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				Object tag = iv.getTag();
				// Returns unless the tag still equals url; a null tag matches only a null url.
				if (tag == null ? url != null : !tag.equals(url)) {
					return;
				}
				if (imageDrawable != null) {
					iv.setImageDrawable(imageDrawable);
				}else{
					iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_head_s));
				}
			}
		});
		
		// A null return shows the default head until the callback supplies the loaded image.
		if(cachedImage == null){
			iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_head_s));
		}else{
			iv.setImageDrawable(cachedImage);		
		}	
		
	}
	
	
	public  class ViewHolder{
		public  ImageView head;
		public  RelativeLayout main;
		public  TextView name;
		public  TextView time;
		public  ImageView newMark;
		
	}
	
}
