/*
 * Composes and posts a topic with a title, a body split into text paragraphs by
 * GroTopicReleaseAdapter, uploaded pictures, labels and linked works. Each picked image is copied
 * to the cache. The upload token is fetched once and then reused. Each upload reply adds a
 * thumbnail to mPicLy and the image URL to mImages. Labels and works come back from
 * TopicLabelActivity and LibrarySearch through onActivityResult. release() joins everything into
 * one putGroupTopicApi call; on success it opens the new topic or broadcasts so the main screen
 * switches.
 */
package com.yk.cosmo.activity.group;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.activity.library.LibrarySearch;
import com.yk.cosmo.adapter.GroTopicReleaseAdapter;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.QiNiuData;
import com.yk.cosmo.data.QiNiuResponseData;
import com.yk.cosmo.data.TopicReleaseData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.ClickUtil;
import com.yk.cosmo.tools.FileUtils;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布话题：标题、正文（每插一张图另起一段）、标签、关联作品
 */
public class TopicReleaseActivity extends BaseActivity {

	private String TAG = "TopicReleaseActivity";

	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.group.TopicReleaseActivity";

	/**
	 * Request codes that onActivityResult tells apart; each launcher uses its own.
	 */
	private final int PICK_PIC = 1;
	private final int ADD_LABEL = 2;
	private final int ADD_WORK = 3;
	/** 关联作品上限 */
	private final int MAX_WORKS = 8;

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	private EditText mTitleEt;
	private GroTopicReleaseAdapter mAdapter;
	private LinearLayout mPicLy;
	private TextView mLabelTv, mWorkTv;
	/**
	 * The value "library" changes where a successful post leads.
	 */
	private String mFrom;
	/**
	 * An empty string means no label, and release then sends null.
	 */
	private String mLabels = "";
	/** 作品库带来的作品，始终关联 */
	private String mReleateData;
	/** 关联作品，entry2jsonStr 格式 */
	private List<String> mWorks = new ArrayList<String>();
	/** 已上传图片 "url?size=W*H"，第 i 张在第 i 段之后 */
	private List<String> mImages = new ArrayList<String>();
	private QiNiuData mQiNiuData;
	/**
	 * Cache path of the picture being uploaded. It is set before the upload starts and read again
	 * when the reply arrives, to decode the thumbnail.
	 */
	private String mPendingPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_release);
		mFrom = getIntent().getStringExtra("from");
		mReleateData = getIntent().getStringExtra("releate_data");
		initTitle("发布话题", null, true, true, R.drawable.icon_back, null, 0, "发布", clickListener);
		mTitleEt = (EditText) findViewById(R.id.topicrel_title_et);
		mPicLy = (LinearLayout) findViewById(R.id.topicrel_pic_ly);
		mLabelTv = (TextView) findViewById(R.id.topicrel_label_tv);
		mWorkTv = (TextView) findViewById(R.id.topicrel_work_tv);
		mAdapter = new GroTopicReleaseAdapter(this);
		((ListView) findViewById(R.id.topicrel_content_lv)).setAdapter(mAdapter);
		// Gives the adapter a fresh TopicReleaseData. addPicture does the same after each picture,
		// which is how a new paragraph follows every image.
		mAdapter.setData(new TopicReleaseData(), asyncImageLoader);
		findViewById(R.id.topicrel_addpic_tv).setOnClickListener(clickListener);
		findViewById(R.id.topicrel_addlabel_tv).setOnClickListener(clickListener);
		findViewById(R.id.topicrel_addwork_tv).setOnClickListener(clickListener);
		// A work passed in the "releate_data" extra is linked from the start and shown at once.
		if (!StringUtil.isEmpty(mReleateData)) {
			mWorks.add(mReleateData);
		}
		showWorks();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
				break;
			case R.id.title_rightbtn_ll:
				if (!ClickUtil.isFastDoubleClick1()) {
					release();
				}
				break;
			case R.id.topicrel_addpic_tv:
				Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
				pick.setType("image/*");
				startActivityForResult(pick, PICK_PIC);
				break;
			case R.id.topicrel_addlabel_tv:
				startActivityForResult(TopicLabelActivity.createIntent(), ADD_LABEL);
				break;
			case R.id.topicrel_addwork_tv:
				// 作品搜索页从 0 开始计数已选作品
				mySharedPreference.saveTopicRelWorkCount(0);
				Intent search = LibrarySearch.createIntent();
				// Tells LibrarySearch it was opened to link works to a topic.
				search.putExtra("lib_search_from", "lib_search_from_topic");
				startActivityForResult(search, ADD_WORK);
				break;
			}
		}
	};

	private void release() {
		String title = mTitleEt.getText().toString().trim();
		StringBuilder content = new StringBuilder();
		// Paragraph i is followed by the "<MHBIMG>" marker while i is below the image count. With
		// 3 paragraphs and 2 images the body reads p0<MHBIMG>p1<MHBIMG>p2, each marker standing
		// where picture i sits.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			content.append(mAdapter.getItem(i).getContentUpload());
			if (i < mImages.size()) {
				content.append("<MHBIMG>");
			}
		}
		// The title is trimmed first, so a title of only spaces counts as empty.
		if ("".equals(title)) {
			Toast.makeText(mContext, "标题不能为空", Toast.LENGTH_SHORT).show();
		} else if (content.toString().trim().length() == 0) {
			Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show();
		} else {
			StringBuilder entries = new StringBuilder();
			// Only each work's "id" is sent, comma-joined: works with ids 5 and 9 give "5,9". A
			// string that is not JSON is skipped and its stack trace printed.
			for (String work : mWorks) {
				try {
					entries.append(entries.length() > 0 ? "," : "").append(new JSONObject(work).optString("id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			myProgressDialog.show();
			// An empty image list, label or work list is sent as null instead of an empty string.
			NetworkAgent.getInstance(mContext).putGroupTopicApi(title, content.toString(),
					mImages.isEmpty() ? null : join(mImages), "".equals(mLabels) ? null : mLabels,
					entries.length() == 0 ? null : entries.toString(), mHandler);
		}
	}

	/**
	 * Comma-joins with no trailing comma: ["a","b"] gives "a,b", and an empty list gives "".
	 */
	private String join(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			sb.append(sb.length() > 0 ? "," : "").append(s);
		}
		return sb.toString();
	}

	private void showWorks() {
		StringBuilder names = new StringBuilder();
		for (String work : mWorks) {
			try {
				JSONObject obj = new JSONObject(work);
				// Uses "cnName" and falls back to "name" when it is absent or empty, joining the
				// names with "、".
				names.append(names.length() > 0 ? "、" : "").append(StringUtil.isEmpty(obj.optString("cnName")) ? obj.optString("name") : obj.optString("cnName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// With no works the text is cleared instead of showing a bare prefix.
		mWorkTv.setText(names.length() > 0 ? "关联作品：" + names : "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result or one without data changes nothing, for all three request codes.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == ADD_LABEL) {
			// Each label result replaces the previous labels instead of adding to them.
			mLabels = data.getStringExtra("label");
			mLabelTv.setText("标签：" + mLabels);
		} else if (requestCode == ADD_WORK) {
			// The work list is rebuilt from each search result. The passed-in work comes first,
			// then new entries up to MAX_WORKS, skipping exact duplicates. With one passed-in work
			// and ten returned, only the first seven distinct new ones are kept.
			mWorks.clear();
			if (!StringUtil.isEmpty(mReleateData)) {
				mWorks.add(mReleateData);
			}
			ArrayList<String> works = data.getStringArrayListExtra("data");
			if (works != null) {
				for (String work : works) {
					if (mWorks.size() < MAX_WORKS && !mWorks.contains(work)) {
						mWorks.add(work);
					}
				}
			}
			showWorks();
		} else if (requestCode == PICK_PIC && data.getData() != null) {
			mPendingPath = FileUtils.copyToCache(mContext, data.getData());
			if (mPendingPath == null) {
				Toast.makeText(mContext, "图片读取失败", Toast.LENGTH_SHORT).show();
			} else if (mQiNiuData == null) {
				NetworkAgent.getInstance(mContext).getQiNiuTokenApi(mHandler);
			} else {
				upload();
			}
		}
	}

	private void upload() {
		myProgressDialog.show();
		// The dialog shows here and the handler hides it on each reply. Between the token and
		// upload steps it is hidden and then shown again.
		NetworkAgent.getInstance(mContext).uploadImageApi(mQiNiuData.uptoken, mPendingPath, mHandler);
	}

	/** 图片上传成功：加缩略图，正文在图片后另起一段 */
	private void addPicture(QiNiuResponseData res) {
		// Stored as the URL plus "?size=W*H": domain "d", key "k" and 640 by 480 give
		// "d/k?size=640*480". Its index in mImages ties it to the marker after the paragraph with
		// the same index.
		mImages.add(mQiNiuData.domain + "/" + res.key + "?size=" + res.w + "*" + res.h);
		ImageView iv = new ImageView(mContext);
		int size = Utils.dip2px(mContext, 60);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.setMargins(0, 0, Utils.dip2px(mContext, 6), 0);
		iv.setLayoutParams(lp);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A quarter-scale decode is enough for the 60dp thumbnail and keeps the bitmap small.
		opts.inSampleSize = 4;
		iv.setImageBitmap(BitmapFactory.decodeFile(mPendingPath, opts));
		mPicLy.addView(iv);
		mAdapter.setData(new TopicReleaseData(), asyncImageLoader);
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
			// Every reply first hides the dialog. upload() shows it again when a token reply leads
			// straight into the upload.
			if (myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
			String response = msg.getData().getString("response");
			LogUtil.v(TAG, "---what=" + msg.what + "---response=" + response);
			switch (msg.what) {
			case MessageData.GET_QINIU_4_0_SUCCESS:
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					mQiNiuData = QiNiuData.parserQINIU(response);
					upload();
				} else {
					Toast.makeText(mContext, "图片上传失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case MessageData.GET_QINNIU_SUCCESS:
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					addPicture(QiNiuResponseData.parserQINIU(response));
				} else {
					Toast.makeText(mContext, "图片上传失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case MessageData.GET_QINIU_4_0_FAIL:
			case MessageData.GET_QINIU_FAIL:
				Toast.makeText(mContext, "图片上传失败", Toast.LENGTH_SHORT).show();
				break;
			case MessageData.PUT_GROUP_TOPIC_SUCCESS:
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					String id = "";
					try {
						// A missing "topic" object leaves id empty, yet the post still counts as
						// published.
						id = new JSONObject(response).getJSONObject("topic").optString("id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Toast.makeText(mContext, "发布成功", Toast.LENGTH_SHORT).show();
					// A post started from the library broadcasts "action_turn_group" with the new
					// id instead of opening the topic from here.
					if ("library".equals(mFrom)) {
						// 从作品库发布：主界面切到圈子并打开新话题
						Intent intent = new Intent("action_turn_group");
						intent.putExtra("type", "groupTopic");
						intent.putExtra("id", id);
						sendBroadcast(intent);
					} else {
						Intent intent = TopicBodyActivity.createIntent();
						intent.putExtra("TopicId", id);
						startActivity(intent);
					}
					finish();
				} else {
					Toast.makeText(mContext, "发布失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case MessageData.PUT_GROUP_TOPIC_FAIL:
				Toast.makeText(mContext, "发布失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
