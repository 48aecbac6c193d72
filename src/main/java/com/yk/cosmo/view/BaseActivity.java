/*
 * Builds shared helpers in onCreate and offers title-bar setup to subclasses whose layout holds
 * the common title views. It also tracks whether the app left the foreground. onStop checks the
 * top running activity and stores false in preferences when that activity is not from this
 * package. onRestart, on reading false, sets the flag back to true and requests a sync and the
 * category list. Both replies come back to baseHandler, which updates the user row in the
 * database, the preferences and the push alias and tags. onPause and onResume forward the
 * lifecycle to JPush.
 */
package com.yk.cosmo.view;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.yk.cosmo.R;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.FileUtils;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {
    protected Context mContext;
    protected TextView title, subhead, backTv, rightTv, rightTv2;
    protected ImageView backImg, rightImg, bgImg, rightRecent, rightHot, rightMiddle;
    protected LinearLayout backLl, rightLL;
    protected RelativeLayout titleBg;
    public MySharedPreference mySharedPreference;
    public AsyncImageLoader asyncImageLoader;
    public MyProgressDialog myProgressDialog;
    public FileUtils fileUtils;
    /**
     * Singleton database taken in onCreate; baseHandler uses it to load and rewrite the current
     * user's row.
     */
    private CosmoDatabase db = null;
    /**
     * Static and set to the class's simple name in each onCreate, so it holds the name of the most
     * recently created subclass, and baseHandler logs under that name.
     */
    public static String TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TAG = getClass().getSimpleName();
        super.onCreate(savedInstanceState);
        mContext = this;
        mySharedPreference = new MySharedPreference(mContext);
        asyncImageLoader = new AsyncImageLoader(mContext);
        myProgressDialog = new MyProgressDialog(mContext);
        fileUtils = new FileUtils(mContext);
        db = CosmoDatabase.getInstance(this);
    }

    /**
     * normal title
     */
    protected void initTitle(String titletext, String subheadtext, boolean hasBackBtn, boolean hasRighTvBtn,
                             int backImgId, String backTvText, int rightImgId, String rightTvText,
                             View.OnClickListener mClickListener) {
        // Every view is looked up in the current content view, so this must run after
        // setContentView with a layout holding these ids. The fields filled here are what
        // changeBackground and showBestBotton later rely on.
        title = (TextView) this.findViewById(R.id.title);
        title.setText(titletext);
        subhead = (TextView) this.findViewById(R.id.subhead);
        if (subheadtext != null) {
            subhead.setVisibility(View.VISIBLE);
            subhead.setText(subheadtext);
        } else {
            subhead.setVisibility(View.GONE);
        }

        titleBg = (RelativeLayout) this.findViewById(R.id.titlebar_bg);
        bgImg = (ImageView) this.findViewById(R.id.bg_img);
        // BACK
        backLl = (LinearLayout) this.findViewById(R.id.back_ll);
        backTv = (TextView) this.findViewById(R.id.back_tv);
        backImg = (ImageView) this.findViewById(R.id.back_img);
        if (!hasBackBtn) {
            backLl.setVisibility(View.GONE);
        } else {
            backLl.setVisibility(View.VISIBLE);
            // A zero resource id hides the icon and a null text hides the label, so either part of
            // the back button can be shown alone. The same rules apply to the right button below.
            if (backImgId != 0) {
                backImg.setVisibility(View.VISIBLE);
                backImg.setImageDrawable(mContext.getResources().getDrawable(backImgId));
            } else {
                backImg.setVisibility(View.GONE);
            }
            if (backTvText != null) {
                backTv.setVisibility(View.VISIBLE);
                backTv.setText(backTvText);
            } else {
                backTv.setVisibility(View.GONE);
            }
            backLl.setOnClickListener(mClickListener);
        }
        // RIGHT
        rightLL = (LinearLayout) this.findViewById(R.id.title_rightbtn_ll);
        rightImg = (ImageView) this.findViewById(R.id.title_rightbtn_img);
        rightTv = (TextView) this.findViewById(R.id.title_rightbtn_tv);
        rightTv2 = (TextView) this.findViewById(R.id.title_rightbtn);
        rightTv.setTextSize(16);
        if (!hasRighTvBtn) {
            rightLL.setVisibility(View.GONE);
        } else {
            rightLL.setVisibility(View.VISIBLE);
            if (rightImgId != 0) {
                rightImg.setBackgroundDrawable(mContext.getResources().getDrawable(rightImgId));
                rightImg.setVisibility(View.VISIBLE);
            } else {
                rightImg.setVisibility(View.GONE);
            }
            if (rightTvText != null) {
                rightTv.setVisibility(View.VISIBLE);
                rightTv.setText(rightTvText);
            } else {
                rightTv.setVisibility(View.GONE);
            }
            rightLL.setOnClickListener(mClickListener);
        }

    }

    /**
     * set title bar colours and background
     */
    protected void changeBackground(int ColorBg, int ImgBg, int ColorTitle, int ColorBtn) {
        // All arguments are resource ids, not colour values, and getColor resolves them. An ImgBg
        // of 0 leaves the current background image unchanged.
        titleBg.setBackgroundColor(mContext.getResources().getColor(ColorBg));
        if (ImgBg != 0) {
            bgImg.setBackgroundDrawable(getResources().getDrawable(ImgBg));
        }
        title.setTextColor(getResources().getColor(ColorTitle));
        subhead.setTextColor(getResources().getColor(ColorTitle));
        backTv.setTextColor(getResources().getColor(ColorBtn));
        rightTv.setTextColor(getResources().getColor(ColorBtn));
        rightTv2.setTextColor(getResources().getColor(ColorBtn));
    }

    /**
     * change to white title with custom back icon
     */
    protected void changeBackground(int backid, String backStr) {
        titleBg.setBackgroundColor(getResources().getColor(R.color.white));
        bgImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_grain_navbar_r));
        title.setTextColor(getResources().getColor(R.color.black_46));
        subhead.setTextColor(getResources().getColor(R.color.black_46));
        backTv.setTextColor(getResources().getColor(R.color.red_fb));

        // Replaces the back icon's layout params with wrap-content size, an 8dp left margin and
        // vertical centring, overriding what the layout file set.
        RelativeLayout.LayoutParams backMarginLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        backMarginLp.setMargins(Utils.dip2px(this, 8), 0, 0, 0);
        backMarginLp.addRule(RelativeLayout.CENTER_VERTICAL);
        backImg.setLayoutParams(backMarginLp);
        backImg.setBackgroundDrawable(getResources().getDrawable(backid));
        // A null backStr keeps the existing back text.
        if (backStr != null)
            backTv.setText(backStr);
    }

    /**
     * Swaps the normal right-button group for the best group and clears the right container's
     * background colour. It needs rightLL from initTitle. The three image fields below are filled
     * only by this call.
     */
    protected void showBestBotton() {
        ((LinearLayout) findViewById(R.id.title_rightbtn_normal)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.title_rightbtn_best)).setVisibility(View.VISIBLE);
        rightLL.setBackgroundColor(getResources().getColor(R.color.transparent));
        rightRecent = (ImageView) findViewById(R.id.title_rightbtn_recent);
        rightHot = (ImageView) findViewById(R.id.title_rightbtn_hot);
        rightMiddle = (ImageView) findViewById(R.id.title_rightbtn_middle);
    }

    protected void showNewMsg(boolean isShow) {
        ImageView newMark = (ImageView) findViewById(R.id.back_msg_new);
        if (isShow) {
            newMark.setVisibility(View.VISIBLE);
        } else {
            newMark.setVisibility(View.GONE);
        }
    }


    /**
     * Treats the app as foreground when the top activity's class name starts with this package
     * name. For example, com.yk.cosmo.view.MainActivity under com.yk.cosmo counts as foreground.
     * It only ever saves false; onRestart sets the flag back to true.
     */
    public boolean isRunningForeground() {
        boolean result = false;
        String topActivityClassName = null;
        String packageName = getPackageName(this);
        topActivityClassName = getTopActivityName(this);

        if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {
            result = true;
        } else {
            mySharedPreference.saveIsForeground(false);
        }
        return result;
    }

    public String getTopActivityName(Context context) {
        String topActivityClassName = null;
        android.app.ActivityManager activityManager = (android.app.ActivityManager) (context
                .getSystemService(android.content.Context.ACTIVITY_SERVICE));
        List<android.app.ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                .getRunningTasks(1);
        // A null task list leaves the name null, which isRunningForeground counts as background.
        if (runningTaskInfos != null) {
            ComponentName f = runningTaskInfos.get(0).topActivity;
            topActivityClassName = f.getClassName();
        }
        return topActivityClassName;
    }

    public String getPackageName(Context context) {
        String packageName = context.getPackageName();
        return packageName;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Read once, so both blocks below see the value from before either sets the flag to true.
        // Coming back from the background therefore always fetches categories, and also syncs when
        // the stored UID is not "0".
        boolean isForeGround = mySharedPreference.getIsForeground();
        //同步收藏信息
        if (!isForeGround && !mySharedPreference.getUID().equals("0")) {
            // Asks the server for changes since the saved sync time. The reply arrives in
            // baseHandler as GET_SYNC_SUCCESS or GET_SYNC_FAIL.
            NetworkAgent.getInstance(this).syncCollectAndReadAPI(mySharedPreference.getSyncTime(), this, baseHandler);
            mySharedPreference.saveIsForeground(true);
        }

        //修改记录数据库分类数据
        if (!isForeGround) {
            mySharedPreference.saveIsForeground(true);
            NetworkAgent.getInstance(this).getDBCategoriesApi(baseHandler);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Called for its side effect: if another app's activity is now on top, the foreground flag
        // is cleared, so the next onRestart resyncs.
        isRunningForeground();
    }

    /**
     * 更新同步信息 的回调
     */
    public Handler baseHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String response = bundle.getString("response");
            int action = msg.what;
            LogUtil.v(TAG, "-------baseHandler action = " + action);
            switch (action) {
                case MessageData.GET_SYNC_SUCCESS:
                    // Only a reply whose code check against "1000" passes is applied. Any other
                    // reply shows the same failure toast as GET_SYNC_FAIL.
                    if (Utils.judgeCodeValid(response, "1000", BaseActivity.this)) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // Each field present in the reply overwrites the stored user row, and
                            // for time and skey also the matching preference. The whole row is
                            // then written back with replace; absent fields keep their old values.
                            UserData userData = db.queryUserByUserID(mySharedPreference.getUID());
                            if (!jobj.isNull("time")) {
                                userData.utime = jobj.getString("time");
                                mySharedPreference.saveSyncTime(userData.utime);
                            }
                            if (!jobj.isNull("skey")) {
                                mySharedPreference.saveSkey(jobj.getString("skey"));
                                userData.uskey = jobj.getString("skey");
                            }
                            if (!jobj.isNull("sharedComments")) {
                                // These booleans are kept as the strings "true" and "false" in the
                                // user record.
                                if (jobj.getBoolean("sharedComments")) {
                                    userData.sharedcomments = "true";
                                } else
                                    userData.sharedcomments = "false";
                            }
                            if (!jobj.isNull("sharedFavorites")) {
                                if (jobj.getBoolean("sharedFavorites")) {
                                    userData.sharedfavorites = "true";
                                } else
                                    userData.sharedfavorites = "false";
                            }
                            db.replace(userData);
                            // Push registration repeats on each successful sync until one reply
                            // carries a non-empty alias. A missing alias gives "" from optString
                            // and a missing tag array gives an empty set, and the flag then stays
                            // false. The callback ignores the status, so the flag does not depend
                            // on whether registration succeeded.
                            if (!mySharedPreference.getJpushAliasAndTags()) {
                                String pushAlias = jobj.optString("pushAlias");
                                JSONArray pushArr = jobj.optJSONArray("pushTags");
                                Set<String> tags = new HashSet<String>();
                                if (pushArr != null) {
                                    for (int i = 0; i < pushArr.length(); i++) {
                                        String tag = pushArr.getString(i);
                                        tags.add(tag);
                                    }
                                }
                                JPushInterface.setAliasAndTags(BaseActivity.this, pushAlias, tags, new TagAliasCallback() {
                                    @Override
                                    public void gotResult(int statusCode, String alias, Set<String> tags) {
                                    }
                                });
                                if (!StringUtil.isEmpty(pushAlias)) {
                                    mySharedPreference.saveJpushAliasAndTags(true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        LXToast.makeText(BaseActivity.this, "更新同步信息失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MessageData.GET_SYNC_FAIL:
                    LXToast.makeText(BaseActivity.this, "更新同步信息失败！", Toast.LENGTH_SHORT).show();
                    break;
                case MessageData.GET_DB_CATEGORIES_SUCCESS:
                    if (Utils.judgeCodeValid(response, "1000", mContext)) {
                        // The raw reply string is stored as is, and only when its code check
                        // passes.
                        mySharedPreference.saveLibFirstCategory(response);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with JPushInterface.onResume in onResume, so the push SDK sees each pause and
        // resume of this activity.
        JPushInterface.onPause(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }
}
