/*
 * Backs a dialog list of chapter choices. setData copies the given LibSerialDialogData items into
 * the adapter's own list and triggers a redraw. getView shows each item's content text and marks
 * the first row as the recommended one, recycling rows through a ViewHolder stored as the view
 * tag.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.LibSerialDialogData;
import com.yk.cosmo.tools.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LibChapterDialogAdapter extends BaseAdapter
{
	private final String TAG = "LibChapterDialogAdapter";
	/**
	 * Public and changed in place by setData; code that edits it directly must call
	 * notifyDataSetChanged itself.
	 */
	public List<LibSerialDialogData> datas = new ArrayList<LibSerialDialogData>();
	private Context mContext;

	public LibChapterDialogAdapter(Context context)
	{
		mContext = context;
	}

	@Override
	public int getCount()
	{
		return datas.size();
	}

	@Override
	public LibSerialDialogData getItem(int position)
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lib_chapter_dialog, null);
			vh = new ViewHolder();
			vh.content = (TextView) convertView.findViewById(R.id.item_lib_chapter_dialog_content);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		LibSerialDialogData data = datas.get(position);
		// Only position 0 gets the recommended suffix, so it always follows whatever item setData
		// placed first.
		if (position == 0)
		{
			vh.content.setText(data.content + "(推荐)");
		}
		else
		{
			vh.content.setText(data.content);
		}
		LogUtil.v(TAG, "getview position = " + position + "name = " + data);
		return convertView;
	}

	public class ViewHolder
	{
		public TextView content;
	}

	public void setData(List<LibSerialDialogData> datas)
	{
		// Clearing before adding replaces the contents rather than appending, and only the
		// elements are copied, not the caller's list.
		this.datas.clear();
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}

}
