/*
 * Checks a manager switching client from the account tab, and what back does on the client list.
 * pick clicks a row, waits for the started intent, builds MainActivity from it and waits until the
 * account tab shows the expected client name. The second test reads UserUtils.getManagerClientList
 * to see whether back deleted the stored list.
 */
package com.talnera.android.presenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.talnera.android.AppTestBase;
import com.talnera.android.R;
import com.talnera.android.presenter.activity.user.ClientListActivity;
import com.talnera.android.util.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChangeClientTest extends AppTestBase {

    private static MainActivity pick(ClientListActivity list, int position, String name) throws Exception {
        shadowOf((ListView) list.findViewById(R.id.client_list_view)).performItemClick(position);
        // The click starts the main screen only after asynchronous work, so the intent is polled
        // for before it is taken.
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitForText(tab(main, R.id.switch_yesterday), R.id.client_name, name);
        return main;
    }

    @Test
    public void aManagerChangesClientFromTheAccountTab() throws Exception {
        Intent intent = logIn(R.id.manager_login, "demo_manager", "manager123");
        MainActivity main = pick(Robolectric.buildActivity(ClientListActivity.class, intent).setup().get(), 0, "north_store");
        View account = tab(main, R.id.switch_yesterday);
        assertEquals(View.VISIBLE, account.findViewById(R.id.change_client).getVisibility());
        account.findViewById(R.id.change_client).performClick();
        // The change button opens the client list with isFromMainActivity set to true, which
        // changes what back does there.
        Intent change = shadowOf(main).getNextStartedActivity();
        assertTrue(change.getBooleanExtra("isFromMainActivity", false));
        ClientListActivity list = Robolectric.buildActivity(ClientListActivity.class, change).setup().get();
        MainActivity other = pick(list, 1, "south_store");
        // south_store's ¥500.00 day budget shows that the new main screen loaded the second
        // client's data.
        waitForText(tab(other, R.id.switch_yesterday), R.id.day_budget, "¥500.00");
    }

    @Test
    public void backOnTheClientListDeletesItUnlessOpenedFromTheMainScreen() throws Exception {
        Intent intent = logIn(R.id.manager_login, "demo_manager", "manager123");
        // A copy of the login intent with the flag set, as the main screen's change button sends
        // it.
        Intent fromMain = new Intent(intent).putExtra("isFromMainActivity", true);
        ClientListActivity list = Robolectric.buildActivity(ClientListActivity.class, fromMain).setup().get();
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Opened from the main screen, back keeps both stored clients.
        assertEquals(2, UserUtils.getManagerClientList().size());

        list = Robolectric.buildActivity(ClientListActivity.class, intent).setup().get();
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Opened straight after login, back empties the stored client list.
        assertEquals(0, UserUtils.getManagerClientList().size());
    }
}
