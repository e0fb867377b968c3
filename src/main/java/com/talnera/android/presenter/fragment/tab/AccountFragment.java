/*
 * Shows a client account summary: balance, daily budget, name, estimated days of spending left,
 * and view, click and cost totals for a chosen period. The four period buttons call changeSwitch,
 * which highlights the chosen button and starts a keyword load manager for that date range. The
 * load callbacks refill the shared MainActivity keyword list and post a message to handler, which
 * zeroes and then recomputes the totals. Client fields come from
 * MainActivity.getClientInfoMemory(), a Bundle of strings, through onUpdateClient,
 * onUpdateEstimateConsumptionDays and onUpBudget. Each view-writing method returns early when no
 * view exists, because the retained instance can outlive its views.
 */
package com.talnera.android.presenter.fragment.tab;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnera.android.R;
import com.talnera.android.entity.Keyword;
import com.talnera.android.presenter.activity.MainActivity;
import com.talnera.android.presenter.activity.account.AccountKeywordLoadManager;
import com.talnera.android.presenter.activity.account.AccountKeywordNowLoadManager;
import com.talnera.android.presenter.activity.account.SetClientBudget;
import com.talnera.android.presenter.activity.core.BaseActivity;
import com.talnera.android.presenter.activity.user.ClientListActivity;
import com.talnera.android.presenter.fragment.BaseFragment;
import com.talnera.android.util.CalendarUtils;
import com.talnera.android.util.Misc;
import com.talnera.android.util.UserUtils;
import com.talnera.android.util.ViewUtils;

import java.util.Date;
import java.util.List;

/**
 * As the tab listener, onSelected repaints the client fields and onUnSelected does nothing.
 */
public class AccountFragment extends BaseFragment implements View.OnClickListener, MainActivity.OnFragmentChangeListener {
    private ImageView refresh_icon;
    private LinearLayout topSwitchLayout;
    private LinearLayout title_layout;
    private TextView clientBalanceView;
    private TextView budgetView;
    private TextView clientNameView;
    private TextView consumeDaysView;
    private TextView showNumber;
    private TextView clickNumber;
    private TextView consumeNumber;
    private TextView expectedConsumption;
    private TextView date_description;//显示数据的相关日期
    /**
     * Loaded once by getLoadingAnimation and reused for every refresh of refresh_icon.
     */
    private Animation animation;

    /**
     * Each value equals the position of its button inside topSwitchLayout. changeSwitch selects
     * the child whose index equals the type, so the layout must keep yesterday, today, week and
     * month in that order.
     */
    public static final int SWITCH_TYPE_YESTERDAY = 0;
    public static final int SWITCH_TYPE_TODAY = 1;
    public static final int SWITCH_TYPE_WEEK = 2;
    public static final int SWITCH_TYPE_MONTH = 3;
    /**
     * -1 matches no switch type, so the first changeSwitch call on a new view, or after a failed
     * load, always loads.
     */
    private int currentSwitchType = -1;
    /**
     * Message codes that the load callbacks send to handler, so that view changes run on the
     * handler's thread rather than inside the callback.
     */
    private static final int MESSAGE_REFRESH_ACCOUTN_KEYWORD_RELATED_UI = 2;
    private static final int MESSAGE_LOAD_ACCOUTN_KEYWORD_RELATED_FAILED = 3;
    private static final int MESSAGE_LOAD_ACCOUTN_KEYWORD_EMPTY = 4;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Success zeroes the totals and then sums the refreshed list. Failure shows an alert
            // and zeroes the totals. Empty only zeroes the totals.
            switch (msg.what) {
                case MESSAGE_REFRESH_ACCOUTN_KEYWORD_RELATED_UI:
                    onClearKeywordRelated();
                    onUpdateKeywordRelated();
                    break;
                case MESSAGE_LOAD_ACCOUTN_KEYWORD_RELATED_FAILED:
                    BaseActivity.alertStatic(Misc.getStrValue(R.string.other_2));
                    onClearKeywordRelated();
                    // Without this reset, tapping the same period again would hit the early return
                    // in changeSwitch and never retry the failed load.
                    currentSwitchType = -1;
                    break;
                case MESSAGE_LOAD_ACCOUTN_KEYWORD_EMPTY:
                    onClearKeywordRelated();
                    break;
            }
        }
    };
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Called only so the base class sets viewCreated; the view it returns is ignored and
        // replaced by the inflated layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View mView = inflater.inflate(R.layout.tab_view_first, container, false);
        topSwitchLayout = (LinearLayout) mView.findViewById(R.id.top_switch_layout);

        Button switchYesterday = (Button) mView.findViewById(R.id.switch_yesterday);
        // Every period button gets the same background setup; changeSwitch later sets which one is
        // selected and its text color.
        ViewUtils.setButtonBackgroud(Color.WHITE, 0xFF328EDD, switchYesterday);
        switchYesterday.setOnClickListener(this);

        Button switchToday = (Button) mView.findViewById(R.id.switch_today);
        ViewUtils.setButtonBackgroud(Color.WHITE, 0xFF328EDD, switchToday);
        switchToday.setOnClickListener(this);

        Button switchWeek = (Button) mView.findViewById(R.id.switch_week);
        ViewUtils.setButtonBackgroud(Color.WHITE, 0xFF328EDD, switchWeek);
        switchWeek.setOnClickListener(this);

        Button switchMonth = (Button) mView.findViewById(R.id.switch_month);
        ViewUtils.setButtonBackgroud(Color.WHITE, 0xFF328EDD, switchMonth);
        switchMonth.setOnClickListener(this);

        Button changeClient = (Button) mView.findViewById(R.id.change_client);
        changeClient.setOnClickListener(this);
        clientBalanceView = (TextView) mView.findViewById(R.id.client_balance);
        budgetView = (TextView) mView.findViewById(R.id.day_budget);
        clientNameView = (TextView) mView.findViewById(R.id.client_name);

        // Only manager users see the change-client button. The left placeholder is INVISIBLE so it
        // still takes space and keeps the title row balanced, while for other users both are GONE.
        if ("user_type_manager".equals(UserUtils.getUserType())) {
            changeClient.setVisibility(View.VISIBLE);
            mView.findViewById(R.id.account_left_button).setVisibility(View.INVISIBLE);
            changeClient.setOnClickListener(this);
        }else{
            changeClient.setVisibility(View.GONE);
            mView.findViewById(R.id.account_left_button).setVisibility(View.GONE);
        }
        mView.findViewById(R.id.modify_budget)
                .setOnClickListener(this);

        consumeDaysView = (TextView) mView.findViewById(R.id.consume_days);
        expectedConsumption = (TextView) mView.findViewById(R.id.expected_consumption);

        showNumber = (TextView) mView.findViewById(R.id.show_number);
        clickNumber = (TextView) mView.findViewById(R.id.click_number);
        consumeNumber = (TextView) mView.findViewById(R.id.consume_number);
        title_layout = (LinearLayout) mView.findViewById(R.id.title_layout);
        date_description = (TextView) mView.findViewById(R.id.date_description);
        refresh_icon = (ImageView) mView.findViewById(R.id.refresh_icon);
        // The whole refresh row takes the tap, not only the icon.
        LinearLayout refresh_info = (LinearLayout) mView.findViewById(R.id.refresh_info);
        refresh_info.setOnClickListener(this);
        Log.i("AccountFragment", "onCreateView");

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order: reset the fields, request fresh client info, then load yesterday's keyword
        // figures as the default period, also when the retained instance gets a new view.
        onClear();
        getMainActivity().updateClientInfo();
        currentSwitchType = -1;
        changeSwitch(SWITCH_TYPE_YESTERDAY);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBundle("bundle",MainActivity.getClientInfoMemory());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_info:
                // A running animation marks a refresh in progress, so repeated taps do nothing
                // until stopRefreshing clears the animation.
                if (refresh_icon.getAnimation() == null) {
                    refresh_icon.startAnimation(getLoadingAnimation());
                    getMainActivity().updateClientInfo();
                }
                break;
            case R.id.change_client:
                Intent ccIntent = new Intent();
                ccIntent.setClass(getActivity(), ClientListActivity.class);
                ccIntent.putExtra("isFromMainActivity",true);
                getActivity().startActivity(ccIntent);
                break;
            case R.id.switch_yesterday:
                changeSwitch(SWITCH_TYPE_YESTERDAY);
                break;
            case R.id.switch_today:
                changeSwitch(SWITCH_TYPE_TODAY);
                break;
            case R.id.switch_week:
                changeSwitch(SWITCH_TYPE_WEEK);
                break;
            case R.id.switch_month:
                changeSwitch(SWITCH_TYPE_MONTH);
                break;
            case R.id.modify_budget:
                Intent mbIntent = new Intent();
                mbIntent.setClass(getActivity(), SetClientBudget.class);
                getActivity().startActivity(mbIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the refresh animation, which lets the refresh row accept taps again. The null check
     * covers calls made before any view has been inflated.
     */
    public void stopRefreshing() {
        if (refresh_icon != null)
            refresh_icon.clearAnimation();
    }


    private Animation getLoadingAnimation() {
        if (animation == null)
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
        return animation;
    }

    /**
     * Zeroes the client and keyword fields, then repaints the balance from cached info when there
     * is any. If info exists but has no balance key, the zero balance set by onClearClient stays.
     */
    public void onClear() {
        if (!isViewCreated()) return;
        Log.i("AccountFragment", "onClear");
        onClearClient();
        onClearKeywordRelated();
        // The days text starts at 0 until onUpdateEstimateConsumptionDays computes a real value.
        consumeDaysView.setText(String.format(Misc.getStrValue(R.string.account_text_16), 0));
        expectedConsumption.setText(R.string.account_text_9);
        Bundle info=MainActivity.getClientInfoMemory();
        if (info != null) {
            if (info.containsKey("balance")) {
                setDefinedText(clientBalanceView, String.format(Misc.getStrValue(R.string.renminbi), Misc.scale(Double.parseDouble(info.getString("balance")), 2)), " ");
            }
        } else {
            setDefinedText(clientBalanceView, String.format(Misc.getStrValue(R.string.renminbi), Misc.scale(0.0, 2)), " ");
        }
    }

    /**
     * Ignores a tap on the period already shown. Otherwise it shows the shared loading indicator
     * under the key "load_client_keyword_data", which each load callback dismisses with the same
     * key. It then marks button i == type selected with white text, turns the other buttons blue,
     * and starts the load.
     */
    public void changeSwitch(int type) {
        if (currentSwitchType == type) return;
        Log.d("AccountFragment", "changeSwitch");
        getMainActivity().showBaseLoading("load_client_keyword_data");
        int length = topSwitchLayout.getChildCount();
        for (int i = 0; i < length; i++) {
            // Every child is cast to Button, so topSwitchLayout must contain only the period
            // buttons.
            Button view = (Button) topSwitchLayout.getChildAt(i);
            if (i == type) {
                view.setSelected(true);
                view.setTextColor(getResources().getColor(R.color.white));
            } else {
                view.setSelected(false);
                view.setTextColor(getResources().getColor(R.color.blue));
            }
        }
        loadAccountKeywordData(type);
    }

    private void loadAccountKeywordData(int type) {
        // Recording the type before the load starts means a second tap on this period while it is
        // loading is ignored. onError resets the type to -1.
        currentSwitchType = type;
        long startTime = 0;
        long endTime = 0;
        long today = new Date().getTime();
        // Exactly 24 hours before now; for example, a call at 09:00 gives 09:00 on the previous
        // day. Only the date part reaches the formatted strings.
        long yesterday = today - 24 * 60 * 60 * 1000;
        final String start;
        final String end;
        // Ranges: yesterday alone; today alone; week from get7daysAgoStart(yesterday) to
        // yesterday; month from CalendarUtils.getMonthStart(yesterday) to yesterday.
        switch (type) {
            case SWITCH_TYPE_YESTERDAY:
                startTime = yesterday;
                endTime = yesterday;
                start = Misc.dateFormat(startTime, "yyyy年M月d日");
                // The label change is posted to the UI thread; runOnUiThread runs it at once when
                // already on that thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        date_description.setText(start);
                    }
                });
                break;
            case SWITCH_TYPE_TODAY:
                startTime = today;
                endTime = startTime;
                start = Misc.dateFormat(startTime, "yyyy年M月d日");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        date_description.setText(start);
                    }
                });
                break;
            case SWITCH_TYPE_WEEK:
                startTime = CalendarUtils.get7daysAgoStart(yesterday);
                endTime = yesterday;
                start = Misc.dateFormat(startTime, "yyyy年M月d日");
                end = Misc.dateFormat(endTime, "yyyy年M月d日");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String textString = start + " - " + end;
                        date_description.setText(textString);
                    }
                });
                break;
            case SWITCH_TYPE_MONTH:
                startTime = CalendarUtils.getMonthStart(yesterday);
                endTime = yesterday;
                start = Misc.dateFormat(startTime, "yyyy年M月d日");
                end = Misc.dateFormat(endTime, "yyyy年M月d日");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String textString = start + " - " + end;
                        date_description.setText(textString);
                    }
                });
                break;
        }
        // Past periods go to AccountKeywordLoadManager with yyyy-MM-dd bounds; yesterday sends the
        // same date as both start and end. Today uses AccountKeywordNowLoadManager, which takes no
        // dates.
        if (type != SWITCH_TYPE_TODAY) {
            String startDate = Misc.dateFormat(startTime, "yyyy-MM-dd");
            String endDate = Misc.dateFormat(endTime, "yyyy-MM-dd");
            AccountKeywordLoadManager manager = new AccountKeywordLoadManager(startDate, endDate, new AccountKeywordLoadManager.OnLoadAccountKeywordDataListener() {
                @Override
                public void onSuccess(List<Keyword> list) {
                    // Empties and refills the shared list so the sum in onUpdateKeywordRelated
                    // covers only this period's keywords.
                    MainActivity.getClientKeywordList().clear();
                    MainActivity.getClientKeywordList().addAll(list);
                    // The view update is left to handler, and only the loading indicator is
                    // dismissed here.
                    handler.sendEmptyMessage(MESSAGE_REFRESH_ACCOUTN_KEYWORD_RELATED_UI);
                    getMainActivity().dismissBaseLoading("load_client_keyword_data");
                    Log.d("AccountFragment", "onSuccess : " + list.size());
                }

                @Override
                public void onError() {
                    handler.sendEmptyMessage(MESSAGE_LOAD_ACCOUTN_KEYWORD_RELATED_FAILED);
                    getMainActivity().dismissBaseLoading("load_client_keyword_data");
                    Log.d("AccountFragment", "onError");
                }

                @Override
                public void onEmpty() {
                    handler.sendEmptyMessage(MESSAGE_LOAD_ACCOUTN_KEYWORD_EMPTY);
                    getMainActivity().dismissBaseLoading("load_client_keyword_data");
                    Log.d("AccountFragment", "onEmpty");
                }
            });
            manager.startLoadClientKeywordCount();
        } else {
            // Same callback handling as the past-period branch, against the current-day loader.
            AccountKeywordNowLoadManager manager = new AccountKeywordNowLoadManager(new AccountKeywordNowLoadManager.OnLoadAccountKeywordDataListener() {
                @Override
                public void onSuccess(List<Keyword> list) {
                    MainActivity.getClientKeywordList().clear();
                    MainActivity.getClientKeywordList().addAll(list);
                    handler.sendEmptyMessage(MESSAGE_REFRESH_ACCOUTN_KEYWORD_RELATED_UI);
                    getMainActivity().dismissBaseLoading("load_client_keyword_data");
                    Log.d("AccountFragment", "onSuccess : " + list.size());
                }

                @Override
                public void onError() {
                    handler.sendEmptyMessage(MESSAGE_LOAD_ACCOUTN_KEYWORD_RELATED_FAILED);
                    getMainActivity().dismissBaseLoading("load_client_keyword_data");
                    Log.d("AccountFragment", "onError");
                }

                @Override
                public void onEmpty() {
                    handler.sendEmptyMessage(MESSAGE_LOAD_ACCOUTN_KEYWORD_EMPTY);
                    getMainActivity().dismissBaseLoading("load_client_keyword_data");
                    Log.d("AccountFragment", "onEmpty");
                }
            });
            manager.startLoadClientKeywordCount();
        }
    }

    /**
     * Refreshes balance, budget and client name from the cached info. An absent balance shows
     * 0.00, and an absent or empty budget leaves the budget text as it is.
     */
    public void onUpdateClient() {
        if (!isViewCreated()) return;
        Bundle info = MainActivity.getClientInfoMemory();
        if (info != null) {
            if (info.containsKey("balance")) {
                setDefinedText(clientBalanceView, String.format(Misc.getStrValue(R.string.renminbi), Misc.scale(Double.parseDouble(info.getString("balance")), 2)), " ");
            } else {
                setDefinedText(clientBalanceView, String.format(Misc.getStrValue(R.string.renminbi), Misc.scale(0.0, 2)), " ");
            }
            // A budget of zero or less, such as "0" or "-5", shows account_text_14 instead of an
            // amount. A positive value such as "120.5" is shown as an amount scaled to two places.
            // A missing or empty budget string skips this block.
            if (info.containsKey("budget") && !TextUtils.isEmpty(info.getString("budget"))) {
                double budget = Double.parseDouble(info.getString("budget"));
                budgetView.setText(budget <= 0 ? Misc.getStrValue(R.string.account_text_14)
                        : String.format(Misc.getStrValue(R.string.renminbi), Misc.scale(budget, 2)));
            }
            clientNameView.setText(info.getString("userName"));
        } else {
            setDefinedText(clientBalanceView, String.format(Misc.getStrValue(R.string.renminbi), Misc.scale(0.0, 2)), " ");
        }
    }

    /**
     * Needs both balance and average_day_consumption; with only the balance, it repaints the
     * balance alone. The days are ceil(balance / average), and the result chooses the color of the
     * days text, the suffix on the balance and the expected-consumption text.
     */
    public void onUpdateEstimateConsumptionDays() {
        if (!isViewCreated()) return;
        Bundle info = MainActivity.getClientInfoMemory();
        if (info != null) {
            if (info.containsKey("balance")) {
                setDefinedText(clientBalanceView, String.format(Misc.getStrValue(R.string.renminbi), Misc.scale(Double.parseDouble(info.getString("balance")), 2)), " ");
            } else {
                setDefinedText(clientBalanceView, String.format(Misc.getStrValue(R.string.renminbi), Misc.scale(0.0, 2)), " ");
            }
            if (info.containsKey("average_day_consumption") && info.containsKey("balance")) {
                double balance = Double.parseDouble(info.getString("balance"));
                double average = Double.parseDouble(info.getString("average_day_consumption"));
                //预计消耗天数为0情况处理
                if (balance == 0) {
                    consumeDaysView.setTextColor(getResources().getColor(R.color.red_1));
                    consumeDaysView.setText(String.format(Misc.getStrValue(R.string.account_text_16), 0));
                    // A zero balance adds the account_text_18 suffix beside the amount, styled by
                    // setDefinedText.
                    setDefinedText(clientBalanceView, String.format(Misc.getStrValue(R.string.renminbi), Misc.scale(Double.parseDouble(info.getString("balance")), 2)), Misc.getStrValue(R.string.account_text_18));
                    expectedConsumption.setText(R.string.account_text_9);
                } else if (average == 0) {
                    if (balance < 500) {
                        consumeDaysView.setTextColor(getResources().getColor(R.color.red_1));
                        consumeDaysView.setText(R.string.account_text_24);
                        setDefinedText(clientBalanceView, String.format(Misc.getStrValue(R.string.renminbi), Misc.scale(Double.parseDouble(info.getString("balance")), 2)), Misc.getStrValue(R.string.account_text_18));
                        expectedConsumption.setText(R.string.account_text_9);
                    } else {
                        consumeDaysView.setTextColor(getResources().getColor(R.color.black));
                        consumeDaysView.setText(R.string.account_text_25);
                        setDefinedText(clientBalanceView, String.format(Misc.getStrValue(R.string.renminbi), Misc.scale(Double.parseDouble(info.getString("balance")), 2)), " ");
                        expectedConsumption.setText(" ");
                    }
                } else {
                    // Rounded up so that a partial day counts: a balance of 350 and an average of
                    // 100 give 3.5, shown as 4 days in red.
                    int days = (int) Math.ceil(balance / average);
                    // Under 7 days shows red with the warning suffix, 7 to 29 shows black, and 30
                    // or more shows account_text_25 like the case of a large balance with zero
                    // spending.
                    if (days < 7) {
                        consumeDaysView.setTextColor(getResources().getColor(R.color.red_1));
                        consumeDaysView.setText(String.format(Misc.getStrValue(R.string.account_text_16), days));
                        setDefinedText(clientBalanceView, String.format(Misc.getStrValue(R.string.renminbi), Misc.scale(Double.parseDouble(info.getString("balance")), 2)), Misc.getStrValue(R.string.account_text_18));
                        expectedConsumption.setText(R.string.account_text_9);
                    } else if (days >= 7 && days < 30) {
                        consumeDaysView.setTextColor(getResources().getColor(R.color.black));
                        consumeDaysView.setText(String.format(Misc.getStrValue(R.string.account_text_16), days));
                        setDefinedText(clientBalanceView, String.format(Misc.getStrValue(R.string.renminbi), Misc.scale(Double.parseDouble(info.getString("balance")), 2)), " ");
                        expectedConsumption.setText(R.string.account_text_9);
                    } else {
                        consumeDaysView.setTextColor(getResources().getColor(R.color.black));
                        consumeDaysView.setText(R.string.account_text_25);
                        setDefinedText(clientBalanceView, String.format(Misc.getStrValue(R.string.renminbi), Misc.scale(Double.parseDouble(info.getString("balance")), 2)), " ");
                        expectedConsumption.setText(" ");
                    }
                }
            }
        } else {
            setDefinedText(clientBalanceView, String.format(Misc.getStrValue(R.string.renminbi), Misc.scale(0.0, 2)), " ");
        }
    }


    /**
     * Sums views, clicks and total cost over the shared keyword list. Counts go into longs and
     * cost into a double scaled to two places for display. An empty list shows 0, 0 and zero cost.
     */
    public void onUpdateKeywordRelated() {
        if (!isViewCreated()) return;
        List<Keyword> list = MainActivity.getClientKeywordList();
        int size = list.size();
        long shows = 0;
        long clicks = 0;
        double consumes = 0;
        Keyword keyword;
        for (int i = 0; i < size; i++) {
            keyword = list.get(i);
            shows += keyword.getViews();
            clicks += keyword.getClicks();
            consumes += keyword.getTotalCost();
        }
        Log.i("AccountFragment", "shows:" + shows);
        Log.i("AccountFragment", "clicks:" + clicks);
        Log.i("AccountFragment", "consumes:" + consumes);
        showNumber.setText(shows + "");
        clickNumber.setText(clicks + "");
        consumeNumber.setText(String.format(Misc.getStrValue(R.string.renminbi), Misc.scale(consumes, 2)));
    }

    /**
     * Zeroes the balance and budget and blanks the name. postInvalidate asks for a redraw of the
     * name and the title row.
     */
    public void onClearClient() {
        if (!isViewCreated()) {
            Log.e("AccountFragment", " ! isViewCreated");
            return;
        }
        setDefinedText(clientBalanceView, String.format(Misc.getStrValue(R.string.renminbi), Misc.scale(0.0, 2)), " ");
        budgetView.setText(String.format(Misc.getStrValue(R.string.renminbi), Misc.scale(0.0, 2)));
        clientNameView.setText("");
        clientNameView.postInvalidate();
        title_layout.postInvalidate();
    }

    /**
     * Zeroes the three period totals. The handler calls it before every recompute and on failed or
     * empty loads.
     */
    public void onClearKeywordRelated() {
        Log.d("AccountFragment", "onClearKeywordRelated");
        if (!isViewCreated()) {
            Log.e("AccountFragment", " ! isViewCreated");
            return;
        }
        showNumber.setText("0");
        clickNumber.setText("0");
        consumeNumber.setText(String.format(Misc.getStrValue(R.string.renminbi), "0.00"));
    }

    /**
     * Repaints only the budget, using the same rule as onUpdateClient. Does nothing when there is
     * no view or no cached info.
     */
    public void onUpBudget() {
        if (isViewCreated()) {
            Bundle info = MainActivity.getClientInfoMemory();
            if (info == null) return;
            if (info.containsKey("budget") && !TextUtils.isEmpty(info.getString("budget"))) {
                double budget = Double.parseDouble(info.getString("budget"));
                budgetView.setText(budget <= 0 ? Misc.getStrValue(R.string.account_text_14)
                        : String.format(Misc.getStrValue(R.string.renminbi), Misc.scale(budget, 2)));
            }
        }
    }

    /**
     * Styles first at 17sp in red and second at 11sp in a second red tone; Misc.sp2px converts sp
     * to the pixels AbsoluteSizeSpan expects. lastIndexOf finds the suffix after first: with a
     * first of length 6 and a second of " ", lastIndex is 6, the appended space.
     */
    private void setDefinedText(TextView textView, String first, String second) {
        String totalString = first + second;
        SpannableString msp = new SpannableString(totalString);
        int lastIndex = totalString.lastIndexOf(second);
        msp.setSpan(new AbsoluteSizeSpan(Misc.sp2px(17F)), 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(227, 0, 48)), 0, first.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(Misc.sp2px(11F)), lastIndex, lastIndex + second.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(228, 62, 35)), lastIndex, lastIndex + second.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(msp);
    }

    /**
     * Tab selection repaints only the client fields, not the keyword totals.
     */
    @Override
    public void onSelected() {
        onUpdateClient();
    }

    /**
     * Nothing to stop when the tab loses selection.
     */
    @Override
    public void onUnSelected() {

    }
}
