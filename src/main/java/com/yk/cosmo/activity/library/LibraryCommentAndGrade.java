/*
 * Lets the user give a score from 0.0 to 10.0 on a SeekBar and optionally write a comment for the
 * entry in the "id" extra. The title's right button sends both through putDBCommentApi. On a
 * successful reply it finishes, returning score and comment with RESULT_OK when a comment was
 * written.
 */
package com.yk.cosmo.activity.library;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;

/**
 * 评论 评分
 * 
 */
public class LibraryCommentAndGrade extends BaseActivity{
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.library.LibraryCommentAndGrade";
	private TextView grade;
	private EditText content;
	private SeekBar bar;
	/**
	 * Sent as is when the bar is never moved; otherwise the string form of progress / 10.
	 */
	private String mScore = "0";
	private String mId;
	private MySharedPreference mySharedPreference;
	private String commentStr;
	private String mCommentStr;
	public static Intent createIntent() {
		return new Intent(LAUNCH_ACTION);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_comment_and_grade);
		initTitle("评分", null, true, true, R.drawable.icon_back, null,
				0, "提交", titleClickListener);
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);
		mySharedPreference = new MySharedPreference(this);
		mId = getIntent().getStringExtra("id");
		
		initView();
		initListener();
	}

	private void initView() {
		bar = (SeekBar) findViewById(R.id.lib_cag_seekbar);
		grade = (TextView) findViewById(R.id.lib_cag_grade);
		content = (EditText) findViewById(R.id.lib_cag_ed);
		// 设定最大进度为100
		bar.setMax(100);
	}
	
	private void initListener() {
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Trace: progress 73 gives 7.3, 100 gives 10.0, 0 gives 0.0; the same text is
				// shown and stored in mScore.
				grade.setText((double)progress/10 + "");
				mScore=(double)progress/10 + "";
			}
		});
	}
	
	/*
	 * 头部标题操作
	 */
	View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:// 返回按钮
				finish();
				break;
			case R.id.title_rightbtn_ll:
				submit();
				break;
			default:
				break;
			}
		}
	};
	
	public void submit(){
		commentStr = content.getText().toString().trim();
		// Sends when the trimmed text is empty, a score-only submission, or longer than 6
		// characters; 1 to 6 characters, e.g. "abcdef", only show the toast.
		if (commentStr.length()>6||commentStr.length() == 0) {
			NetworkAgent.getInstance(this).putDBCommentApi(mId,mScore,commentStr,
					mHandler);	
		}else{
			Toast.makeText(this, "评论需大于6个字符", Toast.LENGTH_SHORT).show();
		}
	}
	
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			int action = msg.what;
			String response = msg.getData().getString("response");
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.cancel();
			}
			switch (action) {
			case MessageData.PUT_DB_COMMENT_SUCCESS:// 提交打分后的评论成功
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					Toast.makeText(LibraryCommentAndGrade.this, "提交成功", Toast.LENGTH_SHORT).show();
					// A score-only submission finishes without setting a result, so the calling
					// comment list adds no row.
					if (!StringUtil.isEmpty(commentStr)) {
						Intent pData = new Intent();
						pData.putExtra("score", mScore);
						// The comment is read again from the EditText, trimmed the same way as in
						// submit.
						pData.putExtra("comment",content.getText().toString().trim());
						setResult(RESULT_OK,pData);
					}
					finish();
				}else {
					Toast.makeText(LibraryCommentAndGrade.this, "提交失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case MessageData.PUT_DB_COMMENT_FAIL:// 提交失败
				// On failure the screen stays open, so the user can submit again.
				Toast.makeText(LibraryCommentAndGrade.this, "提交失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}	
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}
}
