/*
 * Collects feedback text from one input field and submits it through
 * NetworkAgent.commitFeedbackAPI, showing a progress dialog until the shared handler gets the
 * reply. There are two ways to send: the title bar's right button, which prefixes the system
 * version name in 【】, and function_feedback_send, which sends the bare trimmed text. The handler
 * dismisses the dialog. On a success message whose response passes the "1000" code check, it shows
 * a toast and clears the input; every other outcome shows a retry toast. onCreate must run before
 * either send path, because both use the dialog and input view it creates.
 */
package com.yk.cosmo.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.LXToast;
import com.yk.cosmo.view.MyProgressDialog;

/**
 * 用户反馈界面
 */
public class FeedBackActivity extends BaseActivity {

	/**
	 * The intent carries only the action string, with no component or extras.
	 */
	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.FeedBackActivity";

	private MyProgressDialog myProgressDialog;
	private EditText inputView;

	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the activity.
	 * Replies are therefore handled on that thread after the click handler returns.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Checked first so a reply that arrives after the dialog was already closed does not
			// dismiss it again.
			if (myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
			String response = msg.getData().getString("response"); // 请求返回

			// A success message still has its response checked for code "1000"; a response with
			// any other code gets the same retry toast as a network failure.
			if (msg.what == MessageData.GET_COMMITFEEDBACK_SUCCESS) {

				// 验证返回结果
				if (Utils.judgeCodeValid(response,
						"1000", FeedBackActivity.this)) {
					LXToast.makeText(FeedBackActivity.this,
							R.string.feebback_success, Toast.LENGTH_SHORT)
							.show();
					// The input is cleared only on confirmed success, so after any failure the
					// text stays for the user to retry.
					inputView.setText("");

				}

				else {
					LXToast.makeText(FeedBackActivity.this, "主人~没有发送成功哟,劳烦您再试一下",
							Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == MessageData.GET_COMMITFEEDBACK_FAIL) {

				LXToast.makeText(FeedBackActivity.this, "主人~没有发送成功哟,劳烦您再试一下",
						Toast.LENGTH_SHORT).show();

			}
		}

		;
	};

	View.OnClickListener titleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				FeedBackActivity.this.finish();
				break;
			case R.id.title_rightbtn_ll:
				// Built before the empty check. For example, input "  hi " with system version
				// name "9" becomes "【9】hi".
				String content = "【" + Utils.getSystemVersionName() + "】"
						+ inputView.getText().toString().trim();
				// The emptiness test uses the raw trimmed input, not content, because content
				// always holds at least the bracketed prefix.
				if (StringUtil.isEmpty(inputView.getText().toString().trim())) {
					LXToast.makeText(mContext,
							"主人~请填写内容哟,劳烦您再试一下", Toast.LENGTH_SHORT).show();
				} else {
					NetworkAgent.getInstance(mContext).commitFeedbackAPI(
							content, Utils.getVersionName(mContext), mContext,
							handler);
					// Because the reply is handled on this same thread, the dialog is always shown
					// before the handler can dismiss it.
					myProgressDialog.showWithMessage("正在提交数据，请稍候！～");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initTitle("提交反馈与建议", null, true, true, R.drawable.icon_back, null, 0,
				"提交", titleClickListener);
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);
		myProgressDialog = new MyProgressDialog(this);
		inputView = (EditText) findViewById(R.id.feedback_inputView);
	}

	/**
	 * 返回
	 */
	public void function_feedback_exit(View v) {
		finish();
	}

	/**
	 * 发送
	 */
	public void function_feedback_send(View v) {


		// Unlike the title-button path, this sends no version prefix, and empty input shows the
		// retry toast instead of the "please fill in" prompt.
		String content = inputView.getText().toString().trim();

		if (content.equals("")) {
			LXToast.makeText(this, "主人~没有发送成功哟,劳烦您再试一下", Toast.LENGTH_SHORT)
					.show();
		} else {
			NetworkAgent.getInstance(this).commitFeedbackAPI(content,
					Utils.getVersionName(mContext), FeedBackActivity.this,
					handler);
			myProgressDialog.showWithMessage("正在提交数据，请稍候！～");

		}


	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so analytics records the page session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
