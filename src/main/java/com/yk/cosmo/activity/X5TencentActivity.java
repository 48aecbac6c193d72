/*
 * Shows a web page in a WebView, taking the address from the "url" extra and the title-bar text
 * from the "name" extra. Back presses step through the page history before the screen closes.
 * MobclickAgent is told of each resume and pause.
 */
package com.yk.cosmo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.view.BaseActivity;

/**
 * 剧集播放页：在 WebView 中打开播放地址，标题为剧集名
 */
public class X5TencentActivity extends BaseActivity {
	private final String TAG = "X5TencentActivity";
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.X5TencentActivity";
	private WebView mWebView;

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		String url = getIntent().getStringExtra("url");
		if (!url.startsWith("http")) {
			url = "http://" + url;
		}
		initTitle(getIntent().getStringExtra("name"), null, true, false, R.drawable.icon_back, null, 0, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.web_progress);
		mWebView = (WebView) findViewById(R.id.wv);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Lets media start playing without a tap on the page.
		mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar hides once loading passes 70 percent. At 71 it is gone, and a new page
				// reporting 10 shows it again.
				progressBar.setVisibility(newProgress > 70 ? View.GONE : View.VISIBLE);
			}
		});
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		LogUtil.v(TAG, "---url = " + url);
		mWebView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While history exists, Back goes to the previous page and consumes the key. Only on the
		// first page does the default handling close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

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

	@Override
	protected void onDestroy() {
		// Destroys the WebView before the activity itself goes away.
		mWebView.destroy();
		super.onDestroy();
	}
}
