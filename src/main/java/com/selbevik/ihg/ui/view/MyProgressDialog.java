/*
 * An untitled dialog with a spinner and a status line, laid out in code. Tapping outside the
 * dialog does not close it.
 */
package com.selbevik.ihg.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbevik.ihg.utils.UnitUtils;

/**
 * 进度对话框：转圈加一行状态文字（下载新版本时用）。
 */
public class MyProgressDialog extends Dialog {
	private TextView statusText;

	public MyProgressDialog(Context context) {
		super(context);
		// requestWindowFeature has to come before setContentView, so it is called first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);

		// 16 dp converted to pixels, so the spacing has the same physical size on screens of any
		// density.
		int padding = UnitUtils.dip2px(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar);

		statusText = new TextView(context);
		// Left padding only, to separate the text from the spinner.
		statusText.setPadding(padding, 0, 0, 0);
		layout.addView(statusText);

		setContentView(layout);
	}

	public void setProgressStatus(String status) {
		// Can be called repeatedly while the dialog is shown to update the text.
		statusText.setText(status);
	}
}
