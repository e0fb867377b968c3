/*
 * Shows advertising plans in a list that can be filtered by status and by day and sorted through a
 * row of switch tabs. updatePlanFilter rebuilds planShowList from the stored today or yesterday
 * plan list, and changeSwitch then sorts it with PlanSortManager and posts message 0 so the
 * handler refreshes the adapter. loadPlanListConsumption starts a keyword load whose success
 * callback groups keywords by campaign id. onUpdatePlanConsumption then sums those keywords into
 * each plan, saves the list back and queues onUpdatePlan, which recounts the plans and rebuilds
 * the shown list. onCreateView must run before changeSwitch or refreshFilterLayoutUI, because both
 * read views that it creates.
 */
package com.talnera.android.presenter.fragment.tab;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnera.android.R;
import com.talnera.android.entity.Keyword;
import com.talnera.android.entity.Plan;
import com.talnera.android.presenter.activity.MainActivity;
import com.talnera.android.presenter.activity.core.BaseActivity;
import com.talnera.android.presenter.activity.plan.PlanKeywordLoadManager;
import com.talnera.android.presenter.activity.plan.PlanKeywordNowLoadManager;
import com.talnera.android.presenter.activity.plan.PlanSortManager;
import com.talnera.android.presenter.fragment.BaseFragment;
import com.talnera.android.util.Misc;
import com.talnera.android.util.UserUtils;
import com.talnera.android.util.ViewUtils;
import com.talnera.android.util.exview.popupwindow.PopWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PlanFragment extends BaseFragment implements View.OnClickListener, MainActivity.OnFragmentChangeListener {

    private View mView;
    private LinearLayout plan_filter_type_all;
    private LinearLayout plan_filter_type_started;
    private LinearLayout plan_filter_type_paused;
    private PopWindow filterStatusPopupWindow;
    private PopWindow filterDaysPopupWindow;
    private LinearLayout filterStatusContentView;
    private LinearLayout filterDaysContentView;
    private RelativeLayout plan_filter_yestoday;
    private RelativeLayout plan_filter_today;
    /**
     * Last index passed to changeSwitch: index / 2 picks the switch tab and index % 2 the sort
     * direction (even is ascending). It starts at 0 and is reused to re-sort whenever the list is
     * rebuilt.
     */
    private int currentSwitchType = 0;
    private LinearLayout topSwitchLayout;
    private TextView plan_filter_days_text;

    private LinearLayout switchDefault;
    private LinearLayout switchViews;
    private LinearLayout switchClick;
    private LinearLayout switchCost;

    /**
     * -1 means no choice made yet. Status 0 is all, 1 is started and 2 is paused; day 0 is today
     * and 1 is yesterday, and any day other than 1 reads the today list.
     */
    private int currentStatusFilterType = -1;
    private int currentDaysFilterType = -1;

    /**
     * Counts shown in the status dropdown, taken by onUpdatePlan over the whole day list whatever
     * status filter is set.
     */
    private int allListCount = 0;
    private int startedListCount = 0;
    private int pausedListCount = 0;
    private ListView listView = null;
    private PlanListAdapter adapter = new PlanListAdapter();
    /**
     * Backing list of PlanListAdapter, replaced only by updatePlanFilter and onClearPlan and
     * reordered by changeSwitch.
     */
    private ArrayList<Plan> planShowList = new ArrayList<Plan>();
    private JSONArray planIdArray = null;
    /**
     * A Handler made with no Looper is bound to the thread that builds the fragment, so
     * notifyDataSetChanged for message 0 runs there, whichever thread sent the message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Fixed width of the days dropdown, in pixels; the dropdown's x offset below is also derived
     * from it.
     */
    private int popWindowWidth = Misc.dip2px(190);

    public void setPlanIdArray(JSONArray planIdArray) {
        this.planIdArray = planIdArray;
    }

    public JSONArray getPlanIdArray() {
        return planIdArray;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Not attached to the container here; the fragment framework adds the returned view
        // itself.
        mView = inflater.inflate(R.layout.tab_view_second, container, false);
        plan_filter_days_text = (TextView) mView.findViewById(R.id.plan_filter_days_text);
        topSwitchLayout = (LinearLayout) mView.findViewById(R.id.top_switch_layout);
        switchDefault = (LinearLayout) mView.findViewById(R.id.switch_default);
        ViewUtils.setButtonBackgroud(Color.WHITE, 0xFF328EDD, switchDefault);
        switchDefault.setOnClickListener(this);
        switchViews = (LinearLayout) mView.findViewById(R.id.switch_views);
        ViewUtils.setButtonBackgroud(Color.WHITE, 0xFF328EDD, switchViews);
        switchViews.setOnClickListener(this);
        switchClick = (LinearLayout) mView.findViewById(R.id.switch_click);
        ViewUtils.setButtonBackgroud(Color.WHITE, 0xFF328EDD, switchClick);
        switchClick.setOnClickListener(this);
        switchCost = (LinearLayout) mView.findViewById(R.id.switch_cost);
        ViewUtils.setButtonBackgroud(Color.WHITE, 0xFF328EDD, switchCost);
        switchCost.setOnClickListener(this);
        listView = (ListView) mView.findViewById(R.id.plan_list_view);
        listView.setAdapter(adapter);
        // Row taps are received but trigger nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            }
        });
        // The status popup's content lives outside mView, so refreshFilterLayoutUI must look up
        // its text and arrow views in filterStatusContentView, not in mView.
        filterStatusContentView = (LinearLayout) Misc.inflate(getActivity(), R.layout.plan_filter_status_layout);
        plan_filter_type_all = (LinearLayout) filterStatusContentView.findViewById(R.id.plan_filter_type_all);
        plan_filter_type_all.setOnClickListener(this);
        plan_filter_type_started = (LinearLayout) filterStatusContentView.findViewById(R.id.plan_filter_type_started);
        plan_filter_type_started.setOnClickListener(this);
        plan_filter_type_paused = (LinearLayout) filterStatusContentView.findViewById(R.id.plan_filter_type_paused);
        plan_filter_type_paused.setOnClickListener(this);
        filterStatusPopupWindow = new PopWindow(getActivity());
        filterStatusPopupWindow.buildPopWindow(filterStatusContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mView.findViewById(R.id.plan_filter_status).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (filterStatusPopupWindow.isShowing()) {
                    filterStatusPopupWindow.dismiss();
                } else {
                    filterStatusPopupWindow.showDropDown(mView.findViewById(R.id.plan_filter_status));
                }
            }
        });

        filterDaysContentView = (LinearLayout) Misc.inflate(getActivity(), R.layout.plan_filter_days_layout);
        plan_filter_yestoday = (RelativeLayout) filterDaysContentView.findViewById(R.id.plan_filter_yesterday);
        plan_filter_yestoday.setOnClickListener(this);
        plan_filter_today = (RelativeLayout) filterDaysContentView.findViewById(R.id.plan_filter_today);
        plan_filter_today.setOnClickListener(this);
        filterDaysPopupWindow = new PopWindow(getActivity());
        // Unlike the status popup, which wraps its content, the days popup gets a fixed width so
        // that the offset computed on opening stays correct.
        filterDaysPopupWindow.buildPopWindow(filterDaysContentView, popWindowWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        mView.findViewById(R.id.plan_filter_days).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (filterDaysPopupWindow.isShowing()) {
                    filterDaysPopupWindow.dismiss();
                } else {
                    // The x offset works out to 35 − 190 = −155 dp, which moves the popup left of
                    // the anchor; if popWindowWidth changes, the position moves with it.
                    filterDaysPopupWindow.showDropDown(mView.findViewById(R.id.plan_filter_days), Misc.dip2px(35) - popWindowWidth, 0);
                }
            }
        });
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Start from an empty list with the default sort tab highlighted; the list is filled later
        // through onUpdatePlan.
        onClearPlan();
        changeSwitch(PlanSortManager.SORT_TYPE_DEFAULT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plan_filter_yesterday:
                if (filterDaysPopupWindow.isShowing()) {
                    filterDaysPopupWindow.dismiss();
                }
                plan_filter_days_text.setText(R.string.account_text_27);
                // A day choice keeps the current status, or uses all (0) when none has been
                // picked. For example, with status 2 and day 0 stored, this call is (2, 1), which
                // switches to yesterday's paused plans.
                updatePlanFilter(currentStatusFilterType > -1 ? currentStatusFilterType : 0, 1);
                break;
            case R.id.plan_filter_today:
                if (filterDaysPopupWindow.isShowing()) {
                    filterDaysPopupWindow.dismiss();
                }
                plan_filter_days_text.setText(R.string.account_text_26);
                updatePlanFilter(currentStatusFilterType > -1 ? currentStatusFilterType : 0, 0);
                break;
            case R.id.plan_filter_type_all:
                if (filterStatusPopupWindow.isShowing()) {
                    filterStatusPopupWindow.dismiss();
                }
                ((TextView) mView.findViewById(R.id.second_title_bar_text)).setText(R.string.plan_text_9);
                // A status choice passes the stored day unchanged, even when it is still -1;
                // updatePlanFilter reads the today list for -1.
                updatePlanFilter(0, currentDaysFilterType);
                break;
            case R.id.plan_filter_type_started:
                if (filterStatusPopupWindow.isShowing()) {
                    filterStatusPopupWindow.dismiss();
                }
                ((TextView) mView.findViewById(R.id.second_title_bar_text)).setText(R.string.plan_text_10);
                updatePlanFilter(1, currentDaysFilterType);
                break;
            case R.id.plan_filter_type_paused:
                if (filterStatusPopupWindow.isShowing()) {
                    filterStatusPopupWindow.dismiss();
                }
                ((TextView) mView.findViewById(R.id.second_title_bar_text)).setText(R.string.plan_text_11);
                updatePlanFilter(2, currentDaysFilterType);
                break;
            case R.id.switch_default:
                // Tapping the default tab while it is already chosen does nothing, so the list is
                // not sorted again.
                if (currentSwitchType != PlanSortManager.SORT_TYPE_DEFAULT) {
                    changeSwitch(PlanSortManager.SORT_TYPE_DEFAULT);
                }
                break;
            case R.id.switch_views:
                // Dividing by 2 tells whether the views tab (child 1) already holds the selection.
                // If another tab is active, the first tap sorts ascending. Later taps toggle
                // between ascending and descending.
                if (currentSwitchType / 2 != 1) {
                    changeSwitch(PlanSortManager.SORT_TYPE_VIEWS_ASC);
                } else {
                    if (currentSwitchType == PlanSortManager.SORT_TYPE_VIEWS_ASC) {
                        changeSwitch(PlanSortManager.SORT_TYPE_VIEWS_DESC);
                    } else if (currentSwitchType == PlanSortManager.SORT_TYPE_VIEWS_DESC) {
                        changeSwitch(PlanSortManager.SORT_TYPE_VIEWS_ASC);
                    }
                }
                break;
            case R.id.switch_click:
                // The click tab toggles the same way as the views tab: coming from any other sort,
                // the first tap picks CLICK_ASC, and later taps alternate with CLICK_DESC.
                if (currentSwitchType / 2 != 2) {
                    changeSwitch(PlanSortManager.SORT_TYPE_CLICK_ASC);
                } else {
                    if (currentSwitchType == PlanSortManager.SORT_TYPE_CLICK_ASC) {
                        changeSwitch(PlanSortManager.SORT_TYPE_CLICK_DESC);
                    } else if (currentSwitchType == PlanSortManager.SORT_TYPE_CLICK_DESC) {
                        changeSwitch(PlanSortManager.SORT_TYPE_CLICK_ASC);
                    }
                }
                break;
            case R.id.switch_cost:
                if (currentSwitchType / 2 != 3) {
                    changeSwitch(PlanSortManager.SORT_TYPE_COST_ASC);
                } else {
                    if (currentSwitchType == PlanSortManager.SORT_TYPE_COST_ASC) {
                        changeSwitch(PlanSortManager.SORT_TYPE_COST_DESC);
                    } else if (currentSwitchType == PlanSortManager.SORT_TYPE_COST_DESC) {
                        changeSwitch(PlanSortManager.SORT_TYPE_COST_ASC);
                    }
                }
                break;
        }
    }

    /**
     * Rebuilds the shown list for the given status and day, but only when one of them differs from
     * the stored pair, so repeating the current choice does no work.
     */
    private void updatePlanFilter(int status, int days) {
        if (currentStatusFilterType != status || currentDaysFilterType != days) {
            // Only one field is stored per call: the day if it changed, else the status. When both
            // differ, the list is still filtered by both arguments, but currentStatusFilterType
            // keeps its old value.
            if (currentDaysFilterType != days) {
                currentDaysFilterType = days;
            } else {
                currentStatusFilterType = status;
            }
            planShowList.clear();
            List<Plan> list_enable = new ArrayList<Plan>();
            List<Plan> list_pause = new ArrayList<Plan>();
            List<Plan> planList;
            // Any day other than 1, including -1, reads the today list.
            if (days != 1) {
                planList = UserUtils.getClientTodayPlanList();
            } else {
                planList = UserUtils.getClientYesterdayPlanList();
            }
            for (Plan plan : planList) {
                Log.i("PlanFragment", plan.toString());
                // Plans are split into enabled and paused so that enabled ones come first before
                // sorting; plans with any other status are left out under every filter.
                if ("enable".equals(plan.getStatus())) {
                    if (status == 0 || status == 1) {
                        list_enable.add(plan);
                    }
                } else if ("pause".equals(plan.getStatus())) {
                    if (status == 0 || status == 2) {
                        list_pause.add(plan);
                    }
                }
            }
            planShowList.addAll(list_enable);
            planShowList.addAll(list_pause);
            // Re-applies the current sort to the new list; changeSwitch also posts the adapter
            // refresh.
            changeSwitch(currentSwitchType);
            handler.sendEmptyMessageDelayed(0, 0);
            refreshFilterLayoutUI(currentStatusFilterType);
        }
    }

    /**
     * Renders planShowList directly, so any change to that list is shown only after
     * notifyDataSetChanged runs through the handler.
     */
    class PlanListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return planShowList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return planShowList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: every field below is set again on each call, so a reused view
            // shows no leftover data.
            if (convertView == null) {
                convertView = Misc.inflate(getActivity(), R.layout.plan_list_item_layout);
            }
            Plan plan = planShowList.get(position);
            ImageView statusView = (ImageView) convertView.findViewById(R.id.plan_status);
            String status = plan.getStatus();
            // planShowList is built only from enable and pause plans, so one of these two icons is
            // always set.
            if ("enable".equals(status)) {
                statusView.setImageResource(R.drawable.start_icon);
            } else if ("pause".equals(status)) {
                statusView.setImageResource(R.drawable.pause_icon);
            }
            ((TextView) convertView.findViewById(R.id.plan_name)).setText(plan.getName());
            setDefinedText((TextView) convertView.findViewById(R.id.show_number), Misc.getStrValue(R.string.plan_text_2),
                    "" + plan.getViews());
            setDefinedText((TextView) convertView.findViewById(R.id.click_number), Misc.getStrValue(R.string.plan_text_3),
                    "" + plan.getClicks());
            // The consumption value passes through Misc.scale with 2 and is then placed into the
            // currency format string before being styled like the other numbers.
            setDefinedText((TextView) convertView.findViewById(R.id.consume_number), Misc.getStrValue(R.string.plan_text_4),
                    String.format(Misc.getStrValue(R.string.renminbi), "" + Misc.scale(plan.getConsumptions(), 2)));
            return convertView;
        }

        /**
         * Formats f with content and styles just the content part at 12dp in a grey-blue. For
         * example, f "Views %s" with content "12" gives "Views 12"; lastIndex is 6, and characters
         * 6 to 8 are styled. f must produce content in its result; otherwise lastIndex is -1 and
         * setSpan throws.
         */
        private void setDefinedText(TextView textView, String f, String content) {
            String totalString = String.format(f, content);
            SpannableStringBuilder msp = new SpannableStringBuilder(totalString);
            // The last occurrence is used, so a label that happens to contain the same digits is
            // not styled, as long as the value comes after the label.
            int lastIndex = totalString.lastIndexOf(content);
            msp.setSpan(new AbsoluteSizeSpan(Misc.dip2px(12)), lastIndex, lastIndex + content.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msp.setSpan(new ForegroundColorSpan(Color.rgb(0x71, 0x85, 0x94)), lastIndex, lastIndex + content.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(msp);
        }

    }

    /**
     * Switching to or away from this tab triggers no refresh; the data changes only through the
     * update and load methods.
     */
    @Override
    public void onSelected() {

    }

    @Override
    public void onUnSelected() {

    }

    /**
     * Recounts the plans for the stored day, then forces a rebuild of the shown list. It runs on
     * the handler's thread after each consumption update.
     */
    public synchronized void onUpdatePlan() {
        allListCount = 0;
        startedListCount = 0;
        pausedListCount = 0;
        List<Plan> planList;
        // A day of -1 (none chosen) reads the today list, the same as day 0.
        if (currentDaysFilterType != 1) {
            planList = UserUtils.getClientTodayPlanList();
        } else {
            planList = UserUtils.getClientYesterdayPlanList();
        }
        // The all count includes plans that are neither enabled nor paused, so it can exceed
        // started plus paused.
        allListCount = planList.size();
        for (Plan plan : planList) {
            if ("enable".equals(plan.getStatus())) {
                startedListCount++;
            } else if ("pause".equals(plan.getStatus())) {
                pausedListCount++;
            }
        }
        // Setting the day to -1 makes the guard in updatePlanFilter pass, so the list is always
        // rebuilt here, for the chosen status and day (all and today while none is chosen).
        int days = currentDaysFilterType;
        currentDaysFilterType = -1;
        updatePlanFilter(currentStatusFilterType > -1 ? currentStatusFilterType : 0, days > -1 ? days : 0);
    }

    /**
     * Returns the pixel width the text would take: the left and right compound padding plus the
     * paint's measured width of content.
     */
    private int measureTextView(TextView textView, String content) {
        int w = textView.getCompoundPaddingLeft() + textView.getCompoundPaddingRight();
        TextPaint paint = textView.getPaint();
        w += (int) paint.measureText(content);
        return w;
    }

    /**
     * Writes the three counts into the status popup and highlights the row that matches status in
     * blue. Any status outside 0 to 2, such as -1, leaves the colours as they were.
     */
    private void refreshFilterLayoutUI(int status) {
        TextView plan_filter_text_1 = (TextView) filterStatusContentView.findViewById(R.id.plan_filter_text_1);
        TextView plan_filter_text_2 = (TextView) filterStatusContentView.findViewById(R.id.plan_filter_text_2);
        TextView plan_filter_text_3 = (TextView) filterStatusContentView.findViewById(R.id.plan_filter_text_3);
        TextView plan_filter_number_1 = (TextView) filterStatusContentView.findViewById(R.id.plan_filter_number_1);
        TextView plan_filter_number_2 = (TextView) filterStatusContentView.findViewById(R.id.plan_filter_number_2);
        TextView plan_filter_number_3 = (TextView) filterStatusContentView.findViewById(R.id.plan_filter_number_3);
        String allListCountString = allListCount + "";
        String startedListCountString = startedListCount + "";
        String pausedListCountString = pausedListCount + "";
        plan_filter_number_1.setText(allListCountString);
        // The all count is at least as large as each of the other two, so its digit width is also
        // enough for both. For example, with all 120 and started 7, the started and paused fields
        // are both sized to fit "120", which keeps the columns the same width.
        int measure = measureTextView(plan_filter_number_1, allListCountString);
        plan_filter_number_2.setText(startedListCountString);
        LinearLayout.LayoutParams startedLayoutParams = new LinearLayout.LayoutParams(measure, LinearLayout.LayoutParams.WRAP_CONTENT);
        startedLayoutParams.gravity = Gravity.RIGHT;
        startedLayoutParams.rightMargin = Misc.dip2px(15);
        plan_filter_number_2.setLayoutParams(startedLayoutParams);
        plan_filter_number_3.setText(pausedListCountString);
        LinearLayout.LayoutParams pausedLayoutParams = new LinearLayout.LayoutParams(measure, LinearLayout.LayoutParams.WRAP_CONTENT);
        pausedLayoutParams.gravity = Gravity.RIGHT;
        pausedLayoutParams.rightMargin = Misc.dip2px(15);
        plan_filter_number_3.setLayoutParams(pausedLayoutParams);
        switch (status) {
            case 0:
                plan_filter_text_1.setTextColor(getResources().getColor(R.color.blue));
                plan_filter_text_2.setTextColor(getResources().getColor(R.color.white));
                plan_filter_text_3.setTextColor(getResources().getColor(R.color.white));
                plan_filter_number_1.setTextColor(getResources().getColor(R.color.blue));
                plan_filter_number_2.setTextColor(getResources().getColor(R.color.white));
                plan_filter_number_3.setTextColor(getResources().getColor(R.color.white));
                ((ImageView) filterStatusContentView.findViewById(R.id.plan_filter_arrow_1))
                        .setBackgroundResource(R.drawable.arrow_more_small_blue);
                ((ImageView) filterStatusContentView.findViewById(R.id.plan_filter_arrow_2))
                        .setBackgroundResource(R.drawable.arrow_more_small_black);
                ((ImageView) filterStatusContentView.findViewById(R.id.plan_filter_arrow_3))
                        .setBackgroundResource(R.drawable.arrow_more_small_black);
                break;
            case 1:
                plan_filter_text_1.setTextColor(getResources().getColor(R.color.white));
                plan_filter_text_2.setTextColor(getResources().getColor(R.color.blue));
                plan_filter_text_3.setTextColor(getResources().getColor(R.color.white));
                plan_filter_number_1.setTextColor(getResources().getColor(R.color.white));
                plan_filter_number_2.setTextColor(getResources().getColor(R.color.blue));
                plan_filter_number_3.setTextColor(getResources().getColor(R.color.white));
                ((ImageView) filterStatusContentView.findViewById(R.id.plan_filter_arrow_1))
                        .setBackgroundResource(R.drawable.arrow_more_small_black);
                ((ImageView) filterStatusContentView.findViewById(R.id.plan_filter_arrow_2))
                        .setBackgroundResource(R.drawable.arrow_more_small_blue);
                ((ImageView) filterStatusContentView.findViewById(R.id.plan_filter_arrow_3))
                        .setBackgroundResource(R.drawable.arrow_more_small_black);
                break;
            case 2:
                plan_filter_text_1.setTextColor(getResources().getColor(R.color.white));
                plan_filter_text_2.setTextColor(getResources().getColor(R.color.white));
                plan_filter_text_3.setTextColor(getResources().getColor(R.color.blue));
                plan_filter_number_1.setTextColor(getResources().getColor(R.color.white));
                plan_filter_number_2.setTextColor(getResources().getColor(R.color.white));
                plan_filter_number_3.setTextColor(getResources().getColor(R.color.blue));
                ((ImageView) filterStatusContentView.findViewById(R.id.plan_filter_arrow_1))
                        .setBackgroundResource(R.drawable.arrow_more_small_black);
                ((ImageView) filterStatusContentView.findViewById(R.id.plan_filter_arrow_2))
                        .setBackgroundResource(R.drawable.arrow_more_small_black);
                ((ImageView) filterStatusContentView.findViewById(R.id.plan_filter_arrow_3))
                        .setBackgroundResource(R.drawable.arrow_more_small_blue);
                break;
        }
    }

    // index / 2 selects the switch tab, index % 2 the sort direction
    public synchronized void changeSwitch(int index) {
        currentSwitchType = index;
        // Assumes each child of topSwitchLayout is a LinearLayout whose first child is a TextView.
        // The second child is optional, because getChildAt returns null past the end.
        int length = topSwitchLayout.getChildCount();
        for (int i = 0; i < length; i++) {
            LinearLayout view = (LinearLayout) topSwitchLayout.getChildAt(i);
            TextView textView = (TextView) view.getChildAt(0);
            View imageView = view.getChildAt(1);
            // For example, index 5 selects child 2 and, since 5 % 2 is 1, shows the descending
            // arrow.
            if (i == index / 2) {
                view.setSelected(true);
                textView.setTextColor(getResources().getColor(R.color.white));
                if (imageView != null) {
                    if (index % 2 == 0) {
                        imageView.setBackgroundResource(R.drawable.sort_asc);
                    } else if (index % 2 == 1) {
                        imageView.setBackgroundResource(R.drawable.sort_desc);
                    }
                }
            } else {
                view.setSelected(false);
                textView.setTextColor(getResources().getColor(R.color.blue));
                // Unselected tabs always return to the ascending arrow, so the next tap on them
                // starts ascending, which matches the toggle logic in onClick.
                if (imageView != null) {
                    imageView.setBackgroundResource(R.drawable.sort_asc);
                }
            }
        }
        // The sort runs even when the list is empty, as it is on first start, and the refresh is
        // then posted.
        PlanSortManager manager = new PlanSortManager(index);
        manager.sort(planShowList);
        handler.sendEmptyMessageDelayed(0, 0);
    }

    /**
     * Resets the counts and empties the list. The popup is recoloured only after onCreateView has
     * built filterStatusContentView.
     */
    public void onClearPlan() {
        allListCount = 0;
        startedListCount = 0;
        pausedListCount = 0;
        planShowList.clear();
        handler.sendEmptyMessageDelayed(0, 0);
        if (isViewCreated()) {
            refreshFilterLayoutUI(0);
        }
    }

    /**
     * For each plan that has an entry in the map, the stored views, clicks and cost are replaced
     * by the sums over its keywords. For example, keywords with 10 views, 2 clicks and cost 1.5,
     * and with 5 views, 1 click and cost 0.5, give 15, 3 and 2.0. An empty keyword list sets all
     * three to zero, and plans without an entry keep their old values.
     */
    public synchronized void onUpdatePlanConsumption(Map<String, List<Keyword>> planKeywordMap, boolean isToday) {
        List<Plan> list;
        if (isToday) {
            list = UserUtils.getClientTodayPlanList();
        } else {
            list = UserUtils.getClientYesterdayPlanList();
        }
        for (Plan plan : list) {
            String planId = plan.getId();
            if (planKeywordMap.containsKey(planId)) {
                List<Keyword> keywordList = planKeywordMap.get(planId);
                if (keywordList != null) {
                    long views = 0;
                    long clicks = 0;
                    double consumptions = 0;
                    for (Keyword k : keywordList) {
                        views += k.getViews();
                        clicks += k.getClicks();
                        consumptions += k.getTotalCost();
                    }
                    plan.setViews(views);
                    plan.setClicks(clicks);
                    plan.setConsumptions(consumptions);
                }
            }
        }
        // The updated list is written back over the stored one, and the loading indicator is
        // dismissed using the same key that loadPlanListConsumption used to show it.
        if (isToday) {
            UserUtils.deleteClientTodayPlanList();
            UserUtils.saveClientTodayPlanList(list);
            getMainActivity().dismissBaseLoading("load_plan_list_consumption_today_data");
        } else {
            UserUtils.deleteClientYesterdayPlanList();
            UserUtils.saveClientYesterdayPlanList(list);
            getMainActivity().dismissBaseLoading("load_plan_list_consumption_yesterday_data");
        }
        // Rebuilds the counts and the shown list from the list just saved, on the UI thread: the
        // keyword loads call this from their network thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onUpdatePlan();
            }
        });
    }

    /**
     * Does nothing for a null array, and then no loading indicator is shown. Otherwise it shows a
     * loading indicator keyed by day and starts the matching keyword loader; each callback
     * dismisses the indicator under the same key.
     */
    public synchronized void loadPlanListConsumption(JSONArray planArray, boolean isYesterday) {
        if (planArray != null) {
            if (isYesterday) {
                getMainActivity().showBaseLoading("load_plan_list_consumption_yesterday_data");
            } else {
                getMainActivity().showBaseLoading("load_plan_list_consumption_today_data");
            }
            // Now minus 86400000 ms (24 hours) gives a moment in the previous calendar day. Start
            // and end both format to that one yyyy-MM-dd date, and only PlanKeywordLoadManager
            // receives them.
            long startTime = new Date().getTime() - 86400000;
            long endTime = startTime;
            String startDate = Misc.dateFormat(startTime, "yyyy-MM-dd");
            String endDate = Misc.dateFormat(endTime, "yyyy-MM-dd");
            if (isYesterday) {
                PlanKeywordLoadManager planKeywordLoadManager = new PlanKeywordLoadManager(startDate, endDate, planArray,
                        new PlanKeywordLoadManager.OnLoadPlanKeywordDataListener() {
                            @Override
                            public void onSuccess(List<Keyword> keywordList) {
                                // Groups keywords by campaign id, which onUpdatePlanConsumption
                                // matches against plan.getId(). For example, ids A, A, B give {A:
                                // [k1, k2], B: [k3]}.
                                Map<String, List<Keyword>> planKeywordMap = new HashMap<String, List<Keyword>>();
                                for (Keyword k : keywordList) {
                                    String planId = k.getCampaignId();
                                    if (!planKeywordMap.containsKey(planId)) {
                                        planKeywordMap.put(planId, new ArrayList<Keyword>());
                                    }
                                    planKeywordMap.get(planId).add(k);
                                }
                                onUpdatePlanConsumption(planKeywordMap, false);
                            }

                            @Override
                            public void onError() {
                                BaseActivity.alertStatic(Misc.getStrValue(R.string.plan_text_12));
                                getMainActivity().dismissBaseLoading("load_plan_list_consumption_yesterday_data");
                            }

                            @Override
                            public void onEmpty() {
                                BaseActivity.alertStatic(Misc.getStrValue(R.string.plan_text_13));
                                getMainActivity().dismissBaseLoading("load_plan_list_consumption_yesterday_data");
                            }
                        });
                planKeywordLoadManager.startLoadClientKeywordCount();
            } else {
                // The today loader takes only the plan array, with no date range, and its results
                // are saved to the today list (isToday true).
                PlanKeywordNowLoadManager planKeywordNowLoadManager = new PlanKeywordNowLoadManager(planArray,
                        new PlanKeywordNowLoadManager.OnLoadPlanKeywordDataListener() {
                            @Override
                            public void onSuccess(List<Keyword> keywordList) {
                                Map<String, List<Keyword>> planKeywordMap = new HashMap<String, List<Keyword>>();
                                for (Keyword k : keywordList) {
                                    String planId = k.getCampaignId();
                                    if (!planKeywordMap.containsKey(planId)) {
                                        planKeywordMap.put(planId, new ArrayList<Keyword>());
                                    }
                                    planKeywordMap.get(planId).add(k);
                                }
                                onUpdatePlanConsumption(planKeywordMap, true);
                            }

                            @Override
                            public void onError() {
                                BaseActivity.alertStatic(Misc.getStrValue(R.string.plan_text_12));
                                getMainActivity().dismissBaseLoading("load_plan_list_consumption_today_data");
                            }

                            @Override
                            public void onEmpty() {
                                BaseActivity.alertStatic(Misc.getStrValue(R.string.plan_text_13));
                                getMainActivity().dismissBaseLoading("load_plan_list_consumption_today_data");
                            }
                        });
                planKeywordNowLoadManager.startLoadClientKeywordCount();
            }
        }
    }

}
