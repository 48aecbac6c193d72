/*
 * Signs the user in through QQ, WeChat or Sina Weibo, then loads their account data and closes
 * itself. onCreate reads the "type" extra and starts one of three flows. Each flow runs Umeng
 * OAuth, fetches the platform profile, then calls NetworkAgent.loginAPI with the shared handler.
 * The handler keeps the chain going: a login success stores the user and fires a sync request and
 * two attitude requests. The sync reply sets JPush alias and tags and finishes the screen. Any
 * auth, profile, login or sync failure also finishes it.
 */
package com.yk.cosmo.activity.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.TabHost;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.yk.cosmo.Constants;
import com.yk.cosmo.R;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.UserAttitudesData;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.database.UserViewpointTable;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.LXToast;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OtherLoginActivity ---- 第三方登录
 * QQ登录，微信登录，新浪微博登录
 */
public class OtherLoginActivity extends BaseActivity {
    /**
     * Action string for the intents built by both createIntent overloads; it equals this class's
     * full name.
     */
    private static final String LAUCH = "com.yk.cosmo.activity.dynamic.OtherLoginActivity";
    private static final int REQUEST_SET_AVATAR = 0x02;
    private static final String TAG = "OtherLoginActivity";
    /**
     * Static, so the TabHost passed to createIntent(TabHost) is shared by every instance and
     * outlives the activity that set it.
     */
    static TabHost mTabHost;
    public static QQAuth mQQAuth;
	public static Tencent mTencent;
    /**
     * Filled from the "uid" entry of the QQ auth bundle and read later, in the profile callback,
     * as the open id sent to loginAPI.
     */
    private String QQOpenId = "";
    private String QQAppId = "YOUR_QQ_APP_ID";
    private String QQAppKey = "YOUR_QQ_APP_KEY";
    private UserInfo mInfo;
    private String SinaAppId = "YOUR_SINA_APP_ID";
    private String SinaAppKey = "YOUR_SINA_APP_KEY";
    private CosmoDatabase db;
    private MySharedPreference mySharedPreference;
    private MyProgressDialog progressDialog;
    /**
     * Copied from the "isControlView" intent extra; when true, a successful login also opens
     * PersonLogin.
     */
    private boolean isControlView = false;
    /**
     * Set only by the Sina flow, to the profile image URL it also sends to loginAPI.
     */
    private String userImg = null;
    /**
     * Per-user table name set on login success; both attitude replies write into this table, and
     * both are requested only after it is set.
     */
    private String  mUserViewpointTAbleName;
    private static final int REQUEST_UPLOAD_PIC = 1000;
    /**
     * Platform key from the intent ("QQ", "SinaWeibo" or "tencentWeiXin"); it picks the flow, is
     * saved as the login state and gates the Sina SSO forwarding in onActivityResult.
     */
    private String type;
    /**
     * Umeng service under the "com.umeng.login" descriptor; the auth step and the profile step of
     * every flow use this same instance.
     */
    UMSocialService mController;


    //内部Handler类
    public final Handler handler = new Handler() {
        // Every network reply lands here with its body in the "response" string of the message
        // data; msg.what tells login, sync and attitude results apart.
        @Override
        public void handleMessage(Message msg) {
            // Runs first for every message, so the spinner shown before loginAPI is always
            // dismissed; the login-success branch then shows it again for the sync.
            closeProgress();
            Bundle b = msg.getData();
            String response = b.getString("response");
            switch (msg.what) {
                case MessageData.GET_LOGIN_DATA_SUCCESS:
                    // Continues only when Utils.judgeCodeValid accepts the reply against code
                    // "1000"; otherwise nothing is saved and the screen stays open.
                    if (Utils.judgeCodeValid(response, "1000", OtherLoginActivity.this)) {
                        LogUtil.v(TAG, "---登录成功");
                        UserData user = UserData.parseUserDataFromJSON(response);
                        db.replace(user);
                        // The uid and skey must be stored before the sync reply, which reads the
                        // user back by getUID().
                        mySharedPreference.saveUIDAndSkey(user.uid, user.uskey);
                        // Stores the intent's type, for example "SinaWeibo", not the lowercase
                        // "sinaWeibo" platform string that the Sina flow sends to the server.
                        mySharedPreference.saveLoginState(type);
                        LXToast.makeText(OtherLoginActivity.this, "登录成功！", Toast.LENGTH_SHORT).show();
                        // For example, uid "42" gives UserViewpointTable.TABLE_NAME followed by
                        // "42".
                        mUserViewpointTAbleName =  UserViewpointTable.TABLE_NAME + user.uid;
                        // First login: both guide screens start, and GuideAttentionActivity,
                        // started second, ends up on top of GuideAttentionSuccessActivity.
                        if (user.loginCount == 0) {
                            Intent intent = new Intent(OtherLoginActivity.this, GuideAttentionSuccessActivity.class);
                            startActivity(intent);
                            intent = GuideAttentionActivity.createIntent();
                            startActivity(intent);
                        }

                        //同步收藏和已读
                        if (progressDialog != null) progressDialog.showWithMessage("同步信息...");
                        // Sends the stored sync time; the reply comes back as GET_SYNC_SUCCESS or
                        // GET_SYNC_FAIL, and both of those branches finish the activity.
                        NetworkAgent.getInstance(OtherLoginActivity.this)
                                .syncCollectAndReadAPI(mySharedPreference.getSyncTime(),
                                        OtherLoginActivity.this,
                                        handler);
                        // Starts PersonLogin only when the opener set isControlView.
                        if (isControlView == true) {
                            Intent intent = new Intent(OtherLoginActivity.this, PersonLogin.class);
                            startActivity(intent);
                        }
                        //观点,话题,观点updatetime从服务器获得
                        NetworkAgent.getInstance(OtherLoginActivity.this)
                                .getUserAttitudesApi("viewpoint", String.valueOf(mySharedPreference.getUserAttitudeTimestampViewpoint(user.uid)), handler);
                        // Each request sends the server time saved from the previous reply of its
                        // kind for this uid. The replies then arrive as GET_USER_ATTITUDES_* with
                        // a "type" field telling viewpoint from groupTopic.
                        NetworkAgent.getInstance(OtherLoginActivity.this)
                                .getUserAttitudesApi("groupTopic", String.valueOf(mySharedPreference.getTopicPreferUpdate(user.uid)), handler);
                        //notify
                        OtherLoginActivity.this.mContext.sendBroadcast(new Intent("DynamicMain"));

                    }
                    break;
                // The spinner was already dismissed by closeProgress; the screen closes before the
                // failure toast is shown.
                case MessageData.GET_LOGIN_DATA_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                    finish();
                    LXToast.makeText(OtherLoginActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
                    break;
                // Reloads the user stored at login and writes back the new sync time and skey,
                // each only when the reply has that key. The skey is saved both in preferences and
                // on the row.
                case MessageData.GET_SYNC_SUCCESS:
                    if (Utils.judgeCodeValid(response, "1000", OtherLoginActivity.this)) {
                        try {
                            JSONObject object = new JSONObject(response);
                            UserData uData = db.queryUserByUserID(mySharedPreference.getUID());
                            // isNull is true both when "time" is absent and when it is JSON null,
                            // so either way the previous sync time is kept.
                            if (!object.isNull("time")) {
                                uData.utime = object.getString("time");
                                mySharedPreference.saveSyncTime(uData.utime);
                            }
                            if (!object.isNull("skey")) {
                                mySharedPreference.saveSkey(object.getString("skey"));
                                uData.uskey = object.optString("skey");
                            }
                            db.replace(uData);

                            //设置别名tag
                            String alias = object.optString("pushAlias");
                            // A missing or non-array "pushTags" leaves the set empty. For example,
                            // ["a","b"] gives {a, b}, and the alias and tags are registered with
                            // JPush either way.
                            JSONArray mArray = object.optJSONArray("pushTags");
                            Set<String> set = new HashSet<String>();
                            if (mArray != null) {
                                for (int index = 0; index < mArray.length(); index++) {
                                    set.add(mArray.getString(index));
                                }
                            }
                            JPushInterface.setAliasAndTags(OtherLoginActivity.this,alias,set);
                            // optString gives "" when "pushAlias" is absent; the alias flag is
                            // saved only when StringUtil.isEmpty reports the alias as non-empty.
                            if(!StringUtil.isEmpty(alias)){
                                mySharedPreference.saveJpushAliasAndTags(true);
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Runs whether or not the code check passed, so a sync reply always closes the
                    // screen.
                    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                    finish();
                    break;
                case MessageData.GET_SYNC_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
                    finish();
                    LXToast.makeText(OtherLoginActivity.this, "更新同步信息失败！", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case MessageData.GET_USER_ATTITUDES_SUCCESS:
                    if (Utils.judgeCodeValid(response, "1000", OtherLoginActivity.this)) {
                        // This local type is the attitude kind from the reply and hides the
                        // login-type field inside this branch.
                        String type = "";
                        try {
                            JSONObject objMian = new JSONObject(response);
                            type = objMian.getString("type");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if ("viewpoint".equals(type)) {
                            UserAttitudesData userAttitudesData = UserAttitudesData.parserResponseDataFromJSON(response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // optLong gives 0 when "serverTime" is missing. The value is saved
                                // under the current uid and sent as the timestamp on the next
                                // login's viewpoint request.
                                long serverTime = jsonObject.optLong("serverTime");
                                mySharedPreference.saveUserAttitudeTimestampViewpoint(serverTime, mySharedPreference.getUID());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(!"".equals(userAttitudesData.viewpoints))
                                db.replaceUserViewpointList(userAttitudesData.viewpoints,mUserViewpointTAbleName);
                        } else if ("groupTopic".equals(type)) {
                            UserAttitudesData userAttitudesData = UserAttitudesData.parserResponseDataFromJSON(response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                long serverTime=jsonObject.optLong("serverTime");
                                // The topic timestamp is kept apart from the viewpoint one, under
                                // the same uid, and feeds the next "groupTopic" request.
                                mySharedPreference.saveTopicPreferUpdate(serverTime, mySharedPreference.getUID());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(!"".equals(userAttitudesData.groupTopics))
                                db.replaceUserViewpointList(userAttitudesData.groupTopics,mUserViewpointTAbleName);
                        }
                    }
                    break;
                // Only shows a toast; the activity stays as it is, since finishing is left to the
                // sync branches.
                case MessageData.GET_USER_ATTITUDES_FAIL:
                    LXToast.makeText(OtherLoginActivity.this, "获取用户表态信息失败", Toast.LENGTH_SHORT).show();
                  break;
            }
        }
    };

    /**
     * Builds an implicit intent by the LAUCH action. The caller must add a "type" extra in a
     * Bundle, because onCreate reads getExtras() without a null check.
     */
    public static Intent createIntent() {
        Intent intent = new Intent(LAUCH);
        return intent;
    }

    /**
     * Same as createIntent(), but it first stores tabHost in the static mTabHost.
     */
    public static Intent createIntent(TabHost tabHost) {
        mTabHost = tabHost;
        Intent intent = new Intent(LAUCH);
        return intent;
    }


    /**
     * Reads the intent extras, sets up the database, dialog and preferences, and then starts the
     * flow that matches type.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        db = CosmoDatabase.getInstance(this);
        progressDialog = new MyProgressDialog(this);
        mySharedPreference = new MySharedPreference(this);

        // Read before setContentView; it is used only by the login-success branch of the handler.
        isControlView = this.getIntent().getBooleanExtra("isControlView", false);
        Log.v(TAG, "---- iscontrolView = " + isControlView);
        setContentView(R.layout.activity_otherlogin); 
        type = this.getIntent().getExtras().getString("type");
        // The service must exist before any flow starts, since all three flows call doOauthVerify
        // and getPlatformInfo on it.
        mController = UMServiceFactory.getUMSocialService("com.umeng.login");
        // Only "QQ", "SinaWeibo" and "tencentWeiXin" start a login; any other value leaves the
        // screen open with no request pending.
        if ("QQ".equals(type)) {
            qqLoginNew();
        } else if ("SinaWeibo".equals(type)) {
            sinaLoginNew();
        }else if ("tencentWeiXin".equals(type)){
            //微信登录
            WxLogin();
        }
    }

    /**
     * WeChat flow: it registers the WeChat handler and authorizes, then fetches the profile and
     * logs in with the profile's openid, nickname and headimgurl. Cancel, error or a failed
     * profile finishes the activity.
     */
    private void WxLogin() {
        // 添加微信授权登录
        UMWXHandler wxHandler = new UMWXHandler(mContext, Constants.WX_APPID, Constants.WX_APPKEY);
        // The handler is added to the Umeng SDK before doOauthVerify, so the WEIXIN platform can
        // be resolved.
        wxHandler.addToSocialSDK();

        /**
         * 获取用户信息——第一步(授权)
         */
        mController.doOauthVerify(mContext, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
                Toast.makeText(mContext, "授权开始，请稍后", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                Toast.makeText(mContext, "授权错误", Toast.LENGTH_SHORT).show();
                OtherLoginActivity.this.finish();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                Toast.makeText(mContext, "授权完成，请稍后", Toast.LENGTH_SHORT).show();

                /**
                 * 获取用户信息——第二步(获取平台用户信息)
                 */
                mController.getPlatformInfo(mContext, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {

                    @Override
                    public void onStart() {
                        Toast.makeText(mContext, "获取平台数据开始...", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // Only status 200 with a non-null map proceeds; any other result logs the
                        // status and closes the screen.
                        if (status == 200 && info != null) {

                            // Each key is dereferenced directly, so a missing entry throws here
                            // instead of reaching loginAPI.
                            String headimgurl = info.get("headimgurl").toString();
                            String nickname = info.get("nickname").toString();
                            String openid = info.get("openid").toString();

                            // Shown here and dismissed by closeProgress when the handler receives
                            // the login reply.
                            progressDialog.show();
                            NetworkAgent.getInstance(OtherLoginActivity.this)
                                    .loginAPI(Constants.WX_APPID, Constants.WX_APPKEY,
                                            openid, "", nickname, headimgurl, "tencentWeiXin",handler,OtherLoginActivity.this);

                        } else {

                            Log.d("TestData", "发生错误：" + status);
                            OtherLoginActivity.this.finish();
                        }
                    }
                });

            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(mContext, "授权取消", Toast.LENGTH_SHORT).show();
                OtherLoginActivity.this.finish();
            }
        });
    }
    //===================腾讯QQ登录部分====================================================
    private void qqLoginNew() {
        // QQ flow: the open id comes from the auth step's "uid" and is kept in QQOpenId until the
        // profile callback. The profile then supplies the avatar and nickname for loginAPI, with
        // platform "QQ".
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) mContext, QQAppId, QQAppKey);
        qqSsoHandler.addToSocialSDK();

        mController.doOauthVerify(mContext, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                Toast.makeText(mContext, "授权错误", Toast.LENGTH_SHORT).show();
                OtherLoginActivity.this.finish();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // Saved in the field because the profile listener runs later and cannot see this
                // bundle.
                QQOpenId = value.getString("uid");

                mController.getPlatformInfo(mContext, SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // Same check as the WeChat flow: a non-200 status or a null map ends the
                        // activity with no message.
                        if (status == 200 && info != null) {

                            String userImg = info.get("profile_image_url").toString();
                            String nickName = info.get("screen_name").toString();

                            progressDialog.show();
                            NetworkAgent.getInstance(OtherLoginActivity.this)
                                    .loginAPI(QQAppId, QQAppKey, QQOpenId, "", nickName, userImg, "QQ", handler, OtherLoginActivity.this);
                            
                        } else {
                            OtherLoginActivity.this.finish();
                        }
                    }
                });
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(mContext, "授权取消", Toast.LENGTH_SHORT).show();
                OtherLoginActivity.this.finish();
            }
        });
    }

    //================新浪微博登录部分===============
    private void sinaLoginNew() {
        // Sina flow: the SSO handler is installed before authorization; its result comes back
        // through onActivityResult.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        mController.doOauthVerify(this, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {

            public void onStart(SHARE_MEDIA platform) {

            }

            public void onError(SocializeException e, SHARE_MEDIA platform) {
                OtherLoginActivity.this.finish();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // Auth counts as successful only when the bundle has a non-empty "uid"; otherwise
                // the screen closes with an "auth failed" toast.
                if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {

                    getUserInfo(platform);

                } else {
                    OtherLoginActivity.this.finish();
                    Toast.makeText(OtherLoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
                }
            }

            public void onCancel(SHARE_MEDIA platform) {
                OtherLoginActivity.this.finish();
            }
        });
    }

    /**
     * Fetches the Sina profile and logs in with its uid, screen_name and profile_image_url, using
     * "sinaWeibo" as the platform string.
     */
    private void getUserInfo(SHARE_MEDIA platform) {
        mController.getPlatformInfo(mContext, platform, new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                LogUtil.d("SinaWeibo_Login",status+"");
                if (status == 200 && info != null) {

                     // Unlike QQ, which takes its id from the auth bundle, Sina takes its id from
                     // the profile map.
                     String uid =info.get("uid").toString();
                     String nickname = info.get("screen_name").toString();
                     String headimgurl = info.get("profile_image_url").toString();

                    userImg = headimgurl;

                    progressDialog.show();
                    // Passes mContext as the last loginAPI argument, where the other flows pass
                    // the activity itself.
                    NetworkAgent.getInstance(mContext)
                            .loginAPI(SinaAppId, SinaAppKey, uid, "", nickname, headimgurl, "sinaWeibo", handler, OtherLoginActivity.this.mContext);
                    
                } else {

                    LogUtil.d("SinaWeibo_Login","发生错误：" + status);
                    OtherLoginActivity.this.finish();
                }
            }
        });
    }

    /**
     * Dismisses only a dialog that exists and is showing, so it can run for every handler message.
     */
    private void closeProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
    
	/**
	 * Forwards activity results to the SDKs that started the external login screens.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.v("sample", "onActivityResult:" + requestCode + ", resultCode:" + resultCode);
		// Only the Sina flow forwards here, to the SSO handler registered for this request code;
		// QQ and WeChat results are not forwarded.
		if("SinaWeibo".equals(type)){
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
			if(ssoHandler != null){
			   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
		// mTencent is static and is not assigned anywhere in this class, so this returns unless
		// other code has set it.
		if (mTencent == null)
		{
			return;
		}
		if (mTencent.onActivityResult(requestCode, resultCode, data))
		{
		}
	}
   
	/**
	 * Pairs MobclickAgent.onResume with the onPause call below, so Umeng analytics can track this
	 * screen's sessions.
	 */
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

	/**
	 * Dismisses a dialog still showing and clears the field; handler branches null-check
	 * progressDialog before they use it.
	 */
	protected void onDestroy() {
	    if (progressDialog != null && progressDialog.isShowing()) {
	        progressDialog.dismiss();
	        progressDialog = null;
        }
		super.onDestroy();
	}
}
