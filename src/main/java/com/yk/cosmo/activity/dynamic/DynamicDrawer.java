/*
 * Top-anchored dialog menu with four entries and a back icon. onCreateDialog inflates the layout,
 * creates MySharedPreference from the view's context and pins the window to full width at the top.
 * It then runs initView before initListener, because the listeners use the fields that initView
 * fills. Three entries open DetailManage, DynamicPost or DynamicCollect only when the stored UID
 * is not "0", and otherwise show a login toast. The setting entry opens DynamicSetting without
 * that check. Each navigation and the back icon cancel the dialog.
 */
package com.yk.cosmo.activity.dynamic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yk.cosmo.R;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.view.CustomToast;

public class DynamicDrawer extends DialogFragment {
	private Dialog dialog;  
	private View view;
	
	private RelativeLayout rss, post, collection, setting;
	private ImageView back;
	private Context mContext;
	private MySharedPreference mySharedPreference;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Touching outside the dialog cancels it as well.
		dialog = new Dialog(getActivity(), R.style.MyDialog);  
		view = getActivity().getLayoutInflater().inflate(R.layout.dynamic_drawer, null);  
	    dialog.setContentView(view);  
	    dialog.setCanceledOnTouchOutside(true);
	    // mContext comes from the inflated view, and the login toasts use it.
	    mContext = view.getContext();
	    mySharedPreference = new MySharedPreference(mContext);
	    resetPosition(dialog);
	  
	    initView();
	    initListener();
	    
	    return dialog;
	}
	
	private void initView(){
		rss = (RelativeLayout) view.findViewById(R.id.drawer_rss);
		post = (RelativeLayout) view.findViewById(R.id.drawer_post);
		collection = (RelativeLayout) view.findViewById(R.id.drawer_collection);
		setting = (RelativeLayout) view.findViewById(R.id.drawer_setting);
		back = (ImageView) view.findViewById(R.id.drawer_back);
	}
	
	private void initListener(){
		rss.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A UID of "0" is treated as not logged in, so no activity starts and the dialog
				// stays open.
				if(!mySharedPreference.getUID().equals("0")){
					Intent intent = DetailManage.createIntent();
					// Opens DetailManage with an int extra "turn" set to 2.
					intent.putExtra("turn", 2);
					getActivity().startActivity(intent);
					dialog.cancel();
				}
				else {
					CustomToast.showToast(mContext, "请登录后再试！", 1000);
				}
			}
		});
		
		post.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!mySharedPreference.getUID().equals("0")) {
					Intent intent = DynamicPost.createIntent();
					getActivity().startActivity(intent);
					dialog.cancel();
				}else {
					CustomToast.showToast(mContext, "请登录后再试！", 1000);
				}
			}
		});
		
		collection.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!mySharedPreference.getUID().equals("0")){
					Intent intent = DynamicCollect.createIntent();
					getActivity().startActivity(intent);
					dialog.cancel();
				}
				else {
					CustomToast.showToast(mContext, "请登录后再试！", 1000);
				}
			}
		});
		
		setting.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Unlike the other entries, settings open without checking the UID.
				Intent intent = DynamicSetting.createIntent();
				getActivity().startActivity(intent);
				dialog.cancel();
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
	// Pins the dialog to the top of the screen at full screen width
	public void resetPosition(Dialog dialog) {
		Window dialogWindow = dialog.getWindow();
		// The width change only takes effect when setAttributes applies the modified params.
		// Height and other attributes are left as the style sets them.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP);
		// The screen width comes from DeviceInfo, which makes the dialog span the full width.
		int width = DeviceInfo.getInstance(getActivity()).screenWidth;
		lp.width = width;
		dialogWindow.setAttributes(lp);
	}	

}
