package com.yk.cosmo.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.yk.cosmo.R;

/**
 * Loading dialog: a spinner and a line of text. show() uses the default text, showWithMessage
 * the given one.
 */
public class MyProgressDialog extends Dialog {
	private TextView mMessageTv;

	public MyProgressDialog(Context context) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.view_progress_dialog);
		setCanceledOnTouchOutside(false);
		mMessageTv = (TextView) findViewById(R.id.progress_dialog_msg);
	}

	@Override
	public void show() {
		mMessageTv.setText(R.string.progress_default);
		super.show();
	}

	public void showWithMessage(String message) {
		mMessageTv.setText(message);
		super.show();
	}
}
