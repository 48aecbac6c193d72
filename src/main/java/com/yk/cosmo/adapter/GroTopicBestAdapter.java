/*
 * Binds topic summaries to rows that show the topic title in hash marks, a participant count and a
 * preview of the topic's top viewpoint: its author's avatar and name, its text and its images.
 * setData copies the records and stores the shared image loader. getView then recycles or inflates
 * a row, caches its children in a ViewHolder and chooses one of two content layouts. When cleaned
 * text remains, it shows the text with a single thumbnail; otherwise it shows a grid of up to four
 * thumbnails. Images come from the loader, either shown from cache at once or delivered later to
 * whichever view still carries the URL as its tag. Taps on the title and the row body go to
 * Utils.turnType with the topic id or the top viewpoint id.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.TopicsData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class GroTopicBestAdapter extends BaseAdapter {
	private Context mContext;
	private List<TopicsData> datas = new ArrayList<TopicsData>();
	/**
	 * Thumbnail side in pixels: the screen width minus 64 dp, divided by four. For example, with a
	 * screen width of 1080 and dip2px returning 192, the side is (1080 - 192) / 4 = 222.
	 */
	private int image_width;
	/**
	 * Searched by tag in load callbacks, so a late image reaches a view only while it still
	 * carries that URL.
	 */
	private ListView list;
	/**
	 * Null until setData. getView and setImage dereference it, so setData must come first; before
	 * that getCount returns 0 and no row binds.
	 */
	private AsyncImageLoader asyncImageLoader;

	public GroTopicBestAdapter(ListView list, Context mContext) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.image_width = (DeviceInfo.getInstance(mContext).screenWidth - Utils
				.dip2px(mContext, 64)) / 4;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public TopicsData getItem(int i) {
		return datas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_group_best, null);
			holder = new ViewHolder();
			holder.main = (RelativeLayout) view.findViewById(R.id.item_best_main);
			holder.headImg = (ImageView) view.findViewById(R.id.item_best_head);
			holder.headBtn = (Button) view.findViewById(R.id.item_best_head_btn);
			holder.nameTv = (TextView) view.findViewById(R.id.item_best_name);
			holder.markImg = (ImageView) view.findViewById(R.id.item_best_mark);
			holder.pantsImg = (ImageView) view
					.findViewById(R.id.item_best_pants);
			holder.titleTv = (TextView) view.findViewById(R.id.item_best_title);
			holder.totalCountTv = (TextView) view
					.findViewById(R.id.item_best_totalcount);
			holder.contentLayout1 = (RelativeLayout) view
					.findViewById(R.id.item_best_content_ll1);
			holder.contentTv = (TextView) view
					.findViewById(R.id.item_best_content);
			holder.contentImage = (ImageView) view
					.findViewById(R.id.item_best_content_img);
			holder.contentImageRl = (RelativeLayout) view
					.findViewById(R.id.item_best_content_img_rl);
			holder.contentLayout2 = (LinearLayout) view
					.findViewById(R.id.item_best_content_ll2);
			holder.contentImageRl2[0] = (RelativeLayout) view
					.findViewById(R.id.item_best_content_img1_rl);
			holder.contentImageRl2[1] = (RelativeLayout) view
					.findViewById(R.id.item_best_content_img2_rl);
			holder.contentImageRl2[2] = (RelativeLayout) view
					.findViewById(R.id.item_best_content_img3_rl);
			holder.contentImageRl2[3] = (RelativeLayout) view
					.findViewById(R.id.item_best_content_img4_rl);
			holder.contentImages[0] = (ImageView) view
					.findViewById(R.id.item_best_content_img1);
			holder.contentImages[1] = (ImageView) view
					.findViewById(R.id.item_best_content_img2);
			holder.contentImages[2] = (ImageView) view
					.findViewById(R.id.item_best_content_img3);
			holder.contentImages[3] = (ImageView) view
					.findViewById(R.id.item_best_content_img4);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Only the author block checks for null. topViewpoint itself is dereferenced without a
		// check, so every record needs a non-null topViewpoint.
		if (datas.get(i).topViewpoint.userInfo != null) {

			// The avatar URL becomes the tag the callback below searches for.
			holder.headImg.setTag(datas.get(i).topViewpoint.userInfo.avatar);
			Drawable cachedImage = asyncImageLoader.loadDrawable(datas.get(i).topViewpoint.userInfo.avatar, "thumbnail", new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						if (imageDrawable == null) {
							imageViewByTag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_head));
						} else {
							imageViewByTag.setImageDrawable(Utils.toOvalBitmap(imageDrawable));
						}
					}
				}
			});

			if (cachedImage == null) {
				holder.headImg.setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.ic_head));
			} else {
				holder.headImg.setImageDrawable(Utils.toOvalBitmap(cachedImage));
			}

			holder.nameTv.setText(datas.get(i).topViewpoint.userInfo.nickname);
		} else {
			// Clearing the tag matters on a recycled view. A pending callback for the avatar this
			// view showed before will no longer find it, so the default icon stays.
			holder.headImg.setTag(null);
			holder.headImg.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_head));
			holder.nameTv.setText("");
		}
		// A title "cats" shows as "#cats#". A totalCount of 12 shows as "12人参与", the count
		// followed by a fixed participant label.
		holder.titleTv.setText("#" + datas.get(i).title + "#");
		holder.totalCountTv.setText(datas.get(i).totalCount + "人参与");

		// Null content stays "", which selects the image-grid branch below.
		String content = "";
		if (datas.get(i).topViewpoint.content != null) {
			// Strips image markers and double line breaks. For example, "A\n<MHBIMG>" becomes "A",
			// and text made only of markers becomes "".
			content = datas.get(i).topViewpoint.content
					.replaceAll("\n<MHBIMG>", "").replaceAll("<MHBIMG>", "")
					.replaceAll("\n\n", "");
		}
		// Non-empty text selects the single-row layout, which holds the text and at most one
		// thumbnail, always the first image, and hides the grid. Both visibilities are set because
		// the row may be recycled from the other branch.
		if (!content.equals("")) {
			holder.contentTv.setText(content);
			holder.contentLayout1.setVisibility(View.VISIBLE);
			holder.contentLayout2.setVisibility(View.GONE);
			// Both the null list and the empty list hide the single-image container, so a recycled
			// row never keeps an old picture slot.
			if (datas.get(i).topViewpoint.images != null) {
				if (datas.get(i).topViewpoint.images.size() > 0) {
					holder.contentImageRl.setVisibility(View.VISIBLE);
					holder.contentImage.setVisibility(View.VISIBLE);
					holder.contentImage.setLayoutParams(new RelativeLayout.LayoutParams(
							image_width, image_width));
					holder.contentImage
							.setTag(datas.get(i).topViewpoint.images.get(0));
					// setImage replaces the tag set just above with the resized URL, and that
					// resized URL is the value its callback searches for.
					setImage(holder.contentImage, datas.get(i).topViewpoint, 0);
				} else {
					holder.contentImageRl.setVisibility(View.GONE);
				}
			} else {
				holder.contentImageRl.setVisibility(View.GONE);
			}
		} else {
			holder.contentLayout1.setVisibility(View.GONE);
			holder.contentLayout2.setVisibility(View.VISIBLE);
			// The grid count is capped at four slots. Seven images give 4, and a null list gives
			// 0.
			int count = 0;
			if (datas.get(i).topViewpoint.images != null) {
				if (datas.get(i).topViewpoint.images.size() <= 4) {
					count = datas.get(i).topViewpoint.images.size();
				} else {
					count = 4;
				}
			}
			// Each case sets all four slot containers for recycled rows. In the default case all
			// slots are hidden while contentLayout2 itself stays visible.
			switch (count) {
			case 1:
				holder.contentImageRl2[0].setVisibility(View.VISIBLE);
				setImage(holder.contentImages[0], datas.get(i).topViewpoint,
						0);

				holder.contentImageRl2[1].setVisibility(View.GONE);
				holder.contentImageRl2[2].setVisibility(View.GONE);
				holder.contentImageRl2[3].setVisibility(View.GONE);
				break;
			case 2:
				holder.contentImageRl2[0].setVisibility(View.VISIBLE);
				holder.contentImageRl2[1].setVisibility(View.VISIBLE);
				setImage(holder.contentImages[0], datas.get(i).topViewpoint,
						0);
				setImage(holder.contentImages[1], datas.get(i).topViewpoint,
						1);

				holder.contentImageRl2[2].setVisibility(View.GONE);
				holder.contentImageRl2[3].setVisibility(View.GONE);
				break;
			case 3:
				holder.contentImageRl2[0].setVisibility(View.VISIBLE);
				holder.contentImageRl2[1].setVisibility(View.VISIBLE);
				holder.contentImageRl2[2].setVisibility(View.VISIBLE);
				setImage(holder.contentImages[0], datas.get(i).topViewpoint,
						0);
				setImage(holder.contentImages[1], datas.get(i).topViewpoint,
						1);
				setImage(holder.contentImages[2], datas.get(i).topViewpoint,
						2);

				holder.contentImageRl2[3].setVisibility(View.GONE);
				break;
			case 4:
				holder.contentImageRl2[0].setVisibility(View.VISIBLE);
				holder.contentImageRl2[1].setVisibility(View.VISIBLE);
				holder.contentImageRl2[2].setVisibility(View.VISIBLE);
				holder.contentImageRl2[3].setVisibility(View.VISIBLE);
				setImage(holder.contentImages[0], datas.get(i).topViewpoint,
						0);
				setImage(holder.contentImages[1], datas.get(i).topViewpoint,
						1);
				setImage(holder.contentImages[2], datas.get(i).topViewpoint,
						2);
				setImage(holder.contentImages[3], datas.get(i).topViewpoint,
						3);
				break;
			default:
				holder.contentImageRl2[0].setVisibility(View.GONE);
				holder.contentImageRl2[1].setVisibility(View.GONE);
				holder.contentImageRl2[2].setVisibility(View.GONE);
				holder.contentImageRl2[3].setVisibility(View.GONE);
				break;
			}
		}

		// Avatar button taps go to toOtherPersonCenter with the record at the tagged position.
		holder.headBtn.setTag(i);
		holder.headBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				toOtherPersonCenter(datas.get(position));
			}
		});
		
		// Row body taps use the topic's topViewpointId, while title taps below use the topic's own
		// id.
		holder.main.setTag(i);
		holder.main.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				Utils.turnType(mContext, "viewpoint", null, datas.get(position).topViewpointId, null);
			}
		});
		
		holder.titleTv.setTag(i);
		holder.titleTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				Utils.turnType(mContext, "groupTopic", null, datas.get(position).id, null);
			}
		});

		return view;
	}

	/**
	 * Per-row cache of child views stored as the row view's tag. The arrays hold the four grid
	 * slots and their images in display order.
	 */
	public class ViewHolder {
		public RelativeLayout main;
		public ImageView headImg;
		public Button headBtn;
		public TextView nameTv;
		public ImageView markImg;
		public ImageView pantsImg;
		public TextView titleTv;
		public TextView totalCountTv;
		public RelativeLayout contentLayout1;
		public TextView contentTv;
		public RelativeLayout contentImageRl;
		public ImageView contentImage;
		public LinearLayout contentLayout2;
		public RelativeLayout[] contentImageRl2 = new RelativeLayout[4];
		public ImageView[] contentImages = new ImageView[4];
	}

	/**
	 * 请求图片
	 * 
	 * @param iv
	 * @param data
	 */
	public void setImage(ImageView iv, TopicsData.TopViewpoint data, int position) {
		// Builds a resized image URL from the image at this index using image_width. getView
		// passes index 0 only when the list is non-empty, and grid indices only below the capped
		// count.
		String url = StringUtil.getQiniuPicStyle(data.images.get(position), 5,
				image_width, 0);
		// This tag is what the callback's findViewWithTag matches.
		iv.setTag(url);
		Drawable contentcachedImage = asyncImageLoader.loadDrawable(url,
				"thumbnail", new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) list
								.findViewWithTag(imageUrl);
						// A failed load (null drawable) leaves the slot empty, as set on a cache
						// miss below.
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		// Clearing on a cache miss keeps a recycled view from showing the previous row's image
		// while the download is pending.
		if (contentcachedImage != null) {
			iv.setImageDrawable(contentcachedImage);
		} else {
			iv.setImageDrawable(null);
		}
		// Forces a square of image_width on each side, replacing the inflated layout params.
		iv.setLayoutParams(new RelativeLayout.LayoutParams(image_width, image_width));
	}

	public void setData(List<TopicsData> datas,
			AsyncImageLoader asyncImageLoader) {
		// Stores the loader that later binds dereference.
		this.asyncImageLoader = asyncImageLoader;
		// The elements are copied into the adapter's own list, so later additions or removals in
		// the caller's list have no effect until the next setData. notifyDataSetChanged then
		// rebinds the visible rows.
		this.datas.clear();
		for (TopicsData d : datas) {
			this.datas.add(d);
		}
		notifyDataSetChanged();
	}

	/**
	 * Receives the record behind a tapped avatar button. The body is empty, so the tap has no
	 * effect unless a subclass overrides this method.
	 */
	public void toOtherPersonCenter(TopicsData data){}
}
