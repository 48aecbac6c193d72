/*
 * Adapter that lists the current user's viewpoint posts in a ListView, each row showing the user's
 * name, the post time, the topic title, optional text and a grid of up to four thumbnails. The
 * constructor reads the signed-in user once from CosmoDatabase, using the ID kept in
 * MySharedPreference, and that name is shown on every row. setData replaces the rows, and getView
 * binds each one, handing every thumbnail to setImage. setImage tags each ImageView with its URL,
 * so the loader callback can later find the view through the ListView. Tapping a row or its topic
 * title opens the viewpoint or the topic through Utils.turnType.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.data.ViewpointData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class PostViewpointAdapter extends BaseAdapter{
	private Context mContext;
	private ListView list;
	private AsyncImageLoader asyncImageLoader;
	private MySharedPreference mySharedPreference;
	List<ViewpointData> datas = new ArrayList<ViewpointData>();
	CosmoDatabase db;
	UserData user;
	/**
	 * Side length of each square thumbnail, fixed at construction: screen width less dip2px(40),
	 * split four ways. If the screen is 1080 wide and dip2px returns 120, each cell is (1080 -
	 * 120) / 4 = 240.
	 */
	private int image_width;
	
	public PostViewpointAdapter(ListView list,AsyncImageLoader asyncImageLoader,Context context){
		this.mContext = context;
		this.list = list;
		this.asyncImageLoader = asyncImageLoader;
		this.image_width = (DeviceInfo.getInstance(mContext).screenWidth - Utils.dip2px(mContext, 40))/4;
		mySharedPreference = new MySharedPreference(mContext);
		db = CosmoDatabase.getInstance(context);
		// Loaded once here and never refreshed, so every row shows this user's name even after
		// setData is called again.
		user = db.queryUserByUserID(mySharedPreference.getUID());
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
		ViewHolder holder = null;
		
		// Views are looked up only when a row is first inflated. Recycled rows reuse the holder
		// stored in the view's tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_post_viewpoint, null);
			
			holder.name = (TextView)convertView.findViewById(R.id.item_post_vp_name);
			holder.time = (TextView)convertView.findViewById(R.id.item_post_vp_time);
			holder.content = (TextView)convertView.findViewById(R.id.item_post_vp_content);
			holder.imageMain = (LinearLayout)convertView.findViewById(R.id.item_post_vp_image_total);
			holder.images[0] = (ImageView)convertView.findViewById(R.id.item_post_vp_image_1);
			holder.images[1] = (ImageView)convertView.findViewById(R.id.item_post_vp_image_2);
			holder.images[2] = (ImageView)convertView.findViewById(R.id.item_post_vp_image_3);
			holder.images[3] = (ImageView)convertView.findViewById(R.id.item_post_vp_image_4);
			holder.imagesRl[0] = (RelativeLayout)convertView.findViewById(R.id.item_post_vp_image_1_rl);
			holder.imagesRl[1] = (RelativeLayout)convertView.findViewById(R.id.item_post_vp_image_2_rl);
			holder.imagesRl[2] = (RelativeLayout)convertView.findViewById(R.id.item_post_vp_image_3_rl);
			holder.imagesRl[3] = (RelativeLayout)convertView.findViewById(R.id.item_post_vp_image_4_rl);
			holder.title = (TextView)convertView.findViewById(R.id.item_post_vp_title);
			holder.main = (RelativeLayout)convertView.findViewById(R.id.item_post_vp_main);
			holder.titleMain = (RelativeLayout)convertView.findViewById(R.id.item_post_vp_title_ll);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		ViewpointData data = datas.get(position);
		// The name comes from the cached user, not from the row's data.
		holder.name.setText(user.uname);
		holder.time.setText(TimeUtil.formatDisplayTime(data.createTime));
		holder.title.setText("#" + data.topicTitle + "#");
		// Visibility is set in both branches because a recycled row may carry the state of its
		// last item.
		if(StringUtil.isEmpty(data.content)){
			holder.content.setVisibility(View.GONE);
		}else{
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(data.content);
		}
		
		// Each case shows the first count slots and hides the rest. A count above four matches no
		// case, so all slots keep whatever visibility the recycled row last had.
		if(data.images.size() > 0){
			holder.imageMain.setVisibility(View.VISIBLE);
			int count = data.images.size();
			switch (count) {
				case 1:
					holder.imagesRl[0].setVisibility(View.VISIBLE);
					holder.imagesRl[1].setVisibility(View.GONE);
					holder.imagesRl[2].setVisibility(View.GONE);
					holder.imagesRl[3].setVisibility(View.GONE);
					setImage(holder.images[0], data.images.get(0));
					break;
				case 2:
					holder.imagesRl[0].setVisibility(View.VISIBLE);
					holder.imagesRl[1].setVisibility(View.VISIBLE);
					holder.imagesRl[2].setVisibility(View.GONE);
					holder.imagesRl[3].setVisibility(View.GONE);
					setImage(holder.images[0], data.images.get(0));
					setImage(holder.images[1], data.images.get(1));
					break;
				case 3:
					holder.imagesRl[0].setVisibility(View.VISIBLE);
					holder.imagesRl[1].setVisibility(View.VISIBLE);
					holder.imagesRl[2].setVisibility(View.VISIBLE);
					holder.imagesRl[3].setVisibility(View.GONE);
					setImage(holder.images[0], data.images.get(0));
					setImage(holder.images[1], data.images.get(1));
					setImage(holder.images[2], data.images.get(2));
					break;
				case 4:
					holder.imagesRl[0].setVisibility(View.VISIBLE);
					holder.imagesRl[1].setVisibility(View.VISIBLE);
					holder.imagesRl[2].setVisibility(View.VISIBLE);
					holder.imagesRl[3].setVisibility(View.VISIBLE);
					setImage(holder.images[0], data.images.get(0));
					setImage(holder.images[1], data.images.get(1));
					setImage(holder.images[2], data.images.get(2));
					setImage(holder.images[3], data.images.get(3));
					break;
			}
		}else{
			holder.imageMain.setVisibility(View.GONE);
		}
		
		// The position is written into the tag on every bind, so the click handler reads the row
		// the view shows now, not the one it was inflated for.
		holder.main.setTag(position);
		holder.main.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = (Integer)v.getTag();
				// Looked up in datas at click time, so a click made after setData opens the item
				// now at that position.
				Utils.turnType(mContext, "viewpoint", null, datas.get(position).id,null);
			}
		});
		
		holder.titleMain.setTag(position);
		holder.titleMain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = (Integer)v.getTag();
				Utils.turnType(mContext, "groupTopic", null, datas.get(position).topicId,null);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views. The two arrays hold the four thumbnail slots and their
	 * wrapping layouts, in display order.
	 */
	public class ViewHolder{
		private TextView name, time, content, title;
		private LinearLayout imageMain;
		private ImageView[] images = new ImageView[4];
		private RelativeLayout[] imagesRl = new RelativeLayout[4];
		private RelativeLayout main, titleMain;
	}
	
	/**
	 * Copies the entries into the adapter's own list, so later changes to the caller's list have
	 * no effect until setData is called again.
	 */
	public void setData(List<ViewpointData> datas){
		this.datas.clear();
		for (ViewpointData data:datas) {
			this.datas.add(data);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * The styled thumbnail URL from StringUtil is both the cache key and the view's tag. The
	 * callback looks the view up by that tag in the ListView, so if the view has since been
	 * rebound to another URL, the lookup fails and the late image is dropped instead of landing in
	 * the wrong row.
	 */
	public void setImage(ImageView iv, String urls){
		String url = StringUtil.getQiniuPicStyle(urls, 1, 140, 140);
		iv.setTag(url);
		Drawable contentcachedImage = asyncImageLoader.loadDrawable(url, "thumbnail"
				, new AsyncImageLoader.ImageCallback(){

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
			
		});
		// A non-null return is already cached and is shown at once. Otherwise the slot is cleared
		// and the callback sets it when loading finishes.
		if(contentcachedImage != null){
			iv.setImageDrawable(contentcachedImage);
		}else{
			iv.setImageDrawable(null);
		}
		
		// Every slot is sized to the same square, image_width on each side, whichever case filled
		// it.
		iv.setLayoutParams(new RelativeLayout.LayoutParams(image_width, image_width));
	}
}
