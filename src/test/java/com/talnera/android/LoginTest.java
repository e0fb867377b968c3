/*
 * Drives the login screen with Robolectric and checks what a client login, a manager login and
 * refused logins leave in UserUtils, and which screen each one opens next. Each test builds the
 * following activity itself from the intent the previous step started. The order is login, then
 * the client list or the main screen. The shared login state is read back through UserUtils after
 * each step.
 */
package com.talnera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talnera.android.presenter.activity.MainActivity;
import com.talnera.android.presenter.activity.user.ClientListActivity;
import com.talnera.android.presenter.activity.user.LoginActivity;
import com.talnera.android.util.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

    @Test
    public void clientLoginOpensTheMainScreenWithTheClientsAccount() throws Exception {
        // openMainAsClient logs in as the client, and the asserts then read the state UserUtils
        // keeps afterwards: logged in, client type and a non-empty token.
        MainActivity main = openMainAsClient();
        assertTrue(UserUtils.getLoginState());
        assertEquals(UserUtils.USER_TYPE_CLIENT, UserUtils.getUserType());
        assertFalse(UserUtils.getAccessToken().isEmpty());
        // The balance carries the suffix "（余额不足）" (balance insufficient); AccountTabTest ties this
        // suffix to the red days count.
        waitForText(main.getWindow().getDecorView(), R.id.client_balance, "¥40.00（余额不足）");

        // A fresh LoginActivity built after the login fills its fields with the saved name and
        // password, so a successful login is what stores them.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("demo_client", text(again.getWindow().getDecorView(), R.id.manager_name_input));
        assertEquals("demo123", text(again.getWindow().getDecorView(), R.id.manager_password_input));
    }

    @Test
    public void managerLoginListsItsClientsAndPickingOneOpensItsMainScreen() throws Exception {
        // logIn with the manager button returns the started intent, which must target
        // ClientListActivity rather than the main screen.
        Intent intent = logIn(R.id.manager_login, "demo_manager", "manager123");
        assertEquals(ClientListActivity.class.getName(), intent.getComponent().getClassName());
        ClientListActivity list = Robolectric.buildActivity(ClientListActivity.class, intent).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.client_list_view);
        // The manager has two clients, and position 1 is south_store, as the main screen's client
        // name confirms at the end.
        assertEquals(2, listView.getAdapter().getCount());
        shadowOf(listView).performItemClick(1);
        // The click starts the next activity only after work done off the click, so the test polls
        // until an intent is queued before taking it.
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.ACTION_CLEAR_UI_INFO, next.getAction());
        // The user type stays manager after a client is picked, even though the main screen then
        // shows that client's data.
        assertEquals(UserUtils.USER_TYPE_MANAGER, UserUtils.getUserType());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitForText(main.getWindow().getDecorView(), R.id.client_name, "south_store");
    }

    @Test
    public void emptyFieldsAndRefusedLoginsStoreNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.manager_name_input)).setText("demo_client");
        // Only the name is filled, so the check fails before any request and the message is there
        // at once, without a wait.
        login.findViewById(R.id.login_button).performClick();
        assertEquals("请输入用户名和密码", text(login.getWindow().getDecorView(), R.id.error_info_text));

        ((EditText) login.findViewById(R.id.manager_password_input)).setText("wrong");
        // With a wrong password the request goes out and is refused, so the inline error and the
        // toast both arrive later, hence the waits.
        login.findViewById(R.id.login_button).performClick();
        waitForText(login.getWindow().getDecorView(), R.id.error_info_text, "登录失败，请检查用户名和密码");
        waitForToast("用户名或密码错误");
        // A refused login leaves the login state false and the token empty.
        assertFalse(UserUtils.getLoginState());
        assertEquals("", UserUtils.getAccessToken());
    }
}
