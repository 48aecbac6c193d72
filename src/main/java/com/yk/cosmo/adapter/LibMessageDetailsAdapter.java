/*
 * Shows a topic body as list rows, each holding text and optionally one picture. setDatas fills
 * the rows and hands over the AsyncImageLoader used for still pictures, so it must run before any
 * row with a non-gif picture is drawn. Neither setDatas nor clear refreshes the list. getView
 * reuses rows through a ViewHolder kept in the row's tag and strips a marker from the text. It
 * then either hides both image views, loads a gif URL into a WebView, or sizes an ImageView and
 * fills it from the loader.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.group.ImageToZoomFragment;
import com.yk.cosmo.data.TopicBodyContentData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class LibMessageDetailsAdapter extends BaseAdapter{
	private final String TAG = "TopicBodyContentAdapter";
	/**
	 * Public and changed in place by setDatas and clear, so outside code holding this list sees
	 * each change.
	 */
	public List<TopicBodyContentData> mDatas = new ArrayList<TopicBodyContentData>();
	private Context mContext;
	MySharedPreference myShare;
    private ImageToZoomFragment fragment;
	View.OnClickListener mCommentListener;
	/**
	 * Width in pixels for scaled pictures: the screen width minus 46dp converted to pixels.
	 */
	int imageWidth = 0;
	private AsyncImageLoader asyncImageLoader;
	public LibMessageDetailsAdapter(Context context) {
		mContext = context;
		myShare = new MySharedPreference(context);
		imageWidth = DeviceInfo.getInstance(mContext).screenWidth - Utils.dip2px(mContext, 46);
	}
	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public TopicBodyContentData getItem(int arg0) {
		return mDatas.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_topicbody_content, null);
			ViewHolder holder = new ViewHolder();
			holder.mContentIv = (ImageView) convertView.findViewById(R.id.item_topicbody_content_pic_iv);
			holder.mContentTv = (TextView) convertView.findViewById(R.id.item_topicbody_content_text_tv);
			holder.mContentGif = (WebView) convertView.findViewById(R.id.item_topicbody_content_gifwebview);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final TopicBodyContentData data = mDatas.get(position);
		LogUtil.v(TAG, "--position ="+position+"---data.picUrl ="+data.picUrl);
		// Removes every occurrence of the marker followed by a newline, leaving only the text.
		String content = data.content.replaceAll("<MHBIMG>\n", "");
		if(content.equals("") || content == null){
			holder.mContentTv.setText("");
		} else {
			holder.mContentTv.setText(content);
		}
		if(data.picUrl == null || "".equals(data.picUrl) ){
			holder.mContentIv.setVisibility(View.GONE);
			holder.mContentGif.setVisibility(View.GONE);
		}else {
			// Any URL containing ".gif", even in the middle of the path, goes to the WebView, and
			// the ImageView is hidden.
			if(data.picUrl.contains(".gif")){
				holder.mContentIv.setVisibility(View.GONE);
				holder.mContentGif.setVisibility(View.VISIBLE);
				holder.mContentGif.loadUrl(data.picUrl);
			} else {
				holder.mContentIv.setVisibility(View.VISIBLE);
				holder.mContentGif.setVisibility(View.GONE);
				LinearLayout.LayoutParams lps;
				// Without a known width the image keeps its own size.
				if(data.showW == 0){
					lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				} else if(data.showW<100) {
					lps = new LinearLayout.LayoutParams(100, 100);
				} else {
					lps = new LinearLayout.LayoutParams(imageWidth, (imageWidth)*data.showH/data.showW);  
				}
				holder.mContentIv.setLayoutParams(lps); 
				// Returns a cached drawable if one exists; otherwise the callback sets it later,
				// but only while the view's tag still equals this position, so a recycled row is
				// not given another row's picture.
				Drawable cacheImage = asyncImageLoader.loadDrawable(data.picUrl, "thumbnail",  
						new AsyncImageLoader.ImageCallback() {  

					@Override  
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {  
						if (imageDrawable != null && Integer.valueOf(position).equals(holder.mContentIv.getTag())) {  
							holder.mContentIv.setBackgroundDrawable(imageDrawable);  
						}  
					}  
				});        
				if (cacheImage != null) {  
					holder.mContentIv.setBackgroundDrawable(cacheImage); 
				} else {
					// Clearing the background keeps a recycled row from showing the previous row's
					// picture while the load runs.
					holder.mContentIv.setBackgroundDrawable(null);
				}
			}
		}

		holder.mContentIv.setTag(position);
		holder.mContentIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				if(fragment==null){
					fragment = ImageToZoomFragment.newInstance();
				}
				if (!fragment.isVisible() && fragment.isAdded()) {
				}
			}
		});
		return convertView;
	}

	/**
	 * Copies the list and keeps the loader for getView; the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setDatas(List<TopicBodyContentData> list, AsyncImageLoader asynloader) {
		asyncImageLoader = asynloader;
		mDatas.clear();
		mDatas.addAll(list);
		LogUtil.v(TAG, "-------setdatas  mdatas.length="+mDatas.size()) ;
	}
	
	public void clear(){
		mDatas.clear();
	}
	
	public class ViewHolder {
		ImageView mContentIv;
		TextView mContentTv;
		WebView mContentGif;
	}
}
