/*
 * Lets the signed-in user edit nickname, signature and avatar. onCreate loads the current user
 * from CosmoDatabase by the stored UID and closes at once if none is found. Picking a picture
 * copies it to the cache, fetches an upload token and then uploads the file; each step answers
 * through mHandler, and the resulting URL is kept in mAvatarUrl. Saving sends the profile with
 * that URL. On success it writes the new values back to the local user row and broadcasts
 * "DynamicMain".
 */
package com.yk.cosmo.activity.dynamic;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.QiNiuData;
import com.yk.cosmo.data.QiNiuResponseData;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.ClickUtil;
import com.yk.cosmo.tools.FileUtils;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;


/**
 * 个人中心编辑：昵称、签名、头像
 */
public class PCEditActivity extends BaseActivity {

	private String TAG = "PCEditActivity";

	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.PCEditActivity";

	/**
	 * Request code that onActivityResult matches for the picture chosen after an avatar tap.
	 */
	private final int PICK_AVATAR = 1;

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	private ImageView mAvatarIv;
	private EditText mNicknameEt, mSignatureEt;
	private UserData mUserData;
	/**
	 * Starts as the stored thumbnail URL and changes only after a successful upload. Saving
	 * without a new picture therefore resends the old URL.
	 */
	private String mAvatarUrl;
	/**
	 * Cache copy of the picked image; it is uploaded and also decoded for the preview.
	 */
	private String mAvatarPath;
	private CosmoDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pc_edit);
		initTitle("编辑资料", null, true, true, R.drawable.icon_back, null, 0, "保存", clickListener);
		mAvatarIv = (ImageView) findViewById(R.id.pcedit_avatar_iv);
		mNicknameEt = (EditText) findViewById(R.id.pcedit_nickname_et);
		mSignatureEt = (EditText) findViewById(R.id.pcedit_signature_et);
		mAvatarIv.setOnClickListener(clickListener);
		db = CosmoDatabase.getInstance(this);
		mUserData = db.queryUserByUserID(mySharedPreference.getUID());
		// Without a local row for this UID there is nothing to edit, so the screen closes before
		// any field is filled.
		if (mUserData == null) {
			finish();
			return;
		}
		mNicknameEt.setText(mUserData.uname);
		mSignatureEt.setText(mUserData.uSignature);
		mAvatarUrl = mUserData.uthumbnail;
		// Returns a cached drawable at once if there is one. Otherwise the default head icon stays
		// until the callback sets the round avatar when loading ends.
		Drawable cached = asyncImageLoader.loadDrawable(mAvatarUrl, "thumbnail", new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageDrawable != null) {
					mAvatarIv.setImageDrawable(Utils.toOvalBitmap(imageDrawable));
				}
			}
		});
		mAvatarIv.setImageDrawable(cached == null ? getResources().getDrawable(R.drawable.ic_head) : Utils.toOvalBitmap(cached));
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
				break;
			case R.id.pcedit_avatar_iv:
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				startActivityForResult(pick, PICK_AVATAR);
				break;
			case R.id.title_rightbtn_ll:
				// Repeat taps inside ClickUtil's window are dropped, so one save sends one
				// request.
				if (ClickUtil.isFastDoubleClick1()) {
					break;
				}
				String nickname = mNicknameEt.getText().toString().trim();
				// Length is counted after trimming, so "  ab " counts as 2 and passes. Thirteen
				// characters, or a name of only spaces, is refused before any request.
				if (nickname.length() < 1 || nickname.length() > 12) {
					Toast.makeText(mContext, "昵称长度应为1-12个字", Toast.LENGTH_SHORT).show();
				} else {
					myProgressDialog.show();
					// Only nickname, avatar URL and signature are filled in; the other profile
					// fields are sent as null.
					NetworkAgent.getInstance(mContext).profilseAPI(mySharedPreference.getSkey(), mySharedPreference.getUID(), nickname,
							mAvatarUrl, mSignatureEt.getText().toString().trim(), null, null, null, null, null, null, null, mHandler);
				}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_AVATAR && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// The picker returns a content Uri, which is copied to a local file so it can be
			// uploaded and decoded by path. A null path ends the flow with a toast.
			mAvatarPath = FileUtils.copyToCache(mContext, data.getData());
			if (mAvatarPath == null) {
				Toast.makeText(mContext, "图片读取失败", Toast.LENGTH_SHORT).show();
			} else {
				// The dialog stays up across the token and upload steps. The handler dismisses it
				// only when the chain ends.
				myProgressDialog.show();
				NetworkAgent.getInstance(mContext).getQiNiuTokenApi(mHandler);
			}
		}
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

	/**
	 * Token data from the last token reply. Its domain is needed again when the upload answers, to
	 * build the URL.
	 */
	private QiNiuData mQiNiuData;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String response = msg.getData().getString("response");
			LogUtil.v(TAG, "---what=" + msg.what + "---response=" + response);
			// 取到上传凭证后接着上传头像，对话框保持显示
			if (msg.what == MessageData.GET_QINIU_4_0_SUCCESS && Utils.judgeCodeValid(response, "1000", mContext)) {
				// A valid token reply starts the upload at once and returns before the dialog is
				// dismissed. A token reply that fails the code check falls through to the switch
				// and shows the upload-failed toast.
				mQiNiuData = QiNiuData.parserQINIU(response);
				NetworkAgent.getInstance(mContext).uploadImageApi(mQiNiuData.uptoken, mAvatarPath, mHandler);
				return;
			}
			if (myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
			switch (msg.what) {
			case MessageData.GET_QINNIU_SUCCESS:
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					// The URL is domain + "/" + key, so domain "d" and key "k" give "d/k".
					mAvatarUrl = mQiNiuData.domain + "/" + QiNiuResponseData.parserQINIU(response).key;
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Decodes at a quarter of the width and height: a 2000×2000 photo becomes
					// 500×500, enough for the small round preview.
					opts.inSampleSize = 4;
					mAvatarIv.setImageDrawable(Utils.toOvalBitmap(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(mAvatarPath, opts))));
				} else {
					Toast.makeText(mContext, "头像上传失败", Toast.LENGTH_SHORT).show();
				}
				break;
			// Only reached when the token code check failed, because the valid case returned
			// above.
			case MessageData.GET_QINIU_4_0_SUCCESS:
			case MessageData.GET_QINIU_4_0_FAIL:
			case MessageData.GET_QINIU_FAIL:
				Toast.makeText(mContext, "头像上传失败", Toast.LENGTH_SHORT).show();
				break;
			case MessageData.GET_PROFILSE_SUCCESS:
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					// 写回本地用户，动态页 onResume 时从数据库读取
					mUserData.uname = mNicknameEt.getText().toString().trim();
					mUserData.uSignature = mSignatureEt.getText().toString().trim();
					// The local row takes the same avatar URL that went in the profile request.
					mUserData.uthumbnail = mAvatarUrl;
					db.replace(mUserData);
					// Sent only after replace has stored the new values, so anything reading the
					// row then sees them.
					sendBroadcast(new Intent("DynamicMain"));
					Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case MessageData.GET_PROFILSE_FAIL:
				Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
