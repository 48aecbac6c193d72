/*
 * One page of the image pager: it shows a single zoomable image, loaded from the URL stored in its
 * arguments by newInstance. The image is requested at 1.5 times the screen width through
 * AsyncImageLoader, matching the URL that LibraryImages.saveImg uses to find the file. A tap on
 * the image calls setHideAndShow on the hosting LibraryImages to toggle its info panel.
 */
package com.yk.cosmo.activity.library;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.yk.cosmo.R;
import com.yk.cosmo.data.EntryDetailData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.view.gesture_imagevivew.GestureImageView;

public class LibraryImagesFragment extends Fragment {

	public static final String BUNDLE_IMG = "img";

	private GestureImageView imageView;
	private EntryDetailData.BPreviews mData;
	private View mView;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * This field is static, so it is shared by every instance, and each newInstance call
	 * overwrites it with the given activity.
	 */
	public static LibraryImages libraryImages;
	int statusBarHeight;

	/**
	 * Stays null when the fragment has no arguments.
	 */
	private String imageUrl = null;
	
	private boolean isShow = true;
	private AlphaAnimation mHideAnimation = null;
	private AlphaAnimation mShowAnimation = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle arguments = getArguments();
		if (arguments != null) {
			imageUrl = arguments.getString(BUNDLE_IMG);
		}
		asyncImageLoader = new AsyncImageLoader(getActivity());
		mView = View.inflate(getActivity(), R.layout.lib_image_fragment, null);
		imageView = (GestureImageView) mView.findViewById(R.id.lib_imagetozoom_img);
		showPic(imageView, imageUrl);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				libraryImages.setHideAndShow();
			}
		});
		return mView;
	}

	public void showPic(final ImageView imgIv, String picDir) {
		int width = (int) (DeviceInfo.getInstance(getActivity()).screenWidth * 1.5);
		// loadDrawable returns a drawable immediately when one is already available; otherwise the
		// callback sets it later. A null result from either path leaves the view as it was.
		Drawable cacheImage = asyncImageLoader.loadDrawable(StringUtil.getQiniuPicStyle(picDir, 2, width, width),
				"thumbnail", new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (imageDrawable != null) {
							imgIv.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cacheImage != null) {
			imgIv.setImageDrawable(cacheImage);
		}
	}

	/**
	 * The image URL travels in the arguments Bundle under BUNDLE_IMG, where onCreateView reads it
	 * back.
	 */
	public static LibraryImagesFragment newInstance(String imageData, LibraryImages libImg) {
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_IMG, imageData);
		libraryImages = libImg;
		LibraryImagesFragment fragment = new LibraryImagesFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

}
