/*
 * Adapter for TopViewpoint items, inflating one item_lib_third_expo row per position and caching
 * its views in a ViewHolder. setDatas copies the given list and notifies the list view. In getView
 * every row gets the same fixed content text; the item at the position is not read, and the other
 * holder views are left as inflated.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.TopicsData;
import com.yk.cosmo.tools.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 观点画廊适配器类
 */
public class GroVPGalleryAdapter extends BaseAdapter {
    private final String TAG = "GroVPGalleryAdapter";

    private List<TopicsData.TopViewpoint> datas = new ArrayList<TopicsData.TopViewpoint>();
    private Context mContext;

    /**
     * 内部类：view的id
     * 
     */
    public class ViewHolder {
        public ImageView pic;
        public TextView content;
        public TextView time;
        public TextView address;
        public ImageView divider;

        public RelativeLayout main;
    }

    public GroVPGalleryAdapter(Context context) {
        super();
        mContext = context;
    }

    @Override
    public int getCount() {
        return this.datas.size();
    }

    @Override
    public TopicsData.TopViewpoint getItem(int position) {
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
            // With a null parent, the layout parameters of the row's root element are not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_lib_third_expo, null);

            holder = new ViewHolder();
            holder.pic = (ImageView) view.findViewById(R.id.item_lib_third_expo_image);
            holder.content = (TextView) view.findViewById(R.id.item_lib_third_expo_content);
            holder.time = (TextView) view.findViewById(R.id.item_lib_third_expo_time);
            holder.address = (TextView) view.findViewById(R.id.item_lib_third_expo_address);
            holder.divider = (ImageView) view.findViewById(R.id.item_lib_third_expo_divider);
            holder.main = (RelativeLayout) view.findViewById(R.id.item_lib_third_expo_main);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Same text for every position.
        holder.content.setText("wwww");

        LogUtil.v(TAG, "------getview position ="+position);
        
        return view;
    }

    /**
     * The elements are copied into the adapter's own list; a null argument throws in the loop.
     */
    public void setDatas(List<TopicsData.TopViewpoint> datas) {
        this.datas.clear();
        for (TopicsData.TopViewpoint data : datas) {
            this.datas.add(data);
        }

        notifyDataSetChanged();
    }
}
