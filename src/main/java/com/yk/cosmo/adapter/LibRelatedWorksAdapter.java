/*
 * Shows a list of related works, one row per LibEntriesData, each with a year label, a name, a
 * colored category mark and a thumbnail. setData installs the entries together with the
 * AsyncImageLoader and refreshes the list, so it must run before any row is drawn. getView fills a
 * new or recycled row from the entry at that position and asks the loader for the thumbnail.
 * Because rows are recycled, each picture view is tagged with its URL, and the loader callback
 * finds the view in the ListView by that tag.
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
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.LibEntriesData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：相关作品适配器
 */
public class LibRelatedWorksAdapter extends BaseAdapter {
    private final String TAG = "LibRelatedWorksAdapter";

    private Context mContext;

    private List<LibEntriesData> datas = new ArrayList<LibEntriesData>();

    private AsyncImageLoader asyncImageLoader;
    private int imgWidth;
    /**
     * ListView the rows live in; the image callback searches it by tag, so a late image only lands
     * on a row still showing that URL.
     */
    private ListView list;

    public LibRelatedWorksAdapter(ListView list, Context context) {
        mContext = context;
        this.list = list;
        // Thumbnail edge in pixels, from 120 dp via Utils.dip2px; it is used for both the width
        // and the height of the requested picture.
        imgWidth = Utils.dip2px(mContext, 120);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public LibEntriesData getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row inflates the layout and looks up its views; a reused row gets them back
        // from the ViewHolder stored as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lib_third_relatedwork, null);

            ViewHolder holder = new ViewHolder();
            holder.pic = (ImageView) convertView.findViewById(R.id.item_lib_third_relatedwork_image);
            holder.time = (TextView) convertView.findViewById(R.id.item_lib_third_relatedwork_time);
            holder.content = (TextView) convertView.findViewById(R.id.item_lib_third_relatedwork_content);
            holder.divider = (ImageView) convertView.findViewById(R.id.item_lib_third_relatedwork_divider);
            holder.mark = (TextView) convertView.findViewById(R.id.item_lib_third_relatedwork_mark);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        LibEntriesData data = datas.get(position);

        holder.time.setText(TimeUtil.getTimeYYYY(String.valueOf(data.createTime)) + "年");
        // The Chinese name is preferred, and the plain name is the fallback when cnName is empty.
        if (StringUtil.isEmpty(data.cnName)) {
            holder.content.setText(data.name);
        } else {
            holder.content.setText(data.cnName);
        }

        // Both the mark's color and its label are derived from the entry's category through Utils.
        holder.mark.setBackgroundColor(mContext.getResources().getColor(Utils.getLibTypeColor(data.category)));
        holder.mark.setText(Utils.getLibTypeCnName(data.category));

        //加载图片
        String imageUrl = StringUtil.getQiniuPicStyle(data.thumbnail, 2, imgWidth, imgWidth);

        // The tag is set before loading so the callback can find this exact view later; a recycled
        // row is retagged here and so loses its old URL.
        holder.pic.setTag(imageUrl);
        Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, "thumbnail",
                new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        // Null when no row in the list still carries this URL, for example after
                        // the row scrolled away and was reused for another entry; nothing is drawn
                        // then.
                        ImageView imageViewByTag = (ImageView) list.findViewWithTag(imageUrl);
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
        // A null result means no ready image: the view is blanked to the grey_ef placeholder, and
        // the callback fills it in when loading ends.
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

        return convertView;
    }

    public class ViewHolder {
        public ImageView pic;
        public TextView time;
        public TextView content;
        public ImageView divider;
        public TextView mark;
    }

    /**
     * Copies the entries into the adapter's own list, replacing any old ones, and keeps the loader
     * for getView.
     */
    public void setData(List<LibEntriesData> data, AsyncImageLoader asyncImageLoader) {
        this.asyncImageLoader = asyncImageLoader;
        datas.clear();
        datas.addAll(data);

        LogUtil.v(TAG, "--data.size=" + datas.size());

        notifyDataSetChanged();
    }

}
