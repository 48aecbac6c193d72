/*
 * Runs the app's main screen. It is a TabHost whose five tabs host the home, recommend, group,
 * library and dynamic activities, and a hidden row of four radio buttons switches between them
 * while their icons and text colours are repainted. onCreate finds the views, registers a receiver
 * for "action_turn_group", starts location reporting when the stored UID is not "0", and requests
 * hot search terms; the tabs themselves are built in the first onResume. Network replies and
 * ad-hide ticks all come back through one Handler, which stores results in MySharedPreference or
 * CosmoDatabase and toggles indicators. VIEW intents, at creation and through onNewIntent, are
 * parsed by turnActivity and routed through Utils.turnType.
 */
package com.yk.cosmo.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.activity.dynamic.DynamicMain;
import com.yk.cosmo.activity.group.GroupHome;
import com.yk.cosmo.activity.home.HomeActivity;
import com.yk.cosmo.activity.library.LibraryHomeActivity;
import com.yk.cosmo.activity.recommend.RecommendHomeActivity;
import com.yk.cosmo.data.AD3_0Data;
import com.yk.cosmo.data.DynamicData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.UserAttitudesData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.database.UserViewpointTable;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.LXToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deprecation warnings are suppressed because the screen uses TabActivity, the old Notification
 * constructor with setLatestEventInfo, and Resources.getDrawable/getColor without a theme.
 */
@SuppressWarnings("deprecation")
public class TabHostActivity extends TabActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    private static final String  TAG = "TabHostActivity";
    /**
     * Number of radio buttons looked up in initRadios; setupIntent adds five tabs, so button index
     * and tab index differ and onClick maps buttons to tab tags by name.
     */
    private static final int tabCount = 4;
    /**
     * Action placed on the intent from createIntent; that intent names no component, so it
     * resolves through intent filters.
     */
    private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.TabHostActivity";
    /**
     * Static, so the mode last set by switchMode can be read without a reference to this activity.
     */
    public static int mMode = 0;
    /**
     * True until the first onResume, which uses it to build the tabs once rather than on every
     * resume.
     */
    private boolean mJustStart = true;
    private TabHost mHost;
    private RadioGroup localRadioGroup;
    private RadioButton[] mRadioButtons;
    private TextView msgCountTv;
    private MySharedPreference mySharedPreference;
    /**
     * Read from preferences in onCreate.
     */
    private boolean IsFirst=true;
    //广告页面变量
    private LinearLayout mADbgLy;
    private ImageView mAdImgVf;//广告图片
    private AsyncImageLoader mImageLoader ;
    /**
     * Message code the ad timer posts to the handler to hide the ad overlay and cancel that timer.
     */
    private static final int OVERANIM =11;
   //Timer
    private Timer timer;
    /**
     * Polling timer and task created by getGroupMessage and cancelled in onPause; a cancelled
     * Timer cannot be rescheduled, so each call builds a fresh pair.
     */
    private TimerTask timerTask;
    
    /**
     * Timer that hides the ad overlay; created in showAD and cancelled by the handler on the first
     * OVERANIM message.
     */
    Timer mtimer;
    
    //设备震动
    Vibrator vibrator;
    /**
     * Holds the MediaPlayer from the last setMediaPlayer call.
     */
    MediaPlayer player; 
    //设备信息
    DeviceInfo mDeviceInfo;
    
    /**
     * Per-user table name, UserViewpointTable.TABLE_NAME followed by the UID; it is set only when
     * the UID is not "0" and otherwise stays null.
     */
    private String mUserViewpointTabelName;
    String mTableName ;
    private CosmoDatabase db;
    
    private int mLastLac = -1;
    /**
     * Builds an intent carrying LAUNCH_ACTION instead of an explicit class.
     */
    public static Intent createIntent(){
        Intent intent=new Intent(LAUNCH_ACTION);
        return intent;
    }
    
    private ImageView DynamicTrip;
    /**
     * Per-tab dynamic entries from the last GET_DYNAMIC_SUCCESS reply; the list is replaced on
     * each reply.
     */
    private List<DynamicData.tabs> datas=new ArrayList<DynamicData.tabs>();
    
    /**
     * Views are found in initUI before initRadios and before any handler message can touch them.
     * turnActivity runs last, so a deep link in the launching intent is routed only after the
     * screen is wired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintab);
        mHost = getTabHost();
        mySharedPreference=new MySharedPreference(getApplicationContext());
        mImageLoader = new AsyncImageLoader(this);
        IsFirst=mySharedPreference.getFirstTabHost();
        //设备相关信息
		mDeviceInfo = new DeviceInfo(this);
		// For a UID of "0" the table name is not built; updateUserAttitude and onResume check the
		// same UID before using per-user data.
		if(!mySharedPreference.getUID().equals("0")){
            mUserViewpointTabelName = UserViewpointTable.TABLE_NAME + mySharedPreference.getUID();
        }
        db = CosmoDatabase.getInstance(this);
        initUI();
        initRadios();
        // Unregistered in onDestroy.
        registerReceiver(mReceiver, new IntentFilter("action_turn_group"));
        // The location client exists only for UIDs other than "0". The listener is registered and
        // the options are set before start(), so the first fix already reaches MyLocationListener
        // with address lookup enabled.
        if(!mySharedPreference.getUID().equals("0")){
            // 启动定位服务
            mLocationClient = new LocationClient(getApplicationContext());
            mMyLocationListener = new MyLocationListener();
            mLocationClient.registerLocationListener(mMyLocationListener);
            InitLocation();
            mLocationClient.start();
         }
        /*DB_SearchHot_Api*/
        NetworkAgent.getInstance(this).getDBSearchHotApi("20", handler);
        LogUtil.v(TAG, "----oncreate" );
        // Deep links arriving after creation come through onNewIntent instead.
        turnActivity(getIntent());
    }
   
    private void initUI(){
    	mADbgLy=(LinearLayout) findViewById(R.id.tabhost_ad_bg_ly);
        mAdImgVf = (ImageView)findViewById(R.id.tabhost_ad_vf);
        // Fades the ad overlay from fully transparent to opaque over 1000 ms when it is next
        // drawn.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(1000);
        mADbgLy.setAnimation(animation);
        msgCountTv = (TextView) findViewById(R.id.main_tab_groupmessage_count);
        DynamicTrip=(ImageView) findViewById(R.id.main_tab_dynamic_trip);
    }

    /**
     * The pattern waits 100 ms, vibrates 400, waits 100 and vibrates 400; repeat index -1 runs it
     * once. The notification sound then plays, and onStop cancels any vibration still running.
     */
    public void setVibrator(){
    	vibrator=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);  
    	long[] pattern = {100,400,100,400};   // 停止 开启 停止 开启  
    	vibrator.vibrate(pattern,-1);           //-1不重复，0循环震动  
    	//设置铃声
    	setMediaPlayer();
    }
    
    
    /**
     * Each call creates a new MediaPlayer on the default notification sound and overwrites player.
     */
    public void setMediaPlayer(){
    	Uri notification =   
    			RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  
    	player = MediaPlayer.create(this,notification); //系统默认的消息铃声  
    	player.start();  
    }
	/**
	 * Buttons are found by the tags "radio_button0" to "radio_button3" inside a group hidden with
	 * GONE. findViewWithTag returns null for a tag that is not there, so all four tags must exist
	 * or setOnClickListener throws.
	 */
	private void initRadios()
	{
		localRadioGroup = ((RadioGroup)findViewById(R.id.maintab_rg));
		localRadioGroup.setVisibility(View.GONE);
		mRadioButtons = new RadioButton[tabCount];
		for (int j = 0; j < tabCount; j++)
		{
			String tag = "radio_button" + j;
			mRadioButtons[j] = ((RadioButton)localRadioGroup.findViewWithTag(tag));
			mRadioButtons[j].setOnClickListener(this);
		}
	}
	
	// 设置所有子模块的view
	private void setupIntent(){
		// Clearing first lets a repeat call rebuild all five tabs from scratch; tab_home is
		// selected, although no button in onClick leads to it.
		mHost.clearAllTabs();
		mHost.addTab(mHost.newTabSpec("tab_home").setIndicator("tab_home").setContent(HomeActivity.createIntent()));
		mHost.addTab(mHost.newTabSpec("tab_recommend").setIndicator("tab_recommend").setContent(RecommendHomeActivity.createIntent()));
		mHost.addTab(mHost.newTabSpec("tab_group").setIndicator("tab_group").setContent(GroupHome.createIntent()));
		mHost.addTab(mHost.newTabSpec("tab_library").setIndicator("tab_library").setContent(LibraryHomeActivity.createIntent()));
		mHost.addTab(mHost.newTabSpec("tab_dynamic").setIndicator("tab_dynamic").setContent(DynamicMain.createIntent()));
		mHost.setCurrentTabByTag("tab_home");
	}

	/**
	 * Stores the index in the static mMode and toggles the matching button; the index must be 0 to
	 * 3 or the array access throws.
	 */
	private void switchMode(int paramInt)
	{
		//设置当前模块
		mMode = paramInt;
		mRadioButtons[mMode].toggle();
	}

	/**
	 * Left empty; buttons react through onClick instead.
	 */
	@Override
	public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
	{
	}

	/**
	 * Button 0 opens tab_recommend, 1 tab_group, 2 tab_library and 3 tab_dynamic. Clicking the tab
	 * already shown does nothing, so icons are repainted only on a real switch. Opening
	 * tab_dynamic also hides the new-dynamic dot that the handler sets.
	 */
	@Override
	public void onClick(View v) {
		if(v == mRadioButtons[0]){
			if(mHost != null && !mHost.getCurrentTabTag().equals("tab_recommend")){
				mHost.setCurrentTabByTag("tab_recommend");
				changeMenuShow(0);
			}
		}else if(v == mRadioButtons[1]){
			if(mHost != null && !mHost.getCurrentTabTag().equals("tab_group"))
			{
				mHost.setCurrentTabByTag("tab_group");
				changeMenuShow(1);
			}
		}else if(v == mRadioButtons[2]){
			if(mHost != null && !mHost.getCurrentTabTag().equals("tab_library"))
			{
				mHost.setCurrentTabByTag("tab_library");
				changeMenuShow(2);
			}
		}
		else if (v==mRadioButtons[3]) {
			if(mHost != null && !mHost.getCurrentTabTag().equals("tab_dynamic")){
				mHost.setCurrentTabByTag("tab_dynamic");
				changeMenuShow(3);
				DynamicTrip.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Gives exactly one button its _click icon and blue text and the other three their default
	 * icon and colour. Types 0 to 3 match button indices; any other value changes nothing.
	 */
	public void changeMenuShow(int type){
		switch(type){
		case 0:
			mRadioButtons[0].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_recom_click), null, null);
			mRadioButtons[0].setTextColor(getResources().getColor(R.color.blue_4963));
			mRadioButtons[1].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_spot_default), null, null);
			mRadioButtons[1].setTextColor(getResources().getColor(R.color.c_tabhost_default));
			mRadioButtons[2].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_planet_default), null, null);
			mRadioButtons[2].setTextColor(getResources().getColor(R.color.c_tabhost_default));
			mRadioButtons[3].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_flash_default), null, null);
			mRadioButtons[3].setTextColor(getResources().getColor(R.color.c_tabhost_default));
			break;
		case 1:
			mRadioButtons[0].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_recom_default), null, null);
			mRadioButtons[0].setTextColor(getResources().getColor(R.color.c_tabhost_default));
			mRadioButtons[1].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_spot_click), null, null);
			mRadioButtons[1].setTextColor(getResources().getColor(R.color.blue_4963));
			mRadioButtons[2].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_planet_default), null, null);
			mRadioButtons[2].setTextColor(getResources().getColor(R.color.c_tabhost_default));
			mRadioButtons[3].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_flash_default), null, null);
			mRadioButtons[3].setTextColor(getResources().getColor(R.color.c_tabhost_default));
			break;
		case 2:
			mRadioButtons[0].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_recom_default), null, null);
			mRadioButtons[0].setTextColor(getResources().getColor(R.color.c_tabhost_default));
			mRadioButtons[1].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_spot_default), null, null);
			mRadioButtons[1].setTextColor(getResources().getColor(R.color.c_tabhost_default));
			mRadioButtons[2].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_planet_click), null, null);
			mRadioButtons[2].setTextColor(getResources().getColor(R.color.blue_4963));
			mRadioButtons[3].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_flash_default), null, null);
			mRadioButtons[3].setTextColor(getResources().getColor(R.color.c_tabhost_default));
			break;
		case 3:
			mRadioButtons[0].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_recom_default), null, null);
			mRadioButtons[0].setTextColor(getResources().getColor(R.color.c_tabhost_default));
			mRadioButtons[1].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_spot_default), null, null);
			mRadioButtons[1].setTextColor(getResources().getColor(R.color.c_tabhost_default));
			mRadioButtons[2].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_planet_default), null, null);
			mRadioButtons[2].setTextColor(getResources().getColor(R.color.c_tabhost_default));
			mRadioButtons[3].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_flash_click), null, null);
			mRadioButtons[3].setTextColor(getResources().getColor(R.color.blue_4963));
			break;
		}
	}
	
	
	/**展示广告*/
	public void showAD(){
		// The flag is cleared even when no ad data is stored or the ad is outside its time window.
		mySharedPreference.saveShowADPopular(false);
		String adDataStr=mySharedPreference.getADPopularData();
		// An empty stored string hides the overlay. Otherwise the overlay is shown only while the
		// current time lies within startTime to endTime inclusive, and a tap anywhere on it hides
		// it.
		if(!adDataStr.equals("")){
			mADbgLy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mADbgLy.setVisibility(View.GONE);
				}
			});
			AD3_0Data adData=AD3_0Data.parserAD(adDataStr);
			Long nowTime=System.currentTimeMillis();
			if(adData.startTime<=nowTime && nowTime<=adData.endTime){
				mADbgLy.setVisibility(View.VISIBLE);
				// The prefix defaults to "00", fully transparent. From 0.07 up, the alpha is
				// scaled to 0..255 and written as hex: bgAlpha 0.5 gives (int)127.5 = 127, "7f",
				// so the colour is "#7f" plus bgRGB. The lowest accepted value, 0.07, gives 17,
				// "11", so the prefix always has two digits; 0.05 would give 12, just "c".
				String alpa="00";
				 Double bgAlpha = adData.bgAlpha;
				 if(null != bgAlpha && !(bgAlpha < 0.07)){
 	                int  alarm=(int) (adData.bgAlpha*255);    
					 alpa = Integer.toHexString(alarm);
				 }
				  LogUtil.v(TAG, "---10进制 =" + (int) (adData.bgAlpha*255)+ "---alpa="+alpa+"---bgalpha="+adData.bgAlpha);
				  String colorbg="#"+alpa+adData.bgRGB;
				  LogUtil.v(TAG, "color ="+ colorbg);
				  mADbgLy.setBackgroundColor(Color.parseColor(colorbg));
			      mADbgLy.setGravity(Gravity.CENTER);
				  // LinearLayout.LayoutParams takes pixels, so the ad's width and height are used
				  // as pixel sizes.
				  LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adData.width, adData.height);
				  mAdImgVf.setLayoutParams(lp);
				  // A non-null return is applied at once; the callback sets the drawable when an
				  // image is delivered later.
				  Drawable cachedImage = mImageLoader.loadDrawable(adData.img, "thumbnail", new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						mAdImgVf.setBackgroundDrawable(imageDrawable);
					}
				  });
				  if (null != cachedImage)
				  {
					  mAdImgVf.setBackgroundDrawable(cachedImage);
				  }
				  // The period is the ad's delay in seconds plus one second, in ms: delay 3 gives
				  // 4000. The timer would repeat at that period, but the handler cancels it on the
				  // first OVERANIM, so the overlay hides once.
				  int delar = (adData.delay*1000)+1000;
				  TimerTask task = new TimerTask(){
			        @Override
			        public void run(){
			        	Message msg = new Message();  
			            msg.what = OVERANIM;  
			            handler.sendMessage(msg); 
			        	}
			        };
			   // A daemon timer does not keep the process alive. run() posts to the handler
			   // because the view may only be changed on the UI thread.
			   mtimer = new Timer(true); 
		       mtimer.schedule(task, delar, delar); //广告展示delay秒后隐藏   
			}
		}else{
			mADbgLy.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	 super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Only for UIDs other than "0". It makes sure the user's viewpoint table exists, then requests
	 * "viewpoint" attitudes newer than the stored viewpoint timestamp. The reply arrives as
	 * GET_USER_ATTITUDES_SUCCESS, which saves the new server time for the next request.
	 */
	public void updateUserAttitude(){
		if(!mySharedPreference.getUID().equals("0")){
            CosmoDatabase.createUserViewpointTable(mUserViewpointTabelName);
            NetworkAgent.getInstance(this).getUserAttitudesApi("viewpoint",String.valueOf(mySharedPreference.getUserAttitudeTimestampViewpoint(mySharedPreference.getUID())),handler);
        }
	}

    //Handler
    private Handler handler = new Handler(){
        // Network replies carry their body under the "response" key of the message data; OVERANIM
        // messages carry none, so response is null for them.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int action = msg.what;
            Bundle bundle = msg.getData();
            String response = bundle.getString("response");
            switch(action){
            case OVERANIM:
            	if(mADbgLy!=null){
            		mADbgLy.setVisibility(View.GONE);
            	}
            	if(mtimer !=null){
            		mtimer.cancel();
            	}
            	break;
            // The upload result is only checked for code "1000" through Utils.judgeCodeValid;
            // nothing is stored.
            case MessageData.PUT_USER_LOCATION_SUCCESS:
            	Utils.judgeCodeValid(response, "1000", TabHostActivity.this);
            	break;
            case MessageData.GET_DB_SEARCH_HOT_SUCCESS:
            	if(Utils.judgeCodeValid(response, "1000", TabHostActivity.this)){
            		// The raw JSON is cached only when the code is "1000".
            		mySharedPreference.saveResponse("librarysearch",response);
            	}
            	break;
            case MessageData.GET_USER_ATTITUDES_SUCCESS:
                // 用户表态信息
                if(Utils.judgeCodeValid(response, "1000", TabHostActivity.this)){
                	// type stays "" when the JSON lacks it or fails to parse, which leads to the
                	// final else.
                	String type = "";
                	try {
						  type = new JSONObject(response).getString("type");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
                	if("viewpoint".equals(type)){
                		UserAttitudesData data = UserAttitudesData.parserResponseDataFromJSON(response);
                	    try {
                          // optLong yields 0 when serverTime is absent, so the next request would
                          // then start from timestamp 0.
                          long serverTime = new JSONObject(response).optLong("serverTime");
                          mySharedPreference.saveUserAttitudeTimestampViewpoint(serverTime,mySharedPreference.getUID()); 
                        } catch (JSONException e) {
                          e.printStackTrace();
                        }
                	    if(!"".equals(data.viewpoints)){
                	          db.replaceUserViewpointList(data.viewpoints, mUserViewpointTabelName);
                	    }
                	}else if("groupTopic".equals(type)){
                	    UserAttitudesData data = UserAttitudesData.parserResponseDataFromJSON(response);
                	    try {
                          long serverTime = new JSONObject(response).optLong("serverTime");
                          mySharedPreference.saveTopicPreferUpdate(serverTime,mySharedPreference.getUID()); 
                        } catch (JSONException e) {
                          e.printStackTrace();
                        }
                	    if(!"".equals(data.groupTopics)){
                	          // Group-topic attitudes go into the same per-user viewpoint table as
                	          // viewpoints; only the timestamp preference they update differs.
                	          db.replaceUserViewpointList(data.groupTopics, mUserViewpointTabelName);
                	    }
                	}else{
                	    // Any other type leaves handleMessage here, before the break.
                	    return;
                	}
                }
                break;
            case MessageData.GET_USER_ATTITUDES_FAIL:
               LXToast.makeText(TabHostActivity.this, "获取用户表态信息失败", Toast.LENGTH_SHORT).show();
               break;
            case MessageData.GET_DYNAMIC_SUCCESS:
            	// 首页动态数量
            	if(Utils.judgeCodeValid(response, "1000", TabHostActivity.this)){
            		// Sums count over all tabs and compares it with the total saved last time.
            		// Example: saved 5, tabs with 2 and 4 give 6, so 6 is saved and the dot is
            		// shown; a total equal to or below the old one hides it. Because each new
            		// total is saved, the dot shows only on a reply whose total rose.
            		datas.clear();
					datas=DynamicData.parseTabsDatasFromJSON(response);
					int count=0;
					int oldCount=mySharedPreference.getDynamicCount();
					for (int i = 0; i < datas.size(); i++) {
						count+=datas.get(i).count;
					}
					mySharedPreference.saveDynamicCount(count);
					if(count<=oldCount){
						DynamicTrip.setVisibility(View.GONE);
					}else{
						DynamicTrip.setVisibility(View.VISIBLE);
					}
            	}
                break;
            default:
                break;
            }
        }
    };

	/**
	 * Only "action_turn_group" is acted on; its "type" and "id" extras go to turnGroup.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent i_getvalue) {
	    		String action = i_getvalue.getAction();
	    		String type = i_getvalue.getStringExtra("type");
	    		String id = i_getvalue.getStringExtra("id");
	    		LogUtil.v(TAG, "--broadcastReceiver----action="+action+"--type="+type+"--id="+id);
		    	if("action_turn_group".equals(action)){
		    		turnGroup(type,id);
		    	}
	    }
	};
	
	
	 /**
	  * Requests user messages 10 s after the call and then every 60 s on a daemon timer thread,
	  * posting replies to handler. onPause cancels the timer, so polling resumes only if this
	  * method is called again.
	  */
	 public void getGroupMessage(){
	        //启动定时程序
	        timerTask = new TimerTask(){
	        @Override
	        public void run(){
	            NetworkAgent.getInstance(TabHostActivity.this).getUserMessageApi(handler);
	            }
	        };
	        
	        timer = new Timer(true); 
	        timer.schedule(timerTask, 10*1000, 60*1000); //延时10秒后执行，每60秒执行一次   
	    } 
	 
	 /**
	  * Switches to tab_group and paints the buttons as changeMenuShow(1) does. It then passes type
	  * and id to Utils.turnType, with empty strings for its other two arguments.
	  */
	 public void turnGroup(String type,String id){
			mHost.setCurrentTabByTag("tab_group");
			mRadioButtons[0].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_recom_default), null, null);
			mRadioButtons[0].setTextColor(getResources().getColor(R.color.c_tabhost_default));
			mRadioButtons[1].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_spot_click), null, null);
			mRadioButtons[1].setTextColor(getResources().getColor(R.color.blue_4963));
			mRadioButtons[2].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_planet_default), null, null);
			mRadioButtons[2].setTextColor(getResources().getColor(R.color.c_tabhost_default));
			mRadioButtons[3].setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_flash_default), null, null);
			mRadioButtons[3].setTextColor(getResources().getColor(R.color.c_tabhost_default));
			
			
			Utils.turnType(TabHostActivity.this, type, "", id, "");
	 }
    /**
     * 创建未读消息通知
     */
    public void createNotification(String Quantity) {
       // 获取NotificationManager实例
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 实例化Notification
        int icon = R.drawable.ic_launcher;
        CharSequence tickerText = "小宇宙";
        long when = System.currentTimeMillis();
        // The unread count is embedded as given, so Quantity "3" yields the message
        // "您有3条未读消息,请及时读取。".
        Notification notification = new Notification(icon, tickerText, when);
        // 定义Notification的各种属性
        notification.defaults |= Notification.DEFAULT_ALL;
        // Plain assignment replaces any earlier flags and leaves only FLAG_AUTO_CANCEL, so tapping
        // the notification removes it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        //设置通知的事件消息  
        Context context = getApplicationContext();
        CharSequence contentText = "您有"+Quantity+"条未读消息,请及时读取。";
        Intent notificationIntent = new Intent(context, TabHostActivity.class);
        // Tapping opens TabHostActivity. notify below uses id 0, so each call replaces the
        // previous unread notice instead of adding another.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification.setLatestEventInfo(context, tickerText, contentText, contentIntent);
        // 把Notification传递给NotificationManager
        notificationManager.notify(0, notification);
    }

	/**
	 * The first resume builds the tabs and selects mode 0. Attitudes are refreshed when no time is
	 * saved (0) or at least 300000 ms (5 minutes) have passed: saved at t, a resume at t+240000
	 * skips and one at t+300000 refreshes. The time is saved even for UID "0", where
	 * updateUserAttitude does nothing.
	 */
	@Override
	protected void onResume() {
	  super.onResume();
	  if (mJustStart){
	      mJustStart = false;
	      setupIntent();
	      switchMode(0);
	   }
	   TCAgent.onResume(this);
       MobclickAgent.onResume(this);
	   //查看是否需要刷新用户表态信息
	   if(mySharedPreference.getUserAttitudesUpdate()==0 || 
				(System.currentTimeMillis()-mySharedPreference.getUserAttitudesUpdate()>=1000*60*5)){
			LogUtil.v(TAG, "--------刷新用户表态--一5分钟一次");
			updateUserAttitude();
			mySharedPreference.saveUserAttitudesUpdate(System.currentTimeMillis());
	   }
	   // The unread badge is hidden on every resume; for users other than "0" the dynamic counts
	   // are then requested from the stored dynamic server time.
	   msgCountTv.setVisibility(View.GONE);
	   if(!mySharedPreference.getUID().equals("0")){
		  //首页 动态情况
		  NetworkAgent.getInstance(this).getDynamicApi(mySharedPreference.getUID(),String.valueOf(mySharedPreference.getDynamicServerTime(mySharedPreference.getUID())), handler);
	   }
	}
	
	@Override
	protected void onStart() {
	 super.onStart();
	}
	
	/**
	 * Stops the message poll and the location client and pauses both analytics agents; onResume
	 * restarts the analytics agents but neither the timer nor the location client.
	 */
	@Override
	protected void onPause() {
        if (timer != null)
            timer.cancel();
        super.onPause();
        if(mLocationClient != null){
            mLocationClient.stop();
        }	
        	//关闭统计
        TCAgent.onPause(this);
        MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop () {
	  // Cancels any vibration started by setVibrator.
	  super.onStop();
	  if(vibrator!=null){
	    	vibrator.cancel();
	    }
	}
	
	@Override
	protected void onDestroy() {
	  super.onDestroy();
	  // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
	  // catching it keeps onDestroy from failing.
	  try {
          unregisterReceiver(mReceiver);
      } catch (Exception e) {
          e.printStackTrace();
      }
	}
	
	/**
	 * 实现定位回调监听
	 */
    public class MyLocationListener implements BDLocationListener {
        /**
         * Logs the fix and its address fields, then uploads latitude and longitude as strings
         * together with the address parts; the reply is posted to handler, where only the success
         * code is checked.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\n详细");
            sb.append("\n国家"+location.getCountry());
            sb.append("\n省"+location.getProvince());
            sb.append("\n市"+location.getCity());
            sb.append("\n区"+location.getDistrict());
            sb.append("\n街道"+location.getStreet());
            sb.append("\n街道号"+location.getStreetNumber());
            LogUtil.i("BaiduLocationApiDem", sb.toString());
                    String lat = String.valueOf(location.getLatitude());
                    String lng = String.valueOf(location.getLongitude());
                    String country = location.getCountry();
                    String province = location.getProvince();
                    String city = location.getCity();
                    String district = location.getDistrict();
                    String street = location.getStreet();
                    String streetNumber = location.getStreetNumber();
                    NetworkAgent.getInstance(TabHostActivity.this).putUserLocationApi(
                                    lat, lng, country, province,
                                    city, district, street, streetNumber, handler);
        }
    }
    /**
     * Stays null for UID "0", which is why onPause checks it before calling stop().
     */
    private LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
    /**
     * Requests high-accuracy fixes in GCJ-02 coordinates, with a scan span of 0 and address lookup
     * on so the country-to-street-number fields can be filled; must run before
     * mLocationClient.start().
     */
    private void InitLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("gcj02");
        int span = 0;
        option.setScanSpan(span);//设置发起定位请求的间隔时间
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
    }
    
    /**
     * Only ACTION_VIEW intents that carry data are routed. Their "type" and "id" query parameters
     * go to Utils.turnType, and "func" is only logged. getQueryParameter returns null for a
     * missing key, which replaces the "" defaults.
     */
    public void turnActivity(Intent i_getvalue){
    	String action = i_getvalue.getAction();
    	String func = "";
    	String type = "";
    	String id = "";
    	LogUtil.v(TAG, "----- 是否等于 action_view : action=" + android.content.Intent.ACTION_VIEW+":"+action);
    	if(android.content.Intent.ACTION_VIEW.equals(action)){
    		Uri uri = i_getvalue.getData();
    		if(uri!=null)
    		{
    			LogUtil.v(TAG, "--uri tostring =" + uri.toString());
    			// clause format: cosmo://?func=dead&type=dead&id=1166
    			func = uri.getQueryParameter("func");
    			type = uri.getQueryParameter("type");
    			id = uri.getQueryParameter("id");
    			Utils.turnType(this, type, "", id, "");
    		}
    	}
    	LogUtil.v(TAG, "--1--func = "+func+"--type="+type+"--id="+id);
    }
    
	/**
	 * setIntent makes getIntent return this newest intent; its deep link is then routed just as at
	 * creation.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        LogUtil.v(TAG, "----onNewIntent");
        turnActivity(intent);
    }
}
