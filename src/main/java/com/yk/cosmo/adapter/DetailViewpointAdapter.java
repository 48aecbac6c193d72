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
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.DynPostGroupData.toTopic;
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

/**
 * 圈子消息"观点"：别人在我的话题下发表的观点
 */
public class DetailViewpointAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<toTopic> datas = new ArrayList<toTopic>();
	private ListView list;
	private AsyncImageLoader asyncImageLoader;
	private CosmoDatabase db;
	private MySharedPreference mySharedPreference;
	private String mTableName;
	private List<IsReadedData> readDatas = new ArrayList<IsReadedData>();
	
	public DetailViewpointAdapter(ListView list,Context mContext) {
		this.mContext = mContext;
		this.list = list;
		db = CosmoDatabase.getInstance(mContext);
		mySharedPreference = new MySharedPreference(mContext);
		mTableName = IsReadedTable.TABLE_NAME + mySharedPreference.getUID() + "totopic";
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_detail_re, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.item_dyn_re_img);
			holder.name = (TextView) convertView.findViewById(R.id.item_detail_re_name);
			holder.content = (TextView) convertView.findViewById(R.id.item_detail_re_content);
			holder.time = (TextView) convertView.findViewById(R.id.item_detail_re_time);
			holder.newMark = (ImageView) convertView.findViewById(R.id.item_dyn_re_new);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final toTopic mData = datas.get(position);
		boolean isReadedNow = isReaded(mData);
		holder.newMark.setVisibility(isReadedNow ? View.GONE : View.VISIBLE);
		
		setHeadImage(holder.head, mData.user.avatar);
		holder.name.setText(mData.user.nickname);
		holder.content.setText("《" + mData.topicTitle + "》 " + mData.content.replaceAll("<MHBIMG>", ""));
		holder.time.setText(TimeUtil.formatDisplayTime(String.valueOf(mData.time)));
		final int position0 = position;
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = position0;
				
				if(!isReaded(datas.get(position))){
					IsReadedData readedData = new IsReadedData();
					readedData.id = datas.get(position).viewpointId;
					readedData.type = "totopic";
					readedData.time = String.valueOf(datas.get(position).time);
					readDatas.add(readedData);
					db.replaceIsReadedList(readDatas,mTableName);
					
					int num = mySharedPreference.getGroupNum("totopic", mySharedPreference.getUID());
					if(num > 0){
						mySharedPreference.saveGroupNum("totopic", mySharedPreference.getUID(),num -1);					
					}
				}
				
				mContext.sendBroadcast(new Intent("DynamicMain2"));
				Utils.turnType(mContext, "viewpoint", null, datas.get(position).viewpointId, null);}
		});
		return convertView;
	}

	public void setData(List<toTopic> datas,AsyncImageLoader asyncImageLoader){
		this.asyncImageLoader = asyncImageLoader;
		this.datas.clear();
		this.datas.addAll(datas);
		readDatas.clear();
		readDatas = db.queryIsReadedList(mTableName);
		notifyDataSetChanged();
	}
	
	private boolean isReaded(toTopic mData){
		return IsReadedData.isReaded(readDatas, mData.viewpointId, mData.time);
	}
	
	public void setHeadImage(final ImageView iv,final String url){
		iv.setTag(url);
		Drawable cachedImage = asyncImageLoader.loadDrawable(url,"thumbnail", new ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (iv.getTag() != null && !iv.getTag().equals(url)) {
					return;
				}
				if (imageDrawable != null) {
					iv.setImageDrawable(imageDrawable);
				}else{
					iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_head_s));
				}
			}
		});
		if(cachedImage == null){
			iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_head_s));
		}else{
			iv.setImageDrawable(cachedImage);		
		}	
	}
	
	public  class ViewHolder{
		public  ImageView head;
		public  TextView name;
		public  TextView content;
		public  TextView time;
		public  ImageView newMark;
	}
}
