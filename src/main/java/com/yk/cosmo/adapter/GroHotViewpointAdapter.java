/*
 * Binds hot viewpoint replies to list rows, each with an oval avatar, a topic title, cleaned text,
 * the author's name and up to four square thumbnails. setData supplies the records and the shared
 * image loader, and it must run before getView, which uses the loader directly. Each image request
 * tags its ImageView with the URL, and the load callback finds that view again through the
 * ListView. A row therefore receives only images whose URL it still carries. Title taps open the
 * group topic, and head-button taps go to toOtherPersonCenter.
 */
package com.yk.cosmo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.ViewpointData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class GroHotViewpointAdapter extends BaseAdapter {

	private Context mContext;
	private AsyncImageLoader asyncImageLoader;
	private ListView list;
	private final String TAG = "HotViewpointAdapter";
	private int image_width;
	
	public GroHotViewpointAdapter(ListView list, Context context) {
		mContext = context;
		this.list = list;
		// Thumbnail side in pixels: a quarter of the screen width left after 112dp; for example,
		// 1080 px at 3x density gives (1080 - 336) / 4 = 186.
		image_width= (DeviceInfo.getInstance(mContext).screenWidth - Utils.dip2px(context,112))/4;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public ViewpointData getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows shown by the adapter; setData clears and refills this list.
	 */
	private List<ViewpointData> datas = new ArrayList<ViewpointData>();

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_group_hotreply, null);
			ViewHolder holder = new ViewHolder();
			holder.headImg = (ImageView) convertView.findViewById(R.id.hotreply_head_img);
			holder.headBtn = (Button) convertView.findViewById(R.id.hotreply_head_btn);
			holder.title = (TextView) convertView.findViewById(R.id.item_hotreply_title);
			holder.content = (TextView) convertView.findViewById(R.id.hotreply_content);
			holder.name = (TextView) convertView.findViewById(R.id.hotreply_name);
			holder.thumbnailTotal = (LinearLayout) convertView .findViewById(R.id.hotreply_image_total);
			holder.imgRl[0] = (RelativeLayout) convertView.findViewById(R.id.hotreply_image_1_rl);
			holder.imgRl[1] = (RelativeLayout) convertView.findViewById(R.id.hotreply_image_2_rl);
			holder.imgRl[2] = (RelativeLayout) convertView.findViewById(R.id.hotreply_image_3_rl);
			holder.imgRl[3] = (RelativeLayout) convertView.findViewById(R.id.hotreply_image_4_rl);
			holder.thumbnail[0] = (ImageView) convertView.findViewById(R.id.hotreply_image_1);
			holder.thumbnail[1] = (ImageView) convertView.findViewById(R.id.hotreply_image_2);
			holder.thumbnail[2] = (ImageView) convertView.findViewById(R.id.hotreply_image_3);
			holder.thumbnail[3] = (ImageView) convertView.findViewById(R.id.hotreply_image_4);
			holder.divider = (ImageView) convertView.findViewById(R.id.hotreply_divider);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The last row hides its divider, and every other row restores it because recycled views
		// may have hidden it.
		if (position == datas.size() - 1) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		LogUtil.v(TAG, "---HotViewpointAdapter--position ="+position);
		// The raw avatar URL is the tag, unstyled, so it must equal the URL passed to loadDrawable
		// for the callback to find this view. When two visible rows share an avatar,
		// findViewWithTag returns only the first match.
		holder.headImg.setTag(datas.get(position).userInfo.avatar);
		Drawable cachedImage = asyncImageLoader.loadDrawable(
				datas.get(position).userInfo.avatar, "thumbnail",
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) list
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							if (imageDrawable == null) {
								imageViewByTag.setImageDrawable(mContext
										.getResources().getDrawable(
												R.drawable.ic_head));
							} else {
								imageViewByTag.setImageDrawable(Utils.toOvalBitmap(imageDrawable));
							}
						}
					}
				});
		// A cache miss shows the default head until the callback delivers; both paths crop the
		// drawable to an oval.
		if (cachedImage == null) {
			holder.headImg.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.ic_head));
		} else {
			holder.headImg.setImageDrawable(Utils.toOvalBitmap(cachedImage));
		}
		
		// The title keeps its position as an Integer tag, so the listener reads the row it is
		// currently bound to.
		holder.title.setTag(position);
		holder.title.setText(datas.get(position).topicTitle);
		holder.title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				Utils.turnType(mContext, "groupTopic", null, datas.get(index).topicId, null);
			}
		});
		String content = datas.get(position).content;
		// Image markers and blank-line pairs are stripped, so "Nice\n<MHBIMG>" becomes "Nice";
		// text left empty hides the content view.
		content = content.replaceAll("\n<MHBIMG>", "").replaceAll("<MHBIMG>", "").replaceAll("\n\n", "");
		if (content.equals("")) {
			holder.content.setVisibility(View.GONE);
		}else{
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(content);
		}
		holder.name.setText(datas.get(position).userInfo.nickname);

		// At most four thumbnails are shown; a record with null images counts as zero.
		int imageCount = 0;
		if (datas.get(position).images != null) {
			if (datas.get(position).images.size() > 4) {
				imageCount = 4;
			} else {
				imageCount = datas.get(position).images.size();
			}
		}
		// Shown first because a recycled row may have hidden it for an earlier row with no images.
		holder.thumbnailTotal.setVisibility(View.VISIBLE);
		
		// Each case also hides the unused slots, so a recycled row never keeps images from a row
		// that had more.
		switch (imageCount) {
		case 0:
			holder.thumbnailTotal.setVisibility(View.GONE);
			break;
		case 1:
			holder.imgRl[0].setVisibility(View.VISIBLE);
			holder.imgRl[1].setVisibility(View.GONE);
			holder.imgRl[2].setVisibility(View.GONE);
			holder.imgRl[3].setVisibility(View.GONE);
			setImage(holder.thumbnail[0],datas.get(position), 0);
			break;
		case 2:
			holder.imgRl[0].setVisibility(View.VISIBLE);
			holder.imgRl[1].setVisibility(View.VISIBLE);
			holder.imgRl[2].setVisibility(View.GONE);
			holder.imgRl[3].setVisibility(View.GONE);
			setImage(holder.thumbnail[0], datas.get(position), 0);
			setImage(holder.thumbnail[1], datas.get(position), 1);
			break;
		case 3:
			holder.imgRl[0].setVisibility(View.VISIBLE);
			holder.imgRl[1].setVisibility(View.VISIBLE);
			holder.imgRl[2].setVisibility(View.VISIBLE);
			holder.imgRl[3].setVisibility(View.GONE);
			setImage(holder.thumbnail[0], datas.get(position), 0);
			setImage(holder.thumbnail[1], datas.get(position), 1);
			setImage(holder.thumbnail[2], datas.get(position), 2);
			break;
		case 4:
			holder.imgRl[0].setVisibility(View.VISIBLE);
			holder.imgRl[1].setVisibility(View.VISIBLE);
			holder.imgRl[2].setVisibility(View.VISIBLE);
			holder.imgRl[3].setVisibility(View.VISIBLE);
			setImage(holder.thumbnail[0], datas.get(position), 0);
			setImage(holder.thumbnail[1], datas.get(position), 1);
			setImage(holder.thumbnail[2], datas.get(position), 2);
			setImage(holder.thumbnail[3], datas.get(position), 3);
			break;
		default:
			break;
		}

		holder.headBtn.setTag(position);
		holder.headBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				toOtherPersonCenter(datas.get(index));
			}
		});
		return convertView;
	}

	/**
	 * Empty in this class, so head-button taps have no effect unless a subclass overrides it.
	 */
	public void toOtherPersonCenter(ViewpointData data) {
	}

	/**
	 * Loads image index of the record into iv at width image_width with style 5 and height 0. The
	 * styled URL is the tag the callback looks for. The view is sized to a square image_width by
	 * image_width, replacing whatever layout params it had.
	 */
	public void setImage(ImageView iv, final ViewpointData data, final int index){
		String url = StringUtil.getQiniuPicStyle( data.images.get(index), 5, image_width, 0);
		iv.setTag(url);
		Drawable contentcachedImage = asyncImageLoader.loadDrawable(
				url, "thumbnail",
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) list
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							if (imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					}
				});
		// On a cache miss the view is cleared until the callback sets the loaded
		// one. A null result in the callback leaves it empty.
		if (contentcachedImage != null) {
			iv.setImageDrawable(contentcachedImage);
		} else {
			iv.setImageDrawable(null);
		}
		iv.setLayoutParams(new RelativeLayout.LayoutParams(image_width,image_width));
	}
	
	/**
	 * Holds each row's child views; the four-slot arrays pair each thumbnail with its frame by
	 * index.
	 */
	public class ViewHolder {
		public ImageView[] thumbnail = new ImageView[4];
		public RelativeLayout[] imgRl = new RelativeLayout[4];
		public LinearLayout thumbnailTotal;
		public ImageView headImg;
		public Button headBtn;
		public TextView title;
		public TextView content;
		public TextView name;
		public ImageView divider;
	}
	
	/**
	 * Records are copied one by one into the adapter's own list, and the list view is told to
	 * redraw.
	 */
	public void setData(List<ViewpointData> best, AsyncImageLoader asyncImageLoader) {
		this.asyncImageLoader = asyncImageLoader;
		datas.clear();
		for (ViewpointData viewpointData : best) {
			datas.add(viewpointData);
		}
		notifyDataSetChanged();
	}
}
