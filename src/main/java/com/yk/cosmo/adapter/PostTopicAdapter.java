/*
 * Lists topic records in a ListView, each row showing the current user's name, the topic title and
 * a formatted creation time. The user is loaded once in the constructor from the UID in shared
 * preferences. setData swaps in a copy of the given topics and refreshes the list. A tap on a
 * closed topic only shows a short toast, while an open one is passed by id to Utils.turnType as a
 * "groupTopic".
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yk.cosmo.R;
import com.yk.cosmo.data.TopicData;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.LXToast;

import java.util.ArrayList;
import java.util.List;

public class PostTopicAdapter extends BaseAdapter {
	private Context mContext;
	private ListView list;
	private AsyncImageLoader asyncImageLoader;
	List<TopicData> datas = new ArrayList<TopicData>();
	CosmoDatabase db;
	UserData user;
	private MySharedPreference mySharedPreference;

	public PostTopicAdapter(ListView list, AsyncImageLoader asyncImageLoader, Context context) {
		mContext = context;
		this.list = list;
		this.asyncImageLoader = asyncImageLoader;
		mySharedPreference = new MySharedPreference(mContext);
		db = CosmoDatabase.getInstance(this.mContext);
		// Every row's name comes from this one record; getView reads user.uname without a check,
		// so the user must be found.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_post_topic, null);
			ViewHolder vh = new ViewHolder();
			vh.main = (RelativeLayout) convertView.findViewById(R.id.item_post_topic_main);
			vh.name = (TextView) convertView.findViewById(R.id.item_post_topic_name);
			vh.content = (TextView) convertView.findViewById(R.id.item_post_topic_content);
			vh.time = (TextView) convertView.findViewById(R.id.item_post_topic_time);
			convertView.setTag(vh);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		TopicData data = datas.get(position);
		holder.name.setText(user.uname);
		// The row's text is the topic title, not a body.
		holder.content.setText(data.title);
		holder.time.setText(TimeUtil.formatDisplayTime(String.valueOf(data.createTime)));
		// The listener reads the position back from the tag at click time, so it follows the row
		// this recycled view now shows.
		holder.main.setTag(position);
		holder.main.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int pos = (Integer) arg0.getTag();
				// Closed topics stop at the toast and are never opened.
				if(datas.get(pos).isClosed) {
					LXToast.makeText(mContext, "话题已关闭！", Toast.LENGTH_SHORT).show();
				}else {
					Utils.turnType(mContext, "groupTopic", null, datas.get(pos).id, null);
				}
			}
		});
		return convertView;
	}

	/**
	 * Clears first, so an empty list leaves no rows; items are copied one by one, not shared with
	 * the caller.
	 */
	public void setData(List<TopicData> datas) {
		this.datas.clear();
		for (TopicData data : datas) {
			this.datas.add(data);
		}
		notifyDataSetChanged();
	}

	public class ViewHolder {
		private RelativeLayout main;
		private TextView name;
		private TextView content;
		private TextView time;
	}
}
