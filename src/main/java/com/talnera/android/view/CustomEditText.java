package com.talnera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText {

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the text and, with cursorAtEnd, puts the cursor after it.
	 */
	public void setText(CharSequence text, boolean cursorAtEnd) {
		setText(text);
		if (cursorAtEnd) {
			setSelection(length());
		}
	}
}
