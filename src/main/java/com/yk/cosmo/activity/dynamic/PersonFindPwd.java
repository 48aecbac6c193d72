/*
 * Lets a user recover a password by proving an account's security answer, then hands off to the
 * reset screen. The user types an account, picks one of three security questions from a popup that
 * slides in over the screen, and types the answer. Pressing Next checks that both fields are
 * filled, sends account, question id and answer to NetworkAgent.validateAPI, and waits with a
 * progress dialog. mHandler gets the result, closes the dialog, and either opens PersonRestPwd
 * with the same three values or shows an error toast. mQuestionId, mAccountStr and mAnswerStr are
 * shared between the click listeners and the handler.
 */
package com.yk.cosmo.activity.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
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

public class PersonFindPwd extends BaseActivity{
    /**
     * Implicit action used by createIntent, so callers start this screen by action string rather
     * than by class.
     */
    private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.PersonFindPwd";// 页面的Action；
    private AsyncImageLoader asyncImageLoader; // 图片加载器
    private MySharedPreference mySharedPreference;
    private MyProgressDialog myProgressDialog; // 对话框；
    
    private EditText account; // 要找回密码的账户
    private TextView select;    //安全问题
    private RelativeLayout selectRl; //安全选择
    private EditText answer;    //安全问题答案
    private Button next;
    private TextView mCityTv,mMotherTv,mFriendTv; //密保问题选项
    /**
     * Starts as "1", matching the city option that initUI colors blue, so a user who never opens
     * the popup submits question 1.
     */
    private String mQuestionId = "1";
    
    /**
     * Built once in initUI from its own inflated layout and shown or hidden by taps on selectRl.
     */
    private PopupWindow mValidatePw;
    // 创建启动本页面的intent
    public static Intent createIntent() {
        Intent intent = new Intent(LAUNCH_ACTION);
        return intent;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI, because findViewById returns nothing until the
        // content view exists.
        setContentView(R.layout.person_find_pwd);
        asyncImageLoader = new AsyncImageLoader(this);
        myProgressDialog = new MyProgressDialog(this);  //加载框
        mySharedPreference = new MySharedPreference(this);
        initTitle("找回密码", null, true, false, R.drawable.icon_back, null, 0, null, backListener);// 标题栏
        changeBackground(R.color.white, 0,
                R.color.black_46, R.color.blue_4963);// 改变界面颜色背景。
        
        // initUI has to run before initListent, since the listeners are attached to views that
        // initUI looks up.
        initUI();
        initListent();
    }
    
    /**
     * 初始化界面数据
     */
    private void initUI(){
        account = (EditText)findViewById(R.id.pwd_account_et);
        select = (TextView)findViewById(R.id.pwd_select_tv);
        selectRl = (RelativeLayout)findViewById(R.id.pwd_select_rl);
        answer = (EditText)findViewById(R.id.pwd_answer_et);
        next = (Button)findViewById(R.id.pwd_comit_btn);
        // 要为popupwindow绑定layout
        LayoutInflater mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mLayoutInflater.inflate(R.layout.widget_validate_popupwindow, null);
        // The popup is as wide as the screen, taken from DeviceInfo, and only as tall as its
        // content.
        mValidatePw = new PopupWindow(mView,
                DeviceInfo.getInstance(mContext).screenWidth,
                LayoutParams.WRAP_CONTENT);

        mValidatePw.setAnimationStyle(R.style.mypopwindow_anim_style);

        mCityTv = (TextView) mView.findViewById(R.id.validate_city_tv);
        // The initial highlight matches the default mQuestionId of "1"; itemsOnClick keeps the
        // highlight and the id in step after that.
        mCityTv.setTextColor(mContext.getResources().getColor(R.color.blue_4963));
        
        mMotherTv = (TextView) mView.findViewById(R.id.validate_mother_tv);
        mFriendTv = (TextView) mView.findViewById(R.id.validate_friend_tv);

        // 设置按钮监听
        mCityTv.setOnClickListener(itemsOnClick);
        mMotherTv.setOnClickListener(itemsOnClick);
        mFriendTv.setOnClickListener(itemsOnClick);
       
    }
    
    /**
     * 初始化事件监听
     */
    private void  initListent(){
        next.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View view) {
                // Trimmed values are kept in fields so the handler can forward exactly what was
                // validated; for example "  bob " is sent as "bob".
                mAccountStr = account.getText().toString().trim();
                mAnswerStr = answer.getText().toString().trim();
                // The account is checked first, so when both fields are empty only the account
                // message appears and no request is sent.
                if(mAccountStr.equals("")){
                    LXToast.makeText(mContext, "账号不能为空！", Toast.LENGTH_SHORT).show();
                }else if(mAnswerStr.equals("")){
                    LXToast.makeText(mContext, "密保问题不能为空！", Toast.LENGTH_SHORT).show();
                }else{
                    // The request is asynchronous and its outcome comes back as a message to
                    // mHandler, which is what later closes the progress dialog.
                    NetworkAgent.getInstance(mContext).validateAPI(mAccountStr,  mQuestionId, mAnswerStr, mHandler, mContext);  
                    myProgressDialog.show();
                }
                
            }
            
        });
        
        selectRl.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View view) {
                // Tapping the question row toggles the popup, so a second tap closes it without
                // changing the selection.
                if (mValidatePw.isShowing()) {
                    mValidatePw.dismiss();
                } else {
                 // 显示窗口
                    mValidatePw.showAtLocation(view, 80, 0, 0); 
                }
            }
            
        });
    }
    
    
    /**
     * Set only when Next passes its empty checks, just before the request, so they hold the values
     * of the latest submission.
     */
    private String mAccountStr;
    private String mAnswerStr;
    /**
     * Built in a field initializer on the main thread, so handleMessage runs there and can touch
     * views and start activities; the server text is read from the "response" key of the message
     * data.
     */
    public final Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            int action = msg.what;
            String response = msg.getData().getString("response");
            switch (action) {
            case MessageData.GET_VALIDATE_DATA_SUCCESS: // 密保验证请求成功
                // Only a response that Utils.judgeCodeValid accepts for "1000" moves on; "1002"
                // and every other result end in the same error toast.
                if (Utils.judgeCodeValid(response, "1000", PersonFindPwd.this)) {
                    Log.v(TAG, "---密保验证成功 =" + response);
                    if (myProgressDialog != null && myProgressDialog.isShowing()) {
                        myProgressDialog.dismiss();
                    }
                  //密保验证成功后的下一步跳转
                    Intent intent = PersonRestPwd.createIntent(); //密码重设界面
                    intent.putExtra("account", mAccountStr);
                    intent.putExtra("questionId",  mQuestionId);
                    intent.putExtra("answer",  mAnswerStr);
                    PersonFindPwd.this.startActivity(intent);
                    PersonFindPwd.this.finish();
                    
                } else if (Utils.judgeCodeValid(response, "1002", PersonFindPwd.this)){
                    if (myProgressDialog != null && myProgressDialog.isShowing()) {
                        myProgressDialog.dismiss();
                    }
                    LXToast.makeText(PersonFindPwd.this, "账号或密保错误!", Toast.LENGTH_SHORT).show();
                }else{
                    if (myProgressDialog != null && myProgressDialog.isShowing()) {
                        myProgressDialog.dismiss();
                    }
                    LXToast.makeText(PersonFindPwd.this, "账号或密保错误!", Toast.LENGTH_SHORT).show();
                } 
                break;
            // A failed request also closes the dialog, so the user can edit the fields and press
            // Next again.
            case MessageData.GET_VALIDATE_DATA_FAIL: // 密保验证请求失败
                if (myProgressDialog != null && myProgressDialog.isShowing()) {
                    myProgressDialog.dismiss();
                }
                LXToast.makeText(PersonFindPwd.this, "账号或密保错误！", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
            }
        };
    };
   
    
 // 标题栏的监听事件
    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // Only the title bar's back_ll view closes the screen; any other id routed here does
            // nothing.
            case R.id.back_ll:
                PersonFindPwd.this.finish();
                break;

            default:
                break;
            }
        }
    };
    
 // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // The popup closes first on any item tap, before the chosen item's id is checked.
            mValidatePw.dismiss();
            switch (v.getId()) {
            case R.id.validate_city_tv:
                // Each case sets the question id sent to the server and the label in select, then
                // colors the chosen item blue_4963 and the other two black_46, so one option is
                // highlighted at a time.
                mQuestionId = "1";
                select.setText(R.string.validate_city);
                mCityTv.setTextColor(mContext.getResources().getColor(
                        R.color.blue_4963));
                mMotherTv.setTextColor(mContext.getResources().getColor(
                        R.color.black_46));
                mFriendTv.setTextColor(mContext.getResources().getColor(
                        R.color.black_46));
                
                break;
            case R.id.validate_mother_tv:
                mQuestionId = "2";
                select.setText(R.string.validate_mother);
                mCityTv.setTextColor(mContext.getResources().getColor(
                        R.color.black_46));
                mMotherTv.setTextColor(mContext.getResources().getColor(
                        R.color.blue_4963));
                mFriendTv.setTextColor(mContext.getResources().getColor(
                        R.color.black_46));
               
                break;
            // Question 3; after these statements control reaches default, which only breaks.
            case R.id.validate_friend_tv:
                mQuestionId = "3";
                select.setText(R.string.validate_friend);
                mCityTv.setTextColor(mContext.getResources().getColor(
                        R.color.black_46));
                mMotherTv.setTextColor(mContext.getResources().getColor(
                        R.color.black_46));
                mFriendTv.setTextColor(mContext.getResources().getColor(
                        R.color.blue_4963));
                
            default:
                break;
            }
        }
    };
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume here and onPause below are called as a pair, keeping the
        // analytics session in step with the activity lifecycle.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
 
}
