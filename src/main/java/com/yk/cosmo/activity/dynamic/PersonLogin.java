/*
 * Shows an account-and-password login screen with QQ, WeChat and Sina Weibo entries, and runs
 * everything that follows a login through one Handler. The login button checks both fields, hashes
 * the password with MD5 and passes mHandler to NetworkAgent, so each later result arrives as a
 * Message whose what value picks a case. A successful login stores the user and keys, then sends a
 * sync request and two attitude requests, and all of their replies come back to the same mHandler.
 * The sync reply sets up JPush alias and tags, then closes the screen, opening DynamicMain first
 * when isControlView was passed in. Each third-party entry forwards isControlView to
 * OtherLoginActivity and closes this screen.
 */
package com.yk.cosmo.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.yk.cosmo.Constants;
import com.yk.cosmo.R;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.UserAttitudesData;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.database.ChatTable;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.database.UserViewpointTable;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.LXToast;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonLogin extends BaseActivity{
	
	private EditText account;
	private EditText pwd;
	
	private Button login;
	private TextView forget;
	
	private LinearLayout qq,wx,sina;
	
	private Context mContext;
	private MySharedPreference mySharedPreference;
	private CosmoDatabase db;
	private MyProgressDialog myProgressDialog;
	private AsyncImageLoader asyncImageLoader;
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.PersonLogin";
	/**
	 * Sent with loginAPI and saved as the login state when the login succeeds.
	 */
	private String mType = Constants.LOGIN_TYPE; 
	/**
	 * Name of the per-user table that attitude replies are written into; initData sets it from the
	 * saved UID, and a successful login rebuilds it from the new user's uid.
	 */
	private String mUserViewpointTAbleName;
	/**
	 * Set only in initData from the launching intent, defaulting to false; the handlers unbox it,
	 * so it must be assigned before any reply arrives.
	 */
	private Boolean mIsControlView;
	
	/**
	 * 友盟社会化 SDK 核心类，描述符为 com.umeng.login
	 */
	private UMSocialService mController ;
	
	/**
	 * Callers reach this screen through the LAUNCH_ACTION action string, not an explicit class.
	 */
	public static Intent createIntent(){
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personlogin);
		
		mContext = this;
		asyncImageLoader = new AsyncImageLoader(mContext);
		
		myProgressDialog = new MyProgressDialog(mContext);
		mySharedPreference=new MySharedPreference(mContext);
		
		// The back icon and the right-hand "注册" button both go to listener l further down.
		initTitle("登录", null, true, true, R.drawable.icon_back, null, 0, "注册", l);
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);
		
		//初始化SDK用户登录 获取分享核心类
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		
		// mController must be set before initUI, because initUI uses its config to decide whether
		// the WeChat entry is shown.
		initUI();
		initListent();
		initData();
	}
	
	private void initUI(){
		account=(EditText) findViewById(R.id.login_account_et);
		pwd=(EditText) findViewById(R.id.login_pwd_et);
		login=(Button) findViewById(R.id.login_commit_btn);
		forget=(TextView) findViewById(R.id.forget_pwd_tv);
		qq = (LinearLayout) findViewById(R.id.login_qq);
		wx = (LinearLayout) findViewById(R.id.login_wx);
		
		// Registering the WeChat handler first lets the SSO handler lookup that follows report
		// whether the WeChat client is installed; if it is not, the WeChat entry is removed from
		// the layout.
		UMWXHandler wxHandler = new UMWXHandler(mContext,Constants.WX_APPID,Constants.WX_APPKEY);
		wxHandler.addToSocialSDK();
		
		//未安装微信客户端时隐藏微信登录
		if (!mController.getConfig().getSsoHandler(10086).isClientInstalled()) {
            wx.setVisibility(View.GONE);
        }
		
		sina = (LinearLayout) findViewById(R.id.login_sina);
	}
	
	private void initListent(){
		forget.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = PersonFindPwd.createIntent();
				startActivity(intent);
			}
		});
		
		// The three third-party listeners differ only in the "type" extra; each one finishes this
		// screen, so the result is handled by OtherLoginActivity.
		qq.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = OtherLoginActivity.createIntent();
				intent.putExtra("type", "QQ");
				intent.putExtra("isControlView", mIsControlView);
				mContext.startActivity(intent);
				finish();
			}
		});
		
		wx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = OtherLoginActivity.createIntent();
				intent.putExtra("type", "tencentWeiXin");
				intent.putExtra("isControlView", mIsControlView);
				mContext.startActivity(intent);
				finish();
			}
		});
		
		sina.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = OtherLoginActivity.createIntent();
				intent.putExtra("type", "SinaWeibo");
				intent.putExtra("isControlView", mIsControlView);
				mContext.startActivity(intent);
				finish();
			}
		});
		
		
		login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both values are trimmed, so input made only of spaces counts as empty and
				// triggers the matching toast.
				String accountStr=account.getText().toString().trim();
				String pwdStr=pwd.getText().toString().trim();
				if (accountStr.equals("")) {
					LXToast.makeText(mContext, "账号不能为空。", Toast.LENGTH_SHORT).show();
				}else if (pwdStr.equals("")) {
					LXToast.makeText(mContext, "密码不能为空。", Toast.LENGTH_SHORT).show();
				}else {
					// The dialog stays open until one of the handler cases dismisses it.
					myProgressDialog.showWithMessage("正在登录...");
					// Only the MD5 hash of the password is sent; the reply comes back to mHandler
					// as GET_LOGIN_DATA_SUCCESS or GET_LOGIN_DATA_FAIL.
					NetworkAgent.getInstance(mContext).loginAPI("YOUR_APP_ID", "YOUR_APP_SECRET", accountStr, StringUtil.stringToMD5(pwdStr),"", "", mType, mHandler, mContext);
				}
			}
		});
	}
	
	public void initData() {
		db = CosmoDatabase.getInstance(this);
		mIsControlView = getIntent().getBooleanExtra("isControlView", false);
		// The saved UID may belong to an earlier session; the success case replaces this name once
		// the new uid is known.
		mUserViewpointTAbleName = ChatTable.TABLE_NAME + mySharedPreference.getUID();
	}

	//处理网络请求结果
	public final  Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Every request started here shares this handler; the JSON body is read from the
			// "response" key of the message data.
			int action = msg.what;
			String response = msg.getData().getString(	
					"response");
			
			switch (action) {
			case MessageData.GET_LOGIN_DATA_SUCCESS: //登录
				// Code 1000 means success; 1103 and 1104 get their own messages, and any other
				// code shows a generic failure toast.
				if (Utils.judgeCodeValid(response,"1000", mContext)) {
					Log.v(TAG,"---登录成功 ="+response);
					if (myProgressDialog != null && myProgressDialog.isShowing()) {
						myProgressDialog.dismiss();
					}
					// The user row and UID must be stored before the sync request, because the
					// GET_SYNC_SUCCESS case loads the user back through getUID.
					UserData user = UserData.parseUserDataFromJSON(response);
					db.replace(user);
					mySharedPreference.saveUIDAndSkey(user.uid, user.uskey);
					
					//保存登录状态
					mySharedPreference.saveLoginState(mType);
					
					LXToast.makeText(mContext, "登录成功！", Toast.LENGTH_SHORT).show();
					
					//同步数据
					NetworkAgent.getInstance(mContext).syncCollectAndReadAPI(mySharedPreference.getSyncTime(), mContext, mHandler);
					
					//获取用户表态信息
					mUserViewpointTAbleName = UserViewpointTable.TABLE_NAME + user.uid;
					// The table is created before the two attitude requests go out, so their
					// replies have somewhere to write.
					CosmoDatabase.createUserViewpointTable(mUserViewpointTAbleName);
					// Each request carries that user's own stored timestamp; the replies are told
					// apart by their "type" field.
					NetworkAgent.getInstance(mContext).getUserAttitudesApi("viewpoint",String.valueOf(mySharedPreference.getUserAttitudeTimestampViewpoint(user.uid)), mHandler);
					NetworkAgent.getInstance(mContext).getUserAttitudesApi("groupTopic", String.valueOf(mySharedPreference.getTopicPreferUpdate(user.uid)), mHandler);
					
					//通知 DynamicMain
					mContext.sendBroadcast(new Intent("DynamicMain"));
				}else if(Utils.judgeCodeValid(response,"1103", mContext)){
					LXToast.makeText(mContext, "用户不存在", Toast.LENGTH_SHORT).show();
					if (myProgressDialog != null && myProgressDialog.isShowing()) {
						myProgressDialog.dismiss();
					}
				}
				else if (Utils.judgeCodeValid(response,"1104", mContext)) {
					LXToast.makeText(mContext, "密码错误", Toast.LENGTH_SHORT).show();
					if (myProgressDialog != null && myProgressDialog.isShowing()) {
						myProgressDialog.dismiss();
					}
				}
				else {
					LXToast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
					if (myProgressDialog != null && myProgressDialog.isShowing()) {
						myProgressDialog.dismiss();
					}
				}
				break;
				
			case MessageData.GET_LOGIN_DATA_FAIL: //登录失败
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				LXToast.makeText(mContext, "登录失败！", Toast.LENGTH_SHORT).show();
				break;
				
			case MessageData.GET_SYNC_SUCCESS: //登录后同步
				Log.v(TAG, "--登录成功后的同步-response ="+response);
				
				if (Utils.judgeCodeValid(response,"1000", mContext)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						
						// Loads the row stored in the login case, keyed by the UID saved alongside
						// it.
						UserData userData = db.queryUserByUserID(mySharedPreference.getUID());
						LogUtil.v(TAG, "--sync success----user.nickname atacter="+userData.nickname+":"+userData.avatar);
						// time and skey overwrite the stored values only when present and not
						// null; otherwise the old values are written back unchanged.
						if (!jsonObject.isNull("time")) {
							userData.utime = jsonObject.getString("time");
							mySharedPreference.saveSyncTime(userData.utime);
						}
						if (!jsonObject.isNull("skey")) {
							mySharedPreference.saveSkey(jsonObject.getString("skey"));
							userData.uskey = jsonObject.optString("skey");
						}
						db.replace(userData);
					
						
						//获取到http api返回的别名以及标签进行推送设置
						String alias=jsonObject.optString("pushAlias");
						// optJSONArray returns null when pushTags is missing, which leaves the set
						// empty; the HashSet also drops repeats, so ["a","a","b"] becomes {a, b}.
						JSONArray arr = jsonObject.optJSONArray("pushTags");  
                        Set<String> tags = new HashSet<String>();  
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {  
                                tags.add(arr.getString(i));  
                            }
                        }
						// This call runs even when the alias is empty; the saved success flag is
						// set only for a non-empty alias.
						JPushInterface.setAliasAndTags(mContext, alias, tags);
						
						if (!StringUtil.isEmpty(alias)) {
							//保存用户别名和标签设置成功标志
							mySharedPreference.saveJpushAliasAndTags(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				// Dismissal and finish run even when the code is not 1000 or the JSON fails to
				// parse, so the screen always closes after a sync reply.
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				
				// DynamicMain is opened only when the launching intent asked for it; otherwise the
				// activity just finishes.
				if (mIsControlView) {
					startActivity(new Intent(mContext,DynamicMain.class));
				}
				finish();
				
				break;
				
			case MessageData.GET_SYNC_FAIL: //同步失败
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				// The new PersonLogin is started without the isControlView extra, so in that
				// instance the flag falls back to false.
				startActivity(new Intent(mContext,PersonLogin.class));
				finish();
				LXToast.makeText(mContext, "更新同步信息失败！", Toast.LENGTH_SHORT).show();
				break;
				
			case MessageData.GET_USER_ATTITUDES_SUCCESS: //获取用户表态信息
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					String type = "";
					try {
						JSONObject objMian = new JSONObject(response);
						// If "type" is missing or parsing fails, type stays "" and neither branch
						// below runs.
						type = objMian.getString("type");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if ("viewpoint".equals(type)) {
						UserAttitudesData data = UserAttitudesData.parserResponseDataFromJSON(response);
						
						try {
							JSONObject obj = new JSONObject(response);
							// optLong yields 0 when serverTime is missing; the value is stored per
							// UID and becomes the timestamp for the next viewpoint request.
							long serverTime = obj.optLong("serverTime");
							mySharedPreference.saveUserAttitudeTimestampViewpoint(serverTime, mySharedPreference.getUID());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if (!"".equals(data.viewpoints)) {
							db.replaceUserViewpointList(data.viewpoints,mUserViewpointTAbleName);
						}
					}else if ("groupTopic".equals(type)) {
						UserAttitudesData data = UserAttitudesData.parserResponseDataFromJSON(response);
						
						try {
							JSONObject obj = new JSONObject(response);
							long serverTime = obj.optLong("serverTime");
							// Same as the viewpoint branch, but the timestamp goes to the topic
							// preference that the login case reads for its groupTopic request.
							mySharedPreference.saveTopicPreferUpdate(serverTime, mySharedPreference.getUID());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if (!"".equals(data.groupTopics)) {
							db.replaceUserViewpointList(data.groupTopics,mUserViewpointTAbleName);
						}
					}
				}
				break;
			case MessageData.GET_USER_ATTITUDES_FAIL: //获取用户表态信息失败
				LXToast.makeText(mContext, "获取用户表态信息失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	OnClickListener l=new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Handles the title bar clicks wired up in initTitle; registering also finishes this
			// screen, so closing the register screen does not return here.
			switch (arg0.getId()) {
			case R.id.back_ll:
				finish();
				break;
				
			case R.id.title_rightbtn_ll:
				Intent intent = PersonRegister.createIntent();
				startActivity(intent);
				finish();
				break;

			default:
				break;
			}
			
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics tracks the page session through this onResume call paired with onPause
		// below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
