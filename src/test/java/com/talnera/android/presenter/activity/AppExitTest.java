/*
 * Covers the ways the main screen ends or the app exits: a refused token, the double back press,
 * and refusing or cancelling an update dialog. exits(...) from AppTestBase wraps each action
 * expected to end the app. startUpdateHost("1.1.0") is called before an action that checks for an
 * update, after which a dialog is awaited. Activities the app starts are built by hand from the
 * intents Robolectric recorded, and a result is handed back with receiveResult.
 */
package com.talnera.android.presenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.talnera.android.AppTestBase;
import com.talnera.android.R;
import com.talnera.android.presenter.activity.user.ClientListActivity;
import com.talnera.android.presenter.activity.user.LoginActivity;
import com.talnera.android.util.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AppExitTest extends AppTestBase {

    /**
     * One back key-down event is shared by every back press in these tests.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Test
    public void aRefusedTokenSendsTheUserToLoginAndBackThereExits() throws Exception {
        MainActivity main = openMainAsClient();
        // After the restart the refresh must be refused as an expired login, so the token from
        // before the restart no longer counts.
        server.stop();
        startServer();
        tab(main, R.id.switch_yesterday).findViewById(R.id.refresh_info).performClick();
        // The main screen starts login for a result, which is how it learns below that login was
        // left with back.
        waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        waitUntil(() -> ShadowToast.showedToast("登录已失效，请重新登录"));
        // The refusal clears the login state and the token before login opens.
        assertFalse(UserUtils.getLoginState());
        assertEquals("", UserUtils.getAccessToken());
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        // Back finishes the login screen, and its result code and intent are handed to the main
        // screen, which must then exit the app and finish.
        loginActivity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertTrue(loginActivity.isFinishing());
        assertTrue(exits(() -> shadowOf(main).receiveResult(login.intent,
                shadowOf(loginActivity).getResultCode(), shadowOf(loginActivity).getResultIntent())));
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnTheMainScreenHintsFirstThenMovesTheAppBack() throws Exception {
        MainActivity main = openMainAsClient();
        ShadowToast.reset();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A second press right after the hint shows no toast and does not finish the activity, so
        // the app is moved back rather than closed.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A third press starts the cycle again with the hint.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusingAnUpdateOnTheClientListExitsTheApp() throws Exception {
        Intent intent = logIn(R.id.manager_login, "demo_manager", "manager123");
        ClientListActivity list = Robolectric.buildActivity(ClientListActivity.class, intent).setup().get();
        // Position 0 is north_store, as the wait below confirms.
        shadowOf((ListView) list.findViewById(R.id.client_list_view)).performItemClick(0);
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitForText(tab(main, R.id.switch_yesterday), R.id.client_name, "north_store");

        // The update host is set up before the client change, so the new main screen's check
        // brings up the update dialog.
        startUpdateHost("1.1.0");
        tab(main, R.id.switch_yesterday).findViewById(R.id.change_client).performClick();
        ClientListActivity change = Robolectric.buildActivity(ClientListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowDialog.reset();
        shadowOf((ListView) change.findViewById(R.id.client_list_view)).performItemClick(1);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(exits(() -> {
            // The second dialog button refuses the update; waitUntil(() -> false) keeps the looper
            // running so the exit happens inside exits(...).
            ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_second_button).performClick();
            waitUntil(() -> false);
        }));
        assertTrue(ShadowToast.showedToast("未更新到最新版本，程序将退出"));
        // Both the client list and the main screen beneath it must be finished.
        assertTrue(change.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void cancellingTheMainScreensUpdateDialogExitsTheApp() throws Exception {
        MainActivity main = openMainAsClient();
        startUpdateHost("1.1.0");
        ShadowDialog.reset();
        tab(main, R.id.logout).findViewById(R.id.check_update).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(exits(() -> {
            // Cancelling the dialog, as back would, counts as refusing the update.
            ShadowDialog.getLatestDialog().cancel();
            waitUntil(() -> false);
        }));
        assertTrue(main.isFinishing());
    }
}
