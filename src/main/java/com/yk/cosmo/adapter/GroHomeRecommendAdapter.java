/*
 * Binds a list of topic records to recommend-feed rows, showing each either as a full-width banner
 * image or as a topic card. A topic card has a title, thumbnail, tag, time, author and a count.
 * setData must run before the list draws, because it supplies the image loader that getView uses
 * through setImage. It also reloads the click history that greys already-opened titles. Images
 * load asynchronously, and each callback finds its target view through the ListView by URL tag, so
 * rows recycled to another URL are not overwritten. Clicks save the topic id into shared
 * preferences and open either a kototama or a group-topic screen.
 */
package com.yk.cosmo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.TopicsData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("UseSparseArrays")
public class GroHomeRecommendAdapter extends BaseAdapter {

	private Context mContext;
	private AsyncImageLoader asyncImageLoader;
	private ListView mListview;
	/**
	 * Banner size in pixels: the full screen width by 134dp, so a 3x-density screen gives a height
	 * of 402 px.
	 */
	private int bannerWidth;
	private int bannerHeight;
	private MySharedPreference mySharedPreference;
	private DeviceInfo deviceinfo;
	private final String TAG = "GroHomeRecommendAdapter";
	/**
	 * Topic ids split from the stored history; null until initClickHistory runs from setData.
	 */
	private String[] hisArrays;
	private final int OVERANIM1 = 0;
	private final int OVERANIM2 = 1;
	private final int OVERANIM3 = 2;

	private final String VIEWPOINTRL = "viewpointrl";
	private final String VIEWPOINTIV = "viewpointiv";
	private final String VIEWPOINTTV = "viewpointtv";
	private Animation hideAni;
	private Timer timer;
	private TimerTask timerTask;
	int i = 0;
	private Animation showAni;

	public GroHomeRecommendAdapter(ListView mList, Context context) {
		mContext = context;
		mListview = mList;
		deviceinfo = DeviceInfo.getInstance(context);
		/** banner 宽高**/
		bannerWidth = deviceinfo.screenWidth;
		bannerHeight = Utils.dip2px(context, 134);
		mySharedPreference = new MySharedPreference(mContext);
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

	/**
	 * Rows shown by the adapter, replaced in place by setData so the list keeps the same instance.
	 */
	private List<TopicsData> datas = new ArrayList<TopicsData>();
	private List<TopicsData.TopViewpoint> mShowVPList;

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// New rows cache their child views in a ViewHolder tag; recycled rows reuse them, so every
		// branch below must reset visibility for both row types.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate( R.layout.item_group_recommend, null);
			ViewHolder holder = new ViewHolder();
			holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.item_group_recommend_main);
			holder.content = (TextView) convertView.findViewById(R.id.item_group_recommend_content);
			holder.pic = (ImageView) convertView.findViewById(R.id.item_group_recommend_img);
			holder.type = (TextView) convertView.findViewById(R.id.item_group_recommend_type);
			holder.time = (TextView) convertView.findViewById(R.id.item_group_recommend_time);
			holder.mainImage = (ImageView) convertView.findViewById( R.id.item_group_recommend_mainimg);
			holder.headImg = (ImageView) convertView .findViewById(R.id.item_group_recommend_headimg);
			holder.name = (TextView) convertView.findViewById(R.id.item_group_recommend_headname);
			holder.topicRl = (RelativeLayout) convertView .findViewById(R.id.item_group_recommend_topic);
			holder.topicCount = (TextView) convertView .findViewById(R.id.item_group_recommend_topic_count);
			holder.tamaRl = (RelativeLayout) convertView .findViewById(R.id.item_group_recommend_tama);
			holder.tamaCount = (TextView) convertView .findViewById(R.id.item_group_recommend_tama_c);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		nowDate = TimeUtil.getTimeMMDD(datas.get(position).operateTime);
		if (position - 1 >= 0) {
			preDate = TimeUtil.getTimeMMDD(datas.get(position - 1).operateTime);
		}

		// A non-empty banner string means the row shows only the image and hides the whole topic
		// layout.
		if (!StringUtil.isEmpty(datas.get(position).banner)) {// banner
			holder.mainLayout.setVisibility(View.GONE);
			holder.mainImage.setVisibility(View.VISIBLE);
			holder.mainImage.setTag(datas.get(position).banner);
			// setImage tags the view with the styled URL that the image callback looks up, so the
			// position is kept under a keyed tag that onClick reads as an Integer.
			setImage(holder.mainImage, datas.get(position).banner, false, true);
			holder.mainImage.setTag(R.id.item_group_recommend_mainimg, position);
			holder.mainImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int p = (Integer) v.getTag(R.id.item_group_recommend_mainimg);
					// Banner taps open the target screen but, unlike topic taps, record no click
					// history.
					if (datas.get(p).isKototama) {
						Utils.turnType(mContext, "kototama", null,
								datas.get(p).id, null);
					} else {
						Utils.turnType(mContext, "groupTopic", null,
								datas.get(p).id, null);
					}
				}
			});
		} else {// topic 的各种信息
			holder.mainLayout.setVisibility(View.VISIBLE);
			holder.mainImage.setVisibility(View.GONE);
			// The position goes in the plain tag so the shared listener reads the row it was bound
			// to last, not the one it was created for.
			holder.mainLayout.setTag(position);
			holder.mainLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int p = (Integer) v.getTag();
					saveClickHistory(datas.get(p).id);
					if (datas.get(p).isKototama) {
						Utils.turnType(mContext, "kototama", null,
								datas.get(p).id, null);
					} else {
						Utils.turnType(mContext, "groupTopic", null,
								datas.get(p).id, null);
					}

				}
			});
			// The colour is reset first because a recycled view may still carry the grey read
			// colour from an earlier row.
			holder.content.setTextColor(mContext.getResources().getColor(R.color.black_46));
			if (hisArrays != null) {
				for (int i = 0; i < hisArrays.length; i++) {
					// Matches exact ids, so "1" does not grey an entry "12".
					if (datas.get(position).id.equals(hisArrays[i])) {
						holder.content.setTextColor(mContext.getResources().getColor(R.color.black_bb46));
					}
				}
			}
			holder.content.setText(datas.get(position).title);
			// The thumbnail uses equals on the raw string, so a null thumbnail would throw here,
			// while tag and banner go through StringUtil.isEmpty.
			if (!datas.get(position).thumbnail.equals("")) {
				holder.pic.setVisibility(View.VISIBLE);
				holder.pic.setTag(StringUtil.getQiniuPicStyle( datas.get(position).thumbnail, 2, Utils.dip2px(mContext, 88), Utils.dip2px(mContext, 98)));
				setImage(holder.pic, StringUtil.getQiniuPicStyle( datas.get(position).thumbnail, 2, Utils.dip2px(mContext, 88), Utils.dip2px(mContext, 98)), false, 
						false);
			} else {
				holder.pic.setVisibility(View.GONE);
			}
			if (!StringUtil.isEmpty(datas.get(position).tag)) {
				holder.type.setVisibility(View.VISIBLE);
				holder.type.setText(datas.get(position).tag);
			} else {
				holder.type.setVisibility(View.GONE);
			}
			holder.time.setText(TimeUtil.formatDisplayTime(String .valueOf(datas.get(position).createTime)));
			setImage( holder.headImg, StringUtil.getQiniuPicStyle(datas.get( position).userInfo.avatar, 2, Utils.dip2px( mContext, 34), Utils.dip2px(mContext, 34)), true, false);
			holder.name.setText(datas.get(position).userInfo.nickname);

			// A null count hides both counters; kototama rows show it with a leading "+", so "5"
			// displays as "+5".
			if (datas.get(position).totalCount != null){ 
				if (datas.get(position).isKototama) {
					holder.tamaRl.setVisibility(View.VISIBLE);
					holder.topicRl.setVisibility(View.GONE);
					holder.tamaCount.setText("+"+datas.get(position).totalCount);
				} else {
					holder.tamaRl.setVisibility(View.GONE);
					holder.topicRl.setVisibility(View.VISIBLE);
					holder.topicCount.setText(datas.get(position).totalCount);
				}
			}else{
				holder.tamaRl.setVisibility(View.GONE);
				holder.topicRl.setVisibility(View.GONE);
			}
		}
		return convertView;
	}


	@SuppressWarnings("deprecation")
	public void setImage(ImageView thumbnail, String picurl, boolean isHeader, boolean isbanner){
		String url = "";
		if(isbanner){
			url = StringUtil.getQiniuPicStyle(picurl, 1, bannerWidth, bannerHeight);
		}else{
			url = StringUtil.getQiniuPicStyle(picurl, 1, Utils.dip2px(mContext, 88), Utils.dip2px(mContext, 98));
		}
		thumbnail.setTag(url);
		Drawable cachedImage = asyncImageLoader.loadDrawable(url, "thumbnail",
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// findViewWithTag returns the view now tagged with this URL, or null if
						// the row scrolled away and was rebound. In that case the late result is
						// dropped.
						ImageView imageViewByTag = (ImageView) mListview
								.findViewWithTag(imageUrl);
						if (imageDrawable == null) {
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(null);
							}
						} else {
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
							
						}
					}
				});
		// A null return means the image is not cached yet and will arrive through the callback
		// above.
		if (cachedImage == null) {
			if (isHeader) {
				thumbnail.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.ic_head_s));
			} else {
				if (thumbnail.getTag() == null) {
					
				} else {
					if (thumbnail.getTag().equals(url)) {
						thumbnail.setImageDrawable(null);
					}
				}
			}
		} else {
			if (thumbnail.getTag() == null) {

			} else {
				if (thumbnail.getTag().equals(url)) {
					thumbnail.setImageDrawable(cachedImage);
				}
			}
		}
	}

	/**
	 * 保存点击历史记录
	 * @param id
	 */
	public void saveClickHistory(String id) {
		// An empty id is skipped; otherwise the new id is prepended, so history "12,7," becomes
		// "3,12,7," after a click on "3", and a second click on "7" leaves it unchanged.
		if (id.length() >= 1) {
			String longHistory = mySharedPreference
					.getGroupClicked("recommend");
			// history is a comma-terminated list, so match whole entries only
			if (!("," + longHistory).contains("," + id + ",")) {
				StringBuilder sb = new StringBuilder(longHistory);
				sb.insert(0, id + ",");
				mySharedPreference.saveGroupClicked(
						"recommend",
						sb.toString());
			}
		}
	}
	
	/**
	 * 初始化点击历史
	 */
	public void initClickHistory() {
		// The stored string is comma-terminated, so split drops the trailing empty entry: "3,12,"
		// gives {"3","12"}.
		String hisStrings = mySharedPreference
				.getGroupClicked("recommend");
		hisArrays = hisStrings.split(",");

	}
	
	private String nowDate = "";
	private String preDate = "";
	/**
	 * Holds the row's child views so getView can skip findViewById on recycled rows.
	 */
	public class ViewHolder {
		public LinearLayout mainLayout;
		public TextView content;
		public TextView type;
		public ImageView pic;
		public TextView time;
		public ImageView headImg;
		public TextView name;
		public LinearLayout vply;
		public RelativeLayout topicRl;
		public TextView topicCount;
		public RelativeLayout tamaRl;
		public TextView tamaCount;
		public ImageView mainImage;
	}

	/**
	 * The list's contents are copied into the adapter's own list, so later changes to the caller's
	 * list are not seen until setData runs again.
	 */
	public void setData(List<TopicsData> best, 
			AsyncImageLoader asyncImageLoader) {
		this.asyncImageLoader = asyncImageLoader;
		datas.clear();
			datas.addAll(best);	
			initClickHistory();
		notifyDataSetChanged();
	}
	
}
