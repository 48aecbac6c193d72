/*
 * Hosts a WebView that loads the "url" extra under a title bar named by the "name" extra. When
 * "type" is "share" it also adds a share button backed by the Umeng social SDK. onCreate
 * normalises the URL, configures the SDK (WXSet) and the WebView (setSettings), then loads the
 * page. Pressing share either downloads a thumbnail of "imgurl" on a worker thread and hands it to
 * mHandler, or uses the launcher icon directly; both paths end in setShareContentAndShare, which
 * fills per-platform content and opens the share panel. The back key and the back button walk the
 * WebView history before closing the activity.
 */
package com.yk.cosmo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.yk.cosmo.Constants;
import com.yk.cosmo.R;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WebAcitivity extends BaseActivity {
    private final String TAG = "WebAcitivity";
    private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.WebAcitivity";
    private WebView mWebView;
    /**
     * Filled by the JavaScript bridge with anchor fragments that contain "target"; it is cleared
     * on every showHTML call.
     */
    private List<String> mTargets = new ArrayList<String>();
    private ProgressBar progressBar; // 进度条
    private TextView mTitle; // activity title
    private ImageView divider;
    private RelativeLayout topView;
    private AsyncImageLoader asyncImageLoader;
    private LinearLayout mRightLy;

    public static Intent createIntent() {
        Intent localIntent = new Intent(LAUNCH_ACTION);
        return localIntent;
    }

    private TextView indroduceTV = null;
    private String topId = "";
    private String mName;

    @Override
    @SuppressLint("JavascriptInterface")
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.webview_activity);
        // 硬件加速
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        Intent i = getIntent();
        String url = i.getStringExtra("url");
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        mName = i.getStringExtra("name");
        topId = i.getStringExtra("topId");
        LogUtil.e(TAG, "sourceId : " + topId + "url : " + url);
        if (topId != null) {
        }
        topView = (RelativeLayout) findViewById(R.id.titlebar_bg);
        String type = getIntent().getStringExtra("type");
        // In share mode, mShareUrl must be set before WXSet runs, because WXSet passes that URL to
        // the SDK as the QZone site. The image loader is created only in this mode, and the
        // title's right button gets the text 分享.
        if (type != null && "share".equals(type)) {
            asyncImageLoader = new AsyncImageLoader(mContext);
            mShareUrl = url;
            WXSet();
            mImgUrl = getIntent().getStringExtra("imgurl");
            initTitle(mName, null, true, true, R.drawable.icon_back, null, 0, "分享", clickListener);
        } else {
            initTitle(mName, null, true, false, R.drawable.icon_back, null, 0, null, clickListener);
        }
        changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);
        divider = (ImageView) findViewById(R.id.chat_divider);
        progressBar = (ProgressBar) findViewById(R.id.web_progress);
        progressBar.setProgress(0);

        mWebView = (WebView) findViewById(R.id.wv);

        // setSettings turns on JavaScript, DOM storage, zoom and wide-viewport layout; the cache
        // mode set next makes every load go to the network.
        WebSettings websetting = mWebView.getSettings();
        setSettings(websetting);
        // 不使用缓冲,只从网络获取数据.
        websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // From API 17 the HTMLOUT bridge is exposed to page scripts. On API 11 to 16 no bridge is
        // added and three built-in interfaces are removed instead. Below API 11 neither step runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.addJavascriptInterface(new MyJavaScript(), "HTMLOUT");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        }

        // 添加获取进度
        mWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // The bar is hidden as soon as progress exceeds 70, for example at 71, before the
                // page reports 100.
                if (newProgress > 70) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
        LogUtil.v("WebAcitivity", "---url = " + url);
        mWebView.loadUrl(url);

        mWebView.requestFocus();

    };

    private String mShareUrl;
    private String mShareContent = "来小宇宙，跟我一起嗨";
    private String mImgUrl = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the title bar and its divider so the page gets the full height; portrait
        // shows them again.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtil.i("info", "landscape");
            topView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);

        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtil.i("info", "portrait");

            topView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created during construction, before onCreate runs, so WXSet and the share path can both use
     * it.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",
            RequestType.SOCIAL);

    /**
     * Removes the platforms that are not offered, points QZone at mShareUrl, and registers
     * handlers for WeChat friends, WeChat moments (setToCircle), QQ, QZone and Sina Weibo SSO,
     * using the app keys from Constants.
     */
    private void WXSet() {
        mController.getConfig().removePlatform(SHARE_MEDIA.DOUBAN, SHARE_MEDIA.RENREN, SHARE_MEDIA.SMS,
                SHARE_MEDIA.TENCENT,

                SHARE_MEDIA.EMAIL);
        mController.setAppWebSite(SHARE_MEDIA.QZONE, mShareUrl);

        UMWXHandler wxHandler = new UMWXHandler(this, Constants.WX_APPID, Constants.WX_APPKEY);
        wxHandler.addToSocialSDK();

        // 微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(this, Constants.WX_APPID, Constants.WX_APPKEY);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        // 添加QQ支持

        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, Constants.QQ_APPID, Constants.QQ_APPKEY);
        qqSsoHandler.addToSocialSDK();

        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, Constants.QQ_APPID, Constants.QQ_APPKEY);
        qZoneSsoHandler.addToSocialSDK();

        // 新浪微博
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
    }

    private void setShareContentAndShare(Bitmap bmp) {
        if (StringUtil.isEmpty(mName)) {
            Toast.makeText(mContext, "搜集分享资料失败,请刷新重试.", Toast.LENGTH_SHORT).show();
        } else {

            UMImage mUMImgBitmap = new UMImage(this, bmp);
            // 微信
            WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
            weixinContent.setTitle(mName);
            weixinContent.setShareContent(mShareContent);
            weixinContent.setTargetUrl(mShareUrl);
            weixinContent.setAppWebSite(mShareUrl);
            mController.setShareMedia(weixinContent);

            // 微信朋友圈
            CircleShareContent circleMedia = new CircleShareContent(mUMImgBitmap);
            circleMedia.setTitle(mName);
            circleMedia.setShareContent(mShareContent);
            circleMedia.setTargetUrl(mShareUrl);
            circleMedia.setAppWebSite(mShareUrl);
            mController.setShareMedia(circleMedia);

            // QQ
            QQShareContent qqShareMedia = new QQShareContent(mUMImgBitmap);
            qqShareMedia.setTitle(mName);
            qqShareMedia.setShareContent(mShareContent);
            qqShareMedia.setTargetUrl(mShareUrl);
            qqShareMedia.setAppWebSite(mShareUrl);
            mController.setShareMedia(qqShareMedia);

            // QZone
            // 设置QQ空间分享内容
            QZoneShareContent qzShareMedia = new QZoneShareContent(mUMImgBitmap);
            qzShareMedia.setTitle(mName);
            qzShareMedia.setShareContent(mShareContent);
            qzShareMedia.setTargetUrl(mShareUrl);
            Bitmap bitmap = bmp;
            // The generic image is bmp unless mImgUrl is null or empty, in which case the launcher
            // icon is decoded instead.
            if (mImgUrl == null || "".equals(mImgUrl)) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            }

            mController.setShareMedia(qzShareMedia);
            mController.setShareContent(mName + mShareUrl);
            mController.setAppWebSite(mShareUrl);
            mController.setShareMedia(new UMImage(this, bitmap));

            // 友盟自带的弹框形式提示
            mController.openShare(WebAcitivity.this, false);

        }

    }

    @SuppressLint("NewApi")
    private void setSettings(WebSettings setting) {
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);

        setting.setBuiltInZoomControls(true);
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setSupportZoom(true);
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);

        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
        int screenDensity = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;

        LogUtil.v(TAG, "----screebdebsity =" + screenDensity);
        // Maps screen density to the default zoom. Low density gets CLOSE and high gets FAR, while
        // medium and every other density, such as 320 dpi, keep MEDIUM.
        switch (screenDensity) {
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;

                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            default:
                break;
        }

        setting.setDefaultZoom(zoomDensity);

    }

    Handler mHandler;
    private final int GET_SHARE_PIC = 0x111;
    {
        mHandler = new Handler()
        {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case GET_SHARE_PIC:
                        // 得到share pic
                        LogUtil.v(TAG, "---mhander get_share_map");
                        setShareContentAndShare((Bitmap) msg.obj);

                        break;
                    default:
                        break;
                }
            }
        };
    }

    View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_ll:
                    // The title-bar back button mirrors onKeyDown: it steps back in page history
                    // first and closes only when no history remains.
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else
                        finish();
                    break;
                case R.id.title_rightbtn_ll:

                    // With an image URL the download runs off the main thread; without one the
                    // launcher icon is decoded and shared synchronously.
                    if (mImgUrl != null) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // Requests a 144x144 variant of the image through
                                // StringUtil.getQiniuPicStyle, then posts the result as
                                // GET_SHARE_PIC.
                                Bitmap bitmap = asyncImageLoader.loadImageFromUrl(
                                        StringUtil.getQiniuPicStyle(mImgUrl, 2, 144, 144),
                                        "thumbnail");
                                Message message = Message.obtain();
                                message.obj = bitmap;
                                message.what = GET_SHARE_PIC;
                                mHandler.sendMessage(message);
                            }
                        }).start();
                    } else {
                        LogUtil.e(TAG, mImgUrl);
                        setShareContentAndShare(BitmapFactory.decodeResource(getResources(),
                                R.drawable.ic_launcher));
                    }

                    break;

            }
        }
    };

    // Public JavaScript Bridge
    private class MyJavaScript
    {
        @JavascriptInterface
        public void showHTML(String url) {
            String urlStr = url;
            LogUtil.e(TAG, "urlStr: " + urlStr);

            mTargets.clear();

            if (urlStr != null) {

                String[] links = urlStr.split("<a|</a>");
                for (int i = 0; i < links.length; i++) {
                    if (links[i].contains("target")) {
                        mTargets.add(links[i]);
                    }
                }
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back navigates the page history first; only when no history is left does the default
        // handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle so the WebView pauses and resumes its own processing together
        // with the activity.
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

}
