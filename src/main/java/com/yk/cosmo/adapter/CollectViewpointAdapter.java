/*
 * Shows the user's collected viewpoints as rows with optional text, up to four square thumbnails,
 * the topic title, the author and publish and collect times, and lets the user remove a viewpoint
 * from the collection. Thumbnails are requested through asyncImageLoader with each view tagged by
 * its URL, so a late callback can find the right view in the ListView. A tap on the body opens the
 * viewpoint through Utils.turnType with type "viewpoint". A tap on the star confirms, sends
 * putGroupFavoriteApi and records the row in pos. mHandler then dismisses the progress dialog,
 * reopens the gate and removes that row when the reply reports it is no longer a favourite.
 */
package com.yk.cosmo.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yk.cosmo.R;
import com.yk.cosmo.data.CollectViewpoint;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectViewpointAdapter extends BaseAdapter{
	// 异步图片加载器
	private AsyncImageLoader asyncImageLoader;
	// 数据
	private List<CollectViewpoint> datas = new ArrayList<CollectViewpoint>();
	// 显示图片的宽度
	private int image_width;
	private Context mContext;
	// listview的引用
	private ListView list;
	public class ViewHolder{
		private RelativeLayout main;
		private TextView content;
		private LinearLayout imageMain;
		/**
		 * Four slots: images[i] sits inside imagesRl[i], and the visibility of the container
		 * decides whether the slot shows.
		 */
		private ImageView images[] = new ImageView[4];
		private RelativeLayout imagesRl[] = new RelativeLayout[4];
		private TextView title;
		private TextView name;
		private TextView publishTime;
		private TextView collectTime;
		private ImageView favorite;
	}
	
	public CollectViewpointAdapter(ListView list,AsyncImageLoader imageloader, Context context){
		asyncImageLoader = imageloader;
		mContext = context;
		this.list =list;
		myProgressDialog=new MyProgressDialog(mContext);
		// Computed once from the screen width, so it is not updated if the width changes while the
		// adapter exists.
		image_width = (DeviceInfo.getInstance(mContext).screenWidth - Utils.dip2px(mContext, 40)) / 4;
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
		// The id is just the position, so ids shift whenever a row is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view=convertView;
		ViewHolder holder;
		if(view == null){
			view=LayoutInflater.from(mContext).inflate(R.layout.item_collect_viewpoint, null);
			holder = new ViewHolder();
			holder.main = (RelativeLayout)view.findViewById(R.id.item_collect_vp_main);
			holder.content=(TextView)view.findViewById(R.id.item_collect_vp_content);
			holder.imageMain=(LinearLayout)view.findViewById(R.id.item_collect_vp_image_total);
			holder.images[0] = (ImageView)view.findViewById(R.id.item_collect_vp_image_1);
			holder.images[1] = (ImageView)view.findViewById(R.id.item_collect_vp_image_2);
			holder.images[2] = (ImageView)view.findViewById(R.id.item_collect_vp_image_3);
			holder.images[3] = (ImageView)view.findViewById(R.id.item_collect_vp_image_4);
			holder.imagesRl[0] = (RelativeLayout)view.findViewById(R.id.item_collect_vp_image_1_rl);
			holder.imagesRl[1] = (RelativeLayout)view.findViewById(R.id.item_collect_vp_image_2_rl);
			holder.imagesRl[2] = (RelativeLayout)view.findViewById(R.id.item_collect_vp_image_3_rl);
			holder.imagesRl[3] = (RelativeLayout)view.findViewById(R.id.item_collect_vp_image_4_rl);
			holder.title = (TextView)view.findViewById(R.id.item_collect_vp_title);
			holder.name= (TextView)view.findViewById(R.id.item_collect_vp_name);
			holder.publishTime = (TextView)view.findViewById(R.id.item_collect_vp_time);
			holder.collectTime= (TextView)view.findViewById(R.id.item_collect_vp_collecttime);
			holder.favorite = (ImageView)view.findViewById(R.id.item_collect_vp_star);
			view.setTag(holder);
		}else{
			holder=(ViewHolder)view.getTag();
		}
		CollectViewpoint data=datas.get(position);
		// 观点正文
		if(StringUtil.isEmpty(data.content)) {
			holder.content.setVisibility(View.GONE);
		}else{
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(data.content);
		}
		// 图片
		if(data.images.size() > 0) {
			holder.imageMain.setVisibility(View.VISIBLE);
			int count = data.images.size();
			switch (count) {
				case 1:
					holder.imagesRl[0].setVisibility(View.VISIBLE);
					holder.imagesRl[1].setVisibility(View.GONE);
					holder.imagesRl[2].setVisibility(View.GONE);
					holder.imagesRl[3].setVisibility(View.GONE);
					setImage(holder.images[0],data.images.get(0));
					break;
				case 2:
					holder.imagesRl[0].setVisibility(View.VISIBLE);
					holder.imagesRl[1].setVisibility(View.VISIBLE);
					holder.imagesRl[2].setVisibility(View.GONE);
					holder.imagesRl[3].setVisibility(View.GONE);
					setImage(holder.images[0],data.images.get(0));
					setImage(holder.images[1],data.images.get(1));
					break;
				case 3:
					holder.imagesRl[0].setVisibility(View.VISIBLE);
					holder.imagesRl[1].setVisibility(View.VISIBLE);
					holder.imagesRl[2].setVisibility(View.VISIBLE);
					holder.imagesRl[3].setVisibility(View.GONE);
					setImage(holder.images[0],data.images.get(0));
					setImage(holder.images[1],data.images.get(1));
					setImage(holder.images[2],data.images.get(2));
					break;
				case 4:
					holder.imagesRl[0].setVisibility(View.VISIBLE);
					holder.imagesRl[1].setVisibility(View.VISIBLE);
					holder.imagesRl[2].setVisibility(View.VISIBLE);
					holder.imagesRl[3].setVisibility(View.VISIBLE);
					setImage(holder.images[0],data.images.get(0));
					setImage(holder.images[1],data.images.get(1));
					setImage(holder.images[2],data.images.get(2));
					setImage(holder.images[3],data.images.get(3));
					break;
			}
		} else {
			holder.imageMain.setVisibility(View.GONE);
		}
		// 话题 发表 收藏
		holder.title.setText("#"+data.topicTitle+"#");
		holder.name.setText(data.user.nickname);
		holder.publishTime.setText("发表于"+TimeUtil.formatDisplayTime(String.valueOf(data.createTime)));
		holder.collectTime.setText("收藏于"+TimeUtil.formatDisplayTime(String.valueOf(data.favoriteTime)));
		// 点击内容
		holder.main.setTag(position);
		holder.main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = (Integer)v.getTag();
				Utils.turnType(mContext, "viewpoint", null, datas.get(pos).id, null);
			}
		});
		// 取消收藏
		holder.favorite.setTag(position);
		holder.favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dialogs open only while mFavoriteOK is true. After a request it stays false
				// until a reply arrives, so the shared pos field holds only one
				// pending removal.
				if (mFavoriteOK) {
					AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(
							new ContextThemeWrapper(
									mContext, R.style.MyDialog));
					alertbBuilder.setMessage("确定取消收藏?")
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											myProgressDialog.show();
											// Kept in the field so the handler knows which row to
											// remove once the reply arrives.
											pos = (Integer)v.getTag();
											NetworkAgent.getInstance(mContext)
													.putGroupFavoriteApi("viewpoint",datas.get(pos).id,
															mContext, mHandler);
											// Cleared after the request is sent; any reply from
											// the handler sets it back.
											mFavoriteOK = false;
										}
									}).setNegativeButton(R.string.cancel, null)
							.create();
					// The width is set after show(), once the dialog's window exists, fixing it at
					// 280 dp converted to pixels.
					Dialog alertDialog = alertbBuilder.show();

					Window dialogWindow = alertDialog.getWindow();
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					lp.width = Utils.dip2px(mContext, 280); // 宽度
					dialogWindow.setAttributes(lp);
				}
			}
		});
		return view;
	}
	/**
	 * Replaces all rows with copies of the given references. An empty list clears the adapter, and
	 * a null list throws in the loop.
	 */
	public void setData(List<CollectViewpoint> datas) {
		this.datas.clear();
		for (CollectViewpoint data : datas) {
			this.datas.add(data);
		}
		notifyDataSetChanged();
	}
	/**
	 * 异步加载缩略图，控件大小为image_width的正方形
	 * @param iv 显示图片的控件
	 * @param urls 原图url
	 */
	public void setImage(ImageView iv,String urls) {
		// Builds the URL of a 140 by 140 variant through StringUtil.getQiniuPicStyle; this URL is
		// both the load key and the view's tag.
		String url = StringUtil.getQiniuPicStyle(urls,1,140,140);
		// If the row is rebound to another image before the load ends, the tag changes, the
		// callback's lookup misses, and the old drawable is dropped.
		iv.setTag(url);
		Drawable contentcachedImage = asyncImageLoader
				.loadDrawable(url, "thumbnail", new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,String imageUrl) {
						// Searches the whole ListView by tag instead of holding iv, so the result
						// lands only on a view that still wants this URL.
						ImageView imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);
						if (imageViewByTag != null&&imageDrawable!=null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		// A cached drawable is shown at once. Otherwise the view is cleared until the callback
		// sets it when the load completes.
		if (contentcachedImage!=null) {
			iv.setImageDrawable(contentcachedImage);
		} else {
			iv.setImageDrawable(null);
		}
		// RelativeLayout params because the parent is an imagesRl container; the view is sized to
		// image_width whatever the fetched size.
		iv.setLayoutParams(new RelativeLayout.LayoutParams(image_width, image_width));
	}
	
	private MyProgressDialog myProgressDialog;
	private boolean mFavoriteOK = true;
	private int pos;
	/**
	 * Built with no looper argument, so it runs on the looper of the thread that creates the
	 * adapter and may update the list and views there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(myProgressDialog!=null&&myProgressDialog.isShowing()){
				myProgressDialog.dismiss();
			}
			// Reset before the reply is read, so both success and failure allow a new
			// confirmation.
			mFavoriteOK = true;
			Bundle bundle = msg.getData();
			String response = bundle.getString("response");
			switch (msg.what) {
				case MessageData.PUT_GROUP_FAVORITE_SUCCESS: // 收藏请求成功
					// Only a reply that judgeCodeValid accepts for code "1000" is parsed; any
					// other reply gets a failure toast.
					if (Utils.judgeCodeValid(response, "1000", mContext)) {
						JSONObject json = null;
						try {
							json = new JSONObject(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						boolean isFavorite = json.optBoolean("isFavorite");
						// optBoolean returns false when the key is missing, so such a reply also
						// removes the row.
						if (isFavorite) {
							Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_SHORT).show();
							mFavoriteOK = true;
							// Removes the index saved at confirmation; it is the intended item
							// only if setData has not changed the list in between.
							datas.remove(pos);
							notifyDataSetChanged();
						}
					} else {
						Toast.makeText(mContext, "收藏失败", Toast.LENGTH_SHORT).show();
					}
					break;
				case MessageData.PUT_GROUP_FAVORITE_FAIL: // 收藏请求失败
					Toast.makeText(mContext, "收藏失败", Toast.LENGTH_SHORT).show();
					break;
			}
		};
	};
}
