/*
 * Full-screen pager over an entry's preview images, passed in as a JSON array string in the "data"
 * extra and opened at the "index" extra. parseData builds mDatas, and then initDatas creates one
 * LibraryImagesFragment per preview and wraps them in a FragmentPagerAdapter. Scroll callbacks
 * keep the "n/total" title, the author/source/size panel and the current position pos in step. The
 * save button copies the current image's cached file into the system gallery. The fragments call
 * back into setHideAndShow when tapped, to fade the info panel in and out.
 */
package com.yk.cosmo.activity.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.data.EntryDetailData;
import com.yk.cosmo.settings.LocalSettings;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.view.LXToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryImages extends FragmentActivity {
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.library.LibraryImages";
	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	private Context context;
	private int mIndex;

	private ViewPager mViewPager;// 顶部滑动支持图片缩放的viewpager

	private FragmentPagerAdapter mAdapter;
	/**
	 * Holds one fragment per preview, in the same order as mDatas, so pager position i shows
	 * mDatas.get(i).
	 */
	private List<Fragment> mTabContents = new ArrayList<Fragment>();
	private List<EntryDetailData.BPreviews> mDatas;
	/**
	 * Last 1-based page number shown; starting at 0 makes the first scroll callback always refresh
	 * the title and panel.
	 */
	private int num = 0;

	private LinearLayout mBackLy;
	private TextView title;
	private RelativeLayout mainInfo;
	private TextView author;
	private TextView name;
	private TextView from;
	private TextView source;
	private TextView size;
	private LinearLayout saveLL;

	private AlphaAnimation mHideAnimation = null;
	private AlphaAnimation mShowAnimation = null;

	private boolean isShow = true;
	/**
	 * Zero-based index of the image the save button acts on.
	 */
	private int pos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_image);
		context = this;
		mIndex = getIntent().getIntExtra("index", 0);
		// parseData must run before initDatas, because the fragments are built from mDatas.
		parseData(getIntent().getStringExtra("data"));
		// pos starts at the opening index, so saving works before any scroll happens.
		pos = mIndex;
		initView();
		initDatas();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(mIndex);
		initListener();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(LAUNCH_ACTION);
		MobclickAgent.onResume(context);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(LAUNCH_ACTION);
		MobclickAgent.onPause(context);
	}

	private void initListener() {

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int i) {
				LogUtil.i("onPageSelected", "onPageSelected  " + i);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg0 is the zero-based index of the page at the left edge of the scroll, so i is
				// 1-based. For example, dragging from the third page toward the fourth reports
				// arg0=2, i=3, giving the title "3/N" and pos=2. The view updates only when i
				// changes, not on every pixel of movement.
				int i = arg0 + 1;
				if (num != i) {
					title.setText(i + "/" + mDatas.size());
					num = i;
					pos = num - 1;
					updateUI(i);
					LogUtil.i("scrolled", " = " + i);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		mBackLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		saveLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveImg(pos);
			}
		});
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.lib_image_viewpager);
		title = (TextView) findViewById(R.id.img_title);
		mBackLy = (LinearLayout) findViewById(R.id.img_back_ll);
		author = (TextView) findViewById(R.id.pic_author);
		name = (TextView) findViewById(R.id.pic_name);
		from = (TextView) findViewById(R.id.pic_from);
		source = (TextView) findViewById(R.id.pic_source);
		size = (TextView) findViewById(R.id.pic_size);
		saveLL = (LinearLayout) findViewById(R.id.img_title_rightbtn_ll);
		mainInfo = (RelativeLayout) findViewById(R.id.img_main_info);
	}

	private void initDatas() {
		for (EntryDetailData.BPreviews data : mDatas) {
			LibraryImagesFragment weikeImagetozoomFragment = LibraryImagesFragment
					.newInstance(data.thumbnail, this);
			mTabContents.add(weikeImagetozoomFragment);
		}
		// Pages come straight from the prebuilt list; getItem does not create new fragments.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mTabContents.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabContents.get(position);
			}
		};
	}

	public void setHideAndShow() {
		// isShow tracks the panel's last requested state, so each tap alternates between a 500 ms
		// fade-out and a 500 ms fade-in.
		if (isShow) {
			setHideAnimation(mainInfo, 500);
		} else {
			setShowAnimation(mainInfo, 500);
		}
		isShow = !isShow;
	}

	private void setHideAnimation(View view, int duration) {
		if (null == view || duration < 0) {
			return;
		}
		// Any running fade-out is cancelled before a new one starts.
		if (null != mHideAnimation) {
			mHideAnimation.cancel();
		}

		mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
		mHideAnimation.setDuration(duration);
		// setFillAfter keeps the view at the end alpha after the animation finishes; otherwise it
		// would snap back to fully visible.
		mHideAnimation.setFillAfter(true);
		view.startAnimation(mHideAnimation);
	}

	private void setShowAnimation(View view, int duration) {
		if (null == view || duration < 0) {
			return;
		}

		if (null != mShowAnimation) {
			mShowAnimation.cancel();
		}

		mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
		mShowAnimation.setDuration(duration);
		mShowAnimation.setFillAfter(true);
		view.startAnimation(mShowAnimation);
	}

	public void saveImg(int pos) {
		// The width is 1.5 times the screen width (for example, 720 becomes 1080), used for both
		// dimensions. This rebuilds the same styled URL that LibraryImagesFragment.showPic loads
		// and takes its hashCode as the file name under thumbnailDir.
		int width = (int) (DeviceInfo.getInstance(context).screenWidth * 1.5);
		String path = LocalSettings.thumbnailDir + File.separator
				+ StringUtil.getQiniuPicStyle(mDatas.get(pos).thumbnail, 2, width, width).hashCode();
		try {
			// insertImage returns null when the gallery insert fails, and throws
			// FileNotFoundException when no file exists at path. Both cases end in the same
			// failure toast.
			String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), path, "", "");
			if (url != null) {
				LXToast.makeText(context, "已保存至手机相册", Toast.LENGTH_SHORT).show();
			} else {
				LXToast.makeText(context, "(๑ŐдŐ)b保存失败！", Toast.LENGTH_SHORT).show();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LXToast.makeText(context, "(๑ŐдŐ)b保存失败！", Toast.LENGTH_SHORT).show();
		}
	}

	public void parseData(String datas) {
		mDatas = new ArrayList<EntryDetailData.BPreviews>();
		try {
			JSONArray groupDataArr = new JSONArray(datas);
			for (int i = 0; i < groupDataArr.length(); i++) {
				EntryDetailData.BPreviews data = new EntryDetailData.BPreviews();
				JSONObject groupObj = groupDataArr.getJSONObject(i);
				// opt* calls give "" or 0 for missing keys, so an item with absent fields is still
				// added.
				data.thumbnail = groupObj.optString("thumbnail");
				data.url = groupObj.optString("url");
				data.type = groupObj.optString("type");
				data.entryId = groupObj.optString("entryId");
				data.index = groupObj.optInt("index");
				data.normal = groupObj.optString("normal");
				data.height = groupObj.optInt("height");
				data.width = groupObj.optInt("width");
				data.source = groupObj.optString("source");
				data.author = groupObj.optString("author");
				data.createTime = groupObj.optLong("createTime");
				mDatas.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void updateUI(int arg0) {
		// arg0 is 1-based, as passed from onPageScrolled, so page 1 reads mDatas.get(0).
		EntryDetailData.BPreviews data = mDatas.get(arg0 - 1);
		author.setText("作者：" + data.author);
		source.setText("来源：" + data.source);
		size.setText("尺寸：" + data.width + "pxX" + data.height);
	}

}
