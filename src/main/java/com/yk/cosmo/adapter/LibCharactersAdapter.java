/*
 * Shows library character entries in a ListView, each row with a name, Chinese name, first tag,
 * thumbnail and an optional key/value detail line. setData must run before rows are drawn, since
 * it supplies the AsyncImageLoader that getView uses; it also copies the entries and requests a
 * redraw. The image callback finds its ImageView in the list by URL tag, so a recycled row only
 * receives the image for the URL it currently shows. Tapping a row opens LibraryDetailActivity for
 * the entry id, and tapping a linked detail value hands its type and link to Utils.turnType.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import com.yk.cosmo.activity.library.LibraryDetailActivity;
import com.yk.cosmo.data.LibEntriesData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class LibCharactersAdapter extends BaseAdapter
{
	private List<LibEntriesData> datas = new ArrayList<LibEntriesData>();
	private Context mContext;
	private AsyncImageLoader asyncImageLoader;
	private ListView list;
	/**
	 * Thumbnail edge in pixels, converted from 120dp and used for both the width and height of the
	 * requested image.
	 */
	private int imgWidth;
	

	public LibCharactersAdapter(ListView list, Context context)
	{
		mContext = context;
		this.list = list;
		imgWidth = Utils.dip2px(mContext, 120);
	}

	@Override
	public int getCount()
	{
		return datas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return datas.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lib_third_character, null);
			vh = new ViewHolder();
			vh.pic = (ImageView) convertView.findViewById(R.id.item_lib_third_character_image);
			vh.name = (TextView) convertView.findViewById(R.id.item_lib_third_character_name);
			vh.sub_name = (TextView) convertView.findViewById(R.id.item_lib_third_character_sub_name);
			vh.mark = (TextView) convertView.findViewById(R.id.item_lib_third_character_mark);
			vh.voice = (TextView) convertView.findViewById(R.id.item_lib_third_character_voice);
			vh.divider = (ImageView) convertView.findViewById(R.id.item_lib_third_character_divider);
			vh.main = (RelativeLayout) convertView.findViewById(R.id.item_lib_third_character_main_rl);
			vh.specly = (LinearLayout) convertView.findViewById(R.id.item_lib_third_character_sepcial_ly);
			vh.specialkey = (TextView) convertView.findViewById(R.id.item_lib_third_character_special1);
			vh.specialValue = (TextView) convertView.findViewById(R.id.item_lib_third_character_special2);
			// Captures the layout's default color once per inflated view, so rows without a link
			// can restore it after a recycled row was turned blue.
			vh.specialValueColors = vh.specialValue.getTextColors();
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		final LibEntriesData data = datas.get(position);
		vh.voice.setVisibility(View.GONE);
		vh.name.setText(data.name);
		vh.sub_name.setText(data.cnName);
		vh.main.setTag(position);
		// A new listener on each bind captures this row's entry, so a recycled view never opens
		// the entry it showed before.
		vh.main.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				((Integer) v.getTag()).intValue();
				Intent intent = LibraryDetailActivity.createIntent();
				intent.putExtra("id", data.id);
				mContext.startActivity(intent);
			}
		});
		// Style mode 2 with imgWidth on both sides asks for a square image; this URL is also the
		// cache key and the view tag.
		String thumb = StringUtil.getQiniuPicStyle(data.thumbnail, 2, imgWidth, imgWidth);
		vh.pic.setTag(thumb);
		// A null return is treated as not yet available: the row shows a grey placeholder and
		// relies on the callback to set the image.
		Drawable cacheImage = asyncImageLoader.loadDrawable(thumb, "thumbnail", new AsyncImageLoader.ImageCallback()
		{

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl)
			{
				// Looks up the view by tag rather than using vh.pic, because the view may have
				// been rebound to another URL by the time the image arrives; then no view matches
				// and nothing changes.
				ImageView imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);
				if (imageDrawable == null)
				{

					if (imageViewByTag != null)
					{
						imageViewByTag.setImageDrawable(null);
						imageViewByTag.setBackgroundColor(mContext.getResources().getColor(R.color.grey_ef));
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
			// The tag was just set to thumb, so this check fails only when thumb is null, and then
			// the picture is left as it was.
			if (vh.pic.getTag() != null && vh.pic.getTag().equals(thumb))
			{
				vh.pic.setImageDrawable(null);
				vh.pic.setBackgroundColor(mContext.getResources().getColor(R.color.grey_ef));
			}
		}
		else
		{
			if (vh.pic.getTag() != null && vh.pic.getTag().equals(thumb))
			{
				vh.pic.setImageDrawable(cacheImage);
			}
		}
		// Requires every entry to have at least one tag and a non-null details object; an empty
		// tags list throws here.
		vh.mark.setText(data.tags.get(0));
		if (StringUtil.isEmpty(data.details.key))
		{
			vh.specly.setVisibility(View.GONE);
		}
		else
		{
			vh.specly.setVisibility(View.VISIBLE);
			vh.specialkey.setText(data.details.key + ":");
			vh.specialValue.setText(data.details.display);
			// A non-empty link turns the value blue and clickable, and the click passes the detail
			// type and link, with empty image and name strings, to Utils.turnType.
			if (!StringUtil.isEmpty(data.details.link))
			{
				vh.specialValue.setTextColor(mContext.getResources().getColor(R.color.blue_4963));
				vh.specialValue.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						String type = data.details.type;
						String img = "";
						String link = data.details.link;
						String name = "";
						Utils.turnType(mContext, type, img, link, name);
					}
				});
			}
			else
			{
				vh.specialValue.setTextColor(vh.specialValueColors);
				// setOnClickListener marks the view clickable even when given null, so
				// setClickable(false) must come after it.
				vh.specialValue.setOnClickListener(null);
				vh.specialValue.setClickable(false);
			}
		}
		return convertView;
	}

	public void setData(List<LibEntriesData> datas, AsyncImageLoader asyncImageLoader)
	{
		this.asyncImageLoader = asyncImageLoader;
		this.datas.clear();
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}

	public class ViewHolder
	{
		public ImageView pic;
		public TextView name;
		public TextView sub_name;
		public TextView mark;
		public TextView voice;
		public ImageView divider;
		public RelativeLayout main;
		LinearLayout specly;
		TextView specialkey;
		TextView specialValue;
		ColorStateList specialValueColors;
	}

}
