/*
 * Posts a viewpoint on the topic named by the "TopicId" extra and shows the topic title and
 * participant count passed in by the caller. A tap on the title button sends the trimmed text
 * once. mHandler turns a valid reply into a TopicBodyViewPointData and returns it to the caller
 * with RELEASE_OK before closing. Any other outcome, including a parse error, shows the failure
 * toast and keeps the text for another try.
 */
package com.yk.cosmo.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.TopicBodyViewPointData;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.ClickUtil;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表观点：发表成功后以 resultCode 12 把新观点 ("viewpoint") 交回话题页
 */
public class ViewPointReleaseActivity extends BaseActivity {

	private String TAG = "ViewPointReleaseActivity";

	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.group.ViewPointReleaseActivity";

	/** 交回话题页的结果码 */
	private final int RELEASE_OK = 12;

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	private EditText mContentEt;
	private String mTopicId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpoint_release);
		// The topic id goes straight to putGroupViewpointApi; the title and count extras are only
		// displayed.
		mTopicId = getIntent().getStringExtra("TopicId");
		initTitle("发表观点", null, true, true, R.drawable.icon_back, null, 0, "发表", titleClickListener);
		((TextView) findViewById(R.id.viewpointrelease_topic_tv)).setText(getIntent().getStringExtra("TopicTitle"));
		((TextView) findViewById(R.id.viewpointrelease_count_tv)).setText(getIntent().getLongExtra("TotalCount", 0) + "人参与");
		mContentEt = (EditText) findViewById(R.id.viewpointrelease_content_et);
	}

	View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
				break;
			case R.id.title_rightbtn_ll:
				// Taps inside ClickUtil's double-click window are ignored, so one press posts
				// once.
				if (ClickUtil.isFastDoubleClick1()) {
					break;
				}
				String content = mContentEt.getText().toString().trim();
				// The text is trimmed first, so input of only spaces is refused before any
				// request.
				if ("".equals(content)) {
					Toast.makeText(mContext, "观点内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					myProgressDialog.show();
					// The third argument is sent as null; only the topic id and text go with the
					// request.
					NetworkAgent.getInstance(mContext).putGroupViewpointApi(mTopicId, content, null, mHandler);
				}
				break;
			}
		}
	};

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

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is hidden for every reply before the code is checked.
			if (myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
			String response = msg.getData().getString("response");
			LogUtil.v(TAG, "---what=" + msg.what + "---response=" + response);
			// The success path returns inside the try. Reaching the toast below means a failure
			// message, a failed code check or unusable JSON.
			if (msg.what == MessageData.PUT_GROUP_VIEWPOINT_SUCCESS && Utils.judgeCodeValid(response, "1000", mContext)) {
				try {
					// 复用观点列表的解析：把返回的单个观点包成 "viewpoints" 数组
					JSONObject vp = new JSONObject(response).getJSONObject("viewpoint");
					List<TopicBodyViewPointData> list = TopicBodyViewPointData.parseTopicBodyViewpointDatasFromJSON(
							new JSONObject().put("viewpoints", new JSONArray().put(vp)).toString());
					// The wrapped array holds only the one viewpoint, so the first parsed item is
					// that viewpoint.
					TopicBodyViewPointData data = list.get(0);
					// When the reply has no author, the current user's name and avatar are filled
					// in from CosmoDatabase, or empty strings if no local row exists.
					if (data.userdata == null) {
						UserData user = CosmoDatabase.getInstance(mContext).queryUserByUserID(mySharedPreference.getUID());
						data.userdata = new TopicBodyViewPointData.UserData1();
						data.userdata.nickname = user != null ? user.uname : "";
						data.userdata.avatar = user != null ? user.uthumbnail : "";
					}
					Toast.makeText(mContext, "发表观点成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra("viewpoint", data);
					// The result code is 12, not RESULT_OK (-1), and the new viewpoint travels in
					// the "viewpoint" extra.
					setResult(RELEASE_OK, intent);
					finish();
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Also reached for the failure message code and any other reply code.
			Toast.makeText(mContext, "发表观点失败", Toast.LENGTH_SHORT).show();
		}
	};
}
