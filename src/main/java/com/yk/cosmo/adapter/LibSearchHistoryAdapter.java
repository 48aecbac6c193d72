/*
 * Lists past search terms saved as one comma-joined string under the key "history" in the private
 * "search_history" preferences. initSearchHistory, run by the constructor and callable again to
 * reload, splits that string into hisArrays and sets the row count Num; each row shows one term.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yk.cosmo.R;

/**
 * 描述：搜索历史适配器
 */
public class LibSearchHistoryAdapter extends BaseAdapter {
    private static final String TAG = "HistoryAdapter";

    private Context mContext;
    //搜索历史条数
    private int Num;

    private String[] hisArrays;

    public LibSearchHistoryAdapter(Context context) {
        mContext = context;

        initSearchHistory();
    }

    @Override
    public int getCount() {
        return Num;
    }

    @Override
    public Object getItem(int position) {
        return hisArrays[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_history, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.history_title);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.title.setText(hisArrays[position]);

        return convertView;
    }

    public class ViewHolder {
        public TextView title;
    }

    /**
     * Returns the split array itself; for an empty history it holds a single empty string.
     */
    public String[] getHistory() {
        return hisArrays;
    }

    public void initSearchHistory() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        String longhistory = sharedPreferences.getString("history", "");
        // String.split drops trailing empty pieces, so "a,b," and "a,b" both give two terms.
        hisArrays = longhistory.split(",");
        Log.v(TAG, "---longHistory = " + longhistory + "----length =" + hisArrays.length);
        // "".split(",") yields a one-element array holding "", so this case forces zero rows.
        if (longhistory.equals("")) {
            Num = 0;
        } else {
            Num = hisArrays.length;
        }
    }
}
