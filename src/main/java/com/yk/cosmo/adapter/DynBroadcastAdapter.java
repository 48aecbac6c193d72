package com.yk.cosmo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.library.LibraryChapter;
import com.yk.cosmo.data.ChapterLookedData;
import com.yk.cosmo.data.LibEntriesData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的放送：关注的连载作品，附本地最后观看的剧集；点击进入剧集列表
 */
public class DynBroadcastAdapter extends BaseAdapter {
	private Context mContext;
	private ListView list;
	private AsyncImageLoader asyncImageLoader;
	private List<LibEntriesData> mDatas = new ArrayList<LibEntriesData>();
	private List<ChapterLookedData> mLookedDatas = new ArrayList<ChapterLookedData>();
	private int imgWidth;

	public DynBroadcastAdapter(ListView list, Context context) {
		this.list = list;
		this.mContext = context;
		imgWidth = Utils.dip2px(context, 60);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public LibEntriesData getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lib_record, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.item_lib_record_image);
			holder.name = (TextView) convertView.findViewById(R.id.item_lib_record_name);
			holder.time = (TextView) convertView.findViewById(R.id.item_lib_record_time);
			holder.type = (TextView) convertView.findViewById(R.id.item_lib_record_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LibEntriesData data = mDatas.get(position);
		holder.name.setText(StringUtil.isEmpty(data.cnName) ? data.name : data.cnName);
		holder.type.setBackgroundDrawable(mContext.getResources().getDrawable(Utils.getLibTypeDraw(data.category)));
		holder.type.setText(Utils.getLibTypeCnName(data.category));
		String progress = StringUtil.isEmpty(data.nextSerial) ? "" : "更新至" + data.nextSerial;
		for (ChapterLookedData looked : mLookedDatas) {
			if (data.id != null && data.id.equals(looked.id)) {
				progress += "  看到" + looked.lastLookChapter;
			}
		}
		holder.time.setText(progress);

		String thumbnail = StringUtil.getQiniuPicStyle(data.thumbnail, 2, imgWidth, imgWidth);
		holder.pic.setTag(thumbnail);
		Drawable cachedImage = asyncImageLoader.loadDrawable(thumbnail, "thumbnail", new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);
				if (imageViewByTag != null) {
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
		});
		holder.pic.setImageDrawable(cachedImage);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// FROM=detailbroadcast 让剧集页关闭时通知本列表刷新
				Intent intent = LibraryChapter.createIntent();
				intent.putExtra("id", data.id);
				intent.putExtra("FROM", "detailbroadcast");
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public void setData(List<LibEntriesData> datas, List<ChapterLookedData> lookedDatas, AsyncImageLoader asyncImageLoader) {
		this.asyncImageLoader = asyncImageLoader;
		mDatas.clear();
		mDatas.addAll(datas);
		mLookedDatas.clear();
		if (lookedDatas != null) {
			mLookedDatas.addAll(lookedDatas);
		}
		notifyDataSetChanged();
	}

	public class ViewHolder {
		ImageView pic;
		TextView name;
		TextView time;
		TextView type;
	}
}
