/*
 * Robolectric tests of the More tab in MainActivity, covering the client details and domain, the
 * About screen and its browser links, the update check with its dialogs or failure toast, the
 * logout confirmation menu, and how UserUtils clears stored login data. All tests but the last
 * start with openMoreTab. It keeps the activity and the tab view in fields that loading,
 * checkUpdate and the menu helpers then read. The update helper resets ShadowDialog before each
 * tap, so getLatestDialog can only return a dialog raised by that check.
 */
package com.talnera.android.presenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnera.android.AppTestBase;
import com.talnera.android.R;
import com.talnera.android.presenter.activity.more.AboutActivity;
import com.talnera.android.presenter.activity.user.LoginActivity;
import com.talnera.android.util.UserUtils;
import com.talnera.android.view.DomainHorizontalScrollView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreTabTest extends AppTestBase {

    /**
     * Set by openMoreTab; every helper below that reads them assumes it has run.
     */
    private MainActivity main;
    private View more;

    /**
     * Waiting for the client ID text means the account data has arrived, so later assertions on
     * the tab's other fields don't race the load.
     */
    private void openMoreTab() throws Exception {
        main = openMainAsClient();
        more = tab(main, R.id.logout);
        waitForText(more, R.id.client_id, "客户ID：1001");
    }

    private View loading() {
        return main.findViewById(R.id.base_loading_view);
    }

    /** Taps check-update and waits for the check to end with the loading view gone. */
    private void checkUpdate() throws Exception {
        // Clearing recorded dialogs first means a later wait for getLatestDialog to be non-null
        // passes only on a dialog from this check, not one left by an earlier check in the same
        // test.
        ShadowDialog.reset();
        more.findViewById(R.id.check_update).performClick();
        // Runs the work the click posted to the main looper before polling for the loading view to
        // be gone.
        shadowOf(main.getMainLooper()).idle();
        waitUntil(() -> loading().getVisibility() == View.GONE);
    }

    /**
     * Reads a TextView from the most recent dialog; with no dialog recorded since the last reset
     * this throws, hence the waits before each call.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheClientsDetailsAndDomain() throws Exception {
        openMoreTab();
        assertEquals("客户名：demo_client", text(more, R.id.client_name));
        assertEquals("账户余额：¥40.00", text(more, R.id.client_balance));
        assertEquals("www.shop.example", text(more, R.id.client_domain));
        assertTrue(more.findViewById(R.id.client_domain).getParent() instanceof DomainHorizontalScrollView);
    }

    @Test
    public void aboutShowsTheVersionAndItsEntriesOpenTheBrowser() throws Exception {
        openMoreTab();
        more.findViewById(R.id.about_app).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        // getNextStartedActivity only records the intent, so the About screen is built from it by
        // hand to check what it shows.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("版本 1.0.0", text(about.getWindow().getDecorView(), R.id.about_vertion_name));
        ((ViewGroup) about.findViewById(R.id.root_view)).getChildAt(5).performClick();
        // The child at index 5 of root_view, clicked on the line before, must start a VIEW intent
        // for the developer page.
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.developer.example", browser.getDataString());
        about.findViewById(R.id.service_term).performClick();
        assertEquals("http://www.company.example/terms", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void theUpdateCheckOffersANewerVersionOrSaysItIsTheLatest() throws Exception {
        openMoreTab();
        checkUpdate();
        // The dialog can still be pending when checkUpdate returns, so this waits for it
        // separately.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("已是最新版本", dialogText(R.id.custom_dialog_first_title));
        assertEquals("1.0.0", dialogText(R.id.custom_dialog_second_title));

        // From here the update host reports 1.1.0, newer than the app's 1.0.0, so the dialog
        // offers a download instead of saying the app is current.
        startUpdateHost("1.1.0");
        checkUpdate();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("最新版本：1.1.0", dialogText(R.id.custom_dialog_second_title));
        // The first button takes the download: it must start a VIEW of the release file named
        // after 1.1.0 and close the dialog.
        dialog.findViewById(R.id.custom_dialog_first_button).performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertTrue(download.getDataString().endsWith("/update/client-official-release-v1.1.0.apk"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aFailedUpdateCheckSaysSoAndDropsTheLoadingView() throws Exception {
        openMoreTab();
        // Nothing listens on port 1 of the loopback address, so the version request fails to
        // connect.
        System.setProperty("talnera.update.url", "http://127.0.0.1:1/update/");
        checkUpdate();
        // checkUpdate has already waited for the loading view to go, so this adds only the failure
        // toast.
        waitUntil(() -> ShadowToast.showedToast("检查更新失败"));
    }

    @Test
    public void logoutAsksThenClearsTheUserAndOpensTheLoginScreen() throws Exception {
        openMoreTab();
        more.findViewById(R.id.logout).performClick();
        // The logout button opens a PopupWindow menu, not a dialog, so it is read from the
        // application's shadow.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        clickMenuItem(menu, "取消");
        // Advances the main looper by a second so any delayed dismissal has run before isShowing
        // is checked.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(menu.isShowing());
        // Cancelling must leave the user logged in.
        assertTrue(UserUtils.getLoginState());

        more.findViewById(R.id.logout).performClick();
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickMenuItem(menu, "退出登录");
        // Confirming clears the login state and the token but keeps the password; the next test
        // shows clearUserInfoWhenLogout keeps it only for a client with remember-password on.
        assertFalse(UserUtils.getLoginState());
        assertEquals("", UserUtils.getAccessToken());
        assertEquals("demo123", UserUtils.getUserPassword());
        assertEquals(0, UserUtils.getClientTodayPlanList().size());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutKeepsOnlyARememberedClientPassword() throws Exception {
        openMoreTab();
        // A manager's logout wipes both the password and the remember flag.
        UserUtils.setUserType(UserUtils.USER_TYPE_MANAGER);
        UserUtils.clearUserInfoWhenLogout();
        assertEquals("", UserUtils.getUserPassword());
        assertFalse(UserUtils.getRememberPasswordStatus());

        // The kept case is set up explicitly: client type, a password and the remember flag on;
        // afterwards the password and the user name both survive.
        UserUtils.setUserType(UserUtils.USER_TYPE_CLIENT);
        UserUtils.setUserPassword("demo123");
        UserUtils.setRememberPasswordStatus(true);
        UserUtils.clearUserInfoWhenLogout();
        assertEquals("demo123", UserUtils.getUserPassword());
        assertEquals("demo_client", UserUtils.getUserName());
    }

    @Test
    public void tokenTimesAreKeptApartAndClearingTheAppDataWipesTheTokens() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Distinct values for the two token times show that each key has its own slot, so setting
        // REFRESH_TOKEN_TIME must not overwrite ACCESS_TOKEN_TIME.
        UserUtils.setCache(UserUtils.ACCESS_TOKEN_TIME, "1000");
        UserUtils.setCache(UserUtils.REFRESH_TOKEN_TIME, "2000");
        assertEquals("1000", UserUtils.getCache(UserUtils.ACCESS_TOKEN_TIME));
        UserUtils.setCache(UserUtils.REFRESH_TOKEN, "refresh");
        // After clearSoftwareData, cleared keys read back as an empty string rather than null.
        UserUtils.clearSoftwareData();
        assertEquals("", UserUtils.getCache(UserUtils.REFRESH_TOKEN));
        assertEquals("", UserUtils.getCache(UserUtils.REFRESH_TOKEN_TIME));
    }

    /**
     * Matches the item by its exact text; if nothing matches, findText gives null and the click
     * throws.
     */
    private static void clickMenuItem(PopupWindow menu, String title) {
        findText(menu.getContentView(), title).performClick();
    }

    /**
     * Depth-first search that returns the view itself if it is a TextView with exactly that text,
     * or else searches its children in order. The first match in layout order wins, and the result
     * is null when nothing matches.
     */
    private static View findText(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }
}
