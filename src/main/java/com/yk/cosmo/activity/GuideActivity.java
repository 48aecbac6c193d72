/*
 * Shows a full-screen guide overlay whose background, title, picture and tips are chosen from the
 * "type" string extra, one of the three FROM_* values. onCreate reads that extra, initView looks
 * up the views, and initData fills them for the matching type and wires the "know" area to close
 * the screen. The views must be bound before initData runs, since it writes straight into them.
 */
package com.yk.cosmo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.view.BaseActivity;

public class GuideActivity extends BaseActivity {
	/**
	 * Implicit action string: createIntent relies on an intent filter matching it. Callers must
	 * also add a "type" extra, or onCreate calls finish().
	 */
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.GuideActivity";
	public static final String FROM_DYNAMIC = "from_dynamic";
	public static final String FROM_GROUP = "from_group";
	public static final String FROM_LIBRARY = "from_library";
	private String mType;
	private RelativeLayout mGuidBgLy;
	private RelativeLayout mContentLy;
	private TextView mTitle;
	private ImageView mContentIv;
	private TextView mTip1;
	private TextView mTip2;
	private TextView mTip3;
	private RelativeLayout mKnowLy;
	
	public static Intent createIntent(){
		Intent localIntent = new Intent(LAUNCH_ACTION);
		return localIntent;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// Stretches the window to the whole screen in both directions instead of the size the
		// layout requests.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mType = getIntent().getStringExtra("type");
		// StringUtil.isEmpty treats a missing extra (null) as well as an empty one as no type.
		if (StringUtil.isEmpty(mType)) {
			finish();
		}
		initView();
		initData();
	}

	public void initView() {
		mGuidBgLy = (RelativeLayout) findViewById(R.id.guide_ly);
		mContentLy = (RelativeLayout) findViewById(R.id.guide_content_ly);
		mTitle = (TextView) findViewById(R.id.guide_title_tv);
		mContentIv = (ImageView) findViewById(R.id.guide_content_iv);
		mTip1 = (TextView) findViewById(R.id.guide_tip1_tv);
		mTip2 = (TextView) findViewById(R.id.guide_tip2_tv);
		mTip3 = (TextView) findViewById(R.id.guide_tip3_tv);
		mKnowLy = (RelativeLayout) findViewById(R.id.guide_know_ly);
	}

	public void initViewLayout() {

	}

	/**
	 * A type that matches no branch leaves the layout's own defaults in place. The dynamic variant
	 * hides the second tip, so the group and library variants set it VISIBLE explicitly instead of
	 * relying on its earlier state. Each variant pairs a full background, a title, an icon and a
	 * coloured top border for the content area.
	 */
	public void initData() {
		if (FROM_DYNAMIC.equals(mType)) {
			mGuidBgLy.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_guide_dynamic));
			mTitle.setText(getResources().getString(R.string.guide_title_dy));
			mContentIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_guide_dy));
			mTip1.setText(getResources().getString(R.string.guide_dy_tpi1));
			mTip2.setVisibility(View.GONE);
			mContentLy.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_orange_fe_top));
		}else if (FROM_GROUP.equals(mType)) {
			mGuidBgLy.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_guide_group));
			mTitle.setText(getResources().getString(R.string.guide_title_group));
			mContentIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_guide_group));
			mTip2.setVisibility(View.VISIBLE);
			mTip1.setText(getResources().getString(R.string.guide_group_tpi1));
			mTip2.setText(getResources().getString(R.string.guide_group_tpi2));
			mContentLy.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_blue_49_top));
			
		}else if (FROM_LIBRARY.equals(mType)) {
			mGuidBgLy.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_guide_lib));
			mTitle.setText(getResources().getString(R.string.guide_title_lib));
			mContentIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_guide_lib));
			mTip2.setVisibility(View.VISIBLE);
			mTip1.setText(getResources().getString(R.string.guide_lib_tpi1));
			mTip2.setText(getResources().getString(R.string.guide_lib_tpi2));
			mContentLy.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_red_f2_top));
		}
		// Tapping the "know" area is the in-screen way to dismiss the guide.
		mKnowLy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

}
