/*
 * Shows a banner of posters in a gallery that loops without end, with a row of dots marking the
 * current poster and a timer that advances it. setDatas copies the list, sizes the banner from the
 * first poster's aspect ratio, jumps to a far-off start position and restarts autoplay.
 * PostAdapter maps each of its positions back to a poster with pos % postNum. A java.util.Timer
 * posts to mHandler, which runs on the thread that built the view and calls mGallery.next(). A
 * touch stops the timer, and a new one is built when the gallery reports isChange, when the view
 * is reattached, or when new data arrives.
 */
package com.yk.cosmo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yk.cosmo.R;
import com.yk.cosmo.data.PosterData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PostView extends RelativeLayout {
	protected String TAG = PostView.class.getSimpleName();

	protected RelativeLayout rootLayout;
	protected MyGallery mGallery;
	protected LinearLayout dotLayouts;

	protected PostAdapter postAdapter;

	protected Context mContext;
	protected AsyncImageLoader asyncImageLoader;
	protected DeviceInfo deviceinfo;
	protected ArrayList<PosterData> postDatas = new ArrayList<PosterData>();

	/**
	 * postNum mirrors postDatas.size() from setDatas and is the divisor for every pos % postNum,
	 * so each use first checks it for zero.
	 */
	protected int postNum, currentPos;
	protected Timer timer;
	protected TimerTask task;
	protected int mPosterEdge;
	protected double postScale = 0;

	protected int AUTOCMD = 0x3232;

	protected MyGallery.OverCallBack overCallBack;

	private String mNaviCode;
	private String mThemeId = "";

	/**
	 * Timer callbacks run on the timer's own thread, so routing them through this Handler moves
	 * the next() call onto the thread that created the view. The message's what code is not
	 * checked here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);

			mGallery.next();
		}

	};

	public class ViewHolder {
		public ImageView mdefaultPicIv;
		public ImageView mPosterIv;
		public ImageView mPostWf;
	}

	public PostView(Context context) {
		super(context);
		mContext = context;
		deviceinfo = DeviceInfo.getInstance(mContext);
		initLayout();
		initUI();
		initListener();
	}

	public PostView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		deviceinfo = DeviceInfo.getInstance(mContext);
		initLayout();
		initUI();
		initListener();
	}

	protected void initLayout() {
		Log.v(TAG, "---postView initLayout---");

		LayoutInflater.from(mContext).inflate(R.layout.new_post_view, this, true);
	}

	private void initUI() {

		mPosterEdge = Utils.dip2px(mContext, 16);

		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

		mGallery = (MyGallery) findViewById(R.id.post_image);
		LogUtil.v(TAG, "_--------mposteredge=" + mPosterEdge);

		dotLayouts = (LinearLayout) findViewById(R.id.post_dot);

		postAdapter = new PostAdapter();
		mGallery.setAdapter(postAdapter);
	}

	private void initListener() {
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if (postNum != 0) {
					PosterData posterData = postDatas.get(pos % postNum);
					if (!StringUtil.isEmpty(posterData.type)) {
						LogUtil.v(TAG, "---poster onclick -----------------name=" + posterData.name + "--type=" + posterData.type + "---content="
								+ posterData.content + "---appurl=" + posterData.appUrl);
						// Inner links are opened by the poster id and every other type by its
						// appUrl, passed as the last argument to turnType.
						if (posterData.type.equals("innerLink")) {
							Utils.turnType(mContext, posterData.type, posterData.name, posterData.content, posterData.id);
						} else {
							Utils.turnType(mContext, posterData.type, posterData.name, posterData.content, posterData.appUrl);
						}

					}
				}
			}
		});

		overCallBack = new MyGallery.OverCallBack() {

			@Override
			public void overRight() {
			}

			@Override
			public void overLeft() {
			}

			// Builds a fresh timer before starting it, because a cancelled Timer cannot be
			// scheduled again.
			@Override
			public void isChange() {
				initAutoPlay();
				startAutoPlay();
			}
		};
		mGallery.setOverCallBack(overCallBack);
	}

	public void setDatas(List<PosterData> postDataList, String naviCode, AsyncImageLoader loader) {

		// While rootLayout is null nothing happens at all, and an empty list hides the banner.
		if ((null != rootLayout) && postDataList.size() > 0) {
			rootLayout.setVisibility(RelativeLayout.VISIBLE);

			PosterData postData = postDataList.get(0);

			// Example: a first poster 600 wide and 150 high, with 150 under the 124 dp limit,
			// gives 0.25. On a 1080 px screen with a 32 px mPosterEdge, the banner is 1048 by 262
			// px. A zero size or a taller poster falls back to 0.4.
			if (postData.height == 0 || postData.width == 0) {
				postScale = 0.4;
			} else if (postData.height > Utils.dip2px(mContext, 124)) {
				postScale = 0.4;
			} else {
				postScale = ((double) postData.height / (double) postData.width);
			}
			rootLayout.setLayoutParams(new LayoutParams(deviceinfo.screenWidth - mPosterEdge, (int) ((deviceinfo.screenWidth - mPosterEdge) * postScale)));

			asyncImageLoader = loader;
			// The items are copied into postDatas, so later changes to the caller's list do not
			// reach the adapter.
			postDatas.clear();
			for (PosterData posterData : postDataList) {
				postDatas.add(posterData);
			}

			mNaviCode = naviCode;
			postNum = postDatas.size();
			// start far from position 0 so the endless gallery can also scroll backwards
			currentPos = postNum * 100;
			// With 3 posters the start is 300, and 300 % 3 = 0, so the first poster is shown.
			mGallery.setSelection(currentPos);

			postAdapter.notifyDataSetChanged();

			initAutoPlay();
			startAutoPlay();
		} else {
			if (null != rootLayout) {
				rootLayout.setVisibility(RelativeLayout.GONE);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		stopAutoPlay();
		return false;
	}

	/**
	 * Always cancels the old timer, then prepares a new Timer and TimerTask only when there are at
	 * least two posters. startAutoPlay must follow exactly once, because a TimerTask can be
	 * scheduled only once.
	 */
	public void initAutoPlay() {
		stopAutoPlay();
		if (postNum > 1) {
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {

					Message msg = new Message();
					msg.what = AUTOCMD;
					mHandler.sendMessage(msg);
				}
			};
		}
	}

	public void startAutoPlay() {
		if (timer != null) {
			// The first advance comes after 3 s, then one every 4 s, until stopAutoPlay cancels
			// the timer.
			timer.schedule(task, 3 * 1000, 4 * 1000);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes autoplay when the view returns to a window. onDetachedFromWindow stops the timer
		// so its thread no longer posts to the handler.
		initAutoPlay();
		startAutoPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoPlay();
		super.onDetachedFromWindow();
	}

	public void stopAutoPlay() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	class PostAdapter extends BaseAdapter {
		public PostAdapter() {
			super();
		}

		@Override
		public int getCount() {
			// With two or more posters the count is Integer.MAX_VALUE, so the gallery never
			// reaches an end. With one poster the count is 1 and nothing loops.
			return postDatas.size() > 1 ? Integer.MAX_VALUE : postDatas.size();
		}

		@Override
		public Object getItem(int pos) {
			return postDatas.get(pos);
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
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_poster, parent, false);
				convertView.setLayoutParams(new Gallery.LayoutParams(DeviceInfo.getInstance(mContext).screenWidth - mPosterEdge, (int) ((DeviceInfo
						.getInstance(mContext).screenWidth - mPosterEdge) * postScale)));
				holder.mPosterIv = (ImageView) convertView.findViewById(R.id.poster_pic_iv);
				holder.mPostWf = (ImageView) convertView.findViewById(R.id.wf_corner2_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (postNum != 0) {
				int ip = pos % postNum;
				String piclink = postDatas.get(ip).thumbnail;

				// Tagging the ImageView with its link lets imageCallback find the right view later
				// with findViewWithTag, even after the view is recycled for another poster.
				holder.mPosterIv.setTag(piclink);
				Drawable cachedImage = asyncImageLoader.loadDrawable(piclink, "thumbnail", imageCallback);
				// A cached image is shown at once as the background. Otherwise the image arrives
				// later through imageCallback as the foreground drawable.
				if (cachedImage != null) {
					holder.mPosterIv.setBackgroundDrawable(cachedImage);
					holder.mPosterIv.setImageDrawable(null);
				}

				// The dots are rebuilt from the gallery's selected position each time an item is
				// bound.
				refreshDotLayout(mGallery.getSelectedItemPosition());
			}
			return convertView;
		}

		public void refreshData() {
			notifyDataSetChanged();
		}

		private AsyncImageLoader.ImageCallback imageCallback = new AsyncImageLoader.ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// Searches the whole banner for a view still tagged with this link. If the view
				// has since been rebound to another link, the image is dropped.
				ImageView img = (ImageView) rootLayout.findViewWithTag(imageUrl);
				if (img != null) {
					img.setImageDrawable(imageDrawable);
				}
			}
		};

	}

	protected void refreshDotLayout(int pos) {

		// Rebuilds every dot on each call. For example, position 301 with 3 posters gives dot 1
		// circle_02 and the others circle_01.
		dotLayouts.removeAllViews();
		if (postNum != 0) {
			int currentItemIndex = pos % postNum;
			for (int i = 0; i < postNum; i++) {
				LinearLayout ll = new LinearLayout(getContext());
				ll.setPadding(5, 0, 5, 0);

				ImageView image = new ImageView(getContext());
				if (i == currentItemIndex) {
					image.setBackgroundResource(R.drawable.circle_02);
				} else {
					image.setBackgroundResource(R.drawable.circle_01);
				}
				LayoutParams relativeParams = new LayoutParams(8, 8);
				image.setLayoutParams(relativeParams);
				ll.addView(image);

				dotLayouts.addView(ll);

			}
		}
	}
}
