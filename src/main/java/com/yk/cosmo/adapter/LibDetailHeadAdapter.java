/*
 * Feeds a HorizontalListView square preview thumbnails for an entry detail header. setDatas must
 * run before rows are drawn, since it supplies the preview list, kept by reference, and the
 * AsyncImageLoader. Each thumbnail URL is built in two style steps and serves as the view tag and
 * the loader key, and the load callback finds its target view in the list by that tag. Position 3
 * is treated as the last tile: its divider is hidden and its "more" label is shown.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.EntryDetailData.BPreviews;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class LibDetailHeadAdapter extends BaseAdapter
{
	private final String TAG = "LibDetailGalleryAdapter";
	private Context mContext;
	private List<BPreviews> mDatas = new ArrayList<BPreviews>();
	private AsyncImageLoader mAsyncImageLoader;
	private HorizontalListView mListView;
	/**
	 * Both are set to the same pixel size from 81dp, so tiles and requested images are square.
	 */
	private int imgWidth, imgHeight;

	public LibDetailHeadAdapter(Context context, HorizontalListView listview)
	{
		mContext = context;
		mListView = listview;
		imgWidth = Utils.dip2px(context, 81);
		imgHeight = imgWidth;
	}

	@Override
	public int getCount()
	{
		return mDatas.size();
	}

	@Override
	public BPreviews getItem(int position)
	{
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh = null;
		if (convertView == null)
		{
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lib_head_hlv, null);
			vh.layout = (RelativeLayout) convertView.findViewById(R.id.item_lib_headgy_rl);
			vh.pic = (ImageView) convertView.findViewById(R.id.item_lib_headgy_img);
			// The size is fixed on the tile's root once, at inflation, and recycled tiles keep it.
			vh.layout.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgWidth));
			vh.shade = (ImageView) convertView.findViewById(R.id.item_lib_headgy_shade);
			vh.divider = (ImageView) convertView.findViewById(R.id.item_lib_headgy_divider);
			vh.more = (TextView) convertView.findViewById(R.id.item_lib_headgy_more);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		BPreviews data = mDatas.get(position);
		if (position == 3)
		{
			vh.divider.setVisibility(View.GONE);
		}
		else
		{
			vh.divider.setVisibility(View.VISIBLE);
		}
		// An empty type shows the plain picture; innerLink or outLink also shows the shade
		// overlay; "more" only hides the shade; any other type leaves shade and picture as the
		// recycled view had them.
		if (StringUtil.isEmpty(data.type))
		{
			vh.shade.setVisibility(View.GONE);
			vh.pic.setVisibility(View.VISIBLE);
			vh.more.setVisibility(View.GONE);
		}
		else if (data.type.equals("innerLink") || data.type.equals("outLink"))
		{
			vh.shade.setVisibility(View.VISIBLE);
			vh.pic.setVisibility(View.VISIBLE);
			vh.more.setVisibility(View.GONE);
		}
		else if (data.type.equals("more"))
		{
			vh.shade.setVisibility(View.GONE);
		}
		// This overrides the more-label visibility set by the type branches, so only the position
		// decides it.
		if (position == 3)
		{
			vh.more.setVisibility(View.VISIBLE);
		}
		else
		{
			vh.more.setVisibility(View.GONE);
		}
		// If imgWidth comes out as 162 pixels, the first step requests thumbnail "!162x162r" and
		// the second crops that to "162x162" anchored at the top edge (gravity North).
		String scaleUrl = StringUtil.getQiniuPicStyle(data.thumbnail, "thumbnail", 0, 0, "!" + imgWidth + "x"
				+ imgHeight + "r");
		String thumb = StringUtil.getQiniuPicStyleAgain(scaleUrl, "gravity/North/crop", 0, 0, imgWidth + "x" + imgHeight);
		vh.pic.setTag(thumb);
		Drawable cacheImage = mAsyncImageLoader.loadDrawable(thumb, "thumbnail", new AsyncImageLoader.ImageCallback()
		{

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl)
			{
				// Searches the horizontal list, not the holder, so an image that arrives after the
				// tile was rebound to another URL finds no view and is dropped.
				ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageUrl);
				if (imageDrawable == null)
				{
					if (imageViewByTag != null)
					{
						imageViewByTag.setImageDrawable(null);
					}
				}
				else
				{
					if (imageViewByTag != null)
					{
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			}
		});
		if (cacheImage == null)
		{
			// The tag equals thumb unless thumb is null, so this check skips only when no URL
			// could be built.
			if (vh.pic.getTag() != null && vh.pic.getTag().equals(thumb))
			{
				vh.pic.setImageDrawable(null);
			}
		}
		else
		{
			if (vh.pic.getTag() != null && vh.pic.getTag().equals(thumb))
			{
				vh.pic.setImageDrawable(cacheImage);
			}
		}
		return convertView;
	}

	public void setDatas(List<BPreviews> list, AsyncImageLoader asyncImageLoader)
	{
		mDatas = list;
		mAsyncImageLoader = asyncImageLoader;
		notifyDataSetChanged();
	}

	class ViewHolder
	{
		public ImageView pic;
		public RelativeLayout layout;
		public ImageView shade;
		public ImageView divider;
		public TextView more;
	}
}
