/*
 * Shows one category's search results as a flat list, one row per LibEntriesData with names, a
 * date or birthday line, a thumbnail and a tick mark. setDatas copies the entries and installs the
 * AsyncImageLoader, so it must run before rows are drawn. Thumbnails come through the loader and
 * are matched to rows by a URL tag looked up in the ListView. In "lib_search_from_topic" mode a
 * tap toggles isTickOff on the entry itself and broadcasts it; otherwise it opens
 * LibraryDetailActivity.
 */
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.library.LibraryDetailActivity;
import com.yk.cosmo.data.LibEntriesData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：搜索单项很多显示
 */
public class LibSearchSingleAdapter extends BaseAdapter {
    private final String TAG = "LibSearchSingleAdapter";

    private Context mContext;

    private List<LibEntriesData> mDatas = new ArrayList<LibEntriesData>();

    private String mFrom;
    private MySharedPreference mySharedPreference;

    private AsyncImageLoader asyncImageLoader;
    private int imgWidth;
    /**
     * Searched by tag in the image callback, so a finished load reaches only the row still showing
     * that URL.
     */
    private ListView mListView;

    public LibSearchSingleAdapter(Context context, ListView list, String from) {
        mContext = context;
        mFrom = from;
        mySharedPreference = new MySharedPreference(context);
        imgWidth = Utils.dip2px(mContext, 120);
        mListView = list;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // New rows inflate and cache their views in the holder; recycled rows reuse it.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lib_search, null);

            ViewHolder holder = new ViewHolder();
            holder.main = (RelativeLayout) convertView.findViewById(R.id.item_lib_search_ly);
            holder.pic = (ImageView) convertView.findViewById(R.id.item_lib_search_image);
            holder.name = (TextView) convertView.findViewById(R.id.item_lib_search_name);
            holder.cnName = (TextView) convertView.findViewById(R.id.item_lib_search_cnname);
            holder.pubTime = (TextView) convertView.findViewById(R.id.item_lib_search_pubtime);
            holder.tickOffIv = (ImageView) convertView.findViewById(R.id.item_lib_search_select_iv);
            holder.top = (ImageView) convertView.findViewById(R.id.item_lib_search_top);
            holder.bottom = (ImageView) convertView.findViewById(R.id.item_lib_search_bottom);

            convertView.setTag(holder);
        }

        // Final because the click listener below reads holder.tickOffIv.
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        final LibEntriesData data = mDatas.get(position);

        holder.name.setText(data.name);
        holder.cnName.setText(data.cnName);
        // Role and character entries show the birthday; others show the text from
        // TimeUtil.getTimeYYYY for the publish time, followed by 年.
        if ("role".equals(data.category) || "character".equals(data.category)) {
            holder.pubTime.setText(data.birthday + "");
        } else {
            holder.pubTime.setText(TimeUtil.getTimeYYYY(String.valueOf(data.publishTime)) + "年");
        }

        //加载图片
        String imageUrl;
        // Role and character thumbnails get two style steps: a resize built as "!" + imgWidth +
        // "x" + imgWidth + "r", then a crop anchored at gravity North to imgWidth by imgWidth.
        // With imgWidth 240 these read "!240x240r" and "240x240". Other categories use a single
        // style call with 2 and the square size.
        if ("character".equals(data.category) || "role".equals(data.category)) {
            String angleSacleUrl = StringUtil.getQiniuPicStyle(mDatas.get(position).thumbnail, "thumbnail", 0, 0, "!" + imgWidth + "x" + imgWidth + "r");
            imageUrl = StringUtil.getQiniuPicStyleAgain(angleSacleUrl, "gravity/North/crop", 0, 0, imgWidth + "x" + imgWidth);
        } else {
            imageUrl = StringUtil.getQiniuPicStyle(mDatas.get(position).thumbnail, 2, imgWidth, imgWidth);
        }

        // The tag is set before loading so the callback can find this view; a recycled row is
        // retagged with its new URL here.
        holder.pic.setTag(imageUrl);
        Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, "thumbnail",
                new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        // Null when no row still carries this URL, for example after the row was
                        // reused for another entry; nothing is drawn then.
                        ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageUrl);
                        if (imageDrawable == null) {
                            if (imageViewByTag != null) {
                                imageViewByTag.setImageDrawable(null);
                                imageViewByTag.setBackgroundColor(mContext.getResources().getColor(R.color.grey_ef));
                            }
                        } else {
                            if (imageViewByTag != null) {
                                imageViewByTag.setImageDrawable(imageDrawable);
                            }
                        }
                    }
                });
        // A null result blanks the view to the grey_ef placeholder until the callback delivers the
        // picture.
        if (cachedImage == null) {
            if (holder.pic.getTag() != null && holder.pic.getTag().equals(imageUrl)) {
                holder.pic.setImageDrawable(null);
                holder.pic.setBackgroundColor(mContext.getResources().getColor(R.color.grey_ef));
            }
        } else {
            if (holder.pic.getTag() != null && holder.pic.getTag().equals(imageUrl)) {
                holder.pic.setImageDrawable(cachedImage);
            }
        }

        // A new listener on every bind captures this position's data and holder, so a recycled row
        // never acts on its previous entry.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isEmpty(mFrom) && mFrom.equals("lib_search_from_topic")) {
                    LogUtil.v(TAG, "----share getrelatework count =" + mySharedPreference.getTopicRelWorkCount());
                    // Cap of 8 related works: when the stored count is 8, a new tick is refused,
                    // while unticking is still allowed; the count is read from MySharedPreference,
                    // not written here.
                    if (mySharedPreference.getTopicRelWorkCount() == 8 && holder.tickOffIv.getVisibility() == View.GONE) {
                        Toast.makeText(mContext, "相关作品最多8条。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Tick state is kept on the entry object (isTickOff), not on the view, so it
                    // outlasts recycling.
                    if (holder.tickOffIv.getVisibility() == View.GONE) {
                        holder.tickOffIv.setVisibility(View.VISIBLE);
                        data.isTickOff = true;
                    } else if (holder.tickOffIv.getVisibility() == View.VISIBLE) {
                        holder.tickOffIv.setVisibility(View.GONE);
                        data.isTickOff = false;
                    }

                    // Sent for both tick and untick with the entry as JSON; the intent carries no
                    // flag for the direction.
                    Intent intent = new Intent("action_lib_search_relateWork");
                    intent.putExtra("data", data.entry2jsonStr());
                    mContext.sendBroadcast(intent);

                } else {
                    Intent libdeIntent = LibraryDetailActivity.createIntent();
                    libdeIntent.putExtra("id", data.id);
                    mContext.startActivity(libdeIntent);
                }
            }
        });

        // The mark is set from isTickOff on every bind, so a recycled row does not keep the tick
        // of its previous entry.
        if (data.isTickOff) {
            holder.tickOffIv.setVisibility(View.VISIBLE);
        } else {
            holder.tickOffIv.setVisibility(View.GONE);
        }

        LogUtil.v(TAG, "---categoryResult----position =" + position);

        return convertView;
    }

    public class ViewHolder {
        public RelativeLayout main;
        public ImageView pic;
        public TextView name;
        public TextView cnName;
        public TextView pubTime;
        public ImageView tickOffIv;
        public ImageView top;
        public ImageView bottom;
    }

    /**
     * Copies the entries into the adapter's own list, replacing the old ones, and keeps the loader
     * for getView.
     */
    public void setDatas(List<LibEntriesData> datas, AsyncImageLoader imgLoader) {
        asyncImageLoader = imgLoader;
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }
}
