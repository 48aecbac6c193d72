package com.yk.cosmo.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Vertical list that does not scroll itself, for use inside a ScrollView: it holds one row per
 * adapter item, rebuilt on setAdapter and whenever the adapter's data changes. A row click is
 * reported with the adapter position and item.
 */
public class MyListView extends LinearLayout {
	private BaseAdapter mAdapter;
	private MyOnItemClickListener mOnItemClickListener;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			bindRows();
		}

		@Override
		public void onInvalidated() {
			bindRows();
		}
	};

	public MyListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		bindRows();
	}

	public void setOnItemClickListener(MyOnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	private void bindRows() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			final View row = mAdapter.getView(i, null, this);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(MyListView.this, row, position, mAdapter.getItem(position));
					}
				}
			});
			addView(row);
		}
	}

	public interface MyOnItemClickListener {
		void onItemClick(ViewGroup parent, View view, int position, Object data);
	}
}
