/*
 * Opens the episode list for a library entry. It reads the entry "id" extra, sets up the title bar
 * with a back button, and requests that entry's "serials" details through NetworkAgent with "0"
 * and "20" as the last two arguments. Replies arrive at the handler field, which dismisses the
 * progress dialog, and backClickListener closes the activity when the back view is tapped.
 * onResume and onPause report the page under LAUNCH_ACTION to the analytics agent.
 */
package com.yk.cosmo.activity.library;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.view.BaseActivity;

/**
 * 资料库--漫画剧集列表
 */
public class LibraryChapterComic extends BaseActivity {
	private final static String LAUNCH_ACTION = "com.yk.cosmo.activity."
			+ "library.LibraryChapterComic";
	private String mId;

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_chapters_comic);

		// This is null when the caller sets no "id" extra, and it is passed to the request as it
		// is.
		mId = getIntent().getStringExtra("id");

		//init title
		super.initTitle("剧集列表",	null,
				true, false, R.drawable.icon_back, null, 0, null, backClickListener);

		//change titlebar's color
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);

		initView();
		initListener();
		
		NetworkAgent.getInstance(mContext).getDBEntryDetailsApi(
				mId, "serials", "0", "20", handler);
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(LAUNCH_ACTION);
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(LAUNCH_ACTION);
		MobclickAgent.onPause(mContext);
	}

	private void initView() {

	}

	private void initListener() {

	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int action = msg.what;
			Bundle bundle = msg.getData();
			String response = bundle.getString("response");


			if (myProgressDialog != null && myProgressDialog.isShowing())
				myProgressDialog.cancel();
		}
	};

	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.back_ll: {
				finish();
			}
				break;
			}
		}
	};


}
