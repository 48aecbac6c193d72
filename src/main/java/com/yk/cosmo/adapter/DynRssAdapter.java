/*
 * Lists favorited entries with a thumbnail, a display name and a category, and each row has an
 * unfavorite button and a tap area that opens the entry's detail page. Unfavoriting asks for
 * confirmation, then stores the clicked position in pos, sends the request through NetworkAgent
 * with mHandler as the reply target, and clears mFavoriteOK so that the button opens no new
 * dialog. mHandler sets mFavoriteOK back to true on either reply, and after a valid success it
 * removes the entry at the stored pos. The image loader is given to the constructor, and setData
 * replaces the entries.
 */
package com.yk.cosmo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

import com.yk.cosmo.R;
import com.yk.cosmo.activity.library.LibraryDetailActivity;
import com.yk.cosmo.data.DynEntry;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class DynRssAdapter extends BaseAdapter{
	/** 上下文. */
	private Context mContext;
	/** 数据. */
	private List<DynEntry> datas=new ArrayList<DynEntry>();
	
	/**
	 * Position of the entry whose unfavorite request was last sent. It is set on confirmation and
	 * read by mHandler to remove that row. getView's pos parameter shadows it.
	 */
	private int pos;
	/** 是否可以进行收藏操作. */
	private boolean mFavoriteOK = true;
	/** 列表控件. */
	private ListView list;
	/** 缩略图加载. */
	private AsyncImageLoader asyncImageLoader;
	
	/** 参数设置工具类.*/
	private MySharedPreference mySharedPreference;
	//---------------------------------------------------
	Handler mHandler = new Handler() {
		// Results arrive keyed by msg.what. PUT_ENTRY_FAVORITE_FAIL only re-enables the button.
		// PUT_ENTRY_FAVORITE_SUCCESS removes the row only if the response passes the "1000" check;
		// mFavoriteOK is set back to true either way.
		public void handleMessage(Message msg) {
			int what = msg.what;
			Bundle bd = msg.getData();
			// The response string is read from the "response" key and is used only by the success
			// check.
			String response = bd.getString("response");
			switch (what) {
			case MessageData.PUT_ENTRY_FAVORITE_FAIL:
				mFavoriteOK = true;
				break;
			case MessageData.PUT_ENTRY_FAVORITE_SUCCESS:
				mFavoriteOK = true;
				if(Utils.judgeCodeValid(response, "1000", mContext)){
					// Removal is by index. For example, removing pos 2 from 5 entries leaves 4
					// entries, and the entries after it move up one position.
					datas.remove(pos);
					notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	//---------------------------------------------------
	/**
	 * 构造函数.
	 * @param list 列表控件对象
	 * @param context 上下文
	 */
	public DynRssAdapter(ListView list,AsyncImageLoader asyncImageLoader ,Context context) {
		// The image loader is fixed at construction, unlike in the other adapters, where setData
		// supplies it.
		this.asyncImageLoader=asyncImageLoader;
		this.mContext = context;
		this.list=list;
		mySharedPreference=new MySharedPreference(mContext);
	}
	//---------------------------------------------------
	@Override
	public int getCount() {
		return datas.size();
	}
	//---------------------------------------------------
	@Override
	public Object getItem(int pos) {
		return datas.get(pos);
	}
	//---------------------------------------------------
	@Override
	public long getItemId(int pos) {
		return pos;
	}
	//---------------------------------------------------
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		// holder is final so that the image callback below can capture it.
		final ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_dyn_rss, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) view.findViewById(R.id.item_dynrss_image);
			holder.name = (TextView) view.findViewById(R.id.item_dynrss_name);
			holder.type = (TextView) view.findViewById(R.id.item_dynrss_type);
			holder.favorite = (TextView) view.findViewById(R.id.item_dynrss_attention);
			holder.main=(RelativeLayout) view.findViewById(R.id.item_dynrss_main);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final DynEntry data=datas.get(pos);
		// For an empty thumbnail the tag is cleared, so no pending callback for this view matches,
		// and the placeholder colour is shown instead.
		if(data.thumbnail.equals("")){
			holder.pic.setTag(null);
			holder.pic.setImageDrawable(null);
			holder.pic.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ef));
		}else{
			holder.pic.setTag(datas.get(pos).thumbnail);
			android.graphics.drawable.Drawable cachedImage = asyncImageLoader.loadDrawable(datas.get(pos).thumbnail,"thumbnail", new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// The callback compares its own entry's url with the view's current tag. If
					// the row has since been rebound to another entry, the tags differ and the
					// result is ignored.
					if (!data.thumbnail.equals(holder.pic.getTag())) {
						return;
					}
					if (imageDrawable == null) {
						holder.pic.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ef));
					} else {
						holder.pic.setImageDrawable(imageDrawable);
					}
				}
			});
			// On a cache miss the placeholder stays until the callback supplies the image.
			if (cachedImage == null) {
				holder.pic.setImageDrawable(null);
				holder.pic.setBackgroundColor(mContext.getResources().getColor(R.color.bg_ef));
			} else {
				holder.pic.setImageDrawable(cachedImage);
			}
		}
		// The cnName is shown when StringUtil.isEmpty reports it non-empty; otherwise the name is
		// shown.
		holder.name.setText(!StringUtil.isEmpty(data.cnName)?data.cnName:data.name);
		holder.type.setText(Utils.getLibTypeCnName(data.category));
		// The position is stored in the button's tag and read when the dialog is confirmed.
		holder.favorite.setTag(pos);
		holder.favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// While a request is pending, mFavoriteOK is false and clicks on the button do
				// nothing.
				if (mFavoriteOK) {
					AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(new ContextThemeWrapper(
							mContext, R.style.MyDialog));
					alertbBuilder.setMessage("\u786e\u5b9a\u53d6\u6d88\u6536\u85cf?")
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// 先记录被点击的位置, 再提交该条目的请求
									DynRssAdapter.this.pos=(Integer)v.getTag();
									// The request carries the entry's id, and its result reaches
									// mHandler as a success or fail message.
									NetworkAgent.getInstance(mContext).putEntryFavoriteApi(datas.get(DynRssAdapter.this.pos).id, mHandler);
									// The flag is cleared only after the request is sent, so
									// cancelling the dialog leaves the button usable.
									mFavoriteOK = false;
								}
							}).setNegativeButton(R.string.cancel, null).create();
					// show() returns the dialog, whose window is then resized to 280dp converted
					// to pixels by Utils.dip2px.
					Window dialogWindow = alertbBuilder.show().getWindow();
					WindowManager.LayoutParams lp = dialogWindow.getAttributes();
					lp.width = Utils.dip2px(mContext, 280.0F); // 宽度
					dialogWindow.setAttributes(lp);
				}
				
			}
		});
		holder.main.setTag(pos);
		holder.main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position from the tag selects the entry whose id is passed to the detail
				// page.
				int pos_data=(Integer)v.getTag();
				Intent intent = LibraryDetailActivity.createIntent();
				intent.putExtra("id", datas.get(pos_data).id);
				mContext.startActivity(intent);
			}
		});
		return view;
	}
	//---------------------------------------------------
	public void setData(List<DynEntry> data) {
		// Entries are copied into the adapter's own list before the list is refreshed.
		datas.clear();
		for (DynEntry in : data) {
			datas.add(in);
		}
		notifyDataSetChanged();
	}
	public class ViewHolder{
		public TextView name;
		public TextView type;
		public ImageView pic;
		public TextView favorite;
		public RelativeLayout main;
	}
}
