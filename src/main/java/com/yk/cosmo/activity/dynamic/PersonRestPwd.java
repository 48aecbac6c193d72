/*
 * Shows the screen where a user sets a new password after answering a security question. The
 * account, question id and answer come in as intent extras from the previous screen. Once the two
 * entered passwords pass the local checks, they go to NetworkAgent.changePwdAPI. The reply comes
 * back to mHandler, which closes the screen on success.
 */
package com.yk.cosmo.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.LXToast;
import com.yk.cosmo.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;

public class PersonRestPwd extends BaseActivity {
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.PersonRestPwd";
	private EditText pwd;
	private EditText pwd2;
	private Button comit;
	
	private MyProgressDialog myProgressDialog;
	private  MySharedPreference mySharedPreference;
	private AsyncImageLoader asyncImageLoader;
	
	private String mAccountStr;//登录帐号:用户昵称或邮箱或手机号
	private String mPwdStr;//登录密码
	private String mRepwdStr;//二次登录输入密码
	private String mAnswerStr;//密保答案
	
	/**
	 * Overwritten in onCreate, and it becomes null if the launching intent has no "questionId"
	 * extra.
	 */
	private String mquestionId="1";
	
	
	/**
	 * Reads the server reply from the message bundle under "response".
	 */
	public final Handler mHandler = new Handler() {//跟新UI要handler或者inputThread
        public void handleMessage(Message msg){
        	int action  =  msg.what;
    		String response = msg.getData().getString("response");
    		switch (action) {
    		case MessageData.GET_CHANGEPWD_SUCCESS:
				// 后台更改密码
    			if(Utils.judgeCodeValid(response, "1000", PersonRestPwd.this.mContext)){
    				Log.v(TAG, "---密码重置成功 =" + response);
    				
    				LXToast.makeText(mContext,
    						"(～ o ～)~zZ\n密码重置成功", Toast.LENGTH_SHORT).show();
    				if (myProgressDialog != null && myProgressDialog.isShowing()) {
						myProgressDialog.dismiss();
					}

    				finish();
    				
    			}
    			break;
    			
    		// Reacts to the validate-data failure code, which is a different code from the
    		// change-password success code above.
    		case MessageData.GET_VALIDATE_DATA_FAIL:
    			if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
    			LXToast.makeText(
						mContext, "密保验证失败！",
						Toast.LENGTH_SHORT).show();
    			break;
    		}        	        	
        }
    };

	OnClickListener l = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
				break;

			default:
				break;
			}

		}
	};
	
	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_reset_pwd);
		asyncImageLoader = new AsyncImageLoader(this);
		myProgressDialog = new MyProgressDialog(this);
		mySharedPreference = new MySharedPreference(this);
		
		initTitle("重置密码", null, true, false, R.drawable.icon_back, null, 0, null, l);
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);
		
		Intent intent = getIntent();
		mAccountStr = intent.getStringExtra("account");
		mquestionId = intent.getStringExtra("questionId");
		mAnswerStr = intent.getStringExtra("answer");
		
		
		initUI();
		initListent();

	}
	
	private void initUI() {
		pwd = (EditText) findViewById(R.id.repwd_pwd_et);
		pwd2 = (EditText) findViewById(R.id.repwd_repwd_et);
		comit=  (Button) findViewById(R.id.pwd_comit_btn);
	
	}
	
	
	private void initListent() {
		
	
		comit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPwdStr = pwd.getText().toString().trim();
				mRepwdStr = pwd2.getText().toString().trim();
				
				// Trimming already removed the outer spaces, so this copy loses only the inner
				// ones.
				String temPwd = mPwdStr.replaceAll(" ", "");
				
				int pwdLen = 0;
				int temPwdLen = 0;
				try {
					// Both lengths are counted in UTF-8 bytes, not characters. A Chinese character
					// counts as three bytes.
					pwdLen = mPwdStr.getBytes("UTF-8").length;
					temPwdLen = temPwd.getBytes("UTF-8").length;

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// Unequal lengths mean the password contains an inner space. For example, "abc
				// def" gives 7 bytes against 6, so the password is rejected.
				if (pwdLen != temPwdLen) {
					LXToast.makeText(mContext,
							"密码格式有误", Toast.LENGTH_SHORT).show();
				} else if (pwdLen < 6 || pwdLen> 32) {
					LXToast.makeText(mContext,
							"密码长度错误。", Toast.LENGTH_SHORT).show();
				} else if(!mPwdStr.equals(mRepwdStr)){
					LXToast.makeText(mContext,
							"密码不一致", Toast.LENGTH_SHORT).show();
				} else {
						// The password is sent as the output of StringUtil.stringToMD5, never as
						// the typed text. The fourth argument is passed as null.
						NetworkAgent.getInstance(mContext).changePwdAPI(mAccountStr,
								mquestionId, mAnswerStr, null,
								StringUtil.stringToMD5(mPwdStr), mHandler, mContext);
				}
			}
		});
	}

	
	/**
	 * The Umeng session calls pair onResume with onPause so page time is tracked.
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

}
