/*
 * Lets the user turn a budget on or off, edit its amount and send it to the update-budget
 * endpoint. enableBudget decides the mode: onCreate sets it from the cached client info, and
 * onClick flips it when the amount field or the enable row is tapped. The save handler reads it to
 * choose between validating the typed amount and sending "0". currentString keeps the last amount,
 * so switching back on restores it. After a successful save, the cached info is updated and a
 * broadcast goes out before the activity closes.
 */
package com.talnera.android.presenter.activity.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnera.android.R;
import com.talnera.android.presenter.activity.MainActivity;
import com.talnera.android.presenter.activity.core.BaseActivity;
import com.talnera.android.util.Misc;
import com.talnera.android.util.net.INetRequest;
import com.talnera.android.util.net.INetResponse;
import com.talnera.android.util.net.http.HttpAPI;
import com.talnera.android.view.CustomEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SetClientBudget extends BaseActivity implements View.OnClickListener {

	private ImageView budgetEnable;
	private TextView budgetEnableText;
	private CustomEditText budgetNumber;
	private ImageView editStatus;
	private boolean enableBudget;
	private ProgressDialog mProgress;

	/**
	 * number is the value sent on save. It is "0" while the budget is turned off, and is replaced
	 * only by input that passes the checks below.
	 */
	private String number = "0";
	/**
	 * The amount put back into the field when the budget is switched on again. It is filled from
	 * the cached budget, or from the field text when the budget is turned off.
	 */
	private String currentString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setLeftButtonText(R.string.back);
		setTitle(R.string.activity_title_set_client_budget);
		setRightButtonText(R.string.save);
		setRightButtonBackground(R.drawable.icon_save);
		setRightButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden before any check, so it closes whether or not the input
				// passes.
				imm.hideSoftInputFromWindow(budgetNumber.getWindowToken(), 0);
				// With the budget off, validation is skipped and number keeps its "0".
				if (enableBudget) {
					String budget_number = budgetNumber.getText().toString();
					if (TextUtils.isEmpty(budget_number)) {
						alertStatic(Misc.getStrValue(R.string.account_text_15));
						return;
					}
					double temp = Double.parseDouble(budget_number);
					// Only amounts of at least 10 that are whole multiples of 10 pass. For
					// example, 50 and 30.00 pass, while 5, 55 and 30.5 fail, since 30.5 % 10 is
					// 0.5.
					if (temp < 10f || temp % 10 != 0) {
						alertStatic(Misc.getStrValue(R.string.account_text_20));
						return;
					}
					// number changes only after both checks pass, so a rejected entry leaves the
					// previous value in place.
					number = Misc.scale(temp, 0);
				}
				// The key string must match the one given to dismissBaseLoading in the response.
				showBaseLoading("update_client_budget");
				String urls = "https://api.e.360.cn/2.0/account/updateBudget?";
				try {
					urls += "budget=" + URLEncoder.encode(number, "UTF-8") + "&";
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				HttpAPI.send360Request(urls, INetRequest.TYPE_HTTP_POST_REQUEST, new INetResponse() {

					@Override
					public void response(INetRequest req, JSONObject json, final boolean requestSuccess, String resultCode) {
						dismissBaseLoading("update_client_budget");
						if (!requestSuccess) {
							// One specific result code gets its own alert; every other failure
							// shows the generic one.
							if ("20301".equals(resultCode)) {
								alertStatic(Misc.getStrValue(R.string.account_text_22));
							} else {
								alertStatic(Misc.getStrValue(R.string.account_text_23));
							}
						} else {
							Bundle info = MainActivity.getClientInfoMemory();
							if (info != null) {
								// The shared cached info is updated in place, so other readers of
								// getClientInfoMemory see the new amount without another request.
								info.putString("budget", Misc.scale(Double.parseDouble(number), 2));
							}
							// Receivers must listen for this exact action string to refresh their
							// budget display.
							sendBroadcast(new Intent("action_update_budget_ui_info"));
							finish();
						}
					}
				}, null, "", true);
			}
		});

		editStatus = (ImageView) findViewById(R.id.edit_budget_status);
		budgetEnable = (ImageView) findViewById(R.id.set_budget_enable_status);
		budgetEnableText = (TextView) findViewById(R.id.set_budget_enable_text);
		budgetNumber = (CustomEditText) findViewById(R.id.budget_number);

		budgetNumber.setOnClickListener(this);
		budgetNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable edt) {
				// Each edit made here triggers this watcher again; the second pass finds nothing
				// to change, so it stops. A lone "." becomes "0.", which has no decimals to trim.
				if (edt != null && !TextUtils.isEmpty(edt.toString())) {
					String temp = edt.toString();
					if (temp.equals(".")) {
						edt.insert(0, "0");
					} else {
						int posDot = temp.indexOf(".");
						// Truncation runs only when the dot is not the first character. Example:
						// "12.345" has posDot 2 and 3 decimals, so characters from index 5 on are
						// deleted, leaving "12.34".
						if (posDot > 0) {
							if (temp.length() - posDot - 1 > 2) {
								edt.delete(posDot + 3, temp.length());
							}
						}
					}
				}
			}
		});
		findViewById(R.id.set_budget_enable).setOnClickListener(this);
		Bundle info = MainActivity.getClientInfoMemory();
		// A cached budget of 0 or less means the budget is off. A value that does not parse also
		// turns it off and clears currentString.
		if (info != null && info.containsKey("budget")) {
			try {
				double budget = Double.parseDouble(info.getString("budget"));
				budgetNumber.setText(Misc.scale(budget, 0),true);
				enableBudget = true;
				if (budget <= 0) {
					enableBudget = false;
				}
				currentString = Misc.scale(budget, 0);
			} catch (NumberFormatException e) {
				currentString = "";
				enableBudget = false;
			}

		}
		// These two branches set the same styles as the two onClick cases, chosen by the mode
		// found in the cache.
		if (enableBudget) {
			budgetEnableText.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.budget_head)).setTextColor(getResources().getColor(R.color.blue));
			budgetNumber.setTextColor(getResources().getColor(R.color.blue));
			budgetEnable.setBackgroundResource(R.drawable.arrow_more_big_gray);
			editStatus.setBackgroundResource(R.drawable.edit_icon);
			budgetNumber.setCursorVisible(true);
		} else {
			budgetEnableText.setTextColor(getResources().getColor(R.color.blue));
			budgetEnable.setBackgroundResource(R.drawable.select);
			editStatus.setBackgroundResource(R.drawable.arrow_more_big_gray);
			budgetNumber.setCursorVisible(false);
			((TextView) findViewById(R.id.budget_head)).setTextColor(getResources().getColor(R.color.black));
			budgetNumber.setTextColor(getResources().getColor(R.color.black));
			// The field is emptied while the budget is off; currentString still holds the amount
			// for later.
			budgetNumber.setText("");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(budgetNumber.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Tapping the amount field switches the budget on and restores the remembered amount.
			case R.id.budget_number:
				enableBudget = true;
				budgetEnableText.setTextColor(getResources().getColor(R.color.black));
				((TextView) findViewById(R.id.budget_head)).setTextColor(getResources().getColor(R.color.blue));
				budgetNumber.setTextColor(getResources().getColor(R.color.blue));
				budgetEnable.setBackgroundResource(R.drawable.arrow_more_big_gray);
				editStatus.setBackgroundResource(R.drawable.edit_icon);
				budgetNumber.setCursorVisible(true);
				budgetNumber.setText(currentString,true);
				break;
			case R.id.set_budget_enable:
				enableBudget = false;
				// Resetting number means a later save sends zero even if an amount was accepted
				// earlier.
				number = "0";
				budgetEnableText.setTextColor(getResources().getColor(R.color.blue));
				budgetEnable.setBackgroundResource(R.drawable.select);
				editStatus.setBackgroundResource(R.drawable.arrow_more_big_gray);
				budgetNumber.setCursorVisible(false);
				((TextView) findViewById(R.id.budget_head)).setTextColor(getResources().getColor(R.color.black));
				budgetNumber.setTextColor(getResources().getColor(R.color.black));
				// The typed amount is kept before the field is cleared, so switching back on
				// restores it. An empty field leaves the earlier currentString unchanged.
				if (budgetNumber.getText() != null && !TextUtils.isEmpty(budgetNumber.getText().toString())) {
					currentString = budgetNumber.getText().toString();
				}
				budgetNumber.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(budgetNumber.getWindowToken(), 0);
				break;
		}

	}
}
