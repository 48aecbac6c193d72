/*
 * Lists recently visited topics, each with its title, an optional thumbnail and a formatted
 * creation time, and tints the titles of topics already clicked. The click history is a
 * comma-separated id string stored in MySharedPreference under "recent". saveClickHistory prepends
 * new ids, initClickHistory splits the string into hisArrays, and getView checks each row's id
 * against that array. setDatas copies the items, stores the loader, reloads the history and
 * notifies the list. An id saved after that shows as clicked only once initClickHistory runs
 * again.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.TopicsData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题最近访问适配器类
 */
public class GroTopicRecentAdapter extends BaseAdapter {
    private List<TopicsData> datas = new ArrayList<TopicsData>();
    private AsyncImageLoader asyncImageLoader;
    private Context mContext;

    private MySharedPreference mySharedPreference;
    /**
     * Searched by tag when an async image load finishes, to find the image view that currently
     * wants that URL.
     */
    private ListView list;
    private String[] hisArrays;

    /**
     * 内部类：view的id
     * 
     */
    public class ViewHolder {
        public TextView contentTv;
        public RelativeLayout thumbnailRL;
        public ImageView thumbnail;
        public TextView timeTv;
    }

    public GroTopicRecentAdapter(ListView list, Context context) {
        super();
        mContext = context;
        this.list = list;
        mySharedPreference = new MySharedPreference(mContext);
    }

    @Override
    public int getCount() {
        return this.datas.size();
    }

    @Override
    public TopicsData getItem(int position) {
        return this.datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_group_recent, null);

            holder = new ViewHolder();
            holder.contentTv = (TextView) view.findViewById(R.id.item_recent_content);
            holder.thumbnailRL = (RelativeLayout) view.findViewById(R.id.item_recent_image_rl);
            holder.thumbnail = (ImageView) view.findViewById(R.id.item_recent_image);
            holder.timeTv = (TextView) view.findViewById(R.id.item_recent_time);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        if (datas.get(position).thumbnail == null || datas.get(position).thumbnail.equals("")) {
            holder.thumbnailRL.setVisibility(View.GONE);
        } else {
            holder.thumbnailRL.setVisibility(View.VISIBLE);
            // Requests a styled version of the thumbnail in mode 1, sized to a 78×98dp box
            // converted to pixels.
            String picUrl = StringUtil.getQiniuPicStyle(datas.get(position).thumbnail, 1,
                    Utils.dip2px(mContext, 78), Utils.dip2px(mContext, 98));
            // Tagging the view with its URL lets the callback find the current owner. A recycled
            // row re-tagged with another URL no longer matches, so a late image is not put into
            // the wrong row.
            holder.thumbnail.setTag(picUrl);

            Drawable cachedImage = asyncImageLoader.loadDrawable(picUrl, "thumbnail",
                    new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                            // A null drawable clears the image; a view no longer on screen with
                            // this tag is skipped.
                            ImageView imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);

                            if (imageDrawable == null) {
                                if (imageViewByTag != null) {
                                    imageViewByTag.setImageDrawable(null);
                                }
                            } else {
                                if (imageViewByTag != null) {
                                    imageViewByTag.setImageDrawable(imageDrawable);
                                }
                            }
                        }
                    });

            // On a cache miss, the old picture of a recycled row is cleared until the callback
            // fills it in.
            if (cachedImage == null) {
                if (holder.thumbnail.getTag() != null && holder.thumbnail.getTag().equals(picUrl)) {
                    holder.thumbnail.setImageDrawable(null);
                }
            } else {
                if (holder.thumbnail.getTag() != null && holder.thumbnail.getTag().equals(picUrl)) {
                    holder.thumbnail.setImageDrawable(cachedImage);
                }
            }

        }

        // The default colour is set first, because a recycled row may still carry the clicked
        // colour.
        holder.contentTv.setTextColor(mContext.getResources().getColor(R.color.black_46));
        if (hisArrays != null) {
            // Linear scan over every history id. The item's id must be non-null.
            for (int i = 0; i < hisArrays.length; i++) {
                if (datas.get(position).id.equals(hisArrays[i])) {
                    holder.contentTv.setTextColor(mContext.getResources().getColor(R.color.black_bb46));
                }
            }
        }
        holder.contentTv.setText(datas.get(position).title);
        holder.timeTv.setText(TimeUtil.formatDisplayTime(String.valueOf(datas.get(position).createTime)));

        return view;
    }

    public void setDatas(List<TopicsData> datas, AsyncImageLoader asyncImageLoader) {
        this.asyncImageLoader = asyncImageLoader;
        this.datas.clear();
        for (TopicsData data : datas) {
            this.datas.add(data);
        }
        initClickHistory();

        notifyDataSetChanged();
    }

    public void toOtherPersonCenter(TopicsData entity) {
    }

    public void saveClickHistory(String id) {
        // An empty id is ignored.
        if (id.length() < 1)
            return;
        String s = id;
        String oldhis = mySharedPreference.getGroupClicked("recent");
        // Prefixing "," lets the first entry match too. For example, with history "12,7,",
        // checking "2" searches ",12,7," for ",2," and finds nothing, so "2" is new. Saving "5"
        // then gives "5,12,7,".
        if (("," + oldhis).contains("," + s + ",")) {
            return;
        } else {
            oldhis = new StringBuilder(oldhis).insert(0, s + ",").toString();
        }
        mySharedPreference.saveGroupClicked("recent", oldhis);
    }

    public void initClickHistory() {
        // split drops the trailing empty string, so "5,12,7," becomes ["5","12","7"].
        hisArrays = mySharedPreference.getGroupClicked("recent").split(",");
    }
}
