/*
 * Binds news items into list rows and marks each row unread unless its id and creation time match
 * a record in this user's read table, which is loaded from the database. The constructor derives
 * the table name and loads the read records. setData replaces the items, reloads the read records
 * and supplies the image loader that setImage needs. Tapping a row stores it as read if it is new,
 * lowers the saved news count, broadcasts "DynamicMain2" and opens a web page with the item's url,
 * title and thumbnail. Thumbnails load asynchronously, and the load callback finds its ImageView
 * in the ListView by the url tag.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.WebAcitivity;
import com.yk.cosmo.data.DynamicData;
import com.yk.cosmo.data.IsReadedData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.database.IsReadedTable;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class DynMessageAdapter extends BaseAdapter{
	/** 上下文. */
	private Context mContext;
	/** 数据. */
	private List<DynamicData.news> datas=new ArrayList<DynamicData.news>();
	/** 列表控件. */
	private ListView list;
	/** 缩略图加载. */
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Read records for this user's news items. isReaded checks items against this list, and each
	 * new click appends to it and writes the whole list back to the table.
	 */
	private List<IsReadedData> readDatas=new ArrayList<IsReadedData>();
	/** 数据库工具类. */
	private CosmoDatabase db;
	/** 表名.*/
	private String mTableName;
	/** 参数设置工具类.*/
	private MySharedPreference mySharedPreference;
	//---------------------------------------------------
	/**
	 * 构造函数.
	 * @param list 列表控件对象
	 * @param context 上下文
	 */
	public DynMessageAdapter(ListView list,Context context){
		this.mContext = context;
		this.list=list;
		db = CosmoDatabase.getInstance(mContext);
		mySharedPreference=new MySharedPreference(mContext);
		// The table name is the read-table base name followed by the uid and "news", so each
		// account keeps its own read records.
		mTableName=IsReadedTable.TABLE_NAME+mySharedPreference.getUID()+"news";
		// The read records are loaded here and again on every setData call.
		readDatas=db.queryIsReadedList(mTableName);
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
		// The position serves as the id, so ids are not stable once setData replaces the items.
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
			view = LayoutInflater.from(mContext).inflate(R.layout.item_lib_third_message, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) view.findViewById(R.id.item_lib_third_message_image);
			holder.time = (TextView) view.findViewById(R.id.item_lib_third_message_time);
			holder.content = (TextView) view.findViewById(R.id.item_lib_third_message_content);
			holder.divider = (ImageView) view.findViewById(R.id.item_lib_third_message_divider);
			holder.main=(RelativeLayout) view.findViewById(R.id.item_lib_third_message_main_rl);
			holder.newMark=(ImageView) view.findViewById(R.id.item_lib_third_message_new);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		DynamicData.news data=datas.get(pos);
		// Both branches set visibility, because a recycled row may still show the mark of its
		// previous item.
		boolean isRead=isReaded(data);
		if(isRead){
			holder.newMark.setVisibility(View.GONE);
		}else{
			holder.newMark.setVisibility(View.VISIBLE);
		}
		// setImage tags pic with the thumbnail url so that a late load callback can find this
		// view.
		setImage(holder.pic, data.thumbnail);
		holder.content.setText(data.title);
		// createTime is passed to TimeUtil as a string.
		holder.time.setText(TimeUtil.getNearFormatTime(String.valueOf(data.createTime)));
		// The row position is stored in the tag and read back when the row is clicked.
		holder.main.setTag(pos);
		holder.main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is looked up in datas at click time using the position taken from the
				// tag.
				int pos_data=(Integer)v.getTag();
				IsReadedData data=new IsReadedData();
				data.id=datas.get(pos_data).id;
				data.type="news";
				// The record keeps the item's id and createTime, which are the two fields isReaded
				// compares.
				data.time=String.valueOf(datas.get(pos_data).createTime);
				// The mark disappears the next time this row is bound. An item already read is
				// not recorded or counted again.
				if(!isReaded(datas.get(pos_data))){
					readDatas.add(data);
					// The whole in-memory list is passed to replaceIsReadedList, not just the new
					// record.
					db.replaceIsReadedList(readDatas, mTableName);
					// The unread count never goes below zero.
					int markNum=mySharedPreference.getGroupNum("news", mySharedPreference.getUID());
					if(markNum>0){
						mySharedPreference.saveGroupNum("news", mySharedPreference.getUID(), markNum-1);
					}
				}
				// The broadcast and the page launch happen on every click, whether or not the item
				// was already read.
				mContext.sendBroadcast(new Intent("DynamicMain2"));
				Intent intent = WebAcitivity.createIntent();
				intent.putExtra("url", datas.get(pos_data).url);
				intent.putExtra("name", datas.get(pos_data).title);
				intent.putExtra("type", "share");
				intent.putExtra("imgurl", datas.get(pos_data).thumbnail);
				mContext.startActivity(intent);
				
			}
		});
		return view;
	}
	//---------------------------------------------------
	public void setData(List<DynamicData.news> data,AsyncImageLoader asyncImageLoader) {
		this.asyncImageLoader=asyncImageLoader;
		// Elements are copied into the adapter's own list, so later structural changes to the
		// caller's list do not reach the adapter.
		datas.clear();
		for (DynamicData.news in : data) {
			datas.add(in);
		}
		// Reloading picks up read records stored since the last load before the rows are rebound.
		readDatas=db.queryIsReadedList(mTableName);
		notifyDataSetChanged();
	}
	//---------------------------------------------------
	private boolean isReaded(DynamicData.news data) {
		// Matching is delegated to IsReadedData.isReaded, using the item's id and createTime.
		return IsReadedData.isReaded(readDatas, data.id, data.createTime);
	}

	public void setImage(ImageView iv, String url) {
		// A recycled view gets its tag replaced here, so a late callback for its old url no longer
		// finds it.
		iv.setTag(url);
		Drawable cachedImage = asyncImageLoader.loadDrawable( url,"thumbnail",new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// A null result means no view in the list currently carries this url, and the
				// image is dropped.
				ImageView imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);
				if (imageViewByTag != null) {
					if (imageDrawable == null) {
						imageViewByTag.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ef));
					} else {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			}
		});
		// A null drawable means there is no cached image, so any stale image is cleared and the
		// bg_ef colour is shown until the callback fires.
		if (cachedImage == null) {
			iv.setImageDrawable(null);
			iv.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ef));
		} else {
			iv.setImageDrawable(cachedImage);
		}
	}
	public class ViewHolder{
		public ImageView pic;
		public TextView time;
		public TextView content;
		public ImageView divider;
		public RelativeLayout main;
		public ImageView newMark;
	}
}
