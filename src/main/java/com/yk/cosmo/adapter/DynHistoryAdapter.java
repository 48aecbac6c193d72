package com.yk.cosmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.ChapterLookedData;
import com.yk.cosmo.tools.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 观看历史：本地记录的每部作品最后看到的剧集（不存缩略图，图片位隐藏）；点击由 DetailHistory 处理
 */
public class DynHistoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<ChapterLookedData> mDatas = new ArrayList<ChapterLookedData>();

	public DynHistoryAdapter(ListView list, Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public ChapterLookedData getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lib_record, null);
			convertView.findViewById(R.id.item_lib_record_image).setVisibility(View.GONE);
			convertView.findViewById(R.id.item_lib_record_type).setVisibility(View.GONE);
		}
		ChapterLookedData data = mDatas.get(position);
		((TextView) convertView.findViewById(R.id.item_lib_record_name)).setText(data.name);
		((TextView) convertView.findViewById(R.id.item_lib_record_time)).setText(
				"看到" + data.lastLookChapter + "  " + TimeUtil.getDynHisTime(data.lookDate));
		return convertView;
	}

	public void setDatas(List<ChapterLookedData> datas) {
		mDatas.clear();
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}
}
