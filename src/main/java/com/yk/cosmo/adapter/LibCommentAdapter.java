/*
 * Lists library comments, each row showing the author's nickname, a formatted creation time, the
 * text, an optional score and a round avatar. setDatas copies the comments, stores the
 * AsyncImageLoader and requests a redraw, and it must run before getView, which uses that loader.
 * Avatars load by URL, and the callback finds the avatar view by its tag, falling back to a
 * default head icon when no image is available.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.LibCommentsData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class LibCommentAdapter extends BaseAdapter
{
	/**
	 * An owned copy filled by setDatas; clear empties it without notifying the ListView.
	 */
	private List<LibCommentsData> mDatas = new ArrayList<LibCommentsData>();
	private Context mContext;
	private ListView list;
	private AsyncImageLoader mAsyncImageLoader;

	public LibCommentAdapter(ListView list, Context context)
	{
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount()
	{
		return mDatas.size();
	}

	@Override
	public LibCommentsData getItem(int position)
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lib_third_comment, null);
			vh = new ViewHolder();
			vh.headImg = (ImageView) convertView.findViewById(R.id.item_lib_third_comment_head);
			vh.headBtn = (Button) convertView.findViewById(R.id.item_lib_third_comment_head_btn);
			vh.name = (TextView) convertView.findViewById(R.id.item_lib_third_comment_name);
			vh.time = (TextView) convertView.findViewById(R.id.item_lib_third_comment_time);
			vh.content = (TextView) convertView.findViewById(R.id.item_lib_third_comment_content);
			vh.grade = (TextView) convertView.findViewById(R.id.item_lib_third_comment_grade);
			vh.divider = (ImageView) convertView.findViewById(R.id.item_lib_third_comment_divider);
			vh.main = (RelativeLayout) convertView.findViewById(R.id.item_lib_third_comment_main);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		LibCommentsData data = mDatas.get(position);
		// Every comment needs a non-null user, because its nickname and avatar are read without
		// checks.
		vh.name.setText(data.user.nickname);
		vh.time.setText(TimeUtil.formatDisplayTime(data.createTime));
		vh.content.setText(data.content);
		boolean showGrade = true;
		// Scores are compared as strings, so "", "0" and "0.0" hide the grade while "4.5" shows
		// it, and so would "0.00".
		if (StringUtil.isEmpty(data.score) || data.score.equals("0") || data.score.equals("0.0"))
		{
			showGrade = false;
		}

		if (showGrade)
		{
			vh.grade.setVisibility(View.VISIBLE);
			vh.grade.setText(data.score);
		}
		else
		{
			vh.grade.setVisibility(View.GONE);
		}
		// the callback finds the avatar view by its url tag
		vh.headImg.setTag(data.user.avatar + "");
		// avatar + "" turns a null avatar into the string "null", so the loader key and the tag
		// are always non-null and equal.
		Drawable cacheImage = mAsyncImageLoader.loadDrawable(data.user.avatar + "", "thumbnail", new AsyncImageLoader.ImageCallback()
		{

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl)
			{
				// If no visible view carries this URL any more, the row has been rebound and the
				// result is dropped.
				ImageView imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);
				if (imageDrawable == null)
				{
					if (imageViewByTag != null)
					{
						imageViewByTag.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_head));
					}
				}
				else
				{
					if (imageViewByTag != null)
					{
						// The callback and the cached path both pass the drawable through
						// Utils.toOvalBitmap, so both set the same converted form.
						imageViewByTag.setImageDrawable(Utils.toOvalBitmap(imageDrawable));
					}
				}
			}
		});
		// A null result shows the default head icon until the callback supplies the image.
		if (cacheImage == null)
		{
			vh.headImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_head));
		}
		else
		{
			vh.headImg.setImageDrawable(Utils.toOvalBitmap(cacheImage));
		}
		return convertView;
	}

	public void setDatas(List<LibCommentsData> datas, AsyncImageLoader imgLoader)
	{
		mDatas.clear();
		mDatas.addAll(datas);
		mAsyncImageLoader =  imgLoader;
		notifyDataSetChanged();
	}

	/**
	 * Leaves the ListView with its old count until a later notification, such as the one setDatas
	 * sends.
	 */
	public void clear()
	{
		mDatas.clear();
	}

	public class ViewHolder
	{
		public ImageView headImg;
		public Button headBtn;
		public TextView name;
		public TextView time;
		public TextView content;
		public TextView grade;
		public ImageView divider;
		public RelativeLayout main;
	}

}
