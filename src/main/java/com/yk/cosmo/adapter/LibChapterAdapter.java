/*
 * Packs chapters four to a row for a ListView, so each list position is a row holding up to four
 * tappable cells. setData stores the chapters and derives the chapter and row counts. getView maps
 * each cell to a chapter index in ascending or descending order, depending on setOrder. Cell
 * styles follow the chapter's read flag, and a tap hands the chapter's URLs, name and index to the
 * LibraryChapter passed in the constructor.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.library.LibraryChapter;
import com.yk.cosmo.data.LibSerialsData.serial;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 漫画整合适配器
 *
 */
public class LibChapterAdapter extends BaseAdapter {
	public List<serial> datas;
	private Context mContext;
	/**
	 * Chapter count and row count, both set only by setData; getCount returns the row count.
	 */
	private int totalNums = 0;
	private int totalRows = 0;
	private int width = 0;
	private boolean isPositive = true;
	private String readName = null;
	public ListView list;
	private AsyncImageLoader asyncImageLoader;
	LibraryChapter anim;

	public LibChapterAdapter(ListView li, Context context, LibraryChapter ac, AsyncImageLoader asyn) {
		this.datas = new ArrayList<serial>();
		mContext = context;
		asyncImageLoader = asyn;
		list = li;
		anim = ac;
		// Cell width in pixels is the screen width less 48dp, split four ways, so four cells fill
		// one row.
		this.width = (DeviceInfo.getInstance(mContext).screenWidth - Utils.dip2px(mContext, 48)) / 4;
	}
	
	
	public int getCount() {
		return totalRows;
	}
	
	/**
	 * Indexes chapters, while the positions the list passes are row numbers.
	 */
	public serial getItem(int index) {
		return datas.get(index);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public class ViewHolder{
		public RelativeLayout[] main;
		public TextView[] content;
		
    	public ViewHolder() {
    		main = new RelativeLayout[4];
    		content = new TextView[4];
    	}
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
        View view = convertView;
        if(convertView == null){
        	view = LayoutInflater.from(mContext).inflate(R.layout.item_lib_chapter, null);
        	holder = new ViewHolder();
        	holder.main[0] = (RelativeLayout) view.findViewById(R.id.item_lib_chapter_main);
        	holder.content[0] = (TextView) view.findViewById(R.id.item_lib_chapter_content);
        	
        	holder.main[1] = (RelativeLayout) view.findViewById(R.id.item_lib_chapter_main2);
        	holder.content[1] = (TextView) view.findViewById(R.id.item_lib_chapter_content2);
        	
        	holder.main[2] = (RelativeLayout) view.findViewById(R.id.item_lib_chapter_main3);
        	holder.content[2] = (TextView) view.findViewById(R.id.item_lib_chapter_content3);
        	
        	holder.main[3] = (RelativeLayout) view.findViewById(R.id.item_lib_chapter_main4);
        	holder.content[3] = (TextView) view.findViewById(R.id.item_lib_chapter_content4);
        	
            view.setTag(holder);
        }else{
			holder = (ViewHolder) view.getTag();
        }

        
        int item_num = 0;
        // Every row but the last is full. The last holds the remainder, and a remainder of 0 means
        // it is full too. With 10 chapters there are 3 rows, and the last holds 10 % 4 = 2 cells.
        if (position < totalRows - 1) {
        	item_num = 4;
        }
        else {
        	
        	item_num = totalNums % 4;
        	if(item_num == 0) item_num = 4;
        }
        
        for (int i = 0; i < 4; i ++) {
        	
        	if (i < item_num) {
        		
        		int pos;
        		
        		// Descending order counts back from the end. With 10 chapters, row 2 cell 1 maps
        		// to index 9 ascending and to 10 - 9 - 1 = 0 descending.
        		if (isPositive)
        			pos = position * 4 + i;
        		else 
        			pos = datas.size() - (position * 4 + i) - 1;
        		
        		final  serial data = datas.get(pos);
        		
        		Map<String, String> maps = data.urlsMap;
        		if (null != maps && 0 != maps.size()) {
        			Iterator iterator = maps.entrySet().iterator();
        			if (iterator.hasNext()) {
        				java.util.Map.Entry<String, String> temp = (java.util.Map.Entry<String, String>) iterator.next();
        				String key = temp.getKey();
        			}
        		}
        		
        		
        		// Visibility is set on each bind because a recycled row may have hidden this cell
        		// when it was a short last row.
        		holder.main[i].setVisibility(View.VISIBLE);
        		holder.main[i].setLayoutParams(new LinearLayout.LayoutParams(
        				width, Utils.dip2px(mContext, (float) 32)));
        		holder.content[i].setText(data.name);
        		
        		// A read chapter whose name equals readName gets the red reading style; other read
        		// chapters get the mark style, and unread ones the plain style.
        		if( data.isRead ) {
					
        			if (data.name.equals(readName)) {
        				
        				holder.content[i].setTextColor(mContext.getResources().getColor(R.color.red_f2));
        				holder.main[i].setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.border_chapter_reading));
        			}
        			else {
        				
        				holder.content[i].setTextColor(mContext.getResources().getColor(R.color.black_63));
        				holder.main[i].setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.border_chapter_mark));
        			}
				 }
				 else{
					 holder.content[i].setTextColor(mContext.getResources().getColor(R.color.black_63));
					 holder.main[i].setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.border_chapter));
				 }
				 
        		// The chapter index travels in the tag, and onClick parses it back from the tag's
        		// string form.
        		holder.main[i].setTag(pos);
        		holder.main[i].setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						int pos = Integer.parseInt(v.getTag().toString());

						anim.createReadDialog(data.urlsMap, data.name, pos);
					}
				});
        		
        		LogUtil.v("libchapterAdapter", "getview position = " + position);
        	}
        	else {
        		// Unused cells stay invisible rather than gone, so the cells still shown keep
        		// their width and position.
        		holder.main[i].setVisibility(View.INVISIBLE);
        	}
        }
        
        
    	return view;
	}
	
	
	public void setData(List<serial> temp) {
		this.datas.clear();
		datas.addAll(temp);
		totalNums = datas.size();
		int i = totalNums/4;
		// Rounds up: 10 chapters give 10 / 4 = 2 with remainder 2, so 3 rows, while 8 chapters
		// give exactly 2.
		totalRows = (totalNums%4==0)? i:i+1;
		notifyDataSetChanged();
	}
	/**
	 * 设置是否正序
	 * */
	public void setOrder(boolean FLAG) {
		isPositive = FLAG;
		// Only the index mapping changes; the counts stay as setData left them.
		notifyDataSetChanged();
	}

}
