/*
 * Shows a centred dialog with an optional first and second title, an optional caller-supplied
 * content view and one or two buttons. The setters only store strings, the view, the listeners and
 * the button count in fields. onCreate, which Android runs when the dialog is first shown,
 * inflates the layout and applies them, so they must be set before show(). Clicking either button
 * runs its registered listener, if there is one, and then dismisses the dialog.
 */
package com.talnera.android.util.exview.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnera.android.R;
import com.talnera.android.util.Misc;

/**
 * 此类用于需要自定义显示内容的弹出框
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
	/**
	 * Kept as an Activity because onCreate needs its WindowManager to size the dialog to the
	 * screen.
	 */
	private Activity context;
	private TextView firstTitle;
	private String firstTitleString;
	/**
	 * 第二个标题
	 */
	private TextView secondTitle;
	private String secondTitleString;
	/**
	 * 内容面板
	 */
	private RelativeLayout contentParent;
	/**
	 * Held until onCreate, which adds it to contentParent.
	 */
	private View contentView;
	/**
	 * 按钮数量：1按钮or2按钮
	 */
	private int buttonNumber = 2;
	private Button firstButton;
	private Button secondButton;

	/**
	 * Button labels; null or empty text keeps the text from the layout.
	 */
	private String firstButtonString;
	private String secondButtonString;
	

	public CustomDialog(Activity context) {
		this(context, R.style.custom_dialog);
	}

	public CustomDialog(Activity context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * This constructor uses whatever theme the Dialog superclass picks rather than
	 * R.style.custom_dialog.
	 */
	public CustomDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener){
		super(context, cancelable, cancelListener);
		this.context=context;
	}
	
	public void setFirstTitle(String title) {
		this.firstTitleString = title;
	}
	
	public void setSecondTitle(String title) {
		this.secondTitleString = title;
	}

	
	public void setFirstTitle(int titleResid) {
		this.firstTitleString = Misc.getStrValue(titleResid);
	}
	
	public void setSecondTitle(int titleResid) {
		this.secondTitleString = Misc.getStrValue(titleResid);
	}

	/**
	 * 内容面板布局
	 * @param view
	 */
	@Override
	public void setContentView(View view){
		// Only the View overload is overridden. The view is stored, not installed, so the dialog's
		// own layout stays as the window content and onCreate places this view inside its content
		// panel.
		contentView = view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This is the int overload, which is not overridden, so the dialog layout really becomes
		// the window content.
		setContentView(R.layout.custom_dialog_layout);
		// 设置window属性
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

		WindowManager m = context.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		// Example: a display 1080 px wide gives a dialog 864 px wide; the height is left as the
		// window attributes already had it.
		lp.width = (int) (d.getWidth() * 0.8); // 宽度为屏幕宽度的80%
		dialogWindow.setAttributes(lp);

		firstTitle = (TextView) findViewById(R.id.custom_dialog_first_title);
		// 默认为空
		if (!TextUtils.isEmpty(firstTitleString)) {
			// A title is shown only when its text is non-empty; otherwise the TextView keeps the
			// visibility the layout gives it.
			firstTitle.setText(firstTitleString);
			firstTitle.setVisibility(View.VISIBLE);
		}
		
		secondTitle = (TextView) findViewById(R.id.custom_dialog_second_title);
		// 默认为空
		if (!TextUtils.isEmpty(secondTitleString)) {
			secondTitle.setText(secondTitleString);
			secondTitle.setVisibility(View.VISIBLE);
		}

		contentParent = (RelativeLayout) findViewById(R.id.custom_dialog_content);
		if (contentView!=null){
			// FILL_PARENT makes the content span the panel's width; the panel is made visible only
			// when a view was supplied.
			contentParent.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			contentParent.setVisibility(View.VISIBLE);
		}

		// Only counts 1 and 2 are handled; any other value leaves both buttons without click
		// listeners and with their layout visibility.
		if (buttonNumber == 1) {
			firstButton = (Button) findViewById(R.id.custom_dialog_first_button);
			firstButton.setOnClickListener(this);
			firstButton.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(firstButtonString)){
				firstButton.setText(firstButtonString);
			}
		} else if (buttonNumber == 2) {
			firstButton = (Button) findViewById(R.id.custom_dialog_first_button);
			firstButton.setOnClickListener(this);
			firstButton.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(firstButtonString)){
				firstButton.setText(firstButtonString);
			}
			secondButton = (Button) findViewById(R.id.custom_dialog_second_button);
			secondButton.setOnClickListener(this);
			secondButton.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(secondButtonString)){
				secondButton.setText(secondButtonString);
			}
		}
	}

	public interface FirstButtonListener {
		/**
		 * 第一个按钮点击事件
		 */
		void onFirstButtonClick();
	}

	public interface SecondButtonListener {
		/**
		 * 第二个按钮点击事件
		 */
		void onSecondButtonClick();
	}

	/**
	 * Package-private, set through setFirstButtonListener and setSecondButtonListener; a null
	 * listener means the button only dismisses.
	 */
	FirstButtonListener mFirstButtonListener;
	SecondButtonListener mSecondButtonListener;

	
	@Override
	public void onClick(View v) {
		// Dispatches by view id. The listener runs before dismiss(), so the dialog is still
		// showing while it runs.
		switch (v.getId()) {
		case R.id.custom_dialog_first_button:
			if (mFirstButtonListener != null)
				mFirstButtonListener.onFirstButtonClick();
			dismiss();
			break;
		case R.id.custom_dialog_second_button:
			if (mSecondButtonListener != null){
				mSecondButtonListener.onSecondButtonClick();
			}
			dismiss();
			break;
		}
	}

	/**
	 * 设置第一个按钮点击事件
	 * @param mFirstButtonListener
	 * @param firstButtonText
	 */
	public void setFirstButtonListener(FirstButtonListener mFirstButtonListener, String firstButtonText) {
		// The label is read only in onCreate, so it must be set before the first show. The
		// listener is read at click time, so it can be changed later.
		this.mFirstButtonListener = mFirstButtonListener;
		this.firstButtonString = firstButtonText;
	}
	
	/**
	 * 设置第二个按钮点击事件
	 * @param mSecondButtonListener
	 * @param secondButtonText
	 */
	public void setSecondButtonListener(SecondButtonListener mSecondButtonListener, String secondButtonText) {
		this.mSecondButtonListener = mSecondButtonListener;
		this.secondButtonString = secondButtonText;
	}
	
	public int getButtonNumber() {
		return buttonNumber;
	}
	
	/**
	 * 设置按钮数量，目前仅支持1 和 2
	 * @param buttonNumber
	 */
	public void setButtonNumber(int buttonNumber) {
		// Read in onCreate, so a change after the first show has no effect.
		this.buttonNumber = buttonNumber;
	}

}
