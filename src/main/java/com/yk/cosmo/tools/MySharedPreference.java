/*
 * Stores and reads the app's settings in the default SharedPreferences for the given Context, so
 * every instance works on the same stored data and the object itself holds no state besides that
 * handle. Each save method opens an Editor, puts one or two values and calls commit(), which
 * writes synchronously; each getter returns a fixed default when the key was never written.
 * Several keys are built by joining a fixed prefix with a caller-supplied id, giving one stored
 * value per user, topic or group. Values must be read back with the same type they were written
 * with, or the getter throws ClassCastException.
 */
package com.yk.cosmo.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class MySharedPreference {
	/**
	 * Set once in the constructor; every method dereferences it, so it must not be reassigned to
	 * null.
	 */
	private SharedPreferences preferences = null;
	//配置文件的说明定义一定要自描述、不然很快闹不清的这个配置是干什么用的
	private String UID = "uid"; //本地用户uid
	private String SKEY = "skey"; //本地uid的加密串
	private String SYNC_TIME = "sync_time";  //同步时间
	private String FIRSTTABHOST = "first_tabhost"; //是否是第一次创建MainTabHost
	private String SHOWADPOPULAR =  "show_ad_popular"; //是否展示广告
	private String ADPOPULAR =  "ad_pupular_data"; //广告
	private String ISFOREGROUND = "isforeground"; //登录是否在前台
	private String JPUSHALIASANDTAGS = "jpushaliasandtags"; //极光推送是否设置了别名和分组
	/**
	 * Prefix only: the stored key is this text followed directly by the user id, with no
	 * separator.
	 */
	private String UPDATEUSERATTITUDES_VIEWPOINT = "updata_user_attitudes_viewpoint"; //标识viewPoint是否更新的标识符，后接用户id
	private String REFRESH_USERATTITUDE = "refresh_user_attitudes"; //标识userAttitude是否登录标识符
	private String LIB_CATEGORY = "lib_category"; //搜素栏中选中的标签
	private String LOGINSTATE = "login_state"; //判断是点赞跳转到登录，还是普通登录跳转到登录
	private String ISCONTROLVIEW = "iscontrolview"; //判断是否是控件跳转到登录页面
	/**
	 * Also a prefix joined with a uid; being final changes nothing else, since none of these key
	 * fields is ever reassigned.
	 */
	private final String UNDATE_GROUPTOPIC_PREFER = "refresh_groupTopic_prefer"; //用来判断是否是观点详情页面向后台传来userattitude后要刷新的标识符
	private String BROWSERTYPE =  "browsertype"; //记录要查看小说或课程是sd或hd
	private String RELATEWORKCOUNT =  "relatework_count"; //主题里的相关品条数
	private String CACHERECOMDATA = "cache_recommend_data"; //GroupFragment推荐
	private String UPDATERECOMMEND = "update_recommend"; //标识groupFragment里my和recommend页面是否更新数据
	private String FIRSTINIT = "first_init"; //标识是否第一次安装客户端
	public MySharedPreference(Context mContext){
		// The default preferences file is shared across the package, so values saved through one
		// instance are visible to every other instance.
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Both values go through one Editor and one commit, so uid and skey are written together
     * rather than in two separate writes.
     */
    public void saveUIDAndSkey(String uid,String skey){
    	Editor edit = preferences.edit();
    	edit.putString(UID, uid);
    	edit.putString(SKEY, skey);
    	// The boolean result of commit() is ignored, so a failed write goes unnoticed here.
    	edit.commit();
    }

    public void saveSkey(String skey){
    	Editor edit = preferences.edit();
    	edit.putString(SKEY, skey);
    	edit.commit();
    }

    public String getUID(){
    	// The default "0" also comes back when nothing was ever saved, so callers cannot tell a
    	// stored "0" from a missing uid.
    	String uid = preferences.getString(UID, "0");
    	return uid;
    }

    public String getSkey(){
    	String skey = preferences.getString(SKEY, "0");
    	return skey;
    }

    public void saveLoginState(String state){
    	Editor edit = preferences.edit();
    	edit.putString(LOGINSTATE, state);
    	edit.commit();
    }

    public String getLoginState(){
    	return preferences.getString(LOGINSTATE, "0");
    }

    /**
     * putLong takes a primitive, so a null time is unboxed and throws NullPointerException.
     */
    public void saveUserAttitudeTimestampViewpoint(Long time, String userId) {
    	Editor editor = preferences.edit();
        editor.putLong(UPDATEUSERATTITUDES_VIEWPOINT+userId, time);
        editor.commit();
    }

    /**
     * The primitive from getLong is boxed into Long; it is 0 for a user with no saved value.
     */
    public Long getUserAttitudeTimestampViewpoint(String userId) {
      return preferences.getLong(UPDATEUSERATTITUDES_VIEWPOINT+userId, 0);
    }

    public void saveUserAttitudesUpdate(Long time) {
    	Editor editor = preferences.edit();
        editor.putLong(REFRESH_USERATTITUDE, time);
        editor.commit();
    }

    public long getUserAttitudesUpdate() {
      return preferences.getLong(REFRESH_USERATTITUDE , 0);
    }

    public void saveTopicPreferUpdate(Long time, String uid) {
      Editor editor = preferences.edit();
      editor.putLong(UNDATE_GROUPTOPIC_PREFER + uid, time);
      editor.commit();
    }

    public long getTopicPreferUpdate(String uid) {
      return preferences.getLong(UNDATE_GROUPTOPIC_PREFER + uid, 0);
    }

    public void saveSyncTime(String syncTime){
    	Editor edit = preferences.edit();
    	edit.putString(SYNC_TIME, syncTime);
    	edit.commit();
    }

    public String getSyncTime(){
    	String syncTime = preferences.getString(SYNC_TIME, "0");
    	return syncTime;
    }

    public void saveFirstTabHost(boolean is) {
    	Editor editor = preferences.edit();
    	editor.putBoolean(FIRSTTABHOST, is);
    	editor.commit();
    }

    public boolean getFirstTabHost() {

    	// Defaults to true, so the flag reads true until saveFirstTabHost(false) has been called
    	// once.
    	return preferences.getBoolean(FIRSTTABHOST, true);
    }

    public void saveShowADPopular(boolean flag) {
    	Editor editor = preferences.edit();
    	editor.putBoolean(SHOWADPOPULAR , flag);
    	editor.commit();
    }

    public boolean getShowADPopular() {

    	// Unlike the other first-time flags, this one defaults to false, so the ad is off until
    	// explicitly enabled.
    	return preferences.getBoolean(SHOWADPOPULAR, false);
    }

    public void saveADPopularData(String response) {
    	Editor editor = preferences.edit();
    	editor.putString(ADPOPULAR , response);
    	editor.commit();
    }

    public String getADPopularData() {

    	// An empty string means no ad data has been cached yet.
    	return preferences.getString(ADPOPULAR, "");
    }

    public void saveIsForeground(boolean is) {
    	Editor editor = preferences.edit();
    	editor.putBoolean(ISFOREGROUND, is);
    	editor.commit();
    }

    public boolean getIsForeground() {

    	// Defaults to true before any save, so a fresh install counts as being in the foreground.
    	return preferences.getBoolean(ISFOREGROUND, true);
    }

	public void saveJpushAliasAndTags(boolean isSet){
		Editor edit = preferences.edit();
		edit.putBoolean(JPUSHALIASANDTAGS, isSet);
		edit.commit();
	}

	public boolean getJpushAliasAndTags(){
		return preferences.getBoolean(JPUSHALIASANDTAGS, false);
	}

	public void saveChapterIsReaded(String mid,String read){
		Editor edit=preferences.edit();
		// The key prefix is a literal rather than a field; the value is a string, and "" is
		// returned for an id never saved.
		edit.putString("ChapterIsReaded"+mid, read);
		edit.commit();
	}

	public String getChapterIsReaded(String mid){
		return preferences.getString("ChapterIsReaded"+mid, "");
	}

	public void saveLibFirstCategory(String category){
		Editor edit = preferences.edit();
		edit.putString(LIB_CATEGORY, category);
		edit.commit();
	}

	public String getLibFirstCategory(){
		return preferences.getString(LIB_CATEGORY, "");
	}

	/**
	 * Reads the same ISCONTROLVIEW key that saveRegisControlView writes, defaulting to false.
	 */
	public boolean getRegiIsControlView(){
		return preferences.getBoolean(ISCONTROLVIEW, false);
	}

	public void saveRegisControlView(boolean is){
		Editor edit = preferences.edit();
		edit.putBoolean(ISCONTROLVIEW, is);
		edit.commit();
	}
	public void saveBrowserType(boolean b){
		Editor edit=preferences.edit();
		edit.putBoolean(BROWSERTYPE, b);
		edit.commit();
	}

	public boolean getBrowserType(){

		return preferences.getBoolean(BROWSERTYPE, false);
	}

	public void saveTopicRelWorkCount(int count){
		Editor edit=preferences.edit();
		edit.putInt(RELATEWORKCOUNT, count);
		edit.commit();
	}

	public int getTopicRelWorkCount(){

		return preferences.getInt(RELATEWORKCOUNT, 0);
	}
	/**
	 * The key is the literal prefix plus uid; a null uid concatenates as the text "null", so it
	 * becomes its own shared key.
	 */
	public void saveDynamicServerTime(String uid,long time){
		Editor edit=preferences.edit();
		edit.putLong("DYNAMICSERVERTIME"+uid, time);
		edit.commit();
	}

	public long getDynamicServerTime(String uid){

		return preferences.getLong("DYNAMICSERVERTIME"+uid, 0);
	}


	public void saveSystemTime(long time){
		Editor edit=preferences.edit();
		edit.putLong("SYSTEMTIME", time);
		edit.commit();
	}

	public long getSystemTime(){

		return preferences.getLong("SYSTEMTIME", 0);
	}

	/**
	 * topic and uid are joined with no separator, so topic "a1" with uid "2" and topic "a" with
	 * uid "12" both give key "GroupNuma12" and share one count.
	 */
	public void saveGroupNum(String topic,String uid,int num){
		Editor edit=preferences.edit();
		edit.putInt("GroupNum"+topic+uid, num);
		edit.commit();
	}

	public int getGroupNum(String topic,String uid){

		return preferences.getInt("GroupNum"+topic+uid, 0);
	}

	public void saveFirstDynamic(boolean is){
		Editor edit=preferences.edit();
		edit.putBoolean("FirstDynamic", is);
		edit.commit();
	}

	public boolean getFirstDynamic(){

		// The first-time flags here and below all default to true until set to false.
		return preferences.getBoolean("FirstDynamic", true);
	}
	public void saveFirstGroup(boolean is){
		Editor edit=preferences.edit();
		edit.putBoolean("FirstGroup", is);
		edit.commit();
	}

	public boolean getFirstGroup(){

		return preferences.getBoolean("FirstGroup", true);
	}
	public void saveFirstLibrary(boolean is){
		Editor edit=preferences.edit();
		edit.putBoolean("FirstLibrary", is);
		edit.commit();
	}

	public boolean getFirstLibrary(){

		return preferences.getBoolean("FirstLibrary", true);
	}
	/**
	 * Read counterpart of saveRecommendData below; both use CACHERECOMDATA, and "" means nothing
	 * cached.
	 */
	public String getRecommendData(){
    	return preferences.getString(CACHERECOMDATA, "");
    }

	public boolean getFirstInitState(){
		return preferences.getBoolean(FIRSTINIT, true);
	}

	public void saveFirstInitState(boolean is){
		Editor edit=preferences.edit();
		edit.putBoolean(FIRSTINIT, is);
		edit.commit();
	}

    public void saveRecommendData(String response){
    	Editor edit = preferences.edit();
    	edit.putString(CACHERECOMDATA , response);
    	edit.commit();
    }

    /**
     * Takes a boxed Long; a null time throws NullPointerException when unboxed for putLong.
     */
    public void saveUpdateRecom(Long time){
    	Editor edit=preferences.edit();
		edit.putLong(UPDATERECOMMEND, time);
		edit.commit();
    }

    public long getUpdateRecom(){
    	return preferences.getLong(UPDATERECOMMEND, 0);
    }

    public void savePush(boolean b ,String topic){
    	Editor edit=preferences.edit();
		edit.putBoolean("PUSH"+topic, b);
		edit.commit();
    }

    public boolean getPush(String topic){


		// Any topic that was never saved reads as true.
		return preferences.getBoolean("PUSH"+topic, true);
	}
    public void saveDynamicCount(int i){
    	Editor edit=preferences.edit();
		edit.putInt("DYNAMICCOUNT", i);
		edit.commit();
    }
    public int getDynamicCount(){
    	return preferences.getInt("DYNAMICCOUNT", 0);
    }
    public void saveResponse(String groupNum,String response){
    	Editor edit=preferences.edit();
		// One cached string per group number, stored under "Response" plus that number.
		edit.putString("Response"+groupNum, response);
		edit.commit();
    }
    public String getResponse(String groupNum){
    	return preferences.getString("Response"+groupNum,"");
    }


    /**
     * The flag is kept as a string rather than a boolean, so callers must compare its text; "" is
     * returned when unset.
     */
    public void saveGroupClicked(String jUnitID, String isOpen){
    	Editor edit = preferences.edit();
    	edit.putString("GroupClicked"+jUnitID, isOpen);
    	edit.commit();
    }

    public String getGroupClicked(String jUnitID){
    	return preferences.getString("GroupClicked"+jUnitID, "");
    }
}
