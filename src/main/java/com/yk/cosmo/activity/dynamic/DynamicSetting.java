/*
 * Settings screen that wires each row to an action: opening the profile editor, about page or test
 * page, toggling two push preferences, checking for updates, clearing the thumbnail cache and
 * logging out. A UID of "0", the value logout writes, hides the profile and logout rows. The cache
 * size is measured on a background thread once listeners are set up and posted to mHandler, which
 * writes the label on the main thread; delCache measures again after deleting the directory.
 * Logout resets stored credentials and push aliases, revokes the social login matching the stored
 * login state, broadcasts "DynamicMain" and closes the screen.
 */
package com.yk.cosmo.activity.dynamic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.yk.cosmo.R;
import com.yk.cosmo.settings.LocalSettings;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.CustomToast;
import com.yk.cosmo.view.LXToast;

import java.io.File;
import java.util.HashSet;

public class DynamicSetting extends BaseActivity{
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.DynamicSetting";
	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}
	
	private TextView about;
	private RelativeLayout clean;
	private LinearLayout person,exit;
	private CheckBox animeCB,groupCB;
	private TextView Version;
	private LinearLayout checkLL;
	private MySharedPreference mySharedPreference;
	/**
	 * Written by the measuring thread and read in mHandler only after that thread posts its
	 * message.
	 */
	private double cacheSize;
	private TextView cacheContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_setting);
		initTitle("系统设置", null, true, false, R.drawable.icon_back, null, 0, null, backClickListener);
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);
		mySharedPreference = new MySharedPreference(mContext);
		initView();
		initListener();
		
	}
	private TextView test;
	private void initView() {
		person = (LinearLayout)findViewById(R.id.setting_person);
		// "0" is what logout stores as the UID, so a logged-out user sees no profile row; the
		// logout row is hidden by the same test below.
		if (mySharedPreference.getUID().equals("0")) {
			person.setVisibility(View.GONE);
		}
		clean = (RelativeLayout)findViewById(R.id.setting_clean);
		cacheContent = (TextView)findViewById(R.id.setting_clean_total_num);
		
		about = (TextView)findViewById(R.id.setting_about);
		test = (TextView)findViewById(R.id.setting_test);
		// Hidden, so the test-page listener set in initListener has no visible row to tap.
		test.setVisibility(View.GONE);
		checkLL = (LinearLayout)findViewById(R.id.setting_check_ll);
		Version = (TextView)findViewById(R.id.setting_check_v);
		Version.setText("版本 v"+Utils.getVersionName(mContext));
		animeCB = (CheckBox)findViewById(R.id.setting_trip_new_c);
		// Checkbox states are restored here, before initListener attaches the change listeners, so
		// restoring them does not write the preferences back.
		animeCB.setChecked(mySharedPreference.getPush("anime"));
		groupCB = (CheckBox)findViewById(R.id.setting_trip_recommend_c);
		groupCB.setChecked(mySharedPreference.getPush("group"));
		exit = (LinearLayout)findViewById(R.id.setting_exit);
		if (mySharedPreference.getUID().equals("0")) {
			exit.setVisibility(View.GONE);
		}
	}
	private void initListener() {
		person.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = PCEditActivity.createIntent();
				mContext.startActivity(intent);
			}
		});
		clean.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				// The size is compared against exactly 0.0, so any non-empty directory, however
				// small, gets the confirm dialog.
				if (calCacheSize() == 0.0) {
					LXToast.makeText(mContext, "缓存非常干净，稍后再试！～", Toast.LENGTH_SHORT).show();
					return;
				}else{
					AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mContext,R.style.MyDialog)); 
					alertbBuilder
					.setMessage("确定删除缓存?")
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									delCache();
								}
							}).setNegativeButton(R.string.cancel, null).create();
					// The width is applied to the window of the dialog returned by show(): 280 dp
					// converted to pixels by Utils.dip2px.
					Window dialogWindow =  alertbBuilder.show().getWindow();
			        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			        lp.width = Utils.dip2px(mContext, 280);   
			        dialogWindow.setAttributes(lp);
					return;
				}
				
			}
		});
		test.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = TestActivity.createIntent();
				mContext.startActivity(intent);
			}
		});
		animeCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The anime flag is only stored. The group toggle below also starts or stops
				// JPush.
				mySharedPreference.savePush(isChecked, "anime");
			}
		});
		groupCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mySharedPreference.savePush(isChecked, "group");
				// Push delivery is resumed or stopped through the application context rather than
				// this activity.
				if (isChecked) {
					JPushInterface.resumePush(getApplicationContext()); 
				}else{
					JPushInterface.stopPush(getApplicationContext()); 
				}
				
			}
		});
		about.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = AboutUsActivity.createIntent();
				mContext.startActivity(intent);
			}
		});
		checkLL.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// The listener is set on the static UmengUpdateAgent before forcing a check, so
				// each tap replaces the previous one. Only status 1 produces a toast, and other
				// statuses show nothing from this listener.
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int arg0, UpdateResponse arg1) {
						switch (arg0) {
						case 1:
							Toast.makeText(mContext, "未发现新版本！", 1000).show();
							break;
						}
					}
				});
				UmengUpdateAgent.forceUpdate(mContext);
			}
		});
		exit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mContext,R.style.MyDialog)); 
				alertbBuilder
				.setMessage("o(>﹏<)o确定退出登录？")
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// UID and skey both become "0", the value initView treats as
								// logged out. The sync time and the JPush alias flag are reset
								// along with them.
								mySharedPreference.saveUIDAndSkey("0", "0");
								mySharedPreference.saveSyncTime("0");
								mySharedPreference.saveJpushAliasAndTags(false);
								// Passes an empty alias and an empty tag set so that no alias or
								// tags stay bound to this device.
								JPushInterface.setAliasAndTags(mContext, "", new HashSet<String>());
								UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
								// The stored login state picks which platform's OAuth grant is
								// deleted: SinaWeibo, QQ or tencentWeiXin. Any other state skips
								// this step, and each callback toasts success on status 200 and
								// failure otherwise.
								if (mySharedPreference.getLoginState().equals("SinaWeibo")) {
									mController.deleteOauth(mContext, SHARE_MEDIA.SINA, new SocializeListeners.SocializeClientListener() {
								        public void onStart() {

								        }
								        @Override
								        public void onComplete(int status, SocializeEntity entity) {
								            if (status == 200) {
								                Toast.makeText(mContext, "退出成功.", Toast.LENGTH_SHORT).show();
								            } else {
								                Toast.makeText(mContext, "退出失败", Toast.LENGTH_SHORT).show();
								            }
								        }
								    });
								}else if(mySharedPreference.getLoginState().equals("QQ")){
									mController.deleteOauth(mContext, SHARE_MEDIA.QQ, new SocializeListeners.SocializeClientListener() {
								        public void onStart() {

								        }
								        @Override
								        public void onComplete(int status, SocializeEntity entity) {
								            if (status == 200) {
								                Toast.makeText(mContext, "退出成功.", Toast.LENGTH_SHORT).show();
								            } else {
								                Toast.makeText(mContext, "退出失败", Toast.LENGTH_SHORT).show();
								            }
								        }
								    });
								}else if(mySharedPreference.getLoginState().equals("tencentWeiXin")){
									mController.deleteOauth(mContext, SHARE_MEDIA.WEIXIN, new SocializeListeners.SocializeClientListener() {
										@Override
										public void onStart() {

										}
										@Override
										public void onComplete(int status, SocializeEntity entity) {
											if (status == 200) {
												Toast.makeText(mContext, "退出成功.", Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(mContext, "退出失败", Toast.LENGTH_SHORT).show();
											}
										}
									});
								}
								// Broadcasts the "DynamicMain" action and closes the screen
								// straight away; finish does not wait for a deleteOauth callback
								// to report.
								mContext.sendBroadcast(new Intent("DynamicMain"));
								finish();
							}
						}).setNegativeButton(R.string.cancel, null).create();
				Window dialogWindow =  alertbBuilder.show().getWindow();
		        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		        lp.width = Utils.dip2px(mContext, 280);   
		        dialogWindow.setAttributes(lp);
			}
		});
		// Measures the cache off the main thread and rounds it to two decimals, e.g. 3.14159 × 100
		// = 314.159, rounded to 314, then divided to 3.14. The label is set through mHandler
		// rather than from this thread.
		Runnable runnable = new Runnable() {
		    @Override
		    public void run() {
		    	cacheSize = Math.round(calCacheSize()*100)/100.0;
		        Message msg = new Message();
	            msg.what = 0;
	            mHandler.sendMessage(msg);
		    }
		};
		new Thread(runnable).start();
		
	}
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and can update cacheContent. Only what 0 is handled.
	 */
	private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
        	 switch (msg.what){
        	 	case 0:
        	 		cacheContent.setText(new StringBuilder().append(cacheSize).append(" MB").toString());
         	}
        	super.handleMessage(msg);
        }
    };; 
	/**
	 * Deletes the thumbnail directory off the main thread while the progress dialog shows, then
	 * refreshes the size label on the main thread.
	 */
	public void delCache(){
		myProgressDialog.showWithMessage("正在清理缓存~");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a worker thread so a large recursive delete does not block the UI. View
				// updates go back through runOnUiThread.
				String cacheDir = LocalSettings.thumbnailDir;
				File deleteDir = new File(cacheDir);
				Utils.RecursionDeleteFile(deleteDir);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Guarded so cancel is only called while the dialog is still up.
						if (myProgressDialog.isShowing()) {
							myProgressDialog.cancel();
						}

						// Unlike the first measurement, this one truncates the size to an int
						// before Utils.convertSizeFormat formats it for the label.
						cacheContent.setText(new StringBuilder().append(Utils.convertSizeFormat((int)calCacheSize())).append(" MB").toString());
						CustomToast.showToast(mContext, "消灭证据成功ヾ(*´∇`)ﾉ", 1000);
					}
				});
			}
		}).start();
	}
	/**
	 * Returns whatever Utils.getDirSize reports for the thumbnail directory. Both labels show this
	 * value with an " MB" suffix, and the clean row tests it against 0.0.
	 */
	public double calCacheSize() {
		String cacheDir = LocalSettings.thumbnailDir;
		File cache = new File(cacheDir);
		return Utils.getDirSize(cache);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.back_ll:
				finish();
				break;
			default:
				break;
			}
		}
	};
	private int num = 0;
	private String[] text = new String[]{
		"今天天气不错\n～(￣▽￣～)(～￣▽￣)～",
		"我们去打产品吧(๑•\u0300ㅂ•\u0301)و✧",
		"产品拿着小刀在我后面逼我修BUG\n(ಥ _ ಥ)",
		"吾日三省吾身，白么？富么？美么？",
		"小宇宙被我承包了<(￣︶￣)↗[GO!]",
		"产品叫我来巡山_(:зゝ∠)_",
		"我还是想静静，快问我静静是谁",
		"这是你点的第几个啦",
		"听说帮帮娘内裤是红色的",
		"什么你说我跑题啦",
		"产品说糊一张大头贴上去就可以了",
		"啦啦啦啦啦！",
		"产品他们说Boss看到了会来抽我",
		"射鸡狮说这个页面太low了",
		"我掐指一算你用的是安卓手机\nε = = (づ′▽`)づ"};
}
