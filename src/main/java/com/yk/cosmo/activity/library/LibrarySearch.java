/*
 * Runs a library search screen with one pager page per first-level category. Each page holds
 * either the "all" fragment or a single-category fragment, and a tab strip of labels with
 * underline images sits above the pager. Hot keywords come from a cached response in shared
 * preferences, or from the network when nothing is cached, and are drawn as colored tags. Tapping
 * a tag, a history row, the search label or pressing Enter all lead to DoSearch, which checks the
 * key, records it in history and hands it to the chosen page's fragment. A broadcast receiver,
 * registered only between onResume and onPause, switches tabs, collects related works to return as
 * the result, or shows a report button.
 */
package com.yk.cosmo.activity.library;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.adapter.LibSearchHistoryAdapter;
import com.yk.cosmo.data.LibCategoriesData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.AutoChangeLineLayout;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.CustomToast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibrarySearch extends BaseActivity {
	private final String TAG = "LibrarySearch";
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.library.LibrarySearch";
	private EditText searchEd;
	private TextView searchTv;
	private ImageView cancle;
	private ImageView mBg;
	private RelativeLayout mSearchBg;
	private String mCategory = "all";
	/**
	 * Last key searched on each tab index, seeded with "" for every tab in initView so DoSearch's
	 * non-forced branch can call equals without a null check.
	 */
	private Map<Integer, String> mPrekeys = new HashMap<Integer, String>();
	/**
	 * mTabContents, mCategoryIvs and mCatDatas are filled in the same loop, so index i refers to
	 * the same category in all three.
	 */
	private List<Fragment> mTabContents = new ArrayList<Fragment>();
	private List<ImageView> mCategoryIvs = new ArrayList<ImageView>();
	private LinearLayout mCategoryly;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private byte[] mBmpArr;
	private List<LibCategoriesData> mCatDatas;
	/**
	 * Default origin, replaced by the "lib_search_from" extra when that is non-empty; passed to
	 * every fragment and compared with "lib_search_from_topic" in the edit-text click listener.
	 */
	private String mFrom = "lib_search_from_library";
	private LinearLayout mHistoryLL;
	private LinearLayout mHotLL;
	private LinearLayout mReportLL;
	private Button mReportBt;
	/**
	 * Data strings toggled in by the relateWork broadcast; returned under the "data" extra when
	 * the label reads "完成".
	 */
	private ArrayList<String> mRelateWorks = new ArrayList<String>();

	private MySharedPreference mySharedPreference;
	private List<String> mHotDatas = new ArrayList<String>();
	private TextView mClear;
	
	/**
	 * Last accepted key with spaces as %20; sent by the report request and null until a search
	 * passes validation.
	 */
	private String mSearchKey = null;
	private String mFromBg;
	private ListView mKeysListView;
	private TextView mReportTrip;
	// 热门标签布局
	private AutoChangeLineLayout mGroup;
	// 历史搜索适配器
	private LibSearchHistoryAdapter mHistoryAdapter;
	public static final String REPORT = "REPORT";
	public static final String MORE_LOOK = "more_look";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lib_search);
        
		mBmpArr = getIntent().getByteArrayExtra("bitmap");
		String fromTemp = getIntent().getStringExtra("lib_search_from");
		mySharedPreference = new MySharedPreference(this);
		if (!StringUtil.isEmpty(fromTemp)) {
			mFrom = fromTemp;
		}
		mFromBg = getIntent().getStringExtra("frombg");
		initView();
		initListener();
		// mAdapter is created inside initListener, so this must run after it or the pager would
		// get a null adapter.
		mViewPager.setAdapter(mAdapter);
		// When the cached value equals "", 20 hot keywords are requested and mHandler caches and
		// renders them; otherwise the cached copy is rendered at once.
		String response = mySharedPreference.getResponse("librarysearch");
		if ("".equals(response)) {
			NetworkAgent.getInstance(mContext).getDBSearchHotApi("20", mHandler);
		} else {
			initDatas(response);
		}
	}

	private void initView() {
		mSearchBg = (RelativeLayout) findViewById(R.id.lib_search_main_ly);
		searchEd = (EditText) findViewById(R.id.lib_search_autoCompleteText);
		cancle = (ImageView) findViewById(R.id.lib_search_cancle);
		searchTv = (TextView) findViewById(R.id.lib_search_tv);
		mBg = (ImageView) findViewById(R.id.lib_search_bg);
		mCategoryly = (LinearLayout) findViewById(R.id.lib_search_category_ly);

		mViewPager = (ViewPager) findViewById(R.id.id_vp);
		mCatDatas = Utils.GetLibFirstCategory();
		// 保留所有分类页面，不被回收
		mViewPager.setOffscreenPageLimit(mCatDatas.size());
		for (int i = 0; i < mCatDatas.size(); i++) {
			// Final copy of the index for the click listener below.
			final int select = i;
			String tag = mCatDatas.get(i).tag;
			mPrekeys.put(i, "");
			// The fragment type is chosen by tag, not by position; itemSearch assumes the "all"
			// tag sits at index 0.
			if ("all".equals(tag)) {
				LibrarySearchAllFragment fragment = LibrarySearchAllFragment.newInstance(tag,mFrom);
				mTabContents.add(fragment);
			} else {
				LibrarySearchSingleFragment fragment = LibrarySearchSingleFragment
						.newInstance(tag,mFrom);
				mTabContents.add(fragment);
			}
			
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.item_lib_search_cagetoty, null);
				TextView name = (TextView) view
						.findViewById(R.id.item_first_category_tv);
				final ImageView line = (ImageView) view
						.findViewById(R.id.item_first_category_iv);
				mCategoryIvs.add(line);
				name.setText(mCatDatas.get(i).name);
				// Only the first tab's underline is shown at start.
				if(i==0){
					line.setVisibility(View.VISIBLE);
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// DoSearch then hides every other underline, so one remains. Because
						// isRepet is false, the tab reruns the search only if the text differs
						// from its previous key.
						line.setVisibility(View.VISIBLE);
						mViewPager.setCurrentItem(select);
						DoSearch(select,false);
						LogUtil.v(TAG,"----------item   view onclick  select="+select);
					}
				});
				mCategoryly.addView(view);
		}

		mHotLL = (LinearLayout)findViewById(R.id.lib_search_hot);
		mHistoryLL = (LinearLayout)findViewById(R.id.lib_search_key);
		mReportLL = (LinearLayout)findViewById(R.id.lib_search_report);
		mReportBt = (Button)findViewById(R.id.lib_search_report_bt);
		mReportTrip = (TextView)findViewById(R.id.lib_search_report_trip);

		mClear = (TextView)findViewById(R.id.lib_search_clear);
		mKeysListView = (ListView)findViewById(R.id.search_keys);
		mHistoryAdapter = new LibSearchHistoryAdapter(mContext);
		mKeysListView.setAdapter(mHistoryAdapter);
		// 获取自定义布局
		mGroup = (AutoChangeLineLayout) findViewById(R.id.auto_line);
		mGroup.marHeight = Utils.dip2px(this, 10);
	}

	/**
	 * Builds one clickable tag for a hot keyword. pos picks the background: 0 to 3 each get their
	 * own drawable, and anything higher, such as pos 7, uses search_five. Tapping copies the text
	 * into the edit box and forces a search on the current tab.
	 */
	public void changeLable(final String content,int pos) {
		TextView labeltv = new TextView(this);

		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);

		params.setMargins(0, 0, Utils.dip2px(this, 10),
				Utils.dip2px(this, 10));

		labeltv.setLayoutParams(params);
		switch(pos){
		case 0:
			labeltv.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.search_one));
			break;
		case 1:
			labeltv.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.search_two));
			break;
		case 2:
			labeltv.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.search_three));
			break;
		case 3:
			labeltv.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.search_four));
			break;
			default:
				labeltv.setBackgroundDrawable(this.getResources().getDrawable(
						R.drawable.search_five));
				break;
		}
		labeltv.setPadding(Utils.dip2px(this, 12),
				Utils.dip2px(this, 6), Utils.dip2px(this, 12),
				Utils.dip2px(this, 6));
		// The later call replaces the earlier padding, leaving 12dp horizontal and 4dp vertical.
		labeltv.setPadding(Utils.dip2px(this, 12), Utils.dip2px(this, 4),
				Utils.dip2px(this, 12), Utils.dip2px(this, 4));
		labeltv.setTextColor(getResources().getColor(R.color.white));
		labeltv.setTextSize(16);
		labeltv.setText(content);
		labeltv.setLines(1);

		mGroup.addView(labeltv);
		labeltv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String searchKeys = content;
				searchEd.setText(searchKeys);
				DoSearch(mViewPager.getCurrentItem(),true);
			}
		});

	}

	/**
	 * Parses the "keywords" array and appends each entry as a string. On JSONException it keeps
	 * what was parsed before the error and still renders those tags. An empty list adds no tags.
	 */
	private void initDatas(String response) {
		JSONArray array ;
		try {
			array = new JSONObject(response).getJSONArray("keywords");
			for (int i = 0; i < array.length(); i++) {
				mHotDatas.add(array.optString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (null == mHotDatas || mHotDatas.size() <= 0) {
			return;
		} else {
			for (int i = 0; i < mHotDatas.size(); i++) {
				changeLable(mHotDatas.get(i),i);
			}
		}
	}

	// 更新数据
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int action = msg.what;
			String response = msg.getData().getString("response");
			// Any visible progress dialog is closed before every message, whether or not it
			// succeeds.
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.cancel();
            }
			switch (action) {
			case MessageData.GET_DB_SEARCH_HOT_SUCCESS:

				// Only a response whose code checks out as "1000" is cached under "librarysearch",
				// so later launches skip the network request.
				if (Utils.judgeCodeValid(
						response,
						"1000",
						mContext)) {
					// 发送成功 返回数据
					mySharedPreference.saveResponse("librarysearch", response);
					initDatas(response);
				}
				break;
			// A validated report response only shows a toast; the report panel stays as it is.
			case MessageData.POST_DB_SEARCH_REPORT_SUCCESS:
				if (Utils.judgeCodeValid(
						response,
						"1000",
						mContext)) {
					// 发送成功 返回数据
					Toast.makeText(mContext, "提交成功！", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};
	/**
	 * Finishes the activity for the back_ll id; every other id is ignored.
	 */
	View.OnClickListener l = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Builds an implicit intent with the launch action string, so the activity must declare that
	 * action to be resolved.
	 */
	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	private void initListener() {
		// Returns the prebuilt fragments instead of creating new ones, so mAdapter.getItem in
		// itemSearch returns the instances already in the pager.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mTabContents.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabContents.get(position);
			}
		};
		searchEd.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					// Any touch shows history and hides the hot and report panels. Returning false
					// lets the EditText still take focus and place the cursor.
					mHistoryLL.setVisibility(View.VISIBLE);
					mReportLL.setVisibility(View.GONE);
					mHotLL.setVisibility(View.GONE);
				
				return false;
			}
		});
		searchEd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				String input = s.toString();
				// Non-empty text shows the clear icon, history and the "搜索" label. Empty text,
				// including after the clear icon is tapped, brings back hot tags and "取消".
				if (input.length() > 0) {
					cancle.setVisibility(View.VISIBLE);
					searchTv.setText("搜索");
					mHistoryLL.setVisibility(View.VISIBLE);
					mReportLL.setVisibility(View.GONE);
					mHotLL.setVisibility(View.GONE);
				} else {
					cancle.setVisibility(View.GONE);
					searchTv.setText("取消");
					mHistoryLL.setVisibility(View.GONE);
					mReportLL.setVisibility(View.GONE);
					mHotLL.setVisibility(View.VISIBLE);
				}
			}
		});

		searchEd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// Only for the topic origin, resyncs the label with the trimmed text, which undoes
				// a "完成" set by the relateWork broadcast. Whitespace-only text gives "取消".
				if (null != searchTv && !StringUtil.isEmpty(mFrom) && "lib_search_from_topic".equals(mFrom)) {
					if (searchEd.getText().toString().trim().length() == 0) {
						searchTv.setText("取消");
					} else {
						searchTv.setText("搜索");
					}
				}
			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				searchEd.setText("");
			}
		});
		searchTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The action is chosen by the label's current text: close, force a search on the
				// current tab, or return mRelateWorks with RESULT_OK.
				if (searchTv.getText().toString().equals("取消")) {
					finish();

				} else if (searchTv.getText().toString().equals("搜索")) {
					DoSearch(mViewPager.getCurrentItem(),true);
				}else if(searchTv.getText().toString().equals("完成")){
					Intent intent = new Intent();
					intent.putStringArrayListExtra("data", mRelateWorks);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
		
		mKeysListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Subtracting the header count turns the list position into an index in the
				// adapter's history array.
				int headCount = mKeysListView.getHeaderViewsCount();
				String searchKeys = mHistoryAdapter.getHistory()[position-headCount];
				searchEd.setText(searchKeys);
				DoSearch(mViewPager.getCurrentItem(),true);
			}
		});
		
		mClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(
							new ContextThemeWrapper(mContext,
									R.style.MyDialog));
					alertbBuilder
							.setMessage(
									"一键清空？")
							.setPositiveButton("妥妥的",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,int which) {
											// Preferences are cleared first, then the adapter
											// reloads from them so the list empties.
											cleanHistory();
											mHistoryAdapter.initSearchHistory();
											mHistoryAdapter.notifyDataSetChanged();
										}
									})
							.setNegativeButton("那算了",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create(); // 创建对话框
						
						// The width is changed after show(), on the shown dialog's window, setting
						// it to 280dp.
						Window dialogWindow = alertbBuilder.show().getWindow();
						WindowManager.LayoutParams lp = dialogWindow
								.getAttributes();
						lp.width = Utils.dip2px(mContext,
								280);
						dialogWindow.setAttributes(lp);
			}
		});
	}

	/**
	 * select is the tab index. With isRepet true the search always runs. With false it runs only
	 * when the key differs from that tab's previous key. The underlines are updated even when the
	 * text is empty.
	 */
	private void DoSearch(int select,boolean isRepet) {
		for(int i=0;i<mCategoryIvs.size();i++){
			if(i==select){
				mCategoryIvs.get(i).setVisibility(View.VISIBLE);
			}else{
				mCategoryIvs.get(i).setVisibility(View.GONE);
			}
		}

		// 对特殊字符进行解码
		String key = "";
		String s = searchEd.getText().toString().trim();
		try {
			// Percent escapes in the typed text are decoded. A malformed escape such as "%zz"
			// throws IllegalArgumentException, and the raw trimmed text is used instead.
			key = URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			key = searchEd.getText().toString().trim();
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			key = s;
			e.printStackTrace();
		}
		// Spaces become %20 before the length check, so "a b" becomes "a%20b" (5 characters) and
		// passes, while "a" gets the toast and empty text does nothing.
		key = key.replace(" ", "%20");
		if (key.length() == 0) {
		} else {
			if (key.length() < 2) {
				CustomToast.showToast(mContext, "至少输入2个字符", 3);
			} else {
				// History stores the key with real spaces, while the fragments and mSearchKey get
				// the %20 form.
				saveSearchHistory(key.replace("%20", " "));
				mSearchKey = key;
				mHistoryAdapter.initSearchHistory();
				mHistoryAdapter.notifyDataSetChanged();;
				mHistoryLL.setVisibility(View.GONE);
				mHotLL.setVisibility(View.GONE);
				closeKeyBoard();
				LogUtil.v(TAG, "---prekey = " + mPrekeys.get(select)+"--key="
						+ key);
				if (isRepet) {
					itemSearch(select, key);
					mPrekeys.put(select, key);
				} else {
					// Example: if tab 2 last searched "moon" and is tapped with "moon" still
					// typed, no request is made; any other text reruns the search and updates its
					// entry.
					if (!mPrekeys.get(select).equals(key)) {
						itemSearch(select, key);
						mPrekeys.put(select, key);
					}
				}
			}
		}
	}
	/**
	 * 缓存请求key到本地
	 * 
	 * @param text
	 */
	public void saveSearchHistory(String text) {
		// History is one comma-separated string, newest first. Wrapping both sides in commas
		// matches whole entries only: with "cat,dog," stored, "dog" is found in ",cat,dog," and
		// skipped, while "do" is not found and gives "do,cat,dog,". Existing entries are not moved
		// to the front.
		if (text.length() < 1)
			return;
		SharedPreferences sp = getSharedPreferences("search_history",
				MODE_PRIVATE);
		String longHistory = sp.getString("history", "");
		if (!("," + longHistory).contains("," + text + ",")) {
			StringBuilder sb = new StringBuilder(longHistory);
			sb.insert(0, text + ",");
			sp.edit().putString("history", sb.toString()).commit();
			Log.v("LibrarySearch","-------longHistory ="+longHistory);
		}
		
	}

	/**
	 * Empties the stored string; callers must reload the history adapter themselves.
	 */
	public void cleanHistory() {
		SharedPreferences sp = getSharedPreferences("search_history",
				MODE_PRIVATE);
		sp.edit().putString("history", "").commit();
		Log.v("LibrarySearch","-------cleanHistory ");
	}
	
	 /**
	  * Index 0 is cast to the all-categories fragment and every other index to the single-category
	  * one, which holds only while the "all" tag is first in mCatDatas.
	  */
	 public void itemSearch(int select,String key){
		
		if(select==0){
			LibrarySearchAllFragment fragment = (LibrarySearchAllFragment)mAdapter.getItem(select);
			fragment.doSearch(key);
		}else{
			LibrarySearchSingleFragment fragment = (LibrarySearchSingleFragment)mAdapter.getItem(select);
			fragment.doSearch(key);
		}
	}

	/**
	 * The worker thread only posts back to the UI thread to hide the indeterminate progress
	 * indicator.
	 */
	public void setBlurBg() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		}).start();
	}

	private void closeKeyBoard() {
		// peekDecorView returns null before the window decor exists, and then nothing happens.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Makes the edit box focusable in touch mode, focuses it and asks the input method to show the
	 * keyboard.
	 */
	public void openKeyBord() {
		if (searchEd != null) {
			searchEd.setFocusable(true);
			searchEd.setFocusableInTouchMode(true);
			searchEd.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchEd, 2);
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		LogUtil.v(TAG,"----keycode ="+event.getKeyCode());
		// Acting only on key-up runs one search per Enter press; the event is still passed to the
		// superclass.
		if ((event.getKeyCode()==KeyEvent.KEYCODE_ENTER)&&(event.getAction() == KeyEvent.ACTION_UP)&&(mViewPager!=null)){
			DoSearch(mViewPager.getCurrentItem(),true);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MORE_LOOK);
		intentFilter.addAction("action_lib_search_relateWork");
		intentFilter.addAction(REPORT);
		// Registered here and unregistered in onPause, so broadcasts are handled only while the
		// screen is in the foreground and the two calls stay paired.
		registerReceiver(myReceiver, intentFilter);

		// umeng统计
		MobclickAgent.onResume(this);
	};

	@Override
	protected void onPause() {
		super.onPause();
        unregisterReceiver(myReceiver);
        // umeng统计
        MobclickAgent.onPause(this);
	}
	
	/** 广播接受者 **/
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			LogUtil.v(TAG, "---maction = "+mAction);
			// Finds the tab whose tag equals the "category" extra, switches to it and searches
			// without forcing a repeat.
			if (MORE_LOOK.equals(mAction)) {
				Bundle mBundle = intent.getExtras();
				final String category = mBundle.getString("category");
				if (!StringUtil.isEmpty(category) && mCatDatas!=null) {
					for(int i=0;i<mCatDatas.size();i++){
						if (category.equals(mCatDatas.get(i).tag)) {
							mViewPager.setCurrentItem(i);
							DoSearch(i,false);
						}
					}
				}
			} else if ("action_lib_search_relateWork".equals(mAction)) {
				if (searchTv != null) {
					searchTv.setText("完成");
				}
				final String data = intent.getExtras().getString("data");
				LogUtil.v(TAG,"--relateWork--data ="+data);
				// The data string is toggled: with [a, b], data b gives [a] and data c gives [a,
				// b, c]. The new count is saved for the topic page.
				boolean isExist = false;
				for(int i=0;i<mRelateWorks.size();i++){
					if (mRelateWorks.get(i).equals(data)) {
						mRelateWorks.remove(i);
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					mRelateWorks.add(data);
				}

				// 话题页面关联作品数
				if (null != mySharedPreference) {
					mySharedPreference.saveTopicRelWorkCount(mRelateWorks
							.size());
				}

			}else if(REPORT.equals(mAction)){
				// Shows the report panel and replaces the button listener each time this broadcast
				// arrives. A tap posts mSearchKey, and the result arrives at mHandler.
				mReportLL.setVisibility(View.VISIBLE);
				mReportBt.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						NetworkAgent.getInstance(mContext).postDBSearchReportApi(mSearchKey,mHandler);
					}
				});
			}
		}
	};
}
