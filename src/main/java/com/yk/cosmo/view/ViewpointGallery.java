/*
 * A MyGallery that loops through viewpoint entries, each shown as an avatar with text, and steps
 * through them on a timer. setDatas copies the list and jumps to a far-off start position.
 * VPAdapter reports Integer.MAX_VALUE items when there are two or more and folds each position
 * back with pos % vpNum. initAutoPlay both builds and schedules the timer, whose ticks reach
 * mHandler on the thread that created the view. A press stops the timer, and a release or the
 * isChange callback starts a new one.
 */
package com.yk.cosmo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ta.utdid2.android.utils.StringUtils;
import com.yk.cosmo.R;
import com.yk.cosmo.data.TopicsData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ViewpointGallery extends MyGallery {
	protected String TAG = ViewpointGallery.class.getSimpleName();

	protected VPAdapter vpAdapter;

	protected Context mContext;
	protected AsyncImageLoader asyncImageLoader;
	protected DeviceInfo deviceinfo;
	protected ArrayList<TopicsData.TopViewpoint> mDatas = new ArrayList<TopicsData.TopViewpoint>();

	protected int vpNum, currentPos;
	protected Timer timer;
	protected TimerTask task;
	protected double postScale = 0;

	protected int AUTOCMD = 0x3233;

	protected OverCallBack overCallBack;
	/**
	 * count and vpNum both hold the list size from setDatas. nowSelect is the next position the
	 * timer will select.
	 */
	private int count;
	private int nowSelect = 0;
	private String mNaviCode;
	private String mThemeId = "";

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// Each tick fades the gallery in with anim_gradually_display and selects nowSelect,
			// which wraps to 0 after the last entry. With 3 entries it selects 0, 1, 2, 0 and so
			// on, whatever currentPos is.
			if (msg.what == AUTOCMD) {
				Animation hideAni = AnimationUtils.loadAnimation(mContext, R.anim.anim_gradually_display);
				startAnimation(hideAni);
				if (count >= 1) {
					setSelection(nowSelect);
					if (nowSelect + 1 < count) {
						nowSelect = nowSelect + 1;
					} else {
						nowSelect = 0;
					}
				}
			}
		}
	};

	public class ViewHolder {
		public ImageView headPic;
		public TextView name;
		public TextView content;
	}

	public ViewpointGallery(Context context) {
		super(context);
		mContext = context;
		deviceinfo = DeviceInfo.getInstance(mContext);
		initUI();
		initListener();
	}

	public ViewpointGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		deviceinfo = DeviceInfo.getInstance(mContext);
		initUI();
		initListener();
	}

	private void initUI() {
		vpAdapter = new VPAdapter();
		setAdapter(vpAdapter);
	}

	private void initListener() {
		overCallBack = new OverCallBack() {

			@Override
			public void overRight() {
			}

			@Override
			public void overLeft() {

			}

			@Override
			public void isChange() {
				initAutoPlay();
				startAutoPlay();
			}
		};
		setOverCallBack(overCallBack);
	}

	public void setDatas(List<TopicsData.TopViewpoint> datas, String naviCode, AsyncImageLoader loader) {
		asyncImageLoader = loader;
		mDatas.clear();
		mDatas.addAll(datas);
		count = mDatas.size();
		mNaviCode = naviCode;
		vpNum = mDatas.size();
		// With 4 entries the start is 400, and 400 % 4 = 0, so the first entry is shown and there
		// is room to scroll back.
		currentPos = vpNum * 100;
		setSelection(currentPos);

		vpAdapter.notifyDataSetChanged();

		initAutoPlay();
		startAutoPlay();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// This method and onInterceptTouchEvent can both see the same press. Because initAutoPlay
		// cancels the old timer first, at most one timer runs afterwards.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			stopAutoPlay();
			break;
		case MotionEvent.ACTION_UP:
			initAutoPlay();
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int action = e.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			stopAutoPlay();
			break;
		case MotionEvent.ACTION_UP:
			initAutoPlay();
			break;
		default:
			break;
		}
		// Returning false keeps the gallery from taking the events away from its items.
		return false;
	}

	public void initAutoPlay() {
		// With one entry or none, no timer is made and a running timer is left as it is.
		if (vpNum > 1) {
			stopAutoPlay();
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {

					Message msg = new Message();
					msg.what = AUTOCMD;
					mHandler.sendMessage(msg);
				}
			};
			if (timer != null) {
				// The first tick comes 4 s after this call and each later tick 4 s after the
				// previous one.
				timer.schedule(task, 4 * 1000, 4 * 1000);
			}

		}
	}

	public void startAutoPlay() {
	}

	public void stopAutoPlay() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	class VPAdapter extends BaseAdapter {
		public VPAdapter() {
			super();
		}

		@Override
		public int getCount() {
			// One entry gives a count of 1 and no loop. An empty list gives 0, so getView never
			// divides by zero.
			return mDatas.size() > 1 ? Integer.MAX_VALUE : mDatas.size();
		}

		@Override
		public TopicsData.TopViewpoint getItem(int pos) {
			return mDatas.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_viewpoint_gallery, parent, false);
				holder.headPic = (ImageView) convertView.findViewById(R.id.item_vpgy_head);
				holder.name = (TextView) convertView.findViewById(R.id.item_group_recommend_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TopicsData.TopViewpoint data = mDatas.get(pos % vpNum);
			String contents;
			if (StringUtils.isEmpty(data.content)) {
				// An entry without text shows a fixed placeholder label instead.
				contents = "[图片]";
			} else {
				contents = data.content;
			}

			holder.name.setText(contents);
			// The avatar link is the tag the load callback searches for, so a recycled view bound
			// to another entry is not overwritten.
			holder.headPic.setTag(data.userInfo.avatar);
			Drawable cachedImage = asyncImageLoader.loadDrawable(data.userInfo.avatar, "thumbnail", new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView img = (ImageView) ViewpointGallery.this.findViewWithTag(imageUrl);
					// A failed load leaves a plain grey background in place of the avatar.
					if (imageDrawable == null) {
						if (img != null) {
							img.setImageDrawable(null);
							img.setBackgroundColor(mContext.getResources().getColor(R.color.grey_ef));
						}
					} else {
						if (img != null) {
							img.setImageDrawable(imageDrawable);
						}
					}
				}
			});

			if (cachedImage == null) {
				// The tag was set just above, so this check passes whenever the avatar link is
				// non-null. A cached image shows at once; otherwise the grey background stays
				// until the callback runs.
				if (holder.headPic.getTag() != null && holder.headPic.getTag().equals(data.userInfo.avatar)) {
					holder.headPic.setImageDrawable(null);
					holder.headPic.setBackgroundColor(mContext.getResources().getColor(R.color.grey_ef));
				}
			} else {
				if (holder.headPic.getTag() != null && holder.headPic.getTag().equals(data.userInfo.avatar)) {
					holder.headPic.setImageDrawable(cachedImage);
				}
			}

			return convertView;
		}

		public void refreshData() {
			notifyDataSetChanged();
		}

	}
}
