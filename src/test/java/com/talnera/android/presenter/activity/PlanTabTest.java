/*
 * Robolectric tests of the plan list tab, covering per-plan figures summed from keyword rows, the
 * cached yesterday list and its reload on ACTION_UPDATE_PLAN_LIST, the status and day filters, and
 * the sort buttons. openPlanTab stores the activity and the tab view in fields that adapter, row,
 * names and pick all read, so every test calls it first. Rows are built through the adapter's
 * getView rather than read from on-screen children, so they can be checked whether or not the
 * ListView has laid them out.
 */
package com.talnera.android.presenter.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talnera.android.AppTestBase;
import com.talnera.android.R;
import com.talnera.android.entity.Plan;
import com.talnera.android.util.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PlanTabTest extends AppTestBase {

    private MainActivity main;
    private View plans;

    private void openPlanTab() throws Exception {
        main = openMainAsClient();
        plans = tab(main, R.id.plan_list_view);
        // row gives null until the adapter has a first row, so this also waits for the list to
        // fill.
        waitUntil(() -> "展现：10".equals(row(0, R.id.show_number)));
    }

    private ListAdapter adapter() {
        return ((ListView) plans.findViewById(R.id.plan_list_view)).getAdapter();
    }

    private String row(int position, int id) {
        ListAdapter adapter = adapter();
        // Returning null for a position past the end lets waitUntil poll before the list has
        // loaded instead of throwing.
        if (adapter.getCount() <= position) return null;
        // A null convertView makes the adapter build a fresh row view on each call.
        return text(adapter.getView(position, null, (ListView) plans.findViewById(R.id.plan_list_view)), id);
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        // Reads the Plan items themselves, so the order is the adapter's current sort and filter.
        for (int i = 0; i < adapter().getCount(); i++) names.add(((Plan) adapter().getItem(i)).getName());
        return names;
    }

    /** Opens a filter pop-up and taps one of its rows. */
    private void pick(int opener, int row) {
        plans.findViewById(opener).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(row).performClick();
        // Runs the work the tap posted, so the list is filtered before the caller asserts.
        shadowOf(main.getMainLooper()).idle();
    }

    @Test
    public void listsThePlansWithTodaysFiguresSummedPerPlan() throws Exception {
        openPlanTab();
        // Alpha has two keywords: 5 + 5 views, 1 + 1 clicks, 6.00 + 2.00
        assertEquals(List.of("Alpha", "Gamma", "Beta"), names());
        assertEquals("点击：2", row(0, R.id.click_number));
        assertEquals("消费：¥8.00", row(0, R.id.consume_number));
        assertEquals("展现：10", row(2, R.id.show_number));

        // The load also stores yesterday's list in UserUtils with its own figures: the first plan,
        // id 2001, had 30 views and 3.50 spent.
        List<Plan> yesterday = UserUtils.getClientYesterdayPlanList();
        assertEquals("2001", yesterday.get(0).getId());
        assertEquals(30, yesterday.get(0).getViews());
        assertEquals(3.5, yesterday.get(0).getConsumptions(), 0.001);
        assertEquals("pause", yesterday.get(1).getStatus());

        // Deleting the cached list and then broadcasting the update action makes it reload; the
        // wait passes only once all three plans are back with the same figures.
        UserUtils.deleteClientYesterdayPlanList();
        main.sendBroadcast(new Intent(MainActivity.ACTION_UPDATE_PLAN_LIST));
        waitUntil(() -> UserUtils.getClientYesterdayPlanList().size() == 3
                && UserUtils.getClientYesterdayPlanList().get(0).getViews() == 30);
    }

    @Test
    public void theStatusAndDayFiltersNarrowTheList() throws Exception {
        openPlanTab();
        plans.findViewById(R.id.plan_filter_status).performClick();
        View status = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The pop-up counts the plans for each status: 3 in all, 2 started and 1 paused, matching
        // the lists asserted below.
        assertEquals("3", text(status, R.id.plan_filter_number_1));
        assertEquals("2", text(status, R.id.plan_filter_number_2));
        assertEquals("1", text(status, R.id.plan_filter_number_3));
        status.findViewById(R.id.plan_filter_type_paused).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(List.of("Beta"), names());
        // The title bar text follows the chosen status.
        assertEquals("已暂停", text(plans, R.id.second_title_bar_text));

        pick(R.id.plan_filter_status, R.id.plan_filter_type_started);
        assertEquals(List.of("Alpha", "Gamma"), names());

        // Switching to yesterday keeps the started filter; row 0 then shows Alpha's 30 views from
        // yesterday.
        pick(R.id.plan_filter_days, R.id.plan_filter_yesterday);
        assertEquals("昨天", text(plans, R.id.plan_filter_days_text));
        assertEquals("展现：30", row(0, R.id.show_number));
        assertEquals("消费：¥4.00", row(1, R.id.consume_number));

        // a reload keeps the chosen day and status
        UserUtils.deleteClientYesterdayPlanList();
        main.sendBroadcast(new Intent(MainActivity.ACTION_UPDATE_PLAN_LIST));
        waitUntil(() -> UserUtils.getClientYesterdayPlanList().size() == 3
                && UserUtils.getClientYesterdayPlanList().get(0).getViews() == 30);
        assertEquals(List.of("Alpha", "Gamma"), names());
        assertEquals("展现：30", row(0, R.id.show_number));

        // Going back to all statuses and to today restores the default list and today's figures.
        pick(R.id.plan_filter_status, R.id.plan_filter_type_all);
        pick(R.id.plan_filter_days, R.id.plan_filter_today);
        assertEquals(List.of("Alpha", "Gamma", "Beta"), names());
        assertEquals("展现：10", row(0, R.id.show_number));
    }

    @Test
    public void sortingByAFigureFlipsOnTheSecondTap() throws Exception {
        openPlanTab();
        // the first tap sorts smallest first, as its icon shows
        plans.findViewById(R.id.switch_views).performClick();
        shadowOf(main.getMainLooper()).idle();
        // Alpha and Beta both have 10 views today, so they keep the same relative order in both
        // directions and only Gamma moves.
        assertEquals(List.of("Alpha", "Beta", "Gamma"), names());
        plans.findViewById(R.id.switch_views).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(List.of("Gamma", "Alpha", "Beta"), names());

        // These taps are asserted without idling the looper, so the new order must already be
        // applied when the click returns.
        plans.findViewById(R.id.switch_click).performClick();
        assertEquals("Beta", names().get(0));
        // The first cost tap puts Beta first and the second puts Alpha first, flipping as with
        // views.
        plans.findViewById(R.id.switch_cost).performClick();
        assertEquals("Beta", names().get(0));
        plans.findViewById(R.id.switch_cost).performClick();
        assertEquals("Alpha", names().get(0));

        // The default button restores the order the list was loaded in.
        plans.findViewById(R.id.switch_default).performClick();
        assertEquals(List.of("Alpha", "Gamma", "Beta"), names());
    }
}
