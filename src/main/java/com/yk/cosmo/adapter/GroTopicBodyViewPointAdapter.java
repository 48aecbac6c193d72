/*
 * Binds a list of topic viewpoints to rows that show the author's avatar and nickname, reply and
 * like counts, text and up to four thumbnail images, and it sends like requests for a row. Rows
 * are built in getView through a ViewHolder, and images load through the shared AsyncImageLoader.
 * A tapped like records the row index in mPosition, starts a network call and blocks further calls
 * through isResponseOK. When mHandler receives the result, it updates the TopicBodyViewPointData,
 * stores the attitude in the per-user viewpoint table and repaints only that row through
 * changeStatus. changeStatus finds the row's views in mList by the tags getView gave them (row
 * index plus a suffix).
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.dynamic.PersonLogin;
import com.yk.cosmo.activity.group.ViewpointBodyActivity;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.data.TopicBodyViewPointData;
import com.yk.cosmo.database.CosmoDatabase;
import com.yk.cosmo.database.UserViewpointTable;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.ClickUtil;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroTopicBodyViewPointAdapter extends BaseAdapter {
	
	private final String TAG = "TopicBodyViewPointAdapter";
	private CosmoDatabase mdb;
	/**
	 * Rows in display order; getView, mHandler and changeStatus all index it by list position, so
	 * a position must keep pointing at the same item while a like request is in flight.
	 */
	public List<TopicBodyViewPointData> mDatas = new ArrayList<TopicBodyViewPointData>();
	private DeviceInfo mDeviceinfo;
	private Context mContext;
	private MyListView mList;
	private String mUserId = "";
	private int mPosition;
	/**
	 * mType is compared with these two values to choose what the attitude line of each row shows.
	 */
	private final static String RECENT = "recent";
	private final static String HOT = "hot";
	private String mType;
	private int mdelReplayId = -1;
	/**
	 * Suffixes joined to a row index to build unique view tags, e.g. row 3 gives "3likeiv" and
	 * "3likecounttv", and changeStatus uses them to find that row's views inside mList.
	 */
	private final String LIKEIV = "likeiv";
	private final String LIKECOUNTTV = "likecounttv";
	private final String LIKECOUNTLY = "likely";
	private final String UNLIKEIV = "unlikeiv";
	private final String UNLIKECOUNTTV = "unlikecounttv";
	private final String UNLIKECOUNTLY = "unlikely";
	/**
	 * Action codes passed to changeStatus to choose the icon; the two UNLIKE codes are sent after
	 * dislike responses.
	 */
	private final int LIKEYES = 1;
	private final int LIKENO = 2;
	private final int UNLIKEYES = 3;
	private final int UNLIKENO = 4;
	View.OnClickListener mCommentListener;
	MySharedPreference myShare;
	/**
	 * Per-user table name, fixed at construction from the UID in shared preferences, so a later
	 * login change does not alter where attitudes are written.
	 */
	private String mviewpointTableName;
	private int mScreenWidth;
	/**
	 * Side of each square thumbnail: screen width minus 48dp, divided across four slots; e.g. a
	 * 1080 px screen where 48dp is 144 px gives (1080 - 144) / 4 = 234 px.
	 */
	private int mPicWidth;
	/**
	 * Gap placed to the right of the first three thumbnails so that four squares plus three gaps
	 * fit in one row.
	 */
	private int m5dip;
	/**
	 * Request gate: a like click sends a request only while this is true, and mHandler sets it
	 * back to true on every message it receives.
	 */
	private boolean isResponseOK = true;//网络请求是否完成

	/**
	 * myShare must be created before mviewpointTableName is derived, because the table name needs
	 * the stored UID.
	 */
	public GroTopicBodyViewPointAdapter(MyListView list, Context context,CosmoDatabase db,AsyncImageLoader asyncImageLoader) {
		this.asyncImageLoader = asyncImageLoader;
		this.mContext = context;
		this.mList = list;
		myShare = new MySharedPreference(mContext);
		mDeviceinfo = DeviceInfo.getInstance(mContext);
		mviewpointTableName = UserViewpointTable.TABLE_NAME + myShare.getUID();
		mScreenWidth = mDeviceinfo.screenWidth;
		mPicWidth = (mDeviceinfo.screenWidth - Utils.dip2px(mContext, 48)) / 4;
		m5dip = Utils.dip2px(mContext, 5);
		mdb = db;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public TopicBodyViewPointData getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the list index, so ids shift when items are inserted at the head.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_topicbody_viewpoint, parent, false);
			
			ViewHolder holder = new ViewHolder();
			holder.avatarIv = (ImageView) view.findViewById(R.id.item_topicbody_vp_personal_iv);
			holder.mheadpicBtn = (Button) view.findViewById(R.id.item_topicbody_vp_head_btn);
			holder.nicknameTv = (TextView) view.findViewById(R.id.item_topicbody_vp_personal_name_tv);
			holder.attitudeCountTv = (TextView) view.findViewById(R.id.item_topicbody_vp_attitudecount_tv);
			holder.responseLy = (LinearLayout) view.findViewById(R.id.item_topicbody_vp_response_ly);
			holder.likeLy = (LinearLayout) view.findViewById(R.id.item_topicbody_vp_like_ly);
			holder.likeIv = (ImageView) view.findViewById(R.id.item_topicbody_vp_like_iv);
			holder.resonseCountTv = (TextView) view.findViewById(R.id.response_number_iv);
			holder.likeCountTv = (TextView) view.findViewById(R.id.like_number_iv);
			holder.contentTextPicLy = (RelativeLayout) view.findViewById(R.id.item_topicbody_vp_text_pic_ly);
			holder.contentMorePicLy = (LinearLayout) view.findViewById(R.id.item_topicbody_vp_only_pic_ly);
			holder.textpictv = (TextView) view.findViewById(R.id.text_pic_text_tv);
			holder.textMoreImg = (TextView) view.findViewById(R.id.text_pic_text_more);
			holder.picOneiv = (ImageView) view.findViewById(R.id.only_pic_pic1_iv);
			holder.picTwoiv = (ImageView) view.findViewById(R.id.only_pic_pic2_iv);
			holder.picThreeiv = (ImageView) view.findViewById(R.id.only_pic_pic3_iv);
			holder.picFouriv = (ImageView) view.findViewById(R.id.only_pic_pic4_iv);
			holder.picOneLy = (RelativeLayout) view.findViewById(R.id.only_pic_pic1_ly);
			holder.picTwoLy = (RelativeLayout) view.findViewById(R.id.only_pic_pic2_ly);
			holder.picThreeLy = (RelativeLayout) view.findViewById(R.id.only_pic_pic3_ly);
			holder.picFourLy = (RelativeLayout) view.findViewById(R.id.only_pic_pic4_ly);
			
			view.setTag(holder);
		}
		
		final ViewHolder holder = (ViewHolder) view.getTag();
		
		final TopicBodyViewPointData vpData = mDatas.get(position);
		
		
		LogUtil.v(TAG, "------position =" + position + "----content =" + vpData.content);
		
		// Tag that changeStatus uses to find this row's like layout.
		holder.likeLy.setTag(position + LIKECOUNTLY);
		
		// The avatar URL is the tag, so the load callback can find the matching ImageView with
		// findViewWithTag; if the row was recycled for another URL, the lookup does not return it
		// and nothing is overwritten.
		holder.avatarIv.setTag(vpData.userdata.avatar);
		Drawable cacheImage = asyncImageLoader.loadDrawable(vpData.userdata.avatar, "thumbnail",
	                new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) mList
									.findViewWithTag(imageUrl);
							if (imageDrawable == null) {
								if (imageViewByTag != null) {
									imageViewByTag.setImageDrawable(mContext
											.getResources().getDrawable(
													R.drawable.ic_head));
								}
							} else {
								if (imageViewByTag != null) {
									imageViewByTag.setImageDrawable(Utils
											.toOvalBitmap(imageDrawable));
								}
							}
						}
					});
			// A non-null result is a cached drawable shown at once as an oval; null means the load
			// is pending or failed, so the default head shows until the callback runs.
			if (cacheImage == null) {
			holder.avatarIv.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.ic_head));
			} else {
			holder.avatarIv.setImageDrawable(Utils.toOvalBitmap(cacheImage));
			}
		
		
		holder.nicknameTv.setText(vpData.userdata.nickname);
		
		// Counts above 9999 are capped, e.g. 12000 shows " 9999+"; zero shows empty text.
		if (vpData.totalCount > 0) {
			holder.resonseCountTv.setVisibility(View.VISIBLE);
			if (vpData.totalCount > 9999) {
				holder.resonseCountTv.setText(" " + "9999+");
			} else {
				holder.resonseCountTv.setText(String.valueOf(vpData.totalCount));
			}
		} else {
			holder.resonseCountTv.setText("");
		}
		
		// In HOT mode the line shows "N人表态" and is hidden when N is 0; in RECENT mode it shows the
		// creation time formatted by TimeUtil.
		if (HOT.equals(mType)) {
			
			if (vpData.attitudeCount > 0) {
				holder.attitudeCountTv.setVisibility(View.VISIBLE);
				holder.attitudeCountTv.setText(vpData.attitudeCount+"人表态");
				
			} else {
				holder.attitudeCountTv.setVisibility(View.GONE);
			}
		} else if (RECENT.equals(mType)) {
			holder.attitudeCountTv.setText(TimeUtil.formatDisplayTime(String.valueOf(vpData.createTime)));
		}
		
		holder.likeCountTv.setVisibility(View.VISIBLE);
		// The count is red when the current user has liked the item and grey when not, with the
		// same 9999+ cap as replies.
		if (vpData.likeCount > 0) {
			
			if (vpData.isLike) {
				holder.likeCountTv.setTextColor(mContext.getResources().getColor(R.color.red_f2));
			} else {
				holder.likeCountTv.setTextColor(mContext.getResources().getColor(R.color.grey_99));
			}
			
			if (vpData.likeCount > 9999) {
				holder.likeCountTv.setText("9999+");
			} else {
				holder.likeCountTv.setText(String.valueOf(vpData.likeCount));
			}
		} else {
			holder.likeCountTv.setText("");
		}
		
		if (vpData.isLike) {
			holder.likeIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_good_click));
			
		} else {
			holder.likeIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_good_def));
		}
		holder.mheadpicBtn.setTag(position);
		holder.mheadpicBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toOtherPersonCenter(vpData);
				
			}
		});
		
		holder.nicknameTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toOtherPersonCenter(vpData);
				
			}
		});
		
		
		RelativeLayout.LayoutParams lps;
		// When images exist, the first three thumbnails get the right margin and the fourth gets
		// none, all sized mPicWidth by mPicWidth.
		if (vpData.images.size() > 0) {
			lps = new RelativeLayout.LayoutParams(mPicWidth, mPicWidth);
			lps.setMargins(0, 0, m5dip, 0);
			holder.picOneiv.setLayoutParams(lps);
			holder.picTwoiv.setLayoutParams(lps);
			holder.picThreeiv.setLayoutParams(lps);
			lps = new RelativeLayout.LayoutParams(mPicWidth, mPicWidth);
			lps.setMargins(0, 0, 0, 0);
			holder.picFouriv.setLayoutParams(lps);
		} else {
			lps = new RelativeLayout.LayoutParams(mPicWidth, mPicWidth);
		}
		
		// Newlines are removed only for the emptiness test, so content made only of line breaks
		// hides the text view while other text keeps its line breaks.
		if (!"".equals(vpData.content.replaceAll("\n", ""))) {
			holder.textpictv.setVisibility(View.VISIBLE);
			holder.textpictv.setText(vpData.content);
			// Line count is read in a posted Runnable because the TextView has no valid layout
			// until after it is measured; the "more" marker shows only when exactly 15 lines are
			// reported.
			holder.textpictv.post(new Runnable() {
				
				@Override
				public void run() {
					if (holder.textpictv.getLineCount() == 15) {
						holder.textMoreImg.setVisibility(View.VISIBLE);
					} else {
						holder.textMoreImg.setVisibility(View.GONE);
					}
				}
			});
		} else {
			holder.textpictv.setVisibility(View.GONE);
		}
		// Zero images shows the text container and hides the picture strip; 1 to 4 images show
		// that many slots; more than four show only the first four.
		switch (vpData.images.size()) {
		case 0:
			holder.contentTextPicLy.setVisibility(View.VISIBLE);
			holder.contentMorePicLy.setVisibility(View.GONE);
			holder.textpictv.setText(vpData.content);
			break;
		case 1:
			holder.contentMorePicLy.setVisibility(View.VISIBLE);
			holder.picOneLy.setVisibility(View.VISIBLE);
			holder.picTwoLy.setVisibility(View.GONE);
			holder.picThreeLy.setVisibility(View.GONE);
			holder.picFourLy.setVisibility(View.GONE);
			showPic(holder.picOneiv, vpData.images.get(0));
			break;
		case 2:
			holder.contentMorePicLy.setVisibility(View.VISIBLE);
			holder.picOneLy.setVisibility(View.VISIBLE);
			holder.picTwoLy.setVisibility(View.VISIBLE);
			holder.picThreeLy.setVisibility(View.GONE);
			holder.picFourLy.setVisibility(View.GONE);
			showPic(holder.picOneiv, vpData.images.get(0));
			showPic(holder.picTwoiv, vpData.images.get(1));
			break;
		case 3:
			holder.contentMorePicLy.setVisibility(View.VISIBLE);
			holder.picOneLy.setVisibility(View.VISIBLE);
			holder.picTwoLy.setVisibility(View.VISIBLE);
			holder.picThreeLy.setVisibility(View.VISIBLE);
			holder.picFourLy.setVisibility(View.GONE);
			showPic(holder.picOneiv, vpData.images.get(0));
			showPic(holder.picTwoiv, vpData.images.get(1));
			showPic(holder.picThreeiv, vpData.images.get(2));
			break;
		case 4:
			holder.contentMorePicLy.setVisibility(View.VISIBLE);
			holder.picOneLy.setVisibility(View.VISIBLE);
			holder.picTwoLy.setVisibility(View.VISIBLE);
			holder.picThreeLy.setVisibility(View.VISIBLE);
			holder.picFourLy.setVisibility(View.VISIBLE);
			showPic(holder.picOneiv, vpData.images.get(0));
			showPic(holder.picTwoiv, vpData.images.get(1));
			showPic(holder.picThreeiv, vpData.images.get(2));
			showPic(holder.picFouriv, vpData.images.get(3));
			break;
		default:
			holder.contentMorePicLy.setVisibility(View.VISIBLE);
			holder.picOneLy.setVisibility(View.VISIBLE);
			holder.picTwoLy.setVisibility(View.VISIBLE);
			holder.picThreeLy.setVisibility(View.VISIBLE);
			holder.picFourLy.setVisibility(View.VISIBLE);
			showPic(holder.picOneiv, vpData.images.get(0));
			showPic(holder.picTwoiv, vpData.images.get(1));
			showPic(holder.picThreeiv, vpData.images.get(2));
			showPic(holder.picFouriv, vpData.images.get(3));
			break;
		}
		// Opens the viewpoint detail screen for this item, passing its id as "ViewpointId"; rapid
		// repeated taps are filtered by ClickUtil.
		holder.responseLy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 到相应观点界面
				if (!ClickUtil.isFastDoubleClick1()) {
					Intent intent = ViewpointBodyActivity.createIntent();
					intent.putExtra("ViewpointId", vpData.id);
					mContext.startActivity(intent);
				}
				
				

			}
		});
		holder.likeLy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ClickUtil.isFastDoubleClick1()) {
					// A UID of "0" is treated as logged out, so the tap opens the login screen
					// instead of sending a request.
					if (myShare.getUID().equals("0")) {
						Intent intent = PersonLogin.createIntent();
						intent.putExtra("isControlView", false);
						mContext.startActivity(intent);
					} else {
						// mPosition is written before the request so that mHandler knows which
						// item the response belongs to; with the gate closed, a second tap on any
						// row is ignored until a response message arrives.
						if (isResponseOK) {
							mPosition = position;
							NetworkAgent.getInstance(mContext).putGroupViewpointLikeApi(vpData.id, mContext, mHandler);
							isResponseOK = false;
						}
						
					}
				}
				
			}
		});
		
		LogUtil.v(TAG, "----like.islike=" + vpData.isLike);
		// Tags that changeStatus uses to find this row's icon and count text after a response.
		holder.likeIv.setTag(position + LIKEIV);
		holder.likeCountTv.setTag(position + LIKECOUNTTV);
		return view;
	}

	/**
	 * Appends to the current list rather than replacing it, and the latest type applies to every
	 * row; call clear first to replace the list.
	 */
	public void setData(List<TopicBodyViewPointData> datas, String type) {
		this.mType = type;
		this.mDatas.addAll(datas);
		notifyDataSetChanged();
	}
	/**
	 * Inserts at the head without notifying the list, so the caller must refresh it, for example
	 * with nofity.
	 */
	public void setNewViewpoint(TopicBodyViewPointData data) {
		this.mDatas.add(0, data);
	}
	private int mSelsectId = -1;
	/**
	 * Stores the selected id and redraws every visible row.
	 */
	public void changeData(int selectId) {
		this.mSelsectId = selectId;
		notifyDataSetChanged();
	}

	/**
	 * Called with the row's data when the avatar button or the nickname is tapped.
	 */
	public void toOtherPersonCenter(TopicBodyViewPointData data) {
	}

	/**
	 * Empties the list without notifying the view; a refresh is needed before the list is redrawn.
	 */
	public void clear() {
		this.mDatas.clear();
	}

	// 处理点赞和踩请求的返回结果
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			final int what = msg.what;
			String response = msg.getData().getString("response");
			if (response == null) {
				Toast.makeText(mContext, "数据获取异常", Toast.LENGTH_SHORT).show();
			}
			// The gate reopens before parsing, so a failed or unknown message still allows the
			// next like tap.
			isResponseOK = true;
			JSONObject json = null;
			String likeJs;
			switch (what) {
			
			case MessageData.PUT_GROUP_VIEWPOINT_LIKE_SUCCESS: // 点赞请求成功
				
				// The item is updated only when Utils.judgeCodeValid accepts the response with
				// code "1000"; otherwise a failure toast is shown.
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					json = null;
					try {
						json = new JSONObject(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The server's "attitude" decides the new state. "like" sets liked and adds
					// one like, and it clears any dislike, so the two states stay exclusive. For
					// example, likeCount 4, isUnlike true and unlikeCount 2 become 5, false and 1.
					// "none" removes the like and subtracts one.
					String isLike = json.optString("attitude");
					
					if ("like".equals(isLike)) {
						mDatas.get(mPosition).isLike = true;
						mDatas.get(mPosition).likeCount++;
						if (mDatas.get(mPosition).isUnlike) {
							mDatas.get(mPosition).isUnlike = false;
							mDatas.get(mPosition).unlikeCount--;
						}
						// Builds a quoted key/value fragment such as "57":"like" for item id 57,
						// which replaceUserViewpointList writes into this user's table.
						likeJs = "\"" + mDatas.get(mPosition).id + "\":\"like\"";
						mdb.replaceUserViewpointList(likeJs, mviewpointTableName);
						changeStatus(LIKEYES, mDatas.get(mPosition));
					} else if ("none".equals(isLike)) {
						mDatas.get(mPosition).isLike = false;
						mDatas.get(mPosition).likeCount--;
						likeJs = "\"" + mDatas.get(mPosition).id + "\":\"cancel\"";
						mdb.replaceUserViewpointList(likeJs, mviewpointTableName);
						changeStatus(LIKENO, mDatas.get(mPosition));
					}
					
				} else {
					Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case MessageData.PUT_GROUP_VIEWPOINT_LIKE_FAIL: // 点赞请求失败
				Toast.makeText(mContext, "点赞失败", Toast.LENGTH_SHORT).show();
				break;
			
			
			// Mirrors the like branch: "unlike" sets disliked, adds one dislike and clears any
			// like with its count; "none" removes the dislike. Each outcome is recorded with
			// "unlike" or "cancel".
			case MessageData.PUT_GROUP_VIEWPOINT_UNLIKE_SUCCESS: // 踩请求成功
				
				if (Utils.judgeCodeValid(response, "1000", mContext)) {
					json = null;
					try {
						json = new JSONObject(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String unLike = json.optString("attitude");
					
					if ("unlike".equals(unLike)) {
						mDatas.get(mPosition).isUnlike = true;
						mDatas.get(mPosition).unlikeCount++;
						if (mDatas.get(mPosition).isLike) {
							mDatas.get(mPosition).isLike = false;
							mDatas.get(mPosition).likeCount--;
						}
						
						likeJs = "\"" + mDatas.get(mPosition).id + "\":\"unlike\"";
						mdb.replaceUserViewpointList(likeJs, mviewpointTableName);
						
						changeStatus(UNLIKEYES, mDatas.get(mPosition));
						
					} else if ("none".equals(unLike)) {
						mDatas.get(mPosition).isUnlike = false;
						mDatas.get(mPosition).unlikeCount--;
						
						likeJs = "\"" + mDatas.get(mPosition).id + "\":\"cancel\"";
						mdb.replaceUserViewpointList(likeJs, mviewpointTableName);
						
						changeStatus(UNLIKENO, mDatas.get(mPosition));
					}
					
					
				} else {
					Toast.makeText(mContext, "踩失败", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case MessageData.PUT_GROUP_VIEWPOINT_UNLIKE_FAIL: // 踩请求失败
				Toast.makeText(mContext, "踩失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Child views of one inflated row, kept as the row's tag so that findViewById runs only when a
	 * view is first created.
	 */
	public class ViewHolder {
		ImageView avatarIv;//观点发布者头像
		Button mheadpicBtn;//头像外层的button
		TextView nicknameTv;//观点发布者昵称
		TextView attitudeCountTv;//观点表态人数
		LinearLayout responseLy;
		
		LinearLayout likeLy;//点赞布局
		ImageView likeIv;//点赞图片
		RelativeLayout contentTextPicLy;//观点文字
		LinearLayout contentMorePicLy;//观点文字加多图时显示
		
		TextView textpictv;//观点文字或者只有文字
		TextView textMoreImg;//文字达到15行时显示
		ImageView picOneiv;//观点第一张图片
		ImageView picTwoiv;//观点第二张图片
		ImageView picThreeiv;//观点第三张图片
		ImageView picFouriv;//观点第四张图片
		
		TextView resonseCountTv;//回复数
		TextView likeCountTv;//点赞数
		
		RelativeLayout picOneLy;//观点第一张图片ly
		RelativeLayout picTwoLy;//观点第二张图片ly
		RelativeLayout picThreeLy;//观点第三张图片ly
		RelativeLayout picFourLy;//观点第四张图片ly
	}

	/**
	 * @param type
	 *            点赞
	 * @param data
	 *            当前操作的观点
	 */
	public void changeStatus(int type, TopicBodyViewPointData data) {
		final ImageView likeIv = (ImageView) mList.findViewWithTag(mPosition + LIKEIV);
		// likeLy is looked up only for the log line below; the row is updated through the icon and
		// the count text.
		LinearLayout likeLy = (LinearLayout) mList.findViewWithTag(mPosition + LIKECOUNTLY);
		TextView likeCountTv = (TextView) mList.findViewWithTag(mPosition + LIKECOUNTTV);
		LogUtil.v(TAG, "----likely =" + likeLy + "---data.likecount=" + data.likeCount);
		if (likeIv == null || likeCountTv == null) {
			return;
		}
		if (data.likeCount > 0) {
			likeCountTv.setVisibility(View.VISIBLE);
		} else {
			likeCountTv.setVisibility(View.INVISIBLE);
		}
		switch (type) {
		case LIKEYES:
			likeIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_good_click));
			likeCountTv.setText(mDatas.get(mPosition).likeCount + "");
			break;
		case LIKENO:
		case UNLIKENO:
			likeIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_good_def));
			likeCountTv.setText(mDatas.get(mPosition).likeCount + "");
			break;
		case UNLIKEYES:
			likeIv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_good_def));
			likeCountTv.setText(mDatas.get(mPosition).likeCount + "");
			break;
		default:
			break;
		}
	}
	/**
	 * Public wrapper that lets callers refresh the list, for example after setNewViewpoint or
	 * clear.
	 */
	public void nofity() {
		notifyDataSetChanged();
	}
	//下载图片并设置成背景
	public void showPic(final ImageView imgIv, String picDir) {
		picDir = StringUtil.getQiniuPicStyle(picDir, 5, mPicWidth, 0);
		final String picUrl = picDir;
		imgIv.setTag(picUrl);
		LogUtil.v(TAG, "----topicbodyviewpointadapter  picdir =" + picDir);
		Drawable imageDrawable = asyncImageLoader.loadDrawable(picDir, "thumbnail",
			new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					if (imageDrawable == null) {
						LogUtil.v(TAG, "---------下载图片成功-----");
					} else if (picUrl.equals(imgIv.getTag())) {
						imgIv.setBackgroundDrawable(imageDrawable);
					}
				}
			});
		
		// A cached image is returned at once. Otherwise the background is cleared until the
		// callback sets it when loading finishes.
		if (imageDrawable != null) {
			imgIv.setBackgroundDrawable(imageDrawable);
		} else {
			imgIv.setBackgroundDrawable(null);
		}
	}
	
	
	/**
	 * 异步下载图片
	 */
	private AsyncImageLoader asyncImageLoader;
	
}
