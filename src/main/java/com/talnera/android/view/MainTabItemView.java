/*
 * A tab item made of an icon, a label and a shadow image, inflated from a layout, that switches
 * between two sets of resources when selected. initStatusResources stores the normal and selected
 * resource ids and shows the normal state; setSelected then applies one set or the other, so the
 * ids must be stored before any selection change.
 */
package com.talnera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnera.android.R;

public class MainTabItemView extends RelativeLayout {

	private ImageView icon;
	private TextView text;
	private ImageView shadow;

	private int iconNormalRes;
	private int iconSelectedRes;
	private int textNormalRes;
	private int textSelectedRes;
	private int shadowNormalRes;
	private int shadowSelectedRes;

	public MainTabItemView(Context context) {
		this(context, null);
	}

	public MainTabItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainTabItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflates into this view, so the three children looked up below are found inside it.
		View.inflate(context, R.layout.main_tab_item_view, this);

		icon = (ImageView) findViewById(R.id.footer_icon);
		text = (TextView) findViewById(R.id.footer_text);
		shadow = (ImageView) findViewById(R.id.footer_shadow);
	}

	/**
	 * Must run before setSelected is called; until then every stored id is 0, and getColor(0)
	 * throws Resources.NotFoundException.
	 */
	public void initStatusResources(int iconNormalRes, int iconSelectedRes,
			int textNormalRes, int textSelectedRes, int shadowNormalRes,
			int shadowSelectedRes, int textRes) {
		this.iconNormalRes = iconNormalRes;
		this.iconSelectedRes = iconSelectedRes;
		this.textNormalRes = textNormalRes;
		this.textSelectedRes = textSelectedRes;
		this.shadowNormalRes = shadowNormalRes;
		this.shadowSelectedRes = shadowSelectedRes;

		text.setText(textRes);
		// Applies the normal resources at once, so the tab shows its unselected look without a
		// separate call.
		setSelected(false);
	}

	/**
	 * Calls super first so the selected state reaches child views and drawable states, then sets
	 * the resources directly.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (selected) {
			icon.setBackgroundResource(iconSelectedRes);
			// The two text ids are color resources resolved through getColor, while the icon and
			// shadow ids are drawable resources.
			text.setTextColor(getResources().getColor(textSelectedRes));
			shadow.setBackgroundResource(shadowSelectedRes);
		} else {
			icon.setBackgroundResource(iconNormalRes);
			text.setTextColor(getResources().getColor(textNormalRes));
			shadow.setBackgroundResource(shadowNormalRes);
		}
	}
}
