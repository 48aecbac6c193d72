/*
 * Shows one viewpoint with its body, like count and favorite state, followed by a paged list of
 * responses and an input for posting one. onCreate makes sure a per-user attitude table exists and
 * may prefill an "@nickname:" reply from the "atData" extra. It then requests the viewpoint and
 * the first 20 responses. All network replies reach mHandler, which fills the header, appends
 * response pages, adds newly posted responses and updates like and favorite state. Like, favorite
 * and send first send a signed-out user (UID "0") to the login screen.
 */
package com.yk.cosmo.activity.group;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.activity.dynamic.PersonLogin;
import com.yk.cosmo.adapter.GroViewpointBodyContentAdapter;
import com.yk.cosmo.adapter.GroViewpointBodyResponseAdapter;
import com.yk.cosmo.data.DynPostGroupData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.ResponseData;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.data.ViewpointBodyData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.database.UserViewpointTable;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.ClickUtil;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.MyListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 观点详情页：观点内容、回应列表、发表回应
 */
public class ViewpointBodyActivity extends BaseActivity {

	private String TAG = "ViewpointBodyActivity";

	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.group.ViewpointBodyActivity";

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	private ListView mResponseListView;
	private MyListView mContentListView;
	private GroViewpointBodyContentAdapter mContentAdapter;
	private GroViewpointBodyResponseAdapter mResponseAdapter;
	private TextView mTopicTv, mNicknameTv, mTimeTv, mLikeTv, mRespondCountTv, mNodataTv;
	private ImageView mAvatarIv, mLikeIv;
	private EditText mResponseEt;
	private CosmoDatabase db;
	private ViewpointBodyData mViewpointData;
	private String mViewpointId;
	/**
	 * The table name is the base name plus the UID, so each account keeps its own like records.
	 */
	private String mviewpointTableName;
	/** 回复某条回应时的对象 */
	private String mAtPrefix, mAtUid, mAtRespondId;
	/** 回应分页：最后一条的时间，满 20 条才继续加载 */
	private String mSince = "0";
	/**
	 * Set only when the last response page had exactly 20 items. It is cleared when the next page
	 * is requested, so further scrolling cannot send a second request.
	 */
	private boolean isGetMore = false;
	/**
	 * Whether this user has liked the viewpoint. It is read from the local table, then set from
	 * each like reply.
	 */
	private boolean isLike = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpoint_body);
		mViewpointId = getIntent().getStringExtra("ViewpointId");
		db = CosmoDatabase.getInstance(this);
		mviewpointTableName = UserViewpointTable.TABLE_NAME + mySharedPreference.getUID();
		// Created before anything reads it; showViewpoint and the like reply both use this table.
		CosmoDatabase.createUserViewpointTable(mviewpointTableName);
		initTitle("观点详情", null, true, true, R.drawable.icon_back, null, R.drawable.ic_favorite_off, null, titleClickListener);
		initView();
		// 从消息页回复某条回应时，预先填好 @对象
		String atData = getIntent().getStringExtra("atData");
		// atData is parsed with DynPostGroupData, and the prefill happens only when it names a
		// user.
		if (!StringUtil.isEmpty(atData)) {
			DynPostGroupData.ToViewpoint at = DynPostGroupData.paresToViewpointDataFromJSON(atData);
			if (at.user != null) {
				showAt(at.user.nickname, at.user.id, at.respondId);
			}
		}
		// The body and the first response page are requested together and may answer in either
		// order.
		NetworkAgent.getInstance(this).getGroupViewpointBodyApi(mViewpointId, mHandler);
		NetworkAgent.getInstance(this).getGroupResponsesApi(mViewpointId, "0", "20", mHandler);
	}

	private void initView() {
		View header = LayoutInflater.from(this).inflate(R.layout.viewpoint_body_header, null);
		mTopicTv = (TextView) header.findViewById(R.id.viewpointbody_topic_tv);
		mAvatarIv = (ImageView) header.findViewById(R.id.viewpointbody_headpic_iv);
		mNicknameTv = (TextView) header.findViewById(R.id.viewpointbody_nickname_tv);
		mTimeTv = (TextView) header.findViewById(R.id.viewpointbody_time_tv);
		mContentListView = (MyListView) header.findViewById(R.id.viewpointbody_content_lv);
		mLikeIv = (ImageView) header.findViewById(R.id.viewpointbody_like_iv);
		mLikeTv = (TextView) header.findViewById(R.id.viewpointbody_like_tv);
		mRespondCountTv = (TextView) header.findViewById(R.id.viewpointbody_respondcount_tv);
		mNodataTv = (TextView) header.findViewById(R.id.viewpointbody_nodata_tv);
		mContentAdapter = new GroViewpointBodyContentAdapter(this);
		mResponseAdapter = new GroViewpointBodyResponseAdapter(this, asyncImageLoader);
		mResponseListView = (ListView) findViewById(R.id.viewpointbody_response_lv);
		mResponseListView.addHeaderView(header);
		mResponseListView.setAdapter(mResponseAdapter);
		mResponseEt = (EditText) findViewById(R.id.viewpointbody_response_et);
		Button send = (Button) findViewById(R.id.viewpointbody_send_btn);
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendResponse();
			}
		});
		((LinearLayout) header.findViewById(R.id.viewpointbody_like_ly)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Liking needs the viewpoint loaded, since the reply adjusts its likeCount.
				if (!ClickUtil.isFastDoubleClick1() && mViewpointData != null && !toLogin()) {
					NetworkAgent.getInstance(mContext).putGroupViewpointLikeApi(mViewpointId, mContext, mHandler);
				}
			}
		});
		mTopicTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the parent topic only once the viewpoint and its topic id are known.
				if (mViewpointData != null && !StringUtil.isEmpty(mViewpointData.topicid)) {
					Intent intent = TopicBodyActivity.createIntent();
					intent.putExtra("TopicId", mViewpointData.topicid);
					startActivity(intent);
				}
			}
		});
		mResponseListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// 滑到底部且上一页满 20 条时加载下一页
				if (isGetMore && first + visible >= total) {
					isGetMore = false;
					NetworkAgent.getInstance(mContext).getGroupResponsesApi(mViewpointId, mSince, "20", mHandler);
				}
			}
		});
	}

	View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
				break;
			case R.id.title_rightbtn_ll:// 收藏
				if (!ClickUtil.isFastDoubleClick1() && !toLogin()) {
					NetworkAgent.getInstance(mContext).putGroupFavoriteApi("viewpoint", mViewpointId, mContext, mHandler);
				}
				break;
			}
		}
	};

	/** 未登录时跳转登录页 */
	private boolean toLogin() {
		// A UID of "0" means signed out. The login screen opens and true tells the caller to stop
		// its action.
		if (mySharedPreference.getUID().equals("0")) {
			Intent intent = PersonLogin.createIntent();
			intent.putExtra("isControlView", false);
			startActivity(intent);
			return true;
		}
		return false;
	}

	/**
	 * 回复某条回应：输入框预填 "@昵称:"，并记下对方和回应的 id
	 */
	public void showAt(String nickname, String userId, String respondId) {
		// Nickname "A" gives the prefix "@A:", which sendResponse later checks to keep the reply
		// target.
		mAtPrefix = "@" + nickname + ":";
		mAtUid = userId;
		mAtRespondId = respondId;
		mResponseEt.setText(mAtPrefix);
		// Puts the cursor after the prefix, so typing continues the reply.
		mResponseEt.setSelection(mAtPrefix.length());
		mResponseEt.requestFocus();
	}

	private void sendResponse() {
		if (ClickUtil.isFastDoubleClick1() || toLogin()) {
			return;
		}
		String content = mResponseEt.getText().toString().trim();
		// 删掉了 @昵称 就不再是回复
		if (mAtPrefix == null || !content.startsWith(mAtPrefix)) {
			// Clearing all three sends a plain response with null target ids. Editing "@A:hi" into
			// "hi" drops the reply target.
			mAtPrefix = null;
			mAtUid = null;
			mAtRespondId = null;
		}
		// After that reset, text equal to the prefix alone, such as "@A:", counts as empty.
		if ("".equals(content) || content.equals(mAtPrefix)) {
			Toast.makeText(mContext, "回应内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		myProgressDialog.show();
		// mAtUid and mAtRespondId are null for a plain response.
		NetworkAgent.getInstance(mContext).putGroupResponseApi(mViewpointId, content, mAtUid, mAtRespondId, mHandler);
	}

	private void showViewpoint() {
		mTopicTv.setText(mViewpointData.topicTitle);
		mNicknameTv.setText(mViewpointData.userData.uname);
		mTimeTv.setText(TimeUtil.formatDisplayTime(String.valueOf(mViewpointData.createTime)));
		mRespondCountTv.setText("回应 " + mViewpointData.respondCount);
		if (!mySharedPreference.getUID().equals("0")) {
			// The table holds quoted keys and values. The lookup uses "\"id\"", and a like reads
			// back as "\"like\"", matching the "\"id\":\"like\"" entries written by the like
			// reply. A signed-out user stays at false.
			isLike = "\"like\"".equals(db.queryIsUserViewpoint(mviewpointTableName, "\"" + mViewpointId + "\""));
		}
		showLike();
		// The title-bar favorite icon follows the loaded isFavorite.
		rightImg.setBackgroundDrawable(getResources().getDrawable(mViewpointData.isFavorite ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off));
		Drawable cached = asyncImageLoader.loadDrawable(mViewpointData.userData.uthumbnail, "thumbnail", new com.yk.cosmo.tools.AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageDrawable != null) {
					mAvatarIv.setBackgroundDrawable(Utils.toOvalBitmap(imageDrawable));
				}
			}
		});
		// The default head icon shows until the async load's callback replaces it.
		mAvatarIv.setBackgroundDrawable(cached == null ? getResources().getDrawable(R.drawable.ic_head) : Utils.toOvalBitmap(cached));
		// Content items are read from the static ViewpointBodyData.mContentDatas, not from
		// mViewpointData.
		mContentAdapter.setDatas(ViewpointBodyData.mContentDatas, asyncImageLoader);
		mContentListView.setAdapter(mContentAdapter);
	}

	private void showLike() {
		// The count shown is the loaded count, adjusted by each like reply.
		mLikeTv.setText(String.valueOf(mViewpointData.likeCount));
		mLikeIv.setBackgroundDrawable(getResources().getDrawable(isLike ? R.drawable.ic_good_click : R.drawable.ic_good_def));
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

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
			String response = msg.getData().getString("response");
			switch (msg.what) {
			case MessageData.GET_GROUP_VIEWPOINT_BODY_SUCCESS:
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					DeviceInfo deviceInfo = DeviceInfo.getInstance(mContext);
					ViewpointBodyData.setDeviceInfo(deviceInfo);
					// Pictures are limited to the screen width less 8dp on each side, set before
					// parsing. At density 3 a 1080px screen gives 1080 - 2×24 = 1032px.
					ViewpointBodyData.setPicMaxWidth(deviceInfo.screenWidth - Utils.dip2px(mContext, 8) * 2);
					mViewpointData = ViewpointBodyData.parseViewpointBodyDataFromJSON(response);
				}
				// On the first load, a reply that fails the code check leaves mViewpointData null,
				// so the screen closes.
				if (mViewpointData == null) {
					Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					showViewpoint();
				}
				break;
			case MessageData.GET_GROUP_VIEWPOINT_BODY_FAIL:
				Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case MessageData.GET_GROUP_RESPONSES_SUCCESS:
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					List<ResponseData> datas = ResponseData.parseDataListFromJSON(response);
					// mSince at "0" marks the first page, so earlier rows are cleared before the
					// new ones are added.
					if ("0".equals(mSince)) {
						mResponseAdapter.clear();
					}
					mResponseAdapter.setDatas(datas, asyncImageLoader);
					if (datas.size() > 0) {
						// The cursor moves to the last response's createTime. An empty page keeps
						// the old cursor.
						mSince = String.valueOf(datas.get(datas.size() - 1).createTime);
					}
					// Exactly 20 items allows another page; 12 stops paging.
					isGetMore = datas.size() == 20;
					// The no-data label follows the adapter's total row count, not just this page.
					mNodataTv.setVisibility(mResponseAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				}
				break;
			case MessageData.GET_GROUP_RESPONSES_FAIL:
				Toast.makeText(mContext, "回应获取失败", Toast.LENGTH_SHORT).show();
				break;
			case MessageData.PUT_GROUP_RESPONSE_SUCCESS:
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					try {
						JSONObject respond = new JSONObject(response).getJSONObject("respond");
						ResponseData data = new ResponseData();
						data.id = respond.optString("id");
						data.userId = mySharedPreference.getUID();
						data.content = respond.optString("content");
						// A reply without createTime falls back to the device's current time in
						// milliseconds.
						data.createTime = respond.optLong("createTime", System.currentTimeMillis());
						UserData user = db.queryUserByUserID(data.userId);
						data.userInfo = new UserData();
						data.userInfo.id = data.userId;
						// The author is the current user from the local row, with empty strings
						// when no row is found.
						data.userInfo.nickname = user != null ? user.uname : "";
						data.userInfo.avatar = user != null ? user.uthumbnail : "";
						mResponseAdapter.setNewResponse(data);
						mNodataTv.setVisibility(View.GONE);
						if (mViewpointData != null) {
							// The count goes up locally without fetching the viewpoint again.
							mViewpointData.respondCount++;
							mRespondCountTv.setText("回应 " + mViewpointData.respondCount);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The input and reply target reset after any valid reply, even if building the
					// row threw.
					mResponseEt.setText("");
					mAtPrefix = null;
					mAtUid = null;
					mAtRespondId = null;
					Toast.makeText(mContext, "回应成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "回应失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case MessageData.PUT_GROUP_RESPONSE_FAIL:
				Toast.makeText(mContext, "回应失败", Toast.LENGTH_SHORT).show();
				break;
			case MessageData.PUT_GROUP_VIEWPOINT_LIKE_SUCCESS:
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					String attitude = "";
					try {
						attitude = new JSONObject(response).optString("attitude");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 服务端返回点赞后的状态，同时记入本用户的态度表
					if ("like".equals(attitude)) {
						// "like" adds one and records like; "none" takes one away and records
						// cancel. Any other value leaves the count and state as they are but still
						// redraws.
						isLike = true;
						mViewpointData.likeCount++;
						db.replaceUserViewpointList("\"" + mViewpointId + "\":\"like\"", mviewpointTableName);
					} else if ("none".equals(attitude)) {
						isLike = false;
						mViewpointData.likeCount--;
						db.replaceUserViewpointList("\"" + mViewpointId + "\":\"cancel\"", mviewpointTableName);
					}
					showLike();
				} else {
					Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case MessageData.PUT_GROUP_VIEWPOINT_LIKE_FAIL:
				Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
				break;
			case MessageData.PUT_GROUP_FAVORITE_SUCCESS:
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					boolean isFavorite = false;
					try {
						// A missing "isFavorite" reads as false, so the icon turns off.
						isFavorite = new JSONObject(response).optBoolean("isFavorite");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					rightImg.setBackgroundDrawable(getResources().getDrawable(isFavorite ? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off));
					Toast.makeText(mContext, isFavorite ? "收藏观点成功" : "取消收藏成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "收藏观点失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case MessageData.PUT_GROUP_FAVORITE_FAIL:
				Toast.makeText(mContext, "收藏观点失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				// Other message codes are only logged.
				LogUtil.v(TAG, "---unhandled what=" + msg.what);
				break;
			}
		}
	};
}
