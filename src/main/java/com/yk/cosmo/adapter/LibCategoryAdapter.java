package com.yk.cosmo.adapter;

import android.content.Context;
import android.widget.GridView;

import com.yk.cosmo.data.LibCategoriesData;
import com.yk.cosmo.tools.AsyncImageLoader;

import java.util.List;

/**
 * 二级分类宫格，即 RecCategoryChildAdapter，自带图片加载器
 */
public class LibCategoryAdapter extends RecCategoryChildAdapter {
	private AsyncImageLoader asyncImageLoader;

	public LibCategoryAdapter(GridView list, Context context) {
		super(list, context, "");
		asyncImageLoader = new AsyncImageLoader(context);
	}

	public void setDatas(List<LibCategoriesData> datas) {
		setDatas(datas, asyncImageLoader);
	}
}
