/*
 * Checks how the app starts and that every screen and layout can be built. LauncherActivity runs
 * twice, first with the default login state and then after UserUtils.setLoginState(true), to see
 * which screen it forwards to. A table of activity classes and marker view ids is then built row
 * by row through BaseActivity. Finally a list of layout resources is inflated into a throwaway
 * parent.
 */
package com.talnera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.talnera.android.presenter.activity.LauncherActivity;
import com.talnera.android.presenter.activity.MainActivity;
import com.talnera.android.presenter.activity.account.SetClientBudget;
import com.talnera.android.presenter.activity.core.BaseActivity;
import com.talnera.android.presenter.activity.more.AboutActivity;
import com.talnera.android.presenter.activity.user.ClientListActivity;
import com.talnera.android.presenter.activity.user.LoginActivity;
import com.talnera.android.util.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void theStartOpensLoginWhenLoggedOutElseTheMainScreen() throws Exception {
        // With the login state left at its default, the launcher forwards to LoginActivity and
        // finishes itself, so back cannot return to it.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // Setting the flag directly, with no real login or token, is enough for the launcher to
        // pick MainActivity.
        UserUtils.setLoginState(true);
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is opened with ACTION_CLEAR_UI_INFO, the same action a manager's client
        // pick uses in LoginTest.
        assertEquals(MainActivity.ACTION_CLEAR_UI_INFO, next.getAction());
    }

    @Test
    public void everyScreenOpensWithItsOwnLayoutAndEveryLayoutInflates() throws Exception {
        // Each row pairs an activity class with a view id expected inside its container; 0 means
        // no id is checked, which is used for LauncherActivity.
        Object[][] screens = {
                {LauncherActivity.class, 0}, {LoginActivity.class, R.id.login_button},
                {MainActivity.class, R.id.main_view_pager}, {ClientListActivity.class, R.id.client_list_view},
                {SetClientBudget.class, R.id.budget_number}, {AboutActivity.class, R.id.root_view},
        };
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            BaseActivity activity = Robolectric.buildActivity((Class<BaseActivity>) screen[0]).setup().get();
            // The BaseActivity container must hold exactly one child, the screen's own layout, so
            // a double inflation fails here.
            assertEquals(1, activity.getContainer().getChildCount());
            // The ids are boxed in the Object table, so they are cast back to Integer; the 0 row
            // skips the lookup.
            if ((Integer) screen[1] != 0) assertNotNull(activity.getContainer().findViewById((Integer) screen[1]));
        }
        int[] layouts = {R.layout.base, R.layout.window_title_bar, R.layout.mainactivity, R.layout.main_tab_layout,
                R.layout.main_tab_item_view, R.layout.tab_view_first, R.layout.tab_view_second, R.layout.tab_view_third,
                R.layout.plan_filter_status_layout, R.layout.plan_filter_days_layout, R.layout.plan_list_item_layout,
                R.layout.clientlistactivity, R.layout.client_list_item_layout, R.layout.setclientbudget,
                R.layout.aboutactivity, R.layout.custom_dialog_layout, R.layout.launcheractivity, R.layout.loginactivity};
        // The LoginActivity only supplies an activity context for LayoutInflater.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int layout : layouts) {
            // A new parent is used for every layout so the child count covers that layout alone;
            // with attachToRoot true the inflated views are added to it, so a layout that yields
            // nothing leaves zero children.
            ViewGroup parent = new android.widget.RelativeLayout(login);
            LayoutInflater.from(login).inflate(layout, parent, true);
            assertTrue(parent.getChildCount() > 0);
        }
    }
}
