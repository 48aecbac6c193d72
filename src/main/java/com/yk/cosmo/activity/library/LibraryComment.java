/*
 * Shows the comments for one entry, whose id comes from the "id" extra, fetching 20 at a time
 * through NetworkAgent; every reply comes back through handler, which merges it into datas and
 * updates the list. Paging is keyed on timestamp. "0" asks for the first page, a pull-to-refresh
 * resets it to "0", and after each non-empty reply it holds the createTime of the last comment
 * received. onBottom sends that value to get the next page. The title's right button opens
 * LibraryCommentAndGrade for a result, or the login screen when the stored UID is "0". A returned
 * comment is put at the top, and the back button passes the number of added comments to the
 * caller.
 */
package com.yk.cosmo.activity.library;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.activity.dynamic.PersonLogin;
import com.yk.cosmo.adapter.LibCommentAdapter;
import com.yk.cosmo.data.LibCommentsData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.UserData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看评论
 * 
 */
public class LibraryComment extends BaseActivity{
	/**
	 * Serves both as the intent action built by createIntent and as the analytics page name in
	 * onResume/onPause.
	 */
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.library.LibraryComment";
	/**提交评论及打分回来过来刷新评论数的请求码*/
	public static final int RELEASE_REQCODE = 11;
	/**返回刷新评论成功的标示码*/
	public static final int COMMENTCOUNT_RESCODE =12;
	private String mTitle;
	private String mId;
	private LibCommentAdapter mAdapter;
	private LXListView mList;
	/**
	 * Counts comments added through onActivityResult while this screen is open; the back button
	 * returns it only when above zero.
	 */
	private int mNewCommentCount;
	/** 异步加载 */
	private AsyncImageLoader asyncImageLoader;
	/** 缓存 */
	private MySharedPreference mySharedPreference;
	/** 加载提示 */
	private MyProgressDialog myProgressDialog;
	/** 分页用的时间戳（最后一条评论的创建时间） */
	private String timestamp = "0";
	/**
	 * The timestamp last sent by onBottom, so a second bottom event before it changes cannot
	 * request the same page twice; a refresh resets it to "".
	 */
	private String time = "";
	/** 上次页面获取数量 */
	private int listSize = 0;
	/** 已加载页数 */
	private int page = 0;
	/** 上次触发加载更多时的页数 */
	private int pages = 0;
	/** 所有评论 */
	private List<LibCommentsData> datas = new ArrayList<LibCommentsData>();
	private View footer;
	private TextView footerTv;

	public static Intent createIntent() {
		return new Intent(LAUNCH_ACTION);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lib_more);
		if (getIntent() != null) {
			mTitle = getIntent().getStringExtra("title");
		}
		if(!StringUtil.isEmpty(mTitle)){
			initTitle(mTitle, null, true, true, R.drawable.icon_back, null,
					0, "评论", titleClickListener);
		}else {
			initTitle("评论", null, true, true, R.drawable.icon_back, null,
					0, "评论", titleClickListener);
		}
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);

		myProgressDialog = new MyProgressDialog(mContext);
		asyncImageLoader = new AsyncImageLoader(mContext);
		mySharedPreference = new MySharedPreference(mContext);
		mId = getIntent().getStringExtra("id");

		initUI();
		initListent();
		myProgressDialog.show();
		// Asks for the first 20 comments. The progress dialog shown just before is cancelled by
		// handler whatever message comes back.
		NetworkAgent.getInstance(mContext).getDBEntryDetailsApi(mId,"comments", "0", "20",
				handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(LAUNCH_ACTION);
		MobclickAgent.onResume(mContext);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(LAUNCH_ACTION);
		MobclickAgent.onPause(mContext);
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		mList = (LXListView) findViewById(R.id.group_more_lv);
		mAdapter = new LibCommentAdapter(mList,mContext);
		mList.setAdapter(mAdapter);
		mList.setFooterMode(0);
		mList.setHeaderViewState(false);
		// The no_comment layout is added as a list footer and stays visible until the first reply;
		// handler hides it when datas has items, or shows "暂无内容" when it is empty.
		LinearLayout llb = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.no_comment, null );
		ImageView image= (ImageView) llb.findViewById(R.id.no_data_panel_img);
		image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_warning_triangle));
		footer = llb.findViewById(R.id.panel);
		footerTv = (TextView) llb.findViewById(R.id.no_data_info_new);
		mList.addFooterView(llb);
		footer.setVisibility(View.VISIBLE);
	}

	private void initListent() {
		mList.setRefreshListener(new LXListView.RefreshListener() {
			@Override
			public void dealRefreshing() {
				// 下拉刷新
				timestamp = "0";
				pages = 0;
				time = "";
				NetworkAgent.getInstance(mContext).getDBEntryDetailsApi(mId,"comments", "0", "20",
						handler);
			}
		});
		mList.setLoadMoreListener(new LXListView.LoadMoreListener() {
			@Override
			public void dealLoading() {
			}
		});
		mList.setOnScrollListener(new LXListView.OnScrollListeners() {
			@Override
			public void onSelectItem() {
			}

			@Override
			public void onBottom() {
				// 滑动到底部时加载下一页
				if (page == pages) {
					return;
				}
				pages=page;
				// A last non-empty page of fewer than 20 means the server has nothing more.
				if (listSize != 20) {
					return;
				}
				if (StringUtil.isEmpty(timestamp)) {
					return;
				}
				if (time.equals(timestamp)) {
					return;
				}
				time = timestamp;
				NetworkAgent.getInstance(mContext).getDBEntryDetailsApi(mId,"comments", timestamp,
						"20", handler);
			}

			@Override
			public void onScroll() {
			}

			@Override
			public void onTop() {
			}

			@Override
			public void checkShowItem() {
			}

			@Override
			public void onAutoScroll(int l, int t, int oldl, int oldt) {
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int action = msg.what;
			String response = msg.getData().getString("response");
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.cancel();
			}
			switch (action) {
			case MessageData.GET_DB_ENTRYDETAIL_SUCCESS:// 获取评论列表成功
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					// Still "0" only when this reply answers a first-page request, because every
					// non-empty reply replaces it with a createTime.
					if (timestamp.equals("0")) {
						datas.clear();
						page = 0;
					}
					List<LibCommentsData> commentDatas = LibCommentsData
							.parseLibcommentsDataListFromJSON(response);
					// An empty reply leaves listSize, timestamp and page unchanged.
					if (commentDatas.size() > 0) {
						listSize = commentDatas.size();
						for (LibCommentsData data : commentDatas) {
							// Comments with empty content are not shown but still count in
							// listSize and timestamp, so a full page of 20 with some blank ones
							// still allows loading the next page.
							if (!StringUtil.isEmpty(data.content)) {
								datas.add(data);
							}
						}
						mAdapter.setDatas(datas,asyncImageLoader);
						mList.stopLoad();
						mList.stopRefresh();
						// Taken from the last raw item, including a skipped blank one, so the next
						// request continues after everything received.
						timestamp = commentDatas.get(commentDatas.size() - 1).createTime;
						if (commentDatas.size() < 20) {
							mList.setNoMore(true);
						} else {
							mList.setFooterViewState(false);
							mList.setNoMore(false);
							mList.setHeaderViewState(false);
						}
						page++;
					} else {
						mAdapter.setDatas(datas,asyncImageLoader);
						mList.stopRefresh();
						mList.setFooterViewState(true);
					}
				// Checked after either branch, so an empty first page shows the "暂无内容" footer.
				if (datas.size() == 0) {
						mList.stopRefresh();
						mList.stopLoad();
						footerTv.setText("暂无内容");
						footer.setVisibility(View.VISIBLE);
					}else {
						footer.setVisibility(View.GONE);
					}
				}else {
					Toast.makeText(LibraryComment.this, "获取评论列表失败.", Toast.LENGTH_SHORT).show();
				}
				break;
			case MessageData.GET_DB_ENTRYDETAIL_FAIL:// 获取评论列表失败
					// A failed request also closes the screen.
					Toast.makeText(LibraryComment.this, "获取评论列表失败.", Toast.LENGTH_SHORT).show();
					finish();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 头部过标题操作
	 */
	View.OnClickListener titleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:// 返回按钮
				// Returns the count with COMMENTCOUNT_RESCODE so the caller can update its comment
				// number; with no new comments no result is set.
				if (mNewCommentCount > 0) {// 如果评论有更新需把数量带回
					Intent pData = new Intent();
					pData.putExtra("countNum", mNewCommentCount);
					setResult(COMMENTCOUNT_RESCODE, pData);
				}
				finish();
				break;
			case R.id.title_rightbtn_ll:
				// A UID of "0" is treated as not logged in and leads to the login screen instead
				// of the comment form.
				if (!mySharedPreference.getUID().equals("0")) {
					Intent intent = LibraryCommentAndGrade.createIntent();
					intent.putExtra("id",mId);
					startActivityForResult(intent, RELEASE_REQCODE);
				}else {
					Intent intent = PersonLogin.createIntent();
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// LibraryCommentAndGrade sets RESULT_OK only when a non-empty comment was submitted, so a
		// score-only submission adds no row here.
		if (resultCode == RESULT_OK && requestCode ==RELEASE_REQCODE) {
			CosmoDatabase db = CosmoDatabase.getInstance(this);
			// Builds the row locally from the stored user record and the returned extras rather
			// than fetching it again; createTime is the current time in milliseconds.
			UserData user = db.queryUserByUserID(mySharedPreference.getUID());
			LibCommentsData dta = new LibCommentsData();
			dta.user = new LibCommentsData.user();
			dta.user.avatar = user.uthumbnail;
			dta.user.nickname = user.uname;
			dta.createTime = String.valueOf(System.currentTimeMillis());
			dta.score = data.getStringExtra("score");
			dta.content = data.getStringExtra("comment");
			// Inserted at index 0 so the new comment appears first without changing timestamp or
			// paging state.
			datas.add(0, dta);
			mAdapter.setDatas(datas,asyncImageLoader);
			mNewCommentCount++;
		}
	}
}
