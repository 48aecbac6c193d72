/*
 * Shows a ranked list of library entries, each with its rank, name, year and thumbnail. setDatas
 * copies the entries, stores the AsyncImageLoader needed by getView and refreshes the list; clear
 * empties it without refreshing. getView takes the rank from the row position, so rank follows
 * list order rather than any field of the data. Each ImageView is tagged with its thumbnail URL,
 * and the load callback looks the view up in the ListView by that tag. A late image therefore
 * reaches only a row still showing that URL.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.LibRankData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class LibRankingAdapter extends BaseAdapter{

	private Context mContext;
	private List<LibRankData> mDatas = new ArrayList<LibRankData>(); 
	/**
	 * Used only to find a row by its thumbnail tag when an image finishes loading.
	 */
	private ListView list;
	private AsyncImageLoader asyncImageLoader;
	private int imgWidth;
	public LibRankingAdapter(ListView listView, Context context) {
		mContext = context;
		list = listView;
		imgWidth = Utils.dip2px(mContext, 120); 
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public LibRankData getItem(int arg0) {
		return mDatas.get(arg0);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lib_ranking, null);
			ViewHolder holder = new ViewHolder();
			holder.main = (RelativeLayout) convertView.findViewById(R.id.item_lib_ranking_main);
			holder.pic = (ImageView) convertView.findViewById(R.id.item_lib_ranking_image);
			holder.content = (TextView) convertView.findViewById(R.id.item_lib_ranking_content);
			holder.time = (TextView) convertView.findViewById(R.id.item_lib_ranking_time);
			holder.divider = (ImageView) convertView.findViewById(R.id.item_lib_ranking_divider);
			holder.rankImg = (ImageView) convertView.findViewById(R.id.item_lib_ranking_num_img);
			holder.rankTv = (TextView) convertView.findViewById(R.id.item_lib_ranking_num_tv);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		LibRankData data = mDatas.get(position);
		// The first three positions show the rank1 to rank3 images and hide the text, and later
		// rows show text instead. Each branch sets the visibility of both views to undo what a
		// reused row left behind.
		if(position == 0){
			holder.rankImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.rank1));
			holder.rankTv.setVisibility(View.GONE);
			holder.rankImg.setVisibility(View.VISIBLE);
		}else if(position == 1){
			holder.rankImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.rank2));
			holder.rankTv.setVisibility(View.GONE);
			holder.rankImg.setVisibility(View.VISIBLE);
		}else if(position == 2){
			holder.rankImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.rank3));
			holder.rankTv.setVisibility(View.GONE);
			holder.rankImg.setVisibility(View.VISIBLE);
		}else{
			holder.rankTv.setVisibility(View.VISIBLE);
			holder.rankImg.setVisibility(View.GONE);
			// Ranks are one-based, so position 3 reads 第4名.
			holder.rankTv.setText("第" + (position + 1) + "名");
		}
		holder.content.setText(data.cnName);
		// The year is shown for every row, with no check for a zero publish time.
		holder.time.setText(TimeUtil.getTimeYYYY(String.valueOf(data.publishTime))+"年");
		
		// Sized to a 120dp square; the URL doubles as the view tag.
		String thumbnail = StringUtil.getQiniuPicStyle(data.thumbnail, 2, imgWidth, imgWidth);
		holder.pic.setTag(thumbnail);
		Drawable cachedImage = asyncImageLoader.loadDrawable(thumbnail, "thumbnail",
				new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);  
				if(imageDrawable==null){
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(null); 
						imageViewByTag.setBackgroundColor(mContext.getResources().getColor(R.color.grey_ef)); 
					}
				}else{
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);  
					}
				}
			}
		});  
		// Until the callback runs, an uncached image leaves a grey placeholder.
		if(cachedImage==null){
			if(holder.pic.getTag() != null && holder.pic.getTag().equals(thumbnail)){
				holder.pic.setImageDrawable(null); 
				holder.pic.setBackgroundColor(mContext.getResources().getColor(R.color.grey_ef)); 
			}
		}else {
			if(holder.pic.getTag() != null && holder.pic.getTag().equals(thumbnail)){
				holder.pic.setImageDrawable(cachedImage); 
			}
		}
		
		return convertView;
	}
	public void setDatas(List<LibRankData> list, AsyncImageLoader imgLoader) {
		asyncImageLoader = imgLoader;
		mDatas.clear();
		mDatas.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Does not refresh the list, so the caller must call notifyDataSetChanged afterwards.
	 */
	public void clear(){
		mDatas.clear();
	}
	
	public class ViewHolder {
		 public RelativeLayout main;
		 public ImageView pic;
		 public TextView content;
		 public TextView time;
		 public ImageView divider;
		 public ImageView rankImg;
		 public TextView rankTv;
	}
}
