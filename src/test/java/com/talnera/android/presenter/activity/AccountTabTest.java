/*
 * Exercises the account tab of MainActivity, reached through tab(main, R.id.switch_yesterday). It
 * covers the client info and its refresh, the days-of-spend estimate and its colours, and the
 * figures for yesterday, today, week and month, summed from paged report replies. Most tests log
 * in through AppTestBase helpers and then wait for text that is set asynchronously. One test
 * points the system property talnera.api.host at a local HttpServer that refuses report pages,
 * then restores it. Another stops the shared server to see how a failure is shown.
 */
package com.talnera.android.presenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talnera.android.AppTestBase;
import com.talnera.android.R;
import com.talnera.android.util.Misc;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AccountTabTest extends AppTestBase {

    /**
     * ARGB colours of the days count: red for estimates under seven days or a low balance, black
     * otherwise, as the band table checks.
     */
    private static final int RED = 0xFFE30030;
    private static final int BLACK = 0xFF000000;

    @Test
    public void showsTheClientInfoAndTheRefreshControlReloadsIt() throws Exception {
        MainActivity main = openMainAsClient();
        View account = tab(main, R.id.switch_yesterday);
        assertEquals("¥300.00", text(account, R.id.day_budget));
        // change_client is hidden after a client login; ChangeClientTest sees it visible after a
        // manager login.
        assertEquals(View.GONE, account.findViewById(R.id.change_client).getVisibility());
        account.findViewById(R.id.refresh_info).performClick();
        View refreshIcon = account.findViewById(R.id.refresh_icon);
        // Refresh starts an animation on the icon that is cleared once the reload ends, and the
        // wait below uses that as its finish signal.
        assertNotNull(refreshIcon.getAnimation());
        waitUntil(() -> refreshIcon.getAnimation() == null);
        assertEquals("demo_client", text(account, R.id.client_name));
    }

    @Test
    public void anEmptyBudgetLeavesTheBudgetAsItWas() throws Exception {
        // west_store has no budget, so the day budget shows ¥0.00 and the rest of the info, such
        // as the domain on the logout tab, still loads.
        MainActivity main = openMainAs("west_store", "west123");
        assertEquals("¥0.00", text(tab(main, R.id.switch_yesterday), R.id.day_budget));
        waitForText(tab(main, R.id.logout), R.id.client_domain, "www.west.example");
    }

    @Test
    public void aRecreatedMainScreenHasOneTabBarAndUpdatesTheTabsItShows() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                logIn(R.id.client_login, "demo_client", "demo123")).setup();
        waitForText(controller.get().getWindow().getDecorView(), R.id.consume_number, "¥8.50");
        // recreate destroys and rebuilds the activity; the tab bar must not gain a second child,
        // and the rebuilt account tab must load the name and figures again.
        MainActivity main = controller.recreate().get();
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.tab_switcher)).getChildCount());
        View account = tab(main, R.id.switch_yesterday);
        waitForText(account, R.id.client_name, "demo_client");
        waitForText(account, R.id.consume_number, "¥8.50");
    }

    @Test
    public void daysOfSpendLeftComeFromTheLastSevenDaysAverage() throws Exception {
        MainActivity main = openMainAsClient();
        View account = tab(main, R.id.switch_yesterday);
        // seven days at 8.50 and today's 17.00, over 7: 10.93 a day, so 40.00 lasts 4 days
        waitForText(account, R.id.consume_days, "4天");
        // The estimate of 4 days is under the red band, so the count is red and the balance gets
        // the low-balance suffix.
        assertEquals(RED, ((TextView) account.findViewById(R.id.consume_days)).getCurrentTextColor());
        assertEquals("¥40.00（余额不足）", text(account, R.id.client_balance));
    }

    @Test
    public void daysOfSpendLeftFallInColourBands() throws Exception {
        MainActivity main = openMainAsClient();
        View account = tab(main, R.id.switch_yesterday);
        waitForText(account, R.id.consume_days, "4天");
        // Each row holds balance, average day spend, days text, colour and balance suffix. The
        // values fit rounding the quotient up: 899/150 = 5.99 gives 6天 in red, 1000/150 = 6.67
        // gives 7天 in black, and 4351/150 = 29.01 gives 30, shown as 30天以上 (30 days or more). With
        // a zero average the balance alone decides: 499 gets the low-balance text, 500 counts as
        // 30 days or more.
        Object[][] cases = {
                {"0", "150", "0天", RED, "（余额不足）"},
                {"499", "0", "余额较低，请及时充值", RED, "（余额不足）"},
                {"500", "0", "30天以上", BLACK, " "},
                {"899", "150", "6天", RED, "（余额不足）"},
                {"1000", "150", "7天", BLACK, " "},
                {"4350", "150", "29天", BLACK, " "},
                {"4351", "150", "30天以上", BLACK, " "},
        };
        for (Object[] c : cases) {
            // The figures are written straight into the shared client info memory the estimate
            // reads, so no server reply is needed.
            MainActivity.getClientInfoMemory().putString("balance", (String) c[0]);
            MainActivity.getClientInfoMemory().putString("average_day_consumption", (String) c[1]);
            main.handler.sendEmptyMessage(2); // MESSAGE_REFRESH_CLIENT_ESTIMATE, as the estimate's reply sends it
            // idle runs the queued message on the main looper, so the views are updated before the
            // asserts read them.
            shadowOf(main.getMainLooper()).idle();
            String balance = String.format("¥%s", Misc.scale(Double.parseDouble((String) c[0]), 2));
            // The balance string is the assertion message, so a failure names its row.
            assertEquals((String) c[0], c[2], text(account, R.id.consume_days));
            assertEquals((String) c[0], c[3], ((TextView) account.findViewById(R.id.consume_days)).getCurrentTextColor());
            assertEquals((String) c[0], balance + c[4], text(account, R.id.client_balance));
        }
    }

    @Test
    public void periodFiguresSumEveryPageOfTheReport() throws Exception {
        MainActivity main = openMainAsClient();
        View account = tab(main, R.id.switch_yesterday);
        // yesterday: one row a keyword
        waitForText(account, R.id.consume_number, "¥8.50");
        assertEquals("80", text(account, R.id.show_number));
        assertEquals("8", text(account, R.id.click_number));

        account.findViewById(R.id.switch_today).performClick();
        waitForText(account, R.id.consume_number, "¥17.00");
        assertEquals("35", text(account, R.id.show_number));
        assertEquals("5", text(account, R.id.click_number));

        // 28 rows: two pages of the report
        account.findViewById(R.id.switch_week).performClick();
        // The week is seven of yesterday's days: 7 × 8.50 = 59.50, 7 × 80 = 560 and 7 × 8 = 56, so
        // a total short of these means a page was left out.
        waitForText(account, R.id.consume_number, "¥59.50");
        assertEquals("560", text(account, R.id.show_number));
        assertEquals("56", text(account, R.id.click_number));
        // The week's date label is a range with " - " between its two ends.
        assertTrue(text(account, R.id.date_description).contains(" - "));

        // from the first of yesterday's month to yesterday, within the stand-in's 30 days before today
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The month total is one 8.50 day for each day from the 1st to yesterday, capped at 30. On
        // the 15th, yesterday is the 14th, giving ¥119.00 and 1120 shows.
        int daysThisMonth = Math.min(yesterday.get(Calendar.DAY_OF_MONTH), 30);
        account.findViewById(R.id.switch_month).performClick();
        waitForText(account, R.id.consume_number, "¥" + Misc.scale(8.5 * daysThisMonth, 2));
        assertEquals(String.valueOf(80 * daysThisMonth), text(account, R.id.show_number));
    }

    @Test
    public void aFailedReportPageSaysSoAndTheSamePeriodLoadsAgain() throws Exception {
        MainActivity main = openMainAsClient();
        View account = tab(main, R.id.switch_yesterday);
        waitForText(account, R.id.consume_number, "¥8.50");
        // a report of one page, whose page the API refuses
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/", exchange -> {
            byte[] body = "{\"totalPage\":1}".getBytes(StandardCharsets.UTF_8);
            // Paths ending in Count get resultCode 10000 and a one-page total, while every other
            // path gets 20302, so the count succeeds and the page request fails.
            exchange.getResponseHeaders().add("resultCode", exchange.getRequestURI().getPath().endsWith("Count") ? "10000" : "20302");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        api.start();
        // The current host is kept so it can be restored after the loop and the last step reaches
        // the normal server again.
        String host = System.getProperty("talnera.api.host");
        System.setProperty("talnera.api.host", "http://127.0.0.1:" + api.getAddress().getPort());
        for (int period : new int[] {R.id.switch_today, R.id.switch_week}) {
            // The toast record is cleared each round, so the wait sees this period's failure and
            // not the previous one.
            ShadowToast.reset();
            account.findViewById(period).performClick();
            waitUntil(() -> ShadowToast.showedToast("数据加载失败"));
            // After a failed page the shows figure reads 0, not the 80 that yesterday showed
            // before.
            assertEquals("0", text(account, R.id.show_number));
        }
        api.stop(0);

        System.setProperty("talnera.api.host", host);
        // On the normal host the week that failed loads in full, so a failure does not stop the
        // same period from loading again.
        account.findViewById(R.id.switch_week).performClick();
        waitForText(account, R.id.consume_number, "¥59.50");
    }

    @Test
    public void aRangeWithNoFiguresShowsZerosAndAFailureAMessage() throws Exception {
        // east_store has figures for today only (¥3.00), so yesterday must show zeros instead of
        // keeping today's values.
        MainActivity main = openMainAs("east_store", "east123");
        View account = tab(main, R.id.switch_yesterday);
        account.findViewById(R.id.switch_today).performClick();
        waitForText(account, R.id.consume_number, "¥3.00");
        account.findViewById(R.id.switch_yesterday).performClick();
        waitForText(account, R.id.consume_number, "¥0.00");
        assertEquals("0", text(account, R.id.show_number));

        // With the shared server stopped, the week request fails; a toast reports it and the
        // figures stay at zero.
        server.stop();
        account.findViewById(R.id.switch_week).performClick();
        waitUntil(() -> ShadowToast.showedToast("数据加载失败"));
        assertEquals("0", text(account, R.id.show_number));
    }
}
