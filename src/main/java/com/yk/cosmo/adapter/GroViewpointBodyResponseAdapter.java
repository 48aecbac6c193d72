/*
 * Shows the replies under a viewpoint post and handles deleting the current user's own replies.
 * getView gives each row one of two layouts. A reply whose author id equals mUserId uses the
 * right-hand layout with a delete control, and every other reply uses the left-hand one. Both
 * layouts colour a leading "@name:" mention and load an oval avatar through the loader passed to
 * the constructor. A delete goes from deleteDialog through NetworkAgent to mHandler, which removes
 * the row by the id kept in mDeleteId. isResPonseOK is false while a request is pending and blocks
 * further delete dialogs. Tapping reply text calls ViewpointBodyActivity.showAt, so the Context
 * must be that activity.
 */
package com.yk.cosmo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.group.ViewpointBodyActivity;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.ResponseData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.ClickUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class GroViewpointBodyResponseAdapter extends BaseAdapter {
	View.OnClickListener mCommentListener;
	private final String TAG = "ViewpointBodyResponseAdapter";
	private Context mContext;
	public List<ResponseData> mDatas = new ArrayList<ResponseData>();
	private String mUserId = "";
	MySharedPreference myShare;
	private AsyncImageLoader mAsyncImageLoader;
	private String mDeleteId;
	/**
	 * Set to false once a delete request is sent, and back to true when mHandler handles its
	 * success or failure message; while false, delete taps open no dialog.
	 */
	private boolean isResPonseOK = true;
	private int mSelsectId = -1;

	public GroViewpointBodyResponseAdapter(Context context, AsyncImageLoader asyimgloader) {
		super();
		this.mContext = context;
		myShare = new MySharedPreference(mContext);
		mAsyncImageLoader = asyimgloader;
		// The logged-in user's id from MySharedPreference decides which rows count as own replies;
		// setUserId can replace it later.
		mUserId = myShare.getUID();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public ResponseData getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_viewpointbody_response, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.leftLy = (LinearLayout) convertView.findViewById(R.id.response_left_ly);
			holder.rightLy = (RelativeLayout) convertView.findViewById(R.id.response_right_ly);
			holder.leftHeadpicIv = (ImageView) convertView.findViewById(R.id.left_response_pic_iv);
			holder.leftHeadpicBtn = (Button) convertView.findViewById(R.id.left_response_headpic_btn);
			holder.leftNicknameTv = (TextView) convertView.findViewById(R.id.left_response_nickname_tv);
			holder.leftContentTv = (TextView) convertView.findViewById(R.id.left_response_content_tv);
			holder.leftTimeTv = (TextView) convertView.findViewById(R.id.left_response_time_tv);
			holder.rightHeadpicIv = (ImageView) convertView.findViewById(R.id.right_response_pic_iv);
			holder.rightHeadpicBtn = (Button) convertView.findViewById(R.id.right_response_headpic_btn);
			holder.rightNicknameTv = (TextView) convertView.findViewById(R.id.right_response_nickname_tv);
			holder.rightContentTv = (TextView) convertView.findViewById(R.id.right_response_content_tv);
			holder.rightTimeTv = (TextView) convertView.findViewById(R.id.right_response_time_tv);
			holder.rightDeleteTv = (TextView) convertView.findViewById(R.id.right_response_delete_tv);
			convertView.setTag(holder);
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();
		final ResponseData data = mDatas.get(position);
		// Both layouts live in every row view, so each bind sets both visibilities; otherwise a
		// recycled row could show both halves at once.
		if (mUserId.equals(data.userInfo.id)) {
			holder.leftLy.setVisibility(View.GONE);
			holder.rightLy.setVisibility(View.VISIBLE);
			holder.rightNicknameTv.setText(data.userInfo.nickname);
			// The span covers everything up to and including the first colon. For "@Tom:hi",
			// indexOf gives 4, so the span runs from 0 to 5 and covers "@Tom:".
			if (data.content.startsWith("@") && data.content.contains(":")) {
				int nameLength = data.content.indexOf(":");
				SpannableStringBuilder spanStrContent = new SpannableStringBuilder(data.content);
				ForegroundColorSpan span_1 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue_4963));
				spanStrContent.setSpan(span_1, 0, nameLength + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.rightContentTv.setText(spanStrContent);
			} else {
				holder.rightContentTv.setText(data.content);
			}
			holder.rightTimeTv.setText(TimeUtil.formatDisplayTime(String.valueOf(data.createTime)));
			// The avatar view is tagged with this reply object so the asynchronous callback can
			// tell whether the row has since been bound to another reply.
			holder.rightHeadpicIv.setTag(data);
			Drawable cachedImage = mAsyncImageLoader.loadDrawable(data.userInfo.avatar, "thumbnail", new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// This is a reference comparison: if the recycled row now shows another reply,
					// the late image is dropped instead of overwriting that reply's avatar.
					if (holder.rightHeadpicIv.getTag() != data) {
						return;
					}
					if (imageDrawable == null) {
						holder.rightHeadpicIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_head));
					} else {
						holder.rightHeadpicIv.setBackgroundDrawable(Utils.toOvalBitmap(imageDrawable));
					}
				}
			});

			// With nothing returned at once, the default ic_head avatar stands in until the
			// callback runs; any image is passed through Utils.toOvalBitmap before display.
			if (cachedImage == null) {
				holder.rightHeadpicIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_head));
			} else {
				holder.rightHeadpicIv.setBackgroundDrawable(Utils.toOvalBitmap(cachedImage));
			}
			// 为文本框设置监听事件
			holder.rightContentTv.setOnClickListener(new View.OnClickListener() {

				// Tapping the reply text hands the author's nickname, the user id and the reply id
				// to the activity's showAt.
				@Override
				public void onClick(View v) {

					((ViewpointBodyActivity) mContext).showAt(data.userInfo.nickname, data.userId, data.id);
				}
			});
			// The listeners below use the captured reply, not this position tag, and both head and
			// nickname lead to the same toOtherPersonCenter call.
			holder.rightHeadpicBtn.setTag(position);
			holder.rightHeadpicBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toOtherPersonCenter(data);
				}
			});
			holder.rightNicknameTv.setTag(position);
			holder.rightNicknameTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toOtherPersonCenter(data);
				}
			});

			holder.rightDeleteTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ClickUtil.isFastDoubleClick1 filters rapid repeat taps, and isResPonseOK
					// stops a second dialog while an earlier delete still awaits its result.
					if (!ClickUtil.isFastDoubleClick1()) {

						if (isResPonseOK) {
							deleteDialog(data.id, position);
						}
					}
				}
			});
		} else {
			// Other users' replies use the left layout, which has no delete control, so only the
			// current user's replies can be deleted here.
			holder.leftLy.setVisibility(View.VISIBLE);
			holder.rightLy.setVisibility(View.GONE);
			holder.leftNicknameTv.setText(data.userInfo.nickname);
			if (data.content.startsWith("@") && data.content.contains(":")) {
				int nameLength = data.content.indexOf(":");
				SpannableStringBuilder spanStrContent = new SpannableStringBuilder(data.content);
				ForegroundColorSpan span_1 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue_4963));
				spanStrContent.setSpan(span_1, 0, nameLength + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.leftContentTv.setText(spanStrContent);
			} else {
				holder.leftContentTv.setText(data.content);
			}

			holder.leftTimeTv.setText(TimeUtil.formatDisplayTime(String.valueOf(data.createTime)));
			holder.leftHeadpicIv.setTag(data);
			Drawable cachedImage = mAsyncImageLoader.loadDrawable(data.userInfo.avatar, "thumbnail", new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (holder.leftHeadpicIv.getTag() != data) {
						return;
					}
					if (imageDrawable == null) {
						holder.leftHeadpicIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_head));
					} else {
						holder.leftHeadpicIv.setBackgroundDrawable(Utils.toOvalBitmap(imageDrawable));
					}
				}
			});
			if (cachedImage == null) {
				holder.leftHeadpicIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_head));
			} else {
				holder.leftHeadpicIv.setBackgroundDrawable(Utils.toOvalBitmap(cachedImage));
			}
			// 为文本框设置监听事件
			holder.leftContentTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					((ViewpointBodyActivity) mContext).showAt(data.userInfo.nickname, data.userId, data.id);
				}
			});

			holder.leftHeadpicBtn.setTag(position);
			holder.leftHeadpicBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toOtherPersonCenter(data);
				}
			});

			holder.leftNicknameTv.setTag(position);
			holder.leftNicknameTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toOtherPersonCenter(data);
				}
			});

		}
		return convertView;
	}

	/**
	 * Appends to the existing replies instead of replacing them, then refreshes. The loader
	 * argument is not stored, so the constructor's loader stays in use.
	 */
	public void setDatas(List<ResponseData> datas, AsyncImageLoader asyimgloader) {
		mDatas.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * 在列表顶部插入新评论
	 * 
	 * @param data
	 */
	public void setNewResponse(ResponseData data) {
		// Inserting at index 0 shifts every existing row's position by one, which is why a
		// finished delete finds its row by id and not by position.
		mDatas.add(0, data);
		notifyDataSetChanged();
	}

	public void setUserId(String userId) {
		this.mUserId = userId;
	}

	/**
	 * 点击头像或昵称时调用，当前为空实现
	 * 
	 * @param data
	 */
	public void toOtherPersonCenter(final ResponseData data) {
	}

	/**
	 * 记录选中项并刷新列表
	 * 
	 * @param selectId
	 */
	public void changeData(int selectId) {
		mSelsectId = selectId;
		notifyDataSetChanged();
	}

	public class ViewHolder {
		LinearLayout leftLy;
		ImageView leftHeadpicIv;
		Button leftHeadpicBtn;
		TextView leftNicknameTv;
		TextView leftContentTv;
		TextView leftTimeTv;

		RelativeLayout rightLy;
		ImageView rightHeadpicIv;
		Button rightHeadpicBtn;
		TextView rightNicknameTv;
		TextView rightContentTv;
		TextView rightTimeTv;
		TextView rightDeleteTv;

	}

	public void clear() {
		mDatas.clear();
	}

	/**
	 * A linear scan that returns the index of the first reply whose id equals the given id, or -1
	 * when none matches or the id is null.
	 */
	private int indexOfResponse(String id) {
		for (int i = 0; i < mDatas.size(); i++) {
			if (id != null && id.equals(mDatas.get(i).id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that builds the
	 * adapter, so the adapter must be built on the main thread for handleMessage to touch mDatas
	 * and views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// The server reply travels in the message Bundle under "response"; getString yields
			// null if the key is absent.
			String response = bundle.getString("response");
			switch (msg.what) {

			// 删除评论成功返回
			case MessageData.DELETE_RESPONSE_SUCCESS:
				// When Utils.judgeCodeValid accepts the reply for code "1000", the row is removed;
				// any other reply shows a failure toast.
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					isResPonseOK = true;
					// The position is looked up again by response id before removal.
					int index = indexOfResponse(mDeleteId);
					// The index is -1 if the reply has already left the list, for example after
					// clear(), and then nothing is removed or refreshed.
					if (index >= 0) {
						mDatas.remove(index);
						notifyDataSetChanged();
					}
				} else {
					// Every outcome, success, rejected reply or failed request, resets
					// isResPonseOK so the user can try another delete.
					isResPonseOK = true;
					Toast.makeText(mContext, "删除失败。", Toast.LENGTH_SHORT).show();
				}
				break;
			// 删除评论请求失败
			case MessageData.DELETE_RESPONSE_FAIL:
				isResPonseOK = true;
				Toast.makeText(mContext, "删除失败。", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 弹出删除的对话框
	 */
	public void deleteDialog(final String responseId, final int position) {
		// The dialog takes the R.style.MyDialog theme through a ContextThemeWrapper around the
		// adapter's context.
		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.MyDialog));
		alertbBuilder.setMessage("确认删除？").setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The id is recorded before the request is sent, because the handler looks the row
				// up by it when the reply arrives.
				mDeleteId = responseId;
				NetworkAgent.getInstance(mContext).deleteTopicResponseApi(responseId, mContext, mHandler);
				// The pending flag is raised right after the request is handed to NetworkAgent;
				// only mHandler lowers it again.
				isResPonseOK = false;
			}
		}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();

		// show() creates and displays the dialog, and the width is then set on its window: 280dp,
		// which is 840px if dip2px maps 1dp to 3px.
		AlertDialog dialog = alertbBuilder.show();
		Window dialogWindow = dialog.getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = Utils.dip2px(mContext, 280);
		dialogWindow.setAttributes(lp);
	}
}
