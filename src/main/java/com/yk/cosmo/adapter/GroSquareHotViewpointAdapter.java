/*
 * Binds a list of viewpoint records to rows that show an author avatar, a topic title, cleaned-up
 * text, the author's name and up to four square thumbnails. setData copies the records into the
 * adapter and stores the shared image loader. getView then inflates or recycles a row, caches its
 * child views in a ViewHolder and fills them. Images are requested through the loader: a cached
 * drawable is shown at once, and a late one is delivered to whichever view in the ListView still
 * carries the image URL as its tag. Taps on the title and on the row body are passed to
 * Utils.turnType with a type string and an id, each reading the row position from the tapped
 * view's tag.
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
import com.yk.cosmo.data.ViewpointData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class GroSquareHotViewpointAdapter extends BaseAdapter {
	private final String TAG = "HotViewpointAdapter";
	private Context mContext;
	private List<ViewpointData> datas;
	/**
	 * Side of each square thumbnail in pixels: the screen width minus 92 dp, split four ways. For
	 * example, with a screen width of 1080 and dip2px returning 276, the side is (1080 - 276) / 4
	 * = 201.
	 */
	private int image_width;
	/**
	 * Searched by tag in the load callbacks, so a late image lands only on a view that still
	 * carries that image's URL.
	 */
	private ListView list;
	/**
	 * Null until setData runs. getView and setImage dereference it, so setData must come before
	 * any row binds; until then the list is empty and getCount returns 0.
	 */
	private AsyncImageLoader asyncImageLoader;

	public GroSquareHotViewpointAdapter(ListView list, Context mContext) {
		super();
		this.datas = new ArrayList<ViewpointData>();
		this.mContext = mContext;
		this.list = list;
		this.image_width = (DeviceInfo.getInstance(mContext).screenWidth - Utils
				.dip2px(mContext, 92)) / 4;

	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public ViewpointData getItem(int i) {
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
					R.layout.item_group_hotreply, null);
			holder = new ViewHolder();
			holder.headImg = (ImageView) view
					.findViewById(R.id.hotreply_head_img);
			holder.headBtn = (Button) view.findViewById(R.id.hotreply_head_btn);
			holder.title = (TextView) view
					.findViewById(R.id.item_hotreply_title);
			holder.content = (TextView) view.findViewById(R.id.hotreply_content);
			holder.name = (TextView) view.findViewById(R.id.hotreply_name);
			holder.thumbnailTotal = (LinearLayout) view
					.findViewById(R.id.hotreply_image_total);
			holder.imgRl[0] = (RelativeLayout) view
					.findViewById(R.id.hotreply_image_1_rl);
			holder.imgRl[1] = (RelativeLayout) view
					.findViewById(R.id.hotreply_image_2_rl);
			holder.imgRl[2] = (RelativeLayout) view
					.findViewById(R.id.hotreply_image_3_rl);
			holder.imgRl[3] = (RelativeLayout) view
					.findViewById(R.id.hotreply_image_4_rl);
			holder.thumbnail[0] = (ImageView) view
					.findViewById(R.id.hotreply_image_1);
			holder.thumbnail[1] = (ImageView) view
					.findViewById(R.id.hotreply_image_2);
			holder.thumbnail[2] = (ImageView) view
					.findViewById(R.id.hotreply_image_3);
			holder.thumbnail[3] = (ImageView) view
					.findViewById(R.id.hotreply_image_4);
			holder.divider = (ImageView) view
					.findViewById(R.id.hotreply_divider);
			holder.main = (LinearLayout) view.findViewById(R.id.item_group_hotreply_main);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The last row hides its divider. The else branch is required because a recycled view may
		// come from a row where the divider was hidden.
		if (i == datas.size() - 1) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		// 加载网络图像
		LogUtil.v(TAG, "---HotViewpointAdapter--position =" + i);
		// Tagging with the avatar URL lets the callback below find this ImageView only while it
		// has not been rebound to another row's URL.
		holder.headImg.setTag(datas.get(i).userInfo.avatar);
		Drawable cachedImage = asyncImageLoader.loadDrawable(
				datas.get(i).userInfo.avatar, "thumbnail",
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {

						ImageView imageViewByTag = (ImageView) list
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							// A null drawable from the loader falls back to the default head icon,
							// and a real one is cropped to an oval, matching the synchronous path
							// below.
							if (imageDrawable == null) {
								imageViewByTag.setImageDrawable(mContext
										.getResources().getDrawable(
												R.drawable.ic_head));
							} else {
								imageViewByTag.setImageDrawable(Utils
										.toOvalBitmap(imageDrawable));
							}
						}
					}
				});

		// The synchronous result is either a cached drawable or null. Null shows the default head
		// until the callback, if it finds the view, replaces it.
		if (cachedImage == null) {
			holder.headImg.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_head));
		} else {
			holder.headImg.setImageDrawable(Utils.toOvalBitmap(cachedImage));
		}
		holder.title.setTag(i);
		holder.title.setText(datas.get(i).topicTitle);
		holder.title.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The position comes from the tag set on this view during the current bind.
				int position = (Integer) v.getTag();
				Utils.turnType(mContext, "groupTopic", null, datas.get(position).topicId, null);
			}
		});

		// Removes image markers and double line breaks. For example, "A\n<MHBIMG>" becomes "A",
		// while a bare "<MHBIMG>" becomes "", which hides the text view.
		String content = datas.get(i).content.replaceAll("\n<MHBIMG>", "")
				.replaceAll("<MHBIMG>", "").replaceAll("\n\n", "");
		if (content.equals("")) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(content);
		}
		holder.name.setText(datas.get(i).userInfo.nickname);

		// The thumbnail count is capped at the four slots. Six images give 4, and a null or empty
		// list gives 0, which falls to the default branch and hides the whole strip.
		int count = 0;
		if (datas.get(i).images != null) {
			if (datas.get(i).images.size() <= 4) {
				count = datas.get(i).images.size();
			} else {
				count = 4;
			}
		}
		// Reset first because a recycled row may have had the strip hidden by the default branch.
		holder.thumbnailTotal.setVisibility(View.VISIBLE);

		// Each case sets all four slot containers so a recycled row never keeps slots left visible
		// by a previous record.
		switch (count) {
		case 1:
			holder.imgRl[0].setVisibility(View.VISIBLE);
			holder.imgRl[1].setVisibility(View.GONE);
			holder.imgRl[2].setVisibility(View.GONE);
			holder.imgRl[3].setVisibility(View.GONE);
			setImage(holder.thumbnail[0], datas.get(i), 0);
			break;
		case 2:
			holder.imgRl[0].setVisibility(View.VISIBLE);
			holder.imgRl[1].setVisibility(View.VISIBLE);
			holder.imgRl[2].setVisibility(View.GONE);
			holder.imgRl[3].setVisibility(View.GONE);
			setImage(holder.thumbnail[0], datas.get(i), 0);
			setImage(holder.thumbnail[1], datas.get(i), 1);
			break;
		case 3:
			holder.imgRl[0].setVisibility(View.VISIBLE);
			holder.imgRl[1].setVisibility(View.VISIBLE);
			holder.imgRl[2].setVisibility(View.VISIBLE);
			holder.imgRl[3].setVisibility(View.GONE);
			setImage(holder.thumbnail[0], datas.get(i), 0);
			setImage(holder.thumbnail[1], datas.get(i), 1);
			setImage(holder.thumbnail[2], datas.get(i), 2);
			break;
		case 4:
			holder.imgRl[0].setVisibility(View.VISIBLE);
			holder.imgRl[1].setVisibility(View.VISIBLE);
			holder.imgRl[2].setVisibility(View.VISIBLE);
			holder.imgRl[3].setVisibility(View.VISIBLE);
			setImage(holder.thumbnail[0], datas.get(i), 0);
			setImage(holder.thumbnail[1], datas.get(i), 1);
			setImage(holder.thumbnail[2], datas.get(i), 2);
			setImage(holder.thumbnail[3], datas.get(i), 3);
			break;
		default:
			holder.thumbnailTotal.setVisibility(View.GONE);
			break;
		}

		holder.headBtn.setTag(i);
		holder.headBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				toOtherPersonCenter(datas.get(position));
			}
		});
		
		holder.main.setTag(i);
		holder.main.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				Utils.turnType(mContext, "viewpoint", null, datas.get(position).id, null);
			}
		});

		return view;
	}

	/**
	 * Per-row cache of child views stored as the row view's tag, so recycled rows skip
	 * findViewById. Both arrays hold the four thumbnail slots in display order.
	 */
	public class ViewHolder {
		public ImageView headImg;
		public Button headBtn;
		public TextView title;
		public TextView content;
		public TextView name;
		public ImageView[] thumbnail = new ImageView[4];
		public LinearLayout thumbnailTotal;
		public ImageView divider;
		public RelativeLayout[] imgRl = new RelativeLayout[4];
		public LinearLayout main;
	}

	/**
	 * 请求图片
	 * 
	 * @param iv
	 * @param data
	 */
	public void setImage(ImageView iv, ViewpointData data, int position) {
		// Builds a resized image URL from the image at this index using image_width. The index
		// must be below data.images.size(), which getView ensures by passing only indices under
		// the capped count.
		String url = StringUtil.getQiniuPicStyle(
				data.images.get(position), 5, image_width, 0);
		// This tag is the value the callback's findViewWithTag searches for.
		iv.setTag(url);
		Drawable contentcachedImage = asyncImageLoader.loadDrawable(url,
				"thumbnail", new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) list
								.findViewWithTag(imageUrl);
						// A failed load (null drawable) leaves the slot as set below, which is
						// empty on a cache miss.
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		// Clearing on a cache miss keeps a recycled ImageView from showing the previous row's
		// picture while the download is pending.
		if (contentcachedImage != null) {
			iv.setImageDrawable(contentcachedImage);
		} else {
			iv.setImageDrawable(null);
		}
		// Forces a square of image_width on each side, replacing the layout params from the
		// inflated layout.
		iv.setLayoutParams(new RelativeLayout.LayoutParams(image_width, image_width));
	}

	public void setData(List<ViewpointData> datas,
			AsyncImageLoader asyncImageLoader) {
		// Stores the loader that later binds require.
		this.asyncImageLoader = asyncImageLoader;
		// The elements are copied into the adapter's own list, so later additions or removals in
		// the caller's list have no effect until the next setData. notifyDataSetChanged then
		// rebinds the visible rows.
		this.datas.clear();
		for (ViewpointData d : datas) {
			this.datas.add(d);
		}
		notifyDataSetChanged();
	}

	/**
	 * Receives the record behind a tapped avatar button. The body is empty, so the tap has no
	 * effect unless a subclass overrides this method.
	 */
	public void toOtherPersonCenter(ViewpointData data) {

	}

}
