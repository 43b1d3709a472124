/*
 * Builds a title-less two-button dialog, either from layout two_button_dialog or from a layout the
 * caller passes in, for plain messages or for update prompts from AppVersion or AppVersionObject.
 * Each constructor applies the twoButtonDialog style and then calls a matching initView overload,
 * which wires the click listeners on the cancle and confirm buttons. For the fixed layout,
 * initView also fills the message view through setMessage. Only the overloads that inflate
 * two_button_dialog set mMessageView and mRightButton, and only those overloads replace a null
 * right listener with one that just dismisses the dialog.
 */
package com.selbevik.ihg.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbevik.ihg.R;
import com.selbevik.ihg.entity.AppVersion;
import com.selbevik.ihg.entity.AppVersionObject;

public class TwoButtonDialog extends Dialog {
	
	private TextView mMessageView;
	private Button mRightButton;
	private TextView mSupportVersionAlertView;

	/**
	 * Field initialisers run after super() returns and before the rest of each constructor body,
	 * so this listener already exists when initView needs it as the fallback for a null right
	 * listener.
	 */
	private final View.OnClickListener DEFAULT_CLICK_LISTNER = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	private Context mContext;

	/**
	 * Unlike the other constructors, this one leaves mContext null.
	 */
	public TwoButtonDialog(Context context, View.OnClickListener leftOnClickListener,
			View.OnClickListener rightOnClickListener) {
		super(context, R.style.twoButtonDialog);
		initView(leftOnClickListener, rightOnClickListener);
	}

	public TwoButtonDialog(Context context, AppVersion updateInfo,
			View.OnClickListener leftOnClickListener, View.OnClickListener rightOnClickListener) {
		super(context, R.style.twoButtonDialog);
		mContext = context;
		initView(updateInfo, leftOnClickListener, rightOnClickListener);
	}
	
	public TwoButtonDialog(Context context, AppVersionObject updateInfo,
			View.OnClickListener leftOnClickListener, View.OnClickListener rightOnClickListener) {
		super(context, R.style.twoButtonDialog);
		mContext = context;
		initView(updateInfo, leftOnClickListener, rightOnClickListener);
	}

	public TwoButtonDialog(Context context, String mesage, String leftBtnName,
			String rightBtnName, View.OnClickListener leftOnClickListener,
			View.OnClickListener rightOnClickListener) {
		super(context, R.style.twoButtonDialog);
		mContext = context;
		initView(mesage, leftBtnName, rightBtnName, leftOnClickListener, rightOnClickListener);
	}

	/**
	 * The layout behind resId must hold Buttons with ids cancle and confirm and an ImageView with
	 * id cancelBtn, or findViewById yields null and wiring the listener fails;
	 * cancelOnClickListener goes to that image.
	 */
	public TwoButtonDialog(Context context, int resId, String leftBtnName,
			String rightBtnName, View.OnClickListener cancelOnClickListener,
			View.OnClickListener leftOnClickListener, View.OnClickListener rightOnClickListener) {
		super(context, R.style.twoButtonDialog);
		mContext = context;
		initView(resId, leftBtnName, rightBtnName, cancelOnClickListener, leftOnClickListener, rightOnClickListener);
	}

	public TwoButtonDialog(Context context, int resId, String leftBtnName,
			String rightBtnName, View.OnClickListener leftOnClickListener,
			View.OnClickListener rightOnClickListener) {
		super(context, R.style.twoButtonDialog);
		mContext = context;
		initView(resId, leftBtnName, rightBtnName, leftOnClickListener, rightOnClickListener);
	}

	private void initView(View.OnClickListener leftOnClickListener, View.OnClickListener rightOnClickListener) {
		// The window rejects feature requests once content has been added, so requestWindowFeature
		// must stay ahead of setContentView in every overload.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.two_button_dialog);

		// Here the left listener goes to the confirm button and the right one to cancle, the
		// reverse of every other overload; no labels are set, so both buttons keep the texts from
		// the layout.
		Button leftButton = (Button) findViewById(R.id.confirm);
		leftButton.setOnClickListener(leftOnClickListener);

		mMessageView = (TextView) findViewById(R.id.dialog_message);

		mRightButton = (Button) findViewById(R.id.cancle);
		mRightButton
				.setOnClickListener(rightOnClickListener == null ? DEFAULT_CLICK_LISTNER : rightOnClickListener);
	}
	
	private void initView(AppVersion updateInfo, View.OnClickListener leftOnClickListener,
			View.OnClickListener rightOnClickListener) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.two_button_dialog);

		Button leftButton = (Button) findViewById(R.id.cancle);
		leftButton.setOnClickListener(leftOnClickListener);

		mMessageView = (TextView) findViewById(R.id.dialog_message);

		mRightButton = (Button) findViewById(R.id.confirm);
		mRightButton
				.setOnClickListener(rightOnClickListener == null ? DEFAULT_CLICK_LISTNER : rightOnClickListener);

		// A null version is still put into the text and shows up as "null".
		String latestVersionName = updateInfo.getVersion();
		// The message passes through Html.fromHtml: HTML markup is rendered, so the "\n" shows up
		// as a space rather than a line break.
		CharSequence text = Html.fromHtml("有新版本:"
				+ latestVersionName
				+ "\n"
				+ updateInfo.getDescription());
		// setMessage writes into mMessageView, so it must come after the findViewById above; the
		// labels set after it replace the layout's button texts for this update prompt.
		setMessage(text);

		((Button) findViewById(R.id.cancle)).setText("取消");
		((Button) findViewById(R.id.confirm)).setText("确认更新");

	}
	
	private void initView(AppVersionObject updateInfo, View.OnClickListener leftOnClickListener,
			View.OnClickListener rightOnClickListener) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.two_button_dialog);

		Button leftButton = (Button) findViewById(R.id.cancle);
		leftButton.setOnClickListener(leftOnClickListener);

		mMessageView = (TextView) findViewById(R.id.dialog_message);

		mRightButton = (Button) findViewById(R.id.confirm);
		mRightButton
				.setOnClickListener(rightOnClickListener == null ? DEFAULT_CLICK_LISTNER : rightOnClickListener);

		// Only the new version name is shown; unlike the AppVersion prompt, this one has no
		// description line.
		String latestVersionName = updateInfo.getNewVersion();
		CharSequence text = Html.fromHtml("有新版本:"
				+ latestVersionName);
		setMessage(text);

		((Button) findViewById(R.id.cancle)).setText("取消");
		((Button) findViewById(R.id.confirm)).setText("更新");

	}
	private void initView(int ResID, String leftBtnName, String rightBtnName,
			View.OnClickListener cancelOnClickListener, View.OnClickListener leftOnClickListener,
			View.OnClickListener rightOnClickListener) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The caller's layout replaces two_button_dialog and mMessageView is never looked up, so
		// setMessage and setRightButton cannot be used after this constructor.
		setContentView(ResID);
		Button leftButton = (Button) findViewById(R.id.cancle);
		leftButton.setOnClickListener(leftOnClickListener);

		Button rightButton = (Button) findViewById(R.id.confirm);
		// Listeners are passed through as given with no dismiss fallback, so a null listener
		// leaves the button with no click action.
		rightButton.setOnClickListener(rightOnClickListener);

		ImageView cancelBtn = (ImageView) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(cancelOnClickListener);

		((Button) findViewById(R.id.cancle)).setText(leftBtnName);
		((Button) findViewById(R.id.confirm)).setText(rightBtnName);
	}

	private void initView(int ResID, String leftBtnName, String rightBtnName,
			View.OnClickListener leftOnClickListener, View.OnClickListener rightOnClickListener) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Same as the overload above minus the cancelBtn image, so this layout only needs the
		// cancle and confirm Buttons.
		setContentView(ResID);

		Button leftButton = (Button) findViewById(R.id.cancle);
		leftButton.setOnClickListener(leftOnClickListener);

		Button rightButton = (Button) findViewById(R.id.confirm);
		rightButton.setOnClickListener(rightOnClickListener);

		((Button) findViewById(R.id.cancle)).setText(leftBtnName);
		((Button) findViewById(R.id.confirm)).setText(rightBtnName);
	}

	private void initView(String mesasge, String leftBtnName,
			String rightBtnName, View.OnClickListener leftOnClickListener,
			View.OnClickListener rightOnClickListener) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.two_button_dialog);

		Button leftButton = (Button) findViewById(R.id.cancle);
		leftButton.setOnClickListener(leftOnClickListener);

		mMessageView = (TextView) findViewById(R.id.dialog_message);

		mRightButton = (Button) findViewById(R.id.confirm);
		mRightButton
				.setOnClickListener(rightOnClickListener == null ? DEFAULT_CLICK_LISTNER : rightOnClickListener);

		// The caller's message is parsed as HTML, so tags such as <br> are rendered and literal
		// angle brackets must be escaped to appear as text.
		CharSequence text = Html.fromHtml(mesasge);
		setMessage(text);

		((Button) findViewById(R.id.cancle)).setText(leftBtnName);
		((Button) findViewById(R.id.confirm)).setText(rightBtnName);
	}

	public void setMessage(CharSequence message) {
		mMessageView.setText(message);
	}

	/**
	 * Does nothing with the title; the window was created without a title feature.
	 */
	public void setTitle(String title) {
	}

	/**
	 * visibility is a View visibility constant such as View.GONE. This throws if the constructor path left
	 * mRightButton unset.
	 */
	public void setRightButton(int visibility) {
		mRightButton.setVisibility(visibility);
	}
	
	public void setSupportVersionAlert(int visibility) {
		mSupportVersionAlertView.setVisibility(visibility);
	}

}
