/*
 * Lets the user build up to three short labels and return them to the caller. Typed text becomes a
 * label TextView in an auto-wrapping layout once it ends with a newline or reaches seven
 * characters. Delete on an empty field removes the last label, and tapping a label twice removes
 * it. The "完成" title button joins the label texts with commas and finishes with RESULT_OK and a
 * "label" extra; the cancel button finishes without a result.
 */
package com.yk.cosmo.activity.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.AutoChangeLineLayout;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.LXToast;

/**
 * 本类为添加标签界面
 */
public class TopicLabelActivity extends BaseActivity {

	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.group.TopicLabelActivity";

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}
	
	private String TAG = "TopicLabelActivity";

	private AutoChangeLineLayout mAliveLabelLy;// 标签 自动换行布局
	private EditText mLabelEt;  // 标签EditText

	/**
	 * The text watcher keeps this in step with the field; dispatchKeyEvent reads it to tell
	 * whether the field is empty.
	 */
	private String mLabelEditStr = ""; // 输入框当前内容
	/**
	 * Rebuilt on every "完成" tap; for example, labels "cat" and "dog" give "cat,dog".
	 */
	private String mAllLabelStr = ""; // 所有标签，逗号分隔

	/**
	 * Flag values for changeLable: ADDLABEL adds a view, and any other value removes the last one.
	 */
	private final int ADDLABEL = 1;
	private final int DELLABEL = 2;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_label);
		initTitle("添加标签", null, true, true, R.drawable.ic_cancle_blue,
				"", 0, "完成", titleClickListener);
		changeBackground(R.color.white, 0, R.color.black_46,
				R.color.blue_4963);
		initView();
		initListen();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		// If the input method manager is active, the soft keyboard is toggled as the screen opens.
		if (imm.isActive()){  
		    imm.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);  
		}
	}


	private void initView() {
		mAliveLabelLy = (AutoChangeLineLayout) findViewById(R.id.topicrelease_alive_label_ly);
		mLabelEt = (EditText) findViewById(R.id.topicrelease_label_et);
	}


	private void initListen() {
		mLabelEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mLabelEditStr = s.toString();
				String emptyStr = s.toString().trim();
				LogUtil.v(TAG, "--templabel=" + mLabelEditStr+"totrim()="+emptyStr);
				// Typing "abcdefg" reaches seven characters and adds the label "abcdefg"; pasting
				// "abcdefghij" adds only "abcdefg". Typing "ab\n" adds "ab" plus the newline,
				// which trim removes when the labels are joined. Whitespace-only text and a fourth
				// label are never added.
				if (!emptyStr.equals("") && mAliveLabelLy.getChildCount() < 3 && (mLabelEditStr.endsWith("\n")||mLabelEditStr.length() >= 7)) { // 输入以换行结尾或达到7个字符时添加标签
					if (mLabelEditStr.length() > 7) {
						changeLable(ADDLABEL,
								mLabelEditStr.substring(0, 7),
								mAliveLabelLy.getChildCount());
					} else {
						changeLable(ADDLABEL,
								mLabelEditStr,mAliveLabelLy.getChildCount());
					}
					// Clearing the field calls onTextChanged again with empty text. That resets
					// mLabelEditStr to "" and adds nothing, because the trimmed text is empty.
					mLabelEt.setText("");
					mLabelEt.setHint("点击输入标签");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mLabelEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
	}
	/**
	 * 监听软键盘的删除操作
	 * 删除总的标签
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Delete on an empty field removes the last label. Checking the first ACTION_DOWN, before the
		// field handles the key, means each key press removes one label.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && mLabelEt.isFocused() && mLabelEditStr.equals("")) {	
   		changeLable(DELLABEL, "", mAliveLabelLy.getChildCount());
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * 添加或者删除已经添加的总的标签
	 * 
	 * @param flag
	 *            添加或者删除的标志,1表示添加,2表示删除
	 * @param content
	 *            内容
	 * @param pos
	 *            下标
	 */
	public void changeLable(int flag, String content, int pos) {
		// ADDLABEL builds a styled one-line TextView and appends it. pos is the child count before
		// the add, so it is 0, 1 or 2 given the three-label limit in the text watcher. Any other
		// flag removes the last child and does nothing when there are none.
		if (flag == ADDLABEL) {
			final TextView labeltv = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, Utils.dip2px(this, 6), 0);
			labeltv.setLayoutParams(params);
			labeltv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_mark));
			labeltv.setTextColor(getResources().getColor(R.color.white));
			labeltv.setTextSize(14);
			labeltv.setPadding(Utils.dip2px(this, 6), Utils.dip2px(this, 3), Utils.dip2px(this, 6), Utils.dip2px(this, 3));
			// Strips the listed ASCII and full-width punctuation and spaces, so "a b!" becomes
			// "ab". A newline is not in the set.
			String type = content.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……& ;*（）——+|{}【】‘；：”“’。，、？|-]","");
			labeltv.setText(type);
			labeltv.setLines(1);
			mAliveLabelLy.addView(labeltv);
			labeltv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first tap marks the label with the select border. A second tap on the
					// same label removes it.
					switch (pos) {
					case 0:
						if (Boolean.TRUE.equals(labeltv.getTag())) {
							mAliveLabelLy.removeView(labeltv);	
							isRemove1 = false;	
						} else {
							labeltv.setTag(Boolean.TRUE);
							labeltv.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_label_select));
						}
						break;
					case 1:
						if (Boolean.TRUE.equals(labeltv.getTag())) {
							mAliveLabelLy.removeView(labeltv);
							isRemove2 = false;
						} else {
							labeltv.setTag(Boolean.TRUE);
							labeltv.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_label_select));
						}
						break;
					case 2:
						if (Boolean.TRUE.equals(labeltv.getTag())) {				
							mAliveLabelLy.removeView(labeltv);
							isRemove3 = false;
						} else {
							labeltv.setTag(Boolean.TRUE);
							labeltv.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_label_select));			
						}						
					break;
				}
			}
		});

		} else {
			int count = mAliveLabelLy.getChildCount();
			LogUtil.v(TAG, "labelcount =" + count);		
			// The guard leaves an empty layout untouched, so Delete on an empty field with no
			// labels does nothing.
			if (count - 1 >= 0) {
				mAliveLabelLy.removeViewAt(count - 1);
			}
		}
	}

	View.OnClickListener titleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
				break;
			case R.id.title_rightbtn_ll:
				// Cleared first so that repeated taps do not append to an earlier result.
				mAllLabelStr = "";
				int count = mAliveLabelLy.getChildCount();
				if(count > 0){
				for (int i = 0; i < count; i++) {
					// Each child added by changeLable is a TextView. Texts are trimmed and joined
					// with commas, with no comma before the first.
					TextView temp = (TextView) mAliveLabelLy.getChildAt(i);
					if ("".equals(mAllLabelStr)) {
						mAllLabelStr += temp.getText().toString().trim();
					} else {
						mAllLabelStr += "," + temp.getText().toString().trim();
					}
				}
				}
				LogUtil.v(TAG, "---所有标签的值 = "+mAllLabelStr);
				// With no labels, or only labels whose text trims to empty, the result stays ""
				// and a toast asks for at least one label instead of finishing.
				if(mAllLabelStr.equals("")){
					LXToast.makeText(mContext, "需要至少一个标签..", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();
					intent.putExtra("label", mAllLabelStr);
					setResult(RESULT_OK, intent);
					finish();	
				}			
				break;
			}			
		}
	};
	private  boolean isRemove1 = false;		
	private  boolean isRemove2 = false;		
	private  boolean isRemove3 = false;		
	
	@Override
	protected void onResume() {
		super.onResume();
		// Session resume and pause are reported to the Umeng analytics agent alongside the
		// lifecycle calls.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
