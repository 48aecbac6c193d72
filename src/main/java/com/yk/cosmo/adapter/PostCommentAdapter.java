/*
 * Lists comment records, each row showing the entry's thumbnail, Chinese name and category beside
 * the comment text and time. The user is looked up once in the constructor by the UID in shared
 * preferences, so every row shows that same user's name. setData must run before rows are drawn,
 * since it supplies the image loader that setImage calls. Tapping the entry header opens the
 * entry's detail screen, and tapping the body opens its comment screen. Both get the entry id
 * under the "id" extra.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.library.LibraryComment;
import com.yk.cosmo.activity.library.LibraryDetailActivity;
import com.yk.cosmo.data.DynPostCommentData;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.AsyncImageLoader.ImageCallback;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class PostCommentAdapter extends BaseAdapter {
	private Context mContext;
	private ListView list;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * The adapter's own list: setData clears and refills it instead of keeping the caller's list.
	 */
	private List<DynPostCommentData> datas = new ArrayList<DynPostCommentData>();
	private UserData userData = new UserData();
	private MySharedPreference mySharedPreference;
	private CosmoDatabase db;

	public PostCommentAdapter(ListView list, Context context) {
		mContext = context;
		this.list = list;
		mySharedPreference = new MySharedPreference(mContext);
		db = CosmoDatabase.getInstance(this.mContext);
		// Read once here; getView reads userData.uname for every row without a null check, so the
		// user must be found.
		userData = db.queryUserByUserID(mySharedPreference.getUID());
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_post_comment, null);
			ViewHolder vh = new ViewHolder();
			vh.name = (TextView) convertView.findViewById(R.id.item_post_com_name);
			vh.content = (TextView) convertView
					.findViewById(R.id.item_post_com_content);
			vh.time = (TextView) convertView
					.findViewById(R.id.item_post_com_time);
			vh.img = (ImageView) convertView.findViewById(R.id.item_post_com_image_1);
			vh.title = (TextView) convertView.findViewById(R.id.item_post_com_title);
			vh.type = (TextView) convertView.findViewById(R.id.item_post_com_type);
			vh.titleMain = (RelativeLayout) convertView.findViewById(R.id.item_post_com_title_ll);
			vh.main = (RelativeLayout) convertView.findViewById(R.id.item_post_com_main);
			convertView.setTag(vh);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		DynPostCommentData data = datas.get(position);
		holder.content.setText(data.content);
		holder.time.setText(TimeUtil.formatDisplayTime(String.valueOf(data.createTime)));
		// data.entry must be non-null for every kept comment, since its thumbnail, cnName and
		// category fill the header.
		setImage(holder.img,data.entry.thumbnail);
		holder.name.setText(userData.uname);
		holder.title.setText(data.entry.cnName);
		holder.type.setText(Utils.getLibTypeCnName(data.entry.category));
		// The click handler reads the position back from the tag at click time, so it follows
		// whichever row this recycled view now shows.
		holder.titleMain.setTag(position);
		holder.titleMain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int pos = (Integer) arg0.getTag();
				Intent intent = LibraryDetailActivity.createIntent();
				// Uses the current datas at click time; the entry id goes under "id" for the
				// detail screen.
				intent.putExtra("id", datas.get(pos).entryId);
				mContext.startActivity(intent);
			}
		});
		holder.main.setTag(position);
		holder.main.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int pos = (Integer) arg0.getTag();
				Intent intent = LibraryComment.createIntent();
				intent.putExtra("id", datas.get(pos).entryId);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public void setImage(ImageView iv, String urlStr) {
		// Tagging with the URL first lets the callback find this view only while it still shows
		// this URL.
		iv.setTag(urlStr);
		Drawable contentcachedImage = asyncImageLoader.loadDrawable(urlStr, "thumbnail",
				new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);
						// Needs both a live view and a drawable; on a failed load the view stays
						// cleared by the branch below.
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		if (contentcachedImage != null) {
			iv.setImageDrawable(contentcachedImage);
		} else {
			// Clears any picture left from a recycled row so the old image is not shown while the
			// new one loads.
			iv.setImageDrawable(null);
		}
	}
	
	public void setData(List<DynPostCommentData> commentDatas, AsyncImageLoader asyncImageLoader) {
		this.asyncImageLoader = asyncImageLoader;
		// Rows with empty content are dropped, so positions here can differ from indexes in
		// commentDatas; three comments with the middle one empty give two rows.
		datas.clear();
		for(DynPostCommentData data : commentDatas) {
			if(!StringUtil.isEmpty(data.content)) {
				datas.add(data);
			}
		}
		notifyDataSetChanged();
	}

	public class ViewHolder {
		public TextView name;
		public TextView content;
		public TextView time;
		public ImageView img;
		public TextView title;
		public TextView type;
		public RelativeLayout titleMain;
		public RelativeLayout main;
	}
}
