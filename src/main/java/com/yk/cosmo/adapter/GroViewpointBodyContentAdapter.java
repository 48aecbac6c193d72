/*
 * Shows the body of a viewpoint post as a list, one row per TopicBodyContentData, with optional
 * text and an optional picture. getView inflates item_topicbody_content once per row view and
 * keeps its three child views in a ViewHolder. URLs containing ".gif" are shown in a WebView;
 * other pictures go to an ImageView sized from showW and showH and filled through the
 * AsyncImageLoader. setDatas stores that loader, so it must run before a non-GIF picture row is
 * bound. Tapping a picture opens one shared ImageToZoomFragment on the hosting
 * ViewpointBodyActivity.
 */
package com.yk.cosmo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.group.ImageToZoomFragment;
import com.yk.cosmo.activity.group.ViewpointBodyActivity;
import com.yk.cosmo.data.TopicBodyContentData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class GroViewpointBodyContentAdapter extends BaseAdapter {
	private final String TAG = "ViewpiontBodyContentAdapter";
	private Context mContext;
	public List<TopicBodyContentData> mDatas = new ArrayList<TopicBodyContentData>();
	private String mUserId = "";
	private int mdelReplayId = -1;
	MySharedPreference myShare;
	private int mSelsectId = -1;
	private AsyncImageLoader asyncImageLoader;
	private DeviceInfo mDeviceinfo;
	private int mPicWidth, m3dip;
	private int mScreenWidth;// 屏幕宽度
	private ImageToZoomFragment fragment;;

	public GroViewpointBodyContentAdapter(Context context) {
		super();
		this.mContext = context;
		myShare = new MySharedPreference(mContext);
		// 获取屏幕宽度
		mDeviceinfo = DeviceInfo.getInstance(mContext);
		mScreenWidth = mDeviceinfo.screenWidth;
		// If dip2px maps 16dp to 48px, a 1080px-wide screen gives mPicWidth = 1032px.
		mPicWidth = mDeviceinfo.screenWidth - Utils.dip2px(mContext, 16);
		m3dip = Utils.dip2px(mContext, 3);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public TopicBodyContentData getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The version-specific calls below are wrapped in Build.VERSION.SDK_INT checks.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a freshly inflated row builds a ViewHolder and sets up the WebView; a recycled
		// convertView already carries its holder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_topicbody_content, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.mContentIv = (ImageView) convertView.findViewById(R.id.item_topicbody_content_pic_iv);
			holder.mContentTv = (TextView) convertView.findViewById(R.id.item_topicbody_content_text_tv);

			holder.mContentGif = (WebView) convertView.findViewById(R.id.item_topicbody_content_gifwebview);
			// WebView用于显示gif图片
			WebSettings settings = holder.mContentGif.getSettings();
			if (Build.VERSION.SDK_INT >= 11) {
				// Software rendering is used on API 11 and up, and background colour 0 is fully
				// transparent, so the row background shows around the GIF.
				holder.mContentGif.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			holder.mContentGif.setBackgroundColor(0);

			if (Build.VERSION.SDK_INT >= 19) {
				// From API 19 the page uses a wide viewport zoomed out to fit the row; older
				// versions turn zoom off and use single-column layout instead.
				settings.setUseWideViewPort(true);
				settings.setLoadWithOverviewMode(true);
			} else {
				settings.setSupportZoom(false);

				settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			}
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		final TopicBodyContentData data = mDatas.get(position);
		// Each "<MHBIMG>" marker followed by a newline is stripped first, so text made only of
		// markers hides the text view.
		String content = data.content.replaceAll("<MHBIMG>\n", "");
		if (content.equals("") || content == null) {
			holder.mContentTv.setVisibility(View.GONE);
		} else {
			holder.mContentTv.setVisibility(View.VISIBLE);
			holder.mContentTv.setText(content);
		}

		if (!"".equals(data.picUrl)) {
			// The ".gif" match can sit anywhere in the URL. Those URLs go to the WebView, which
			// can play the animation; all other URLs go to the ImageView.
			if (data.picUrl.contains(".gif")) {
				android.widget.LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// 展示webview
				holder.mContentGif.setVisibility(View.VISIBLE);
				// gif图片
				if (data.showW == 0) {
					holder.mContentGif.loadUrl(data.picUrl);

				} else {

					// Widths of 0 or under 100 load the URL unchanged. Wider GIFs load a URL built
					// by StringUtil.getQiniuPicStyle with width mPicWidth / 3, for example 344 for
					// 1032.
					if (data.showW < 100) {
						holder.mContentGif.loadUrl(data.picUrl);

					} else {
						holder.mContentGif.loadUrl(StringUtil.getQiniuPicStyle(data.picUrl, 0, mPicWidth / 3, 0));
						LogUtil.i("gif图片", StringUtil.getQiniuPicStyle(data.picUrl, 0, mPicWidth, 0));

					}
				}
				// 设置边距
				if (content.equals("") || content == null) {
					lps.setMargins(0, Utils.dip2px(mContext, 8), 0, 0);
				}
				holder.mContentGif.setLayoutParams(lps);
			} else {
				holder.mContentIv.setVisibility(View.VISIBLE);
				// 隐藏webview
				holder.mContentGif.setVisibility(View.GONE);
				LinearLayout.LayoutParams lps;
				// 设置宽高
				if (data.showW == 0) {
					// A showW of 0 means no known size, so the view wraps its content; this branch
					// also keeps the height formula from dividing by zero.
					lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				} else {
					if (data.showW < 100) {
						lps = new LinearLayout.LayoutParams(100, 100);
					} else {
						// Multiplying before dividing keeps integer precision: 1032 * 250 / 500
						// gives a 516px height for a 500 x 250 picture.
						lps = new LinearLayout.LayoutParams(mPicWidth, mPicWidth * data.showH / data.showW);
					}
				}
				if (content.equals("") || content == null) {
					lps.setMargins(0, Utils.dip2px(mContext, 8), 0, 0);
				}
				holder.mContentIv.setLayoutParams(lps);
				// 展示图片
				LogUtil.v(TAG, "--position =" + position + "---data.picUrl =" + data.picUrl);
				// A non-null drawable that loadDrawable returns at once is applied below. A later
				// load arrives through imageLoaded, which also refreshes the list.
				Drawable cachedImage = asyncImageLoader.loadDrawable(data.picUrl, "thumbnail", new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							holder.mContentIv.setBackgroundDrawable(imageDrawable);
							notifyDataSetChanged();
						}
					}
				});

				if (cachedImage != null) {
					holder.mContentIv.setBackgroundDrawable(cachedImage);

				}
			}

		}
		holder.mContentIv.setTag(position);
		// 为图片设置点击事件,传送url
		holder.mContentIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final int pos = (Integer) v.getTag();
				if (fragment == null) {
					fragment = ImageToZoomFragment.newInstance();
				}
				// A zoom fragment that is already visible or added is not shown again, so quick
				// repeat taps open one zoom view.
				if (fragment.isVisible() || fragment.isAdded()) {
					// 已在显示时不再重复弹出
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("imageUrl", data.picUrl);
					LogUtil.d("topicbodycontentadapter", pos + "  " + data.picUrl);
					fragment.setArguments(bundle);
					// The adapter's Context must be a ViewpointBodyActivity, because its support
					// FragmentManager hosts the zoom fragment.
					fragment.show(((ViewpointBodyActivity) mContext).getSupportFragmentManager(), "imagetozoom");
				}
			}
		});
		return convertView;
	}

	/**
	 * Replaces the list contents and stores the loader that getView needs for non-GIF pictures; it
	 * does not call notifyDataSetChanged itself.
	 */
	public void setDatas(List<TopicBodyContentData> datas, AsyncImageLoader asyncImageLoader) {
		this.asyncImageLoader = asyncImageLoader;
		mDatas.clear();
		mDatas.addAll(datas);
	}

	/**
	 * 记录选中项并刷新列表
	 * 
	 * @param selectId
	 */
	public void changeData(int selectId) {
		mSelsectId = selectId;
		notifyDataSetChanged();
	}

	public class ViewHolder {
		ImageView mContentIv;
		TextView mContentTv;
		WebView mContentGif;

	}

	public void clear() {
		mDatas.clear();
	}

	View.OnClickListener mCommentListener;

}
