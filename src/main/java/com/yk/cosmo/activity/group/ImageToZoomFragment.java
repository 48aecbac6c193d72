/*
 * Shows one image full screen in a dialog. onCreateDialog reads the "imageUrl" argument, inflates
 * the layout, loads the image through AsyncImageLoader and wires three taps. Tapping the image
 * fades the title bar out or in, the right button saves the image to the gallery, and the left
 * button cancels the dialog. The fragment must be given an arguments bundle holding "imageUrl"
 * before it is shown. mContext and asyncImageLoader are set only in onCreateDialog, so saveImg and
 * showPic depend on it having run.
 */
package com.yk.cosmo.activity.group;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.yk.cosmo.R;
import com.yk.cosmo.settings.LocalSettings;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.view.LXToast;
import com.yk.cosmo.view.gesture_imagevivew.GestureImageView;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 图片全屏显示
 */
public class ImageToZoomFragment extends DialogFragment{
	
	private Dialog dialog;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	private RelativeLayout titleLayout;
	private GestureImageView imageView;
	private Context mContext;
	/**
	 * Whether the title bar is visible. It starts true and flips after every tap on the image.
	 */
	private boolean isShow = true;
	String url;
	int statusBarHeight;
	private AlphaAnimation mHideAnimation = null;
	private AlphaAnimation mShowAnimation = null;
	private AsyncImageLoader asyncImageLoader;

	public static ImageToZoomFragment newInstance() {
		ImageToZoomFragment fragment = new ImageToZoomFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setContentView(getActivity().getLayoutInflater().inflate(
				R.layout.imagetozoomfragment, null));
		// The dialog's context is kept for the image loader, the toasts and the screen-size
		// lookups below.
		mContext = dialog.getContext();
		asyncImageLoader = new AsyncImageLoader(mContext);
		url = getArguments().getString("imageUrl");
		LogUtil.d("Dialog", url);
		leftLayout = (LinearLayout)dialog.findViewById(R.id.img_back_ll);
		rightLayout = (LinearLayout)dialog.findViewById(R.id.img_title_rightbtn_ll);
		titleLayout = (RelativeLayout)dialog.findViewById(R.id.img_title_rl);
		imageView = (GestureImageView)dialog.findViewById(R.id.imagetozoom_img);
		showPic(imageView, url);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap while the bar is shown fades it out over 500 ms; a tap while it is hidden
				// fades it back in.
				if(isShow){
					setHideAnimation(titleLayout,500);
				}else{
					  setShowAnimation(titleLayout,500);
				}
				isShow = !isShow;
			} 
		});
		rightLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveImg();
			}
		});
		leftLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		resetPosition(dialog);
		return dialog;
	}
	
private void setHideAnimation(final View view, int duration) {
        
        if(view == null || duration < 0) {
            return;
        }
        
        // Cancelling the previous fade before starting a new one stops quick repeated taps from
        // running two hide animations on the bar.
        if(mHideAnimation != null) {
            mHideAnimation.cancel();
        }
        mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        mHideAnimation.setDuration(duration);
        // fillAfter keeps the final alpha. When the fade ends the bar is made invisible so it takes no taps.
        mHideAnimation.setFillAfter(true);
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation drops the kept alpha, and INVISIBLE then keeps the bar
                // hidden.
                view.clearAnimation();
                view.setVisibility(View.INVISIBLE);
            }
        });
        view.startAnimation(mHideAnimation);
    }
	
	private void setShowAnimation(View view, int duration) {
        
        if(view == null || duration < 0) {
            return;
        }
        
         // As with the hide animation, any earlier show fade is cancelled first.
         if(mShowAnimation != null) {
          mShowAnimation.cancel();
         }
          mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
          mShowAnimation.setDuration(duration);
          mShowAnimation.setFillAfter(true);
          // The bar is made visible before the fade starts, which undoes the INVISIBLE set when
          // the hide animation ended, so the fade from 0 to 1 can be seen. No end listener is
          // needed because the bar stays visible.
          view.setVisibility(View.VISIBLE);
          view.startAnimation(mShowAnimation);
    } 
	
	/**
	 * 保存图片到本地
	 */
	public void saveImg(){
		// The path is thumbnailDir plus the decimal url.hashCode(), which may be negative, e.g.
		// "-1234567". insertImage throws FileNotFoundException if nothing is there; that is logged
		// and a failure toast appears.
		String imgName= LocalSettings.thumbnailDir+File.separator+url.hashCode();
		try {
			String imgUrl = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), imgName, "", "");
			// insertImage returns the new gallery entry's URI string, or null when the insert
			// fails; null gives the failure toast.
			if(imgUrl != null){
				LXToast.makeText(mContext, "已保存至手机相册", Toast.LENGTH_SHORT).show();
			}else{
				LXToast.makeText(mContext, "(๑ŐдŐ)b保存失败！", Toast.LENGTH_SHORT).show();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LXToast.makeText(mContext, "(๑ŐдŐ)b保存失败！", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
	 /**
     * 加载文件
     */
    public void showPic(final ImageView imgIv, String picDir) {
        // The loader is asked for the image under the "thumbnail" kind. A non-null return value is
        // shown at once, and a non-null drawable passed later to the callback is shown when it
        // arrives. A null from either path leaves the view unchanged.
        Drawable cachedImage = asyncImageLoader.loadDrawable(picDir, "thumbnail", new AsyncImageLoader.ImageCallback() {
    		public void imageLoaded(Drawable imageDrawable, String imageUrl) {
    			if (imageDrawable != null) {
    				imgIv.setImageDrawable(imageDrawable);									
    			}						
    		}
    	});
    	if(cachedImage != null){
    		 imgIv.setImageDrawable(cachedImage);
    	 }
    }

	/**
	 * 重置dialog的宽度和高度
	 * @param dialog
	 */
	public void resetPosition(Dialog dialog) {
		// Sizes the dialog window to the full screen width and height from DeviceInfo, centres it
		// and sets its window animations. setAttributes is needed to apply the changed layout
		// params.
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = DeviceInfo.getInstance(mContext).screenHeight;
		lp.width = DeviceInfo.getInstance(mContext).screenWidth;
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
	}
}
