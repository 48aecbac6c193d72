/*
 * Lets a newly registered user set a security question and answer, or skip that step. The user
 * picks one of three questions from a bottom popup, types an answer and submits it through
 * NetworkAgent.profilseAPI, using the sKey and UID read from MySharedPreference in onCreate. The
 * network result comes back to mHandler as a message whose bundle holds the reply under
 * "response". On success, or on the title bar's skip button, the activity opens the follow-up
 * guide screens. The "isControlView" intent extra decides whether DynamicMain is also started and
 * the stored flag cleared. initUI must run before initListent, because the listeners use views and
 * the popup that initUI creates.
 */
package com.yk.cosmo.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.LXToast;
import com.yk.cosmo.view.MyProgressDialog;

public class PersonRegisterSuccess extends BaseActivity {

	/**
	 * Action string for the implicit intent built by createIntent, so the manifest must declare it
	 * for this activity.
	 */
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.PersonRegisterSuccess";
	
	private ImageView flash;
	private EditText answer;
	private Button  comit;
	private TextView validate;
	private RelativeLayout  validateRl;
	private PopupWindow mValidatePw;
	private TextView mCityTv;
	private TextView mMotherTv;
	private TextView mFriendTv;
	
	private MyProgressDialog myProgressDialog;
	private  MySharedPreference mySharedPreference;
	
	
	/** 用户 ID **/
	private String mUid;
	/** 问题 ID **/
	private String mQuestionId="1";
	/** 登入验证标识码 **/
	private String sKey;
	private AsyncImageLoader asyncImageLoader;
	
	/**
	 * Read from the "isControlView" extra and false when the extra is absent; when true, both exit
	 * paths start DynamicMain and clear the saved flag.
	 */
	private boolean mIsControlView;
	
	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}
	
	/**
	 * Runs on the UI thread, so the network layer posts its result here instead of touching views
	 * itself.
	 */
	public final Handler mHandler = new Handler() {//跟新UI要handler或者inputThread
        public void handleMessage(Message msg){
        	int action  =  msg.what;
    		String response = msg.getData().getString("response");
    		switch (action) {
    		case MessageData.GET_PROFILSE_SUCCESS:
    			// Only a reply that Utils.judgeCodeValid accepts against code 1000 counts as
    			// success; any other reply just closes the progress dialog, with no toast here.
    			if(Utils.judgeCodeValid(response, "1000", PersonRegisterSuccess.this)){
    				Log.v(TAG, "---密保提交成功 =" + response);
    				if (myProgressDialog != null && myProgressDialog.isShowing()) {
						myProgressDialog.dismiss();
					}
    				LXToast.makeText(
    						PersonRegisterSuccess.this, "密保提交成功！",
    						Toast.LENGTH_SHORT).show();
    				Log.v(TAG, "---------mIsControlView="+mIsControlView);
    				if(mIsControlView){
    					Intent intent = DynamicMain
    							.createIntent();
    					startActivity(intent);
    					mySharedPreference.saveRegisControlView(false);
    				}
    				// finish() only marks the activity to close, so the startActivity calls below
    				// still run. GuideAttentionActivity is started last and ends up above
    				// GuideAttentionSuccessActivity.
    				finish();
    				Intent success = new Intent(PersonRegisterSuccess.this, GuideAttentionSuccessActivity.class);
    				startActivity(success);

    				Intent intent = GuideAttentionActivity.createIntent();
					startActivity(intent);
    			} else if (myProgressDialog != null && myProgressDialog.isShowing()) {
    				myProgressDialog.dismiss();
    			}
    			break;
    			
    		// Transport-level failure, as opposed to a server reply that was rejected above.
    		case MessageData.GET_PROFILSE_FAIL:
    			
    			if (myProgressDialog != null && myProgressDialog.isShowing()) {
					myProgressDialog.dismiss();
				}
				LXToast.makeText(
						PersonRegisterSuccess.this, "密保提交失败！",
						Toast.LENGTH_SHORT).show();
    			break;
    			
    		}        	        	
        }
    };

	/**
	 * Title bar handler: back closes the screen, and "跳过" skips setting a security question.
	 */
	OnClickListener l = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
				break;

				case R.id.title_rightbtn_ll:
					if (mIsControlView) {
						Intent intent = DynamicMain
								.createIntent();
						startActivity(intent);
						mySharedPreference.saveRegisControlView(false);
					}

					// Unlike the success path, the skip path tags both guide screens with "from" =
					// "from_otherLogin".
					Intent success = new Intent(PersonRegisterSuccess.this, GuideAttentionSuccessActivity.class);
					success.putExtra("from","from_otherLogin");
					startActivity(success);

					Intent intent = GuideAttentionActivity.createIntent();
					intent.putExtra("from", "from_otherLogin");
					startActivity(intent);
					finish();
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_register_success);
		
		asyncImageLoader = new AsyncImageLoader(this);
		myProgressDialog = new MyProgressDialog(this);
		mySharedPreference = new MySharedPreference(this);
		
		initTitle("注册成功",null , false, true, 0,null,0, "跳过", l);
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);
		
		mUid = mySharedPreference.getUID();
		// Defaults to false when the launching intent has no such extra.
		mIsControlView = getIntent().getBooleanExtra("isControlView", false);
		
		
		sKey = mySharedPreference.getSkey();
			
		initUI();
		initListent();

	}
	
	
	private void initUI() {

		flash = (ImageView) findViewById(R.id.rigister_flash);
	 	validate= (TextView) findViewById(R.id.validate_selsect_tv);
	 	validateRl = (RelativeLayout) findViewById(R.id.validate_ly);
	 	answer = (EditText) findViewById(R.id.validate_answer_et);
	 	comit=  (Button) findViewById(R.id.validate_comit_btn);
	 	
		
 		//创建密保问题选择 popupwindow
 		LayoutInflater mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
 		// 引入窗口配置文件
 		View mView = mInflater.inflate(R.layout.widget_validate_popupwindow, null);
 		
 		// The popup spans the full screen width and wraps its content height.
 		mValidatePw = new PopupWindow(mView,DeviceInfo.getInstance(mContext).screenWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
 		mValidatePw.setAnimationStyle(R.style.mypopwindow_anim_style);
 		mCityTv = (TextView)mView.findViewById(R.id.validate_city_tv);
		// Starts highlighted because mQuestionId defaults to "1", so the initial highlight and the
		// default question match.
		mCityTv.setTextColor(mContext.getResources().getColor(R.color.blue_4963));
 		mMotherTv =(TextView)mView.findViewById(R.id.validate_mother_tv);
 		mFriendTv = (TextView)mView.findViewById(R.id.validate_friend_tv);
 		mCityTv.setOnClickListener(itemsOnClick);
 		mMotherTv.setOnClickListener(itemsOnClick);
 		mFriendTv.setOnClickListener(itemsOnClick);
 		

	}
	
	
	
	

	 /**
	  * Dismisses the popup first, then sets mQuestionId, the label and the colours together, so
	  * exactly one option is blue. For example, tapping the mother option gives id "2", and only
	  * that option turns blue.
	  */
	 private  OnClickListener itemsOnClick = new View.OnClickListener(){

		    public void onClick(View v) {

		     mValidatePw.dismiss();
		     switch (v.getId()) {  
		     case R.id.validate_city_tv:  
		    	 mQuestionId="1";
		    	 validate.setText(R.string.validate_city);
		    	 mCityTv.setTextColor(mContext.getResources().getColor(R.color.blue_4963));
		    	 mMotherTv.setTextColor(mContext.getResources().getColor(R.color.black_46));
		    	 mFriendTv.setTextColor(mContext.getResources().getColor(R.color.black_46));
		    	 
		    break;  
		     case R.id.validate_mother_tv:  
		    	 mQuestionId="2";
		    	 validate.setText(R.string.validate_mother);
		    	 mCityTv.setTextColor(mContext.getResources().getColor(R.color.black_46));
		    	 mMotherTv.setTextColor(mContext.getResources().getColor(R.color.blue_4963));
		    	 mFriendTv.setTextColor(mContext.getResources().getColor(R.color.black_46));
		    	 
		    break;
		     case R.id.validate_friend_tv:  
		    	 mQuestionId="3";
		    	 validate.setText(R.string.validate_friend);
		    	 mCityTv.setTextColor(mContext.getResources().getColor(R.color.black_46));
		    	 mMotherTv.setTextColor(mContext.getResources().getColor(R.color.black_46));
		    	 mFriendTv.setTextColor(mContext.getResources().getColor(R.color.blue_4963));
		    	 break; 
		     

		     default:  
		    break;  
		     }

		    }

		   };
	
	
	
	

	private void initListent() {
		//点击显示或隐藏密保问题选择框
		validateRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap on the row toggles the popup, which opens anchored to the bottom of the
				// window.
				if (mValidatePw.isShowing()) {
					mValidatePw.dismiss();
				} else {
					mValidatePw.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				}

				
				
			}
		});
		
		
		comit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Surrounding spaces are trimmed, so an answer made only of spaces counts as empty
				// and is rejected.
				String an = answer.getText().toString().trim();

				if ((answer != null) && !"".equals(an) ) {
					 myProgressDialog.setTitle("正在提交...");
					 myProgressDialog.show();
					 // Only the answer and question id are sent along with the credentials; every
					 // other profile field is passed as null. The result arrives in mHandler.
					 NetworkAgent.getInstance(mContext).profilseAPI(sKey,mUid,null, null, null, null, null, null, an,
							 mQuestionId, null, null, mHandler);
				} else {
					LXToast.makeText(mContext,
							"密保不能为空.", Toast.LENGTH_SHORT).show();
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
