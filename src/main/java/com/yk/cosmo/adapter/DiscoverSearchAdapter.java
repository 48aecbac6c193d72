package com.yk.cosmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.GroupSearchResultData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子搜索结果：话题或观点，点击按类型打开
 */
public class DiscoverSearchAdapter extends BaseAdapter {
	private Context mContext;
	private List<GroupSearchResultData> mDatas = new ArrayList<GroupSearchResultData>();

	public DiscoverSearchAdapter(ListView list, Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public GroupSearchResultData getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_discover_search, null);
		}
		final GroupSearchResultData data = mDatas.get(position);
		((TextView) convertView.findViewById(R.id.item_discoversearch_type_tv)).setText("viewpoint".equals(data.type) ? "观点" : "话题");
		((TextView) convertView.findViewById(R.id.item_discoversearch_content_tv)).setText(data.content.replaceAll("<MHBIMG>", ""));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.turnType(mContext, data.type, null, data.id, null);
			}
		});
		return convertView;
	}

	public void setData(List<GroupSearchResultData> datas, AsyncImageLoader asyncImageLoader) {
		mDatas.clear();
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}
}
