/*
 * Splash screen that picks a layout by screen height, creates a home-screen shortcut on first
 * launch and fades in its main layout. When that animation ends it opens TabHostActivity and
 * closes itself. It also reports resume and pause to the push and analytics SDKs.
 */
package com.yk.cosmo.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;

public class WelcomeActivity extends BaseActivity {

	private DeviceInfo mDeviceinfo;
	private final String TAG = "WelcomeActivity";
	private RelativeLayout mMainLy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// 设置像素格式
		window.setFormat(PixelFormat.RGBA_8888);
		mDeviceinfo = new DeviceInfo(this);
		// Heights of 720 and above use the normal layout, so 800 gets the normal one and 480 the
		// small one.
		if (mDeviceinfo.screenHeight >= 720) {
			setContentView(R.layout.activity_welcome_normal);
		}else {
			setContentView(R.layout.activity_welcome_small);
		}
		MobclickAgent.openActivityDurationTrack(false);
		mySharedPreference = new MySharedPreference(this);
		// The flag is cleared before the shortcut is made, so the shortcut is created only on the
		// first run that finds the flag set.
		if (mySharedPreference.getFirstInitState()) {
			mySharedPreference.saveFirstInitState(false);
			Utils.createShortCut(this, R.drawable.ic_launcher, R.string.app_name);
		}
		
		initview();
	}

	public void initview() {
		mMainLy = (RelativeLayout) findViewById(R.id.welcome_ly);
		Animation displayAni = AnimationUtils.loadAnimation(mContext, R.anim.anim_gradually_display);
		mMainLy.startAnimation(displayAni);
		displayAni.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				Intent intent = new Intent(WelcomeActivity.this,TabHostActivity.class);
				startActivity(intent);
				// Finishing right after the launch keeps the splash out of the back stack.
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 极光推送
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.v(TAG, "-----onstart");
		
	}
}
