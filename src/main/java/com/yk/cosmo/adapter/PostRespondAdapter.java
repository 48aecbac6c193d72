/*
 * Lists reply records in a ListView, each row showing the current user's name, the reply text and
 * a formatted time. The user comes from the database by the UID in shared preferences when the
 * adapter is built. setData replaces the rows with a copy of the given list. Replies that begin
 * with an @-mention have the mention coloured blue. Tapping a row hands its viewpointId to
 * Utils.turnType with the "viewpoint" type.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.ResponseData;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class PostRespondAdapter extends BaseAdapter {
	private Context mContext;
	private ListView list;
	private AsyncImageLoader asyncImageLoader;
	List<ResponseData> datas = new ArrayList<ResponseData>();
	private int image_width;
	CosmoDatabase db;
	UserData user;
	private MySharedPreference mySharedPreference;

	public PostRespondAdapter(ListView list, AsyncImageLoader asyncImageLoader, Context context) {
		mContext = context;
		this.list = list;
		this.asyncImageLoader = asyncImageLoader;
		// A quarter of the screen width left after 40dp; with 1080px and 40dp as 120px, (1080 -
		// 120) / 4 = 240.
		image_width = (DeviceInfo.getInstance(mContext).screenWidth - Utils.dip2px(mContext, 40))
				/ 4;
		mySharedPreference = new MySharedPreference(mContext);
		db = CosmoDatabase.getInstance(this.mContext);
		// Loaded once; getView reads user.uname for every row without a check, so this lookup must
		// find the user.
		user = db.queryUserByUserID(mySharedPreference.getUID());
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_post_re, null);
			ViewHolder vh = new ViewHolder();
			vh.name = (TextView) convertView.findViewById(R.id.item_post_re_name);
			vh.content = (TextView) convertView.findViewById(R.id.item_post_re_content);
			vh.time = (TextView) convertView.findViewById(R.id.item_post_re_time);
			vh.main = (RelativeLayout) convertView.findViewById(R.id.item_post_re_main);
			convertView.setTag(vh);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		ResponseData data = datas.get(position);
		holder.name.setText(user.uname);
		// Both checks matter: the ':' ends the coloured part, and because the text starts with '@'
		// the colon sits at index 1 or later, so the span is never empty.
		if (data.content.startsWith("@") && data.content.contains(":")) {
			// For "@abc:hello" this is 4, so the span covers "@abc" and leaves the colon in the
			// normal colour.
			int nameLength = data.content.indexOf(":");
			SpannableStringBuilder spanStrContent = new SpannableStringBuilder(data.content);
			ForegroundColorSpan span_1 = new ForegroundColorSpan(mContext.getResources().getColor(
					R.color.blue_4963));
			spanStrContent.setSpan(span_1, 0, nameLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.content.setText(spanStrContent);
		} else {
			holder.content.setText(data.content);
		}
		holder.time.setText(TimeUtil.formatDisplayTime(String.valueOf(data.createTime)));
		// The listener reads the position back from the tag when tapped, so it follows the row
		// this recycled view now shows.
		holder.main.setTag(position);
		holder.main.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int pos = (Integer) arg0.getTag();
				Utils.turnType(mContext, "viewpoint", null, datas.get(pos).viewpointId, null);
			}
		});
		return convertView;
	}

	/**
	 * Clears and then copies item by item, so later changes to the caller's list do not reach the
	 * adapter; an empty list leaves no rows.
	 */
	public void setData(List<ResponseData> datas) {
		this.datas.clear();
		for (ResponseData data : datas) {
			this.datas.add(data);
		}
		notifyDataSetChanged();
	}

	public class ViewHolder {
		private TextView name;
		private TextView content;
		private TextView time;
		private RelativeLayout main;
	}
}
