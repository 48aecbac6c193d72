/*
 * Shows search results grouped by category: each list row is one category with a header, a "more"
 * link and one child view per matching entry. setDatas takes an ordered map from category key to
 * entries and records its keys in order in mKeyDatas, so row position n maps to the n-th key.
 * Tapping an entry either opens LibraryDetailActivity or, when the adapter was built with from
 * equal to "lib_search_from_topic", toggles a tick and broadcasts the entry as JSON. Ticks are
 * kept in mTickedKeys, so they survive rows being rebuilt.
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
import android.widget.LinearLayout;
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LibSearchAllAdapter extends BaseAdapter {
    private final String TAG = "LibSearchAllAdapter";

    private Context mContext;

    /**
     * Category key to its entries; LinkedHashMap keeps insertion order, which mKeyDatas mirrors
     * position by position.
     */
    private LinkedHashMap<String, List<LibEntriesData>> mDatas = new LinkedHashMap<String, List<LibEntriesData>>();
    private List<String> mKeyDatas = new ArrayList<String>();
    /**
     * Keys of ticked entries in the form category + "_" + id, for example "role_12".
     */
    private Set<String> mTickedKeys = new HashSet<String>();
    /**
     * Only the value "lib_search_from_topic" switches taps to tick mode.
     */
    private String mFrom;

    private MySharedPreference mySharedPreference;

    private AsyncImageLoader asyncImageLoader;
    private int imgWidth;

    public LibSearchAllAdapter(Context context, String from) {
        mContext = context;
        mFrom = from;
        mySharedPreference = new MySharedPreference(context);
        imgWidth = Utils.dip2px(mContext, 120);
    }

    @Override
    public int getCount() {
        // Counts categories, not entries.
        return mDatas.size();
    }

    @Override
    public List<LibEntriesData> getItem(int position) {
        // Takes the key at this position from mKeyDatas, then returns that key's entry list.
        return mDatas.get(mKeyDatas.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lib_searchall, null);

            ViewHolder holder = new ViewHolder();
            holder.bodyLy = (LinearLayout) convertView.findViewById(R.id.item_searchll_body_ly);
            holder.category = (TextView) convertView.findViewById(R.id.item_searchall_type);
            holder.more = (TextView) convertView.findViewById(R.id.item_searchall_more);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.category.setText(Utils.getLibTypeCnName(mKeyDatas.get(position)));
        final int index = position;
        // The listener is replaced on each bind, so a reused row always sends the category key of
        // its current position in the "more_look" broadcast.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("more_look");
                intent.putExtra("category", mKeyDatas.get(index));
                mContext.sendBroadcast(intent);
            }
        });

        List<LibEntriesData> datas = mDatas.get(mKeyDatas.get(position));

        // The section body is rebuilt from scratch on every bind, with a newly inflated item view
        // per entry; the old children of a recycled row are removed first.
        holder.bodyLy.removeAllViews();
        for (int i = 0; i < datas.size(); i++) {
            final LibEntriesData data = datas.get(i);

            View view = LayoutInflater.from(mContext).inflate(R.layout.item_lib_search, null);
            TextView cnName = (TextView) view.findViewById(R.id.item_lib_search_cnname);
            TextView name = (TextView) view.findViewById(R.id.item_lib_search_name);
            final ImageView pic = (ImageView) view.findViewById(R.id.item_lib_search_image);
            TextView pubItem = (TextView) view.findViewById(R.id.item_lib_search_pubtime);
            final ImageView tickOffIv = (ImageView) view.findViewById(R.id.item_lib_search_select_iv);
            final String tickKey = data.category + "_" + data.id;
            // Each item view is freshly inflated from the layout, so only ticked entries need
            // their mark set here.
            if (mTickedKeys.contains(tickKey)) {
                tickOffIv.setVisibility(View.VISIBLE);
            }

            cnName.setText(data.cnName);
            name.setText(data.name);
            // Role and character entries show the birthday; all others show the text from
            // TimeUtil.getTimeYYYY for the publish time, followed by 年.
            if ("role".equals(data.category) || "character".equals(data.category)) {
                pubItem.setText(data.birthday + "");
            } else {
                pubItem.setText(TimeUtil.getTimeYYYY(String.valueOf(data.publishTime)) + "年");
            }

            //加载图片
            String imageUrl = StringUtil.getQiniuPicStyle(data.thumbnail, 2, imgWidth, imgWidth);

            // pic belongs to a newly inflated view, so the callback writes straight to it without
            // a tag check; a null drawable leaves the view as it is.
            Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, "thumbnail",
                    new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                            if (imageDrawable != null) {
                                pic.setImageDrawable(imageDrawable);
                            }
                        }
                    });
            if (cachedImage != null) {
                pic.setImageDrawable(cachedImage);
            }

            holder.bodyLy.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtil.isEmpty(mFrom) && mFrom.equals("lib_search_from_topic")) {
                        // Cap of 8 related works: when the stored count is 8, a new tick is
                        // refused with a toast, while unticking still goes through. The count is
                        // read from MySharedPreference and is not written in this adapter.
                        if (mySharedPreference.getTopicRelWorkCount() == 8 && tickOffIv.getVisibility() == View.GONE) {
                            Toast.makeText(mContext, "相关作品最多8条。", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The visible mark and mTickedKeys change together, which keeps later
                        // rebuilds of this section in step with what the user ticked.
                        if (tickOffIv.getVisibility() == View.GONE) {
                            tickOffIv.setVisibility(View.VISIBLE);
                            mTickedKeys.add(tickKey);
                        } else if (tickOffIv.getVisibility() == View.VISIBLE) {
                            tickOffIv.setVisibility(View.GONE);
                            mTickedKeys.remove(tickKey);
                        }

                        // Sent for both tick and untick with the same JSON payload; the intent
                        // carries no flag saying which way the tick went.
                        Intent intent = new Intent("action_lib_search_relateWork");
                        intent.putExtra("data", data.entry2jsonStr());
                        mContext.sendBroadcast(intent);

                    } else {
                        // Outside tick mode, a tap opens the detail screen with the entry id.
                        Intent libdeIntent = LibraryDetailActivity.createIntent();
                        libdeIntent.putExtra("id", data.id);
                        mContext.startActivity(libdeIntent);
                    }
                }
            });
        }

        LogUtil.v(TAG, "all search position = " + position);

        return convertView;
    }

    public class ViewHolder {
        public LinearLayout bodyLy;
        public TextView category;
        public TextView more;
    }

    /**
     * Installs the loader and the map, then rebuilds mKeyDatas in the map's iteration order before
     * refreshing; the caller's map object itself becomes mDatas.
     */
    public void setDatas(LinkedHashMap<String, List<LibEntriesData>> datas, AsyncImageLoader imgloader) {
        asyncImageLoader = imgloader;
        mDatas.clear();
        mKeyDatas.clear();
        mDatas = datas;

        Set<Map.Entry<String, List<LibEntriesData>>> entrySet = datas.entrySet();
        for (Map.Entry<String, List<LibEntriesData>> entry : entrySet) {
            LogUtil.v(TAG, "--setdata----key = " + entry.getKey());

            mKeyDatas.add(entry.getKey());
        }

        notifyDataSetChanged();
    }
}
