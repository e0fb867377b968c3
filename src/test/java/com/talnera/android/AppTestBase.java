package com.talnera.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talnera.android.presenter.activity.MainActivity;
import com.talnera.android.presenter.activity.core.BaseActivity;
import com.talnera.android.presenter.activity.user.LoginActivity;
import com.talnera.android.util.net.http.HttpProviderWrapper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import adsapi.AdsApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each test against its own ads API stand-in, started on a free port over the data below,
 * with the app's settings pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Each keyword's figures: today's first, then the same figures for each of the 30 days before. */
    static String days(String today, String before) {
        StringBuilder days = new StringBuilder(today);
        for (int i = 0; i < 30; i++) days.append(',').append(before);
        return days.toString();
    }

    static String data(String version) {
        return "version " + version + "\n"
                + "client uid=1001 userName=demo_client password=demo123 balance=40.00 budget=300 resources=search allowDomain=www.shop.example\n"
                + "client uid=1002 userName=north_store password=north123 balance=820.00 budget=0 resources=search allowDomain=www.north.example\n"
                + "client uid=1003 userName=south_store password=south123 balance=15000.00 budget=500 resources=search allowDomain=www.south.example\n"
                + "client uid=1004 userName=east_store password=east123 balance=600.00 budget=0 resources=search allowDomain=www.east.example\n"
                + "client uid=1005 userName=west_store password=west123 balance=90.00 budget= resources=search allowDomain=www.west.example\n"
                + "manager userName=demo_manager password=manager123 clients=1002,1003\n"
                + "campaign uid=1001 id=2001 name=Alpha status=enable budget=100 region=all schedule=all startDate=2026-01-01 endDate=2027-12-31 addTime=2026-01-01 updateTime=2026-06-01\n"
                + "campaign uid=1001 id=2002 name=Beta status=pause budget=80 region=all schedule=all startDate=2026-01-01 endDate=2027-12-31 addTime=2026-01-01 updateTime=2026-06-01\n"
                + "campaign uid=1001 id=2003 name=Gamma status=enable budget=50 region=all schedule=all startDate=2026-01-01 endDate=2027-12-31 addTime=2026-01-01 updateTime=2026-06-01\n"
                + "keyword id=3001 groupId=4001 campaignId=2001 days=" + days("5/1/6.00", "10/1/2.50") + "\n"
                + "keyword id=3004 groupId=4001 campaignId=2001 days=" + days("5/1/2.00", "20/2/1.00") + "\n"
                + "keyword id=3002 groupId=4002 campaignId=2002 days=" + days("10/1/3.00", "20/2/1.00") + "\n"
                + "keyword id=3003 groupId=4003 campaignId=2003 days=" + days("15/2/6.00", "30/3/4.00") + "\n"
                + "campaign uid=1004 id=2401 name=Delta status=enable budget=60 region=all schedule=all startDate=2026-01-01 endDate=2027-12-31 addTime=2026-01-01 updateTime=2026-06-01\n"
                + "keyword id=3401 groupId=4401 campaignId=2401 days=7/1/3.00\n";
    }

    protected AdsApiServer server;
    private final List<AdsApiServer> servers = new ArrayList<AdsApiServer>();

    @Before
    public void startServer() throws Exception {
        server = newServer("1.0.0");
        System.setProperty("talnera.api.host", "http://127.0.0.1:" + server.port());
        System.setProperty("talnera.update.url", "http://127.0.0.1:" + server.port() + "/update/");
    }

    /** A stand-in whose data offers this version; the update URL points at it from now on. */
    protected void startUpdateHost(String version) throws Exception {
        System.setProperty("talnera.update.url", "http://127.0.0.1:" + newServer(version).port() + "/update/");
    }

    private AdsApiServer newServer(String version) throws Exception {
        Path file = Files.createTempFile("ads-data", ".txt");
        Files.write(file, data(version).getBytes(StandardCharsets.UTF_8));
        AdsApiServer started = new AdsApiServer(0, file);
        servers.add(started);
        return started;
    }

    @After
    public void stopServer() throws Exception {
        HttpProviderWrapper.getInstance().cancel();
        for (AdsApiServer started : servers) started.stop();
        // replies still on their way reach this test, not the next one
        waitForIdleRequestThreads();
        BaseActivity.clearInstance();
        MainActivity.clearuserInfoMemory();
        MainActivity.clearClientKeywordList();
    }

    protected interface Step {
        void run() throws Exception;
    }

    /** Runs steps that end in System.exit, keeping the test JVM alive; true when they exited. */
    protected static boolean exits(Step steps) throws Exception {
        final boolean[] exited = {false};
        List<Thread> requestThreads = requestThreads();
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            steps.run();
        } catch (RuntimeException e) {
            if (!exited[0]) throw e;
        } finally {
            System.setSecurityManager(previous);
        }
        // The exit stopped the request threads. In the app the process ends with them; here they
        // are ended before the next test, woken where they missed the stop while going to wait.
        for (Thread thread : requestThreads) {
            while (thread.isAlive()) {
                if (thread.getState() == Thread.State.WAITING) thread.interrupt();
                thread.join(50);
            }
        }
        return exited[0];
    }

    private static List<Thread> requestThreads() {
        List<Thread> threads = new ArrayList<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().endsWith("HttpProviderWrapper$HttpThread")) threads.add(thread);
        }
        return threads;
    }

    /** Waits until every request thread of HttpProviderWrapper waits for work. */
    private static void waitForIdleRequestThreads() throws Exception {
        waitUntil(() -> {
            for (Thread thread : requestThreads()) {
                if (thread.isAlive() && thread.getState() != Thread.State.WAITING) return false;
            }
            return true;
        });
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds; the
     * network replies come on other threads.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void waitForText(final View root, final int id, final String expected) throws Exception {
        waitUntil(() -> expected.equals(text(root, id)));
    }

    protected static void waitForToast(final String expected) throws Exception {
        waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The page of the main screen's pager that holds the view with this id. */
    protected static View tab(MainActivity main, int idInTab) {
        View view = main.findViewById(idInTab);
        while (!(view.getParent() instanceof ViewPager)) view = (View) view.getParent();
        return view;
    }

    /** Logs in through the login screen and gives the intent it starts. */
    protected static Intent logIn(int userTypeButton, String name, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(userTypeButton).performClick();
        ((EditText) login.findViewById(R.id.manager_name_input)).setText(name);
        ((EditText) login.findViewById(R.id.manager_password_input)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The main screen of a logged-in client, with its account loaded. */
    protected static MainActivity openMainAsClient() throws Exception {
        return openMainAs("demo_client", "demo123");
    }

    protected static MainActivity openMainAs(String name, String password) throws Exception {
        Intent intent = logIn(R.id.client_login, name, password);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitForText(main.getWindow().getDecorView(), R.id.client_name, name);
        return main;
    }
}
