package com.yk.cosmo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.yk.cosmo.activity.group.ViewpointBodyActivity;
import com.yk.cosmo.data.DynPostGroupData.ToViewpoint;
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

public class DetailRespondAdapter extends BaseAdapter{

	private Context mContext;
	private List<ToViewpoint> datas = new ArrayList<ToViewpoint>();
	private ListView list;
	private AsyncImageLoader asyncImageLoader;
	private CosmoDatabase db;
	private MySharedPreference mySharedPreference;
	private String mTableName;
	private List<IsReadedData> readDatas = new ArrayList<IsReadedData>();
	
	public DetailRespondAdapter(ListView list,Context mContext) {
		this.mContext = mContext;
		this.list = list;
		mySharedPreference = new MySharedPreference(mContext);
		db = CosmoDatabase.getInstance(mContext);
		mTableName = IsReadedTable.TABLE_NAME + mySharedPreference.getUID() + "toviewpoint";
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
			
			holder.main = (RelativeLayout) convertView.findViewById(R.id.item_detail_re_main);
			holder.head = (ImageView) convertView.findViewById(R.id.item_dyn_re_img);
			holder.name = (TextView) convertView.findViewById(R.id.item_detail_re_name);
			holder.content = (TextView) convertView.findViewById(R.id.item_detail_re_content);
			holder.time = (TextView) convertView.findViewById(R.id.item_detail_re_time);
			holder.newMark = (ImageView) convertView.findViewById(R.id.item_dyn_re_new);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final ToViewpoint mData = datas.get(position);

		boolean isReadedNow = isReaded(mData);
		final boolean readedNow = isReadedNow;
		if(isReadedNow){
			holder.newMark.setVisibility(View.GONE);
		}else{
			holder.newMark.setVisibility(View.VISIBLE);
		}
		
		setHeadImage(holder.head, mData.user.avatar);
		
		holder.name.setText(mData.user.nickname);
		holder.time.setText(TimeUtil.formatDisplayTime(String.valueOf(mData.createTime)));
		
		if(mData.content.startsWith("@") && mData.content.contains(":")){
			int endPos = mData.content.indexOf(":");
			SpannableStringBuilder style = new SpannableStringBuilder(mData.content);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue_4963));
			style.setSpan(redSpan, 0, endPos, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.content.setText(style);
		}else{
			holder.content.setText(mData.content);
		}
		
		holder.main.setTag(position);
		holder.main.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				
				IsReadedData readedData = new IsReadedData();
				readedData.id = datas.get(position).viewpointId;
				readedData.type = "toviewpoint";
				readedData.time = String.valueOf(datas.get(position).createTime);
				
				if(!isReaded(datas.get(position))){
					readDatas.add(readedData);
					
					db.replaceIsReadedList(readDatas,mTableName);
					
					int num = mySharedPreference.getGroupNum("toviewpoint", mySharedPreference.getUID());
					if(num > 0){
						mySharedPreference.saveGroupNum("toviewpoint", mySharedPreference.getUID(),num -1);					
					}
				}
				
				mContext.sendBroadcast(new Intent("DynamicMain2"));
				if(readedNow || !"reply".equals(datas.get(position).action)){
					Utils.turnType(mContext, "viewpoint", null, datas.get(position).viewpointId, null);
				}else{
					Intent intent = ViewpointBodyActivity.createIntent();
					intent.putExtra("ViewpointId", datas.get(position).viewpointId);
					intent.putExtra("atData", datas.get(position).atData);
					mContext.startActivity(intent);
				}
									}
			
		});
		
		
		return convertView;
	}
	
	public void setData(List<ToViewpoint> datas,AsyncImageLoader asyncImageLoader){
		this.asyncImageLoader = asyncImageLoader;
		
		this.datas.clear();
		
		for(ToViewpoint data : datas){
			this.datas.add(data);
		}
		readDatas.clear();
		readDatas = db.queryIsReadedList(mTableName);

		notifyDataSetChanged();
	}

	private boolean isReaded(ToViewpoint mData){
		return IsReadedData.isReaded(readDatas, mData.viewpointId, mData.createTime);
	}
	
	public void setHeadImage(final ImageView iv,String url){
		
		iv.setTag(url);
		
		Drawable cachedImage = asyncImageLoader.loadDrawable(url,"thumbnail", new ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (!imageUrl.equals(iv.getTag())) {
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
		public  RelativeLayout main;
		public  ImageView head;
		public  TextView name;
		public  TextView content;
		public  TextView time;
		public  ImageView newMark;
	}

}
