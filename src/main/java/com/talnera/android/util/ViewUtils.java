package com.talnera.android.util;

import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.talnera.android.util.exview.drawable.RoundRectDrawable;

public class ViewUtils {

	/**
	 * Gives a switch button a framed background filled with normalColor, or selectedColor while it
	 * is selected. Both are ARGB colour values.
	 */
	public static void setButtonBackgroud(int normalColor, int selectedColor, View view) {
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_selected }, new RoundRectDrawable(true, normalColor, selectedColor));
		background.addState(new int[] {}, new RoundRectDrawable(false, normalColor, selectedColor));
		view.setBackgroundDrawable(background);
	}
}
