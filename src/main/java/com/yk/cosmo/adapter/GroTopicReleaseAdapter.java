/*
 * Lists the text entries of a topic being written, each an EditText bound to a TopicReleaseData.
 * Typing copies the trimmed text and the cursor position into that item and records the item as
 * the selected one, which getSelectData and GetSelectPosition report. Each rebinding removes the
 * row's previous watcher before setting text, so a recycled row does not write into the item it
 * showed before. setData appends one item and notifies the list.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.yk.cosmo.R;
import com.yk.cosmo.data.TopicReleaseData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;

import java.util.ArrayList;
import java.util.List;

public class GroTopicReleaseAdapter extends BaseAdapter {
    private final String TAG = "TopicReleaseAdapter";
    private Context mContext;
    public List<TopicReleaseData> mDatas = new ArrayList<>();

    MySharedPreference myShare;
    private AsyncImageLoader asyncImageLoader;
    /**
     * -1 until some row's text changes.
     */
    private int mSelectPosition = -1;
    private TopicReleaseData mSelectData;

    public GroTopicReleaseAdapter(Context context) {
        mContext = context;
        myShare = new MySharedPreference(context);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public TopicReleaseData getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_topicrelease, parent,false);
            holder = new ViewHolder();
            holder.mContentEt = (EditText) view.findViewById(R.id.item_topicrel_content_et);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        final TopicReleaseData trData = mDatas.get(position);
        LogUtil.v(TAG, "---mContentShow=" + trData.getContentShow() + "--position=" + position + "--mselectPosition="
                + mSelectPosition);
        // On finger up, inserting and then deleting one character fires the watcher, so the
        // touched row becomes the selected item and its cursor position is recorded even without
        // typing.
        holder.mContentEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (holder.mContentEt.isFocusable()) {

                        holder.mContentEt.requestFocus();
                        Editable etext = holder.mContentEt.getEditableText();
                        etext.insert(0, "a");
                        etext.delete(0, 1);

                        LogUtil.v(TAG, "----conentEt ontouch position =" + position);
                    }
                }
                return false;
            }
        });
        // Removed before any setText; otherwise setText would fire the old watcher and overwrite
        // the previously bound item's content.
        if (holder.mWatcher != null) {
            holder.mContentEt.removeTextChangedListener(holder.mWatcher);
        }
        // A row view that showed another item shows this item's text.
        if (holder.mData != trData) {
            holder.mContentEt.setText(trData.getContentUpload());
            holder.mData = trData;
        }
        holder.mWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.d(TAG,
                        " --selectstar=" + holder.mContentEt.getSelectionStart() + "----edittext gettext ="
                                + holder.mContentEt.getText().toString().trim() + "--start="
                                + holder.mContentEt.getSelectionStart() + "-position=" + position);
                // Stored trimmed, so leading and trailing spaces never reach contentUpload.
                trData.setContentUpload(holder.mContentEt.getText().toString().trim());
                trData.setSelectPosition(holder.mContentEt.getSelectionStart());
                mSelectPosition = position;
                mSelectData = trData;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        holder.mContentEt.addTextChangedListener(holder.mWatcher);
        // Only the last edited row gets contentShow. Because the new watcher is already attached,
        // this setText also overwrites contentUpload with the trimmed contentShow and records the
        // row as selected again.
        if (trData.getContentShow() != null && position == mSelectPosition) {// 显示最后编辑项的内容
            holder.mContentEt.setText(trData.getContentShow());
            LogUtil.v(TAG, "---显示contentshow  position =" + position);
        }

        return view;
    }

    /**
     * Appends rather than replaces; the same item can be added more than once.
     */
    public void setData(TopicReleaseData mSelectData, AsyncImageLoader asyncImageLoader) {
        this.asyncImageLoader = asyncImageLoader;

        this.mDatas.add(mSelectData);
        notifyDataSetChanged();
    }

    public TopicReleaseData getSelectData() {
        return mSelectData;
    }

    public int GetSelectPosition() {
        return mSelectPosition;
    }

    /**
     * Neither notifies the list nor resets the selected position or item.
     */
    public void clear() {
        this.mDatas.clear();
    }

    public class ViewHolder {
        EditText mContentEt;
        TextWatcher mWatcher;
        /**
         * The item currently bound to this row, compared by reference when the row is rebound.
         */
        TopicReleaseData mData;
    }

}
