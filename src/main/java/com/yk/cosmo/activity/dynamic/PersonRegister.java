/*
 * Runs account sign-up as a chain of network calls whose results all come back through one
 * Handler. The commit button checks the fields in a fixed order and, if they pass, sends a
 * register request; a register success then sends a login with the same account and hashed
 * password, and a login success stores the user and sends a sync. A sync success saves the sync
 * time and skey and opens the success screen. The click stores the account and password in fields
 * so the later login step can reuse them, and one progress dialog spans the whole chain.
 */
package com.yk.cosmo.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.Constants;
import com.yk.cosmo.R;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.LXToast;
import com.yk.cosmo.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册账号
 */
public class PersonRegister extends BaseActivity {
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.PersonRegister";

	/** 启动这个Activity */
	public static Intent createIntent() {
		// The intent names only an action string, so it is resolved by action and not by class.
		final Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	private EditText account;// 账号
	private EditText nickName;// 昵称
	private EditText pwd1;// 密码
	private EditText pwd2;// 重复密码
	private CheckBox agree;// 同意隐私协议
	private TextView agreeTv;// 隐私协议
	private Button commit;// 提交

	private AsyncImageLoader asyncImageLoader;
	private MyProgressDialog myProgressDialog;
	private MySharedPreference mySharedPreference;
	private boolean isControlView;

	private String accountStr, nicknameStr, pwdStr;
	private CosmoDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_register);
		asyncImageLoader = new AsyncImageLoader(this);
		myProgressDialog = new MyProgressDialog(this);
		mySharedPreference = new MySharedPreference(this);
		db = CosmoDatabase.getInstance(mContext);

		initTitle("注册账号", null, true, false, R.drawable.icon_back, null, 0,
				null, titleBackListener);
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);

		Intent intent = getIntent();
		// Read from the launching intent and passed on unchanged to the success screen once sync
		// finishes.
		isControlView = intent.getBooleanExtra("isControlView", false);

		initUI();
		initListent();
	}

	/** 初始化UI */
	private void initUI() {
		account = (EditText) findViewById(R.id.register_account_et);
		nickName = (EditText) findViewById(R.id.register_nickname_et);
		pwd1 = (EditText) findViewById(R.id.register_pwd_et);
		pwd2 = (EditText) findViewById(R.id.register_re_pwd_et);
		agree = (CheckBox) findViewById(R.id.register_agreement_cb);
		commit = (Button) findViewById(R.id.register_commit_btn);
		agreeTv = (TextView) findViewById(R.id.register_agreement_tv);
		// Wraps the text in an underline tag so the label looks like a link.
		agreeTv.setText(Html.fromHtml("<u>小宇宙隐私协议" + "</u>"));
	}

	private void initListent() {
		agreeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = AgreementActivity.createIntent();
				mContext.startActivity(intent);
			}
		});
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int accountLen = 0;
				int pwdLen = 0;
				int temPwdLen = 0;
				accountStr = account.getText().toString().trim();
				nicknameStr = nickName.getText().toString().trim();
				pwdStr = pwd1.getText().toString().trim();
				String pwd2Str = pwd2.getText().toString().trim();
				// 去掉空格后的密码，用于判断密码中是否含有空格
				String temPwd = pwdStr.replaceAll(" ", "");
				try {
					// Lengths are counted in UTF-8 bytes, not characters; a Chinese character is 3
					// bytes, so a two-character Chinese password is 6 bytes and passes the 6–18
					// check.
					accountLen = accountStr.getBytes("UTF-8").length;
					pwdLen = pwdStr.getBytes("UTF-8").length;
					temPwdLen = temPwd.getBytes("UTF-8").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Checks run in this order and only the first failure shows a toast; the request
				// is sent only when every check passes.
				if (!PersonRegister.this.isEmail(accountStr)) {
					LXToast.makeText(PersonRegister.this,
							R.string.mail_wrong, Toast.LENGTH_SHORT).show();
				} else if (accountLen < 6 || accountLen > 32) {
					LXToast.makeText(PersonRegister.this, R.string.mail_wrong, Toast.LENGTH_SHORT)
							.show();
				} else if (nicknameStr.equals("")) {
					LXToast.makeText(PersonRegister.this, "亲,请填上昵称哦。", Toast.LENGTH_SHORT).show();
				} else if ((nicknameStr.length() < 1 || nicknameStr.length() > 12)) {
					LXToast.makeText(PersonRegister.this, "昵称为1-12个字符或文字", Toast.LENGTH_SHORT)
							.show();
				} else if (!(pwdLen >= 6 && pwdLen <= 18)) {
					LXToast.makeText(PersonRegister.this, "亲，密码长度为6-18个字符哦。",
							0).show();
				} else if (pwdLen != temPwdLen) {
					LXToast.makeText(PersonRegister.this, "密码格式有误", Toast.LENGTH_SHORT).show();
				} else if (!pwdStr.equals(pwd2Str)) {
					LXToast.makeText(PersonRegister.this, "密码不一致", Toast.LENGTH_SHORT).show();
				} else if (!agree.isChecked()) {
					LXToast.makeText(PersonRegister.this, "请同意隐私协议", Toast.LENGTH_SHORT).show();
				} else {
					myProgressDialog.showWithMessage("正在注册...");
					// The password is sent as its MD5 string; the result comes back to mHandler as
					// a register message.
					NetworkAgent.getInstance(PersonRegister.this).registerAPI(
							"YOUR_APP_ID", "YOUR_PRIVATE_KEY", accountStr, nicknameStr,
							StringUtil.stringToMD5(pwdStr), mHandler,
							PersonRegister.this);
				}
			}
		});
	}

	// 判断Email格式是否有效。
	public boolean isEmail(String email) {
		Pattern pattern = Pattern
				.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	View.OnClickListener titleBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the back area closes the screen; other views that use this listener do nothing.
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Every network step of the chain reports here, keyed by msg.what, with the raw JSON in the
	 * message's "response" bundle entry.
	 */
	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.what;
			String response = msg.getData().getString("response");
			switch (type) {
			// 登录成功
			case MessageData.GET_LOGIN_DATA_SUCCESS:
				// A "1000" code means success; on any other code the dialog is closed and the
				// chain stops here.
				if (Utils.judgeCodeValid(response, "1000", PersonRegister.this)) {
					UserData user = UserData.parseUserDataFromJSON(response);
					// This stored row is what the sync step later reads back by UID.
					db.replace(user);// 更新数据库用户信息
					mySharedPreference.saveUIDAndSkey(user.uid, user.uskey);
					mySharedPreference.saveLoginState(Constants.LOGIN_TYPE);// 登录状态成功
					// 登录成功后的同步
					NetworkAgent.getInstance(PersonRegister.this)
							.syncCollectAndReadAPI(
									mySharedPreference.getSyncTime(),
									PersonRegister.this, mHandler);
				} else if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			// 登录失败
			case MessageData.GET_LOGIN_DATA_FAIL:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				break;
			// 注册
			case MessageData.GET_REGISTER_DATA_SUCCESS:
				// "1000" continues to login, "1108" means the account is taken, and any other code
				// is a general failure.
				if (Utils.judgeCodeValid(response, "1000", PersonRegister.this)) {
					Log.v(TAG, "---注册成功 =" + response);
					UserData user = UserData.parseUserDataFromJSON(response);
					Log.v(TAG, "----user.id = " + user.uid
							+ "----user.account = " + user.uAccount);
					mySharedPreference.saveUIDAndSkey(user.uid, user.uskey);

					if (myProgressDialog != null && myProgressDialog.isShowing()) {
						// The dialog is closed and reopened with a new message so the user sees
						// that registration is done and login is under way.
						myProgressDialog.cancel();
					}
					LXToast.makeText(PersonRegister.this, "注册成功，请稍后。", Toast.LENGTH_SHORT).show();
					myProgressDialog.showWithMessage("请稍后。师傅，等等我~");
					// 注册成功以后进行登录
					NetworkAgent.getInstance(PersonRegister.this).loginAPI(
							"YOUR_APP_ID", "YOUR_PRIVATE_KEY",
							accountStr,
							StringUtil.stringToMD5(pwdStr), "", "",
							Constants.LOGIN_TYPE, mHandler, PersonRegister.this);

				} else if (Utils.judgeCodeValid(response, "1108",
						PersonRegister.this)) {
					LXToast.makeText(PersonRegister.this, "用户名已被注册啦。", Toast.LENGTH_SHORT).show();
					if (myProgressDialog != null && myProgressDialog.isShowing()) {
						myProgressDialog.cancel();
					}
				} else {
					LXToast.makeText(PersonRegister.this, "注册失败。", Toast.LENGTH_SHORT).show();
					if (myProgressDialog != null && myProgressDialog.isShowing()) {
						myProgressDialog.cancel();
					}
				}
				break;
			// 注册失败
			case MessageData.GET_REGISTER_DATA_FAIL:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				LXToast.makeText(PersonRegister.this, "注册失败！", Toast.LENGTH_SHORT).show();
				break;
			// 登录成功后的同步
			case MessageData.GET_SYNC_SUCCESS:
				LogUtil.v(TAG, "--登录成功后的同步-response =" + response);
			// Time and skey are each saved only if present in the response; both go to preferences
			// and to the stored user row.
			if (Utils.judgeCodeValid(response, "1000", PersonRegister.this)) {
					try {// 保存同步时间和skey
				JSONObject jsonObject = new JSONObject(response);
						// Depends on the login step having stored this user by UID.
						UserData userData = db.queryUserByUserID(mySharedPreference.getUID());
						if (!jsonObject.isNull("time")) {
							userData.utime = jsonObject.getString("time");
							mySharedPreference.saveSyncTime(userData.utime);
							LogUtil.v(TAG, "--注册成功同步-时间 =" + userData.utime);
						}
						if (!jsonObject.isNull("skey")) {
							mySharedPreference.saveSkey(jsonObject
									.getString("skey"));
							userData.uskey = jsonObject.optString("skey");
						}
						db.replace(userData);
				} catch (JSONException e) {
					e.printStackTrace();
					}
				}
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				// The success screen opens whether or not the sync code was "1000"; only the
				// saving of time and skey depends on it.
				Intent intent = PersonRegisterSuccess.createIntent();
				intent.putExtra("isControlView", isControlView);
				startActivity(intent);
				finish();
				break;
			// 同步失败
			case MessageData.GET_SYNC_FAIL:
				if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				// The screen closes before the toast is shown; the toast is built on the activity,
				// not on a view.
				finish();
				LXToast.makeText(PersonRegister.this, "更新同步信息失败！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics agent can track when this screen is shown.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
