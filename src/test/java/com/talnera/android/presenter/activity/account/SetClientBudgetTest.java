/*
 * Robolectric tests of SetClientBudget, opened from the account tab's modify-budget button. A
 * valid budget is saved and shown on the tab, turning the budget off saves zero, and bad input or
 * server refusals give toasts. openBudget creates MainActivity only once per test and reuses the
 * tab view in account, so the tab checked afterwards is the one that launched the budget screen.
 */
package com.talnera.android.presenter.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.talnera.android.AppTestBase;
import com.talnera.android.R;
import com.talnera.android.presenter.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SetClientBudgetTest extends AppTestBase {

    private MainActivity main;
    private View account;

    private SetClientBudget openBudget() throws Exception {
        // Only the first call opens the main activity; later calls start another budget screen
        // from the same tab.
        if (main == null) {
            main = openMainAsClient();
            account = tab(main, R.id.switch_yesterday);
        }
        account.findViewById(R.id.modify_budget).performClick();
        // The started intent is only recorded, so the budget activity is built from it by hand.
        return Robolectric.buildActivity(SetClientBudget.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void save(SetClientBudget budget, String value) {
        ((EditText) budget.findViewById(R.id.budget_number)).setText(value);
        // The title bar's right button is the save action.
        budget.findViewById(R.id.window_title_bar_right_btn).performClick();
    }

    @Test
    public void aGoodBudgetIsSavedShownAndKeptByTheServer() throws Exception {
        SetClientBudget budget = openBudget();
        // The screen opens with the current budget of 300.
        assertEquals("300", ((EditText) budget.findViewById(R.id.budget_number)).getText().toString());
        save(budget, "250");
        waitUntil(budget::isFinishing);
        waitForText(account, R.id.day_budget, "¥250.00");

        // Refreshing fetches the account again, so a stored budget of 250.0 shows that the save
        // reached the server and not only the tab.
        account.findViewById(R.id.refresh_info).performClick();
        waitUntil(() -> "250.0".equals(MainActivity.getClientInfoMemory().getString("budget")));
        assertEquals("¥250.00", text(account, R.id.day_budget));
    }

    @Test
    public void turningTheBudgetOffSavesZero() throws Exception {
        SetClientBudget budget = openBudget();
        // also after a budget the server refused: today's spend is 17.00
        save(budget, "10");
        waitUntil(() -> ShadowToast.showedToast("预算不能低于今日已消费金额"));
        // Turning the budget off empties the field; saving then goes through and the tab shows no
        // limit.
        budget.findViewById(R.id.set_budget_enable).performClick();
        assertEquals("", ((EditText) budget.findViewById(R.id.budget_number)).getText().toString());
        budget.findViewById(R.id.window_title_bar_right_btn).performClick();
        waitUntil(budget::isFinishing);
        waitForText(account, R.id.day_budget, "不限");
    }

    @Test
    public void badValuesAreRefusedAndServerRefusalsExplained() throws Exception {
        SetClientBudget budget = openBudget();
        save(budget, "");
        assertEquals("请输入预算", ShadowToast.getTextOfLatestToast());
        for (String value : new String[] {"5", "255", "25.5"}) {
            ShadowToast.reset();
            save(budget, value);
            // 5 is under 10, 255 is not a multiple of 10, and 25.5 is not whole, so all three get
            // the same toast; the value is the assertion message.
            assertEquals(value, "预算不能低于10元，且须为10的整数倍", ShadowToast.getTextOfLatestToast());
        }
        ((EditText) budget.findViewById(R.id.budget_number)).setText("12.345");
        // The field drops input past two decimals as it is typed, without rounding, so 12.345
        // becomes 12.34.
        assertEquals("12.34", ((EditText) budget.findViewById(R.id.budget_number)).getText().toString());

        // today's spend is 17.00
        save(budget, "10");
        waitUntil(() -> ShadowToast.showedToast("预算不能低于今日已消费金额"));
        // A refusal from the server leaves the screen open for another try.
        assertTrue(!budget.isFinishing());

        // With the server stopped the save cannot connect, and the tab keeps 300.
        server.stop();
        save(budget, "20");
        waitUntil(() -> ShadowToast.showedToast("预算设置失败，请稍后再试"));
        assertEquals("¥300.00", text(account, R.id.day_budget));
    }
}
