/*
 * This is a first-run screen that lists entries in a grid so the user can pick which ones to
 * follow. onCreate builds the views and listeners, then requests up to "40" entries of category
 * "anime". mHandler parses a successful reply into mDatas, passes it to the adapter, and selects
 * every entry. Broadcasts with actions SELECT_HAS, SELECT_NO and SELECT_ALL are received only
 * between onResume and onPause; they recolor the submit button and relabel the select-all text.
 * Submitting sends the adapter's selected ids through putEntryFavoritesApi and finishes on code
 * "1000". Skipping finishes directly. The back key is swallowed, so submit and skip are the only
 * ways out.
 */
package com.yk.cosmo.activity.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.adapter.GuideAttentionAdapter;
import com.yk.cosmo.data.LibEntriesData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 初次使用app，选择自己关注的动画视界面.
 */
public class GuideAttentionActivity extends BaseActivity {
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.dynamic.GuideAttentionActivity";

	private final String TAG = GuideAttentionActivity.class.getSimpleName();
	/**
	 * This value is sent as the category of the list request. The old/new values below are read
	 * only by changeData.
	 */
	private final String CATEGORY_ANIME = "anime";
	private final String CATEGORY_ANIME_OLD = "0";
	private final String CATEGORY_ANIME_NEW = "1";
	/**
	 * Starts at the "new" value, and nothing in this class reassigns it.
	 */
	private String mNowCategory = CATEGORY_ANIME_NEW;

	/**
	 * These are action strings for myReceiver's filter. They are public so other classes can
	 * broadcast selection changes to this screen.
	 */
	public static final String SELECT_HAS = "select_has";
	public static final String SELECT_NO = "select_no";
	public static final String SELECT_ALL = "select_all";

	public static final String FROM_REGISTER = "from_register"; //  从注册界面过来
	public static final String FROM_OTHERLOGIN = "from_otherLogin"; //  快速登录界面过来

	private List<LibEntriesData> mDatas = new ArrayList<LibEntriesData>();

	private GuideAttentionAdapter adapter;

	private AsyncImageLoader asyncImageLoader;

	/** 全选或全不选 */
	private TextView mSelectAllTv;
	/** 提交 */
	private TextView mSubmitTv;
	/** 跳过 */
	private TextView mjumpOver;
	/** 新番/老番标示 */
	private TextView mTitle1;
	private TextView mTitle2;
	/** 显示网格GridView */
	private GridView mGridView;

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	/** 对话框 */
	private MyProgressDialog myProgressDialog;
	/** 数据存取 */
	private MySharedPreference mySharedPreference;

	/**
	 * Keeps the submit button color and the select-all label in step with selection changes
	 * reported by broadcast.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String mAction = intent.getAction();
			LogUtil.v(TAG, "---maction = "+mAction);

			if (SELECT_HAS.equals(mAction)) {
				// Only the submit color changes here; the select-all label is left as it is.
				mSubmitTv.setBackgroundColor(getResources().getColor(
						R.color.red_f2));
			} else if (SELECT_NO.equals(mAction)) {
				// Nothing is selected, so the submit button turns grey and the label goes back to
				// its select-all text.
				mSubmitTv.setBackgroundColor(getResources().getColor(
						R.color.grey_aa));
				mSelectAllTv.setText(getResources().getString(
						R.string.com_selectall));
				mSelectAllTv.setTextColor(getResources().getColor(
						R.color.red_f2));
			} else if (SELECT_ALL.equals(mAction)) {
				// This case relabels the toggle to cancel-all but leaves the submit color
				// unchanged.
				mSelectAllTv.setText(getResources().getString(
						R.string.com_selectall_no));
				mSelectAllTv.setTextColor(getResources().getColor(
						R.color.grey_aa));
			}
		}
	};

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is cancelled before branching on every message, including list replies
			// and message codes that no case matches.
			myProgressDialog.cancel();
			int action = msg.what;
			String response = msg.getData().getString("response"); // 请求返回

			switch (action) {
			case MessageData.GET_DB_GUIDE_ENTRIES_SUCCESS:
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					// 获取“引导关注动画”列表成功
					// 转json到实体类List
					mDatas = LibEntriesData.parseEntriesDataListFromJSON(response);
					adapter.setDatas(mDatas, asyncImageLoader);
					// 默认全部选中
					adapter.selectAll();
				}

				break;
			case MessageData.PUT_ENTRY_FAVORITES_SUCCESS:// 添加关注成功
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					// On success the screen closes. On a non-"1000" code it only cancels the
					// dialog again, so the user stays and can resubmit.
					finish();
				}else {
					myProgressDialog.cancel();
				}
				break;
			case MessageData.PUT_ENTRY_FAVORITES_FAIL:// 添加关注失败

				Toast.makeText(mContext, "提交失败，请重试.", Toast.LENGTH_LONG).show();
				myProgressDialog.cancel();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_attention);
		// Assigned before the dialog, image loader and preferences are built, because each of them
		// is constructed from mContext.
		mContext = GuideAttentionActivity.this;
		myProgressDialog = new MyProgressDialog(mContext);
		asyncImageLoader = new AsyncImageLoader(mContext);
		mySharedPreference = new MySharedPreference(mContext);

		// The adapter is created in initUI before the request is sent, so it exists by the time
		// mHandler handles the reply.
		initUI();
		initListent();
		NetworkAgent.getInstance(this).getDBGuideEntriesApi(CATEGORY_ANIME,
				"40", mHandler);
	}

	private void initUI() {
		mSelectAllTv = (TextView) findViewById(R.id.guide_attention_all);
		mSubmitTv = (TextView) findViewById(R.id.guide_attention_submit);
		mjumpOver = (TextView) findViewById(R.id.guide_attention_jumpover);
		mTitle1 = (TextView) findViewById(R.id.guide_attention_title1);
		mTitle2 = (TextView) findViewById(R.id.guide_attention_title2);
		mGridView = (GridView) findViewById(R.id.guide_attention_gridview);
		adapter = new GuideAttentionAdapter(mGridView, mContext);
		mGridView.setAdapter(adapter);
	}

	private void initListent() {
		// 选择全部
		mSelectAllTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle's state lives only in the label text. It is compared with the literal
				// "全选", which the else branch below also writes.
				if (mSelectAllTv.getText().toString().equals("全选")) {
					// 未全选，执行全选操作
					adapter.selectAll();
					// 修改全选文字提示
					mSelectAllTv.setText("取消全选");
					mSelectAllTv.setTextColor(getResources().getColor(
							R.color.grey_aa));
					// 修改提交颜色为可点击状态
					if (adapter.getCount() > 0) {
						mSubmitTv.setBackgroundColor(getResources().getColor(
								R.color.red_f2));
					}

				} else {
					// 处于选择全部状态
					adapter.clearAll();
					mSelectAllTv.setText("全选");
					mSelectAllTv.setTextColor(getResources().getColor(
							R.color.red_f2));
					// 按钮颜色不可点击状态
					if (adapter.getCount() > 0) {
						mSubmitTv.setBackgroundColor(getResources().getColor(
								R.color.grey_aa));
					}
				}
			}
		});

		// 提交（添加关注）
		mSubmitTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty string means nothing is selected. Otherwise the id string is passed to
				// the API unchanged.
				String selectIds = adapter.getSelectIds();

				if (selectIds.equals("")) {
					Toast.makeText(mContext, "请至少选中一条词条", Toast.LENGTH_SHORT)
							.show();
				} else {
					NetworkAgent.getInstance(mContext).putEntryFavoritesApi(
							selectIds, mHandler);
					LogUtil.v(TAG,"-----selectIds =" +selectIds);
					// Cancelled by mHandler when the favorites reply arrives, whether it succeeds
					// or fails.
					myProgressDialog.show();
				}
			}
		});

		// 跳过
		mjumpOver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData(String category) {
	}

	/**
	 * 改变显示的数据
	 */
	private void changeData() {
		// Sets the label to its cancel-all text, then finishes only when mNowCategory is "0". With
		// the initial value "1", the screen stays open.
		mSelectAllTv.setText(getResources().getString(R.string.com_selectall_no));
		mSelectAllTv.setTextColor(getResources().getColor(R.color.grey_aa));
		// 老番 结束
		if (!CATEGORY_ANIME_NEW.equals(mNowCategory)
				&& CATEGORY_ANIME_OLD.equals(mNowCategory)) {
			finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning false for both the down and up back-key events stops them reaching the default
		// handling, so back never closes this screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the receiver is active only while the
		// screen is in the foreground. The two calls must stay paired, because unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SELECT_HAS);
		intentFilter.addAction(SELECT_NO);
		intentFilter.addAction(SELECT_ALL);
		registerReceiver(myReceiver, intentFilter);
		MobclickAgent.onResume(this);



	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(myReceiver);
		MobclickAgent.onPause(this);

	}

}
