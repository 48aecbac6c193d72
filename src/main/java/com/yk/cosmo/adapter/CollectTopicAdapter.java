/*
 * Shows the user's collected group topics as rows with title, author nickname, publish time and
 * collect time, and lets the user remove a topic from the collection. A tap on the row body opens
 * the topic through Utils.turnType with type "groupTopic". A tap on the star asks for
 * confirmation, shows the progress dialog and sends putGroupFavoriteApi with mHandler as the reply
 * target. The handler dismisses the dialog, reopens the confirmation gate and, when the reply says
 * the topic is no longer a favourite, removes the row at the saved pos index and refreshes the
 * list.
 */
package com.yk.cosmo.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yk.cosmo.R;
import com.yk.cosmo.data.CollectTopic;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectTopicAdapter extends BaseAdapter{
	// 异步图片加载器
	private AsyncImageLoader asyncImageLoader;
	// 数据
	private List<CollectTopic> datas = new ArrayList<CollectTopic>();
	private Context mContext;
	// listview的引用
	private ListView list;
	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder{
		private TextView content;
		private TextView name;
		private TextView publishTime;
		private TextView collectTime;
		private ImageView favorite;
		private RelativeLayout main;
	}
	/**
	 * The progress dialog is created once here and reused for every removal request.
	 */
	public CollectTopicAdapter(ListView list,AsyncImageLoader imageloader, Context context){
		asyncImageLoader = imageloader;
		mContext = context;
		this.list =list;
		mySharedPreference=new MySharedPreference(mContext);
		myProgressDialog=new MyProgressDialog(mContext);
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
		// The id is just the position, so ids shift whenever a row is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		ViewHolder holder;
		if(view == null){
			view=LayoutInflater.from(mContext).inflate(R.layout.item_collect_topic, null);
			holder = new ViewHolder();
			holder.content=(TextView)view.findViewById(R.id.item_collect_topic_content);
			holder.name= (TextView)view.findViewById(R.id.item_collect_topic_name);
			holder.publishTime= (TextView)view.findViewById(R.id.item_collect_topic_time);
			holder.collectTime= (TextView)view.findViewById(R.id.item_collect_topic_collecttime);
			holder.favorite = (ImageView)view.findViewById(R.id.item_collect_topic_star);
			holder.main = (RelativeLayout)view.findViewById(R.id.item_collect_topic_main);
			view.setTag(holder);
		}else{
			holder=(ViewHolder)view.getTag();
		}
		// Every field is rebound on each call, because a recycled row still shows the previous
		// item's values.
		CollectTopic data=datas.get(position);
		holder.content.setText(data.title);
		holder.name.setText(data.user.nickname);
		holder.publishTime.setText("发表于"+TimeUtil.formatDisplayTime(String.valueOf(data.createTime)));
		holder.collectTime.setText("收藏于"+TimeUtil.formatDisplayTime(String.valueOf(data.favoriteTime)));
		// 取消收藏话题
		holder.favorite.setTag(position);
		holder.favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A confirmation opens only while mFavoriteOK is true. It turns false once a
				// request is sent and true again once any reply arrives, so at
				// most one removal is pending and pos refers to it.
				if (mFavoriteOK) {
					AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(
							new ContextThemeWrapper(
									mContext, R.style.MyDialog));
					alertbBuilder.setMessage("确定取消收藏?")
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											myProgressDialog.show();
											// Saved in the field rather than a local, because the
											// handler needs it later to know which row to remove.
											pos = (Integer)v.getTag();
											NetworkAgent.getInstance(mContext)
													.putGroupFavoriteApi("groupTopic",datas.get(pos).id,
															mContext, mHandler);
											// Cleared only after the request is sent; the handler
											// sets it back on any reply.
											mFavoriteOK = false;
										}
									}).setNegativeButton(R.string.cancel, null)
							.create();
					// The width can only be changed after show(), once the dialog's window exists;
					// it is fixed at 280 dp converted to pixels.
					Dialog alertDialog = alertbBuilder.show();

					Window dialogWindow = alertDialog.getWindow();
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					lp.width = Utils.dip2px(mContext, 280); // 宽度
					dialogWindow.setAttributes(lp);
				}
			}
		});
		holder.main.setTag(position);
		holder.main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = (Integer)v.getTag();
				Utils.turnType(mContext, "groupTopic", null, datas.get(pos).id, null);
			}
		});
		return view;
	}
	/**
	 * Replaces all rows with the given items. An empty list clears the adapter, and a null list
	 * throws in the loop.
	 */
	public void setData(List<CollectTopic> datas) {
		this.datas.clear();
		for (CollectTopic data : datas) {
			this.datas.add(data);
		}
		notifyDataSetChanged();
	}
	private MyProgressDialog myProgressDialog;
	private MySharedPreference mySharedPreference;

	private boolean mFavoriteOK = true;
	private int pos;
	/**
	 * Created with no looper argument, so it runs on the looper of the thread that builds the
	 * adapter, where it may touch the list and views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(myProgressDialog!=null&&myProgressDialog.isShowing()){
				myProgressDialog.dismiss();
			}
			// Reset before the reply is inspected, so both success and failure reopen the
			// confirmation dialog.
			mFavoriteOK = true;
			Bundle bundle = msg.getData();
			String response = bundle.getString("response");
			switch (msg.what) {
			case MessageData.PUT_GROUP_FAVORITE_SUCCESS: // 收藏请求成功
				// The reply is parsed only if judgeCodeValid accepts it against code "1000";
				// otherwise a failure toast is shown.
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					JSONObject json = null;
					try {
						json = new JSONObject(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					boolean isFavorite = json.optBoolean("isFavorite");
					// optBoolean returns false when the key is absent, so such a reply is treated
					// as a removal too.
					if (isFavorite) {
						Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "取消成功", Toast.LENGTH_SHORT).show();
						mFavoriteOK = true;
						// Removes the index saved when OK was pressed; it matches the intended
						// item only if the list has not changed since then.
						datas.remove(pos);
						notifyDataSetChanged();
					}
				} else {
					Toast.makeText(mContext, "收藏失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case MessageData.PUT_GROUP_FAVORITE_FAIL: // 收藏请求失败
				Toast.makeText(mContext, "收藏失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
