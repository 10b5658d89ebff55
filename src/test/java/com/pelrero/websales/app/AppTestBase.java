package com.pelrero.websales.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.sale.BaseDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.server.SalesServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/**
 * Starts the stand-in sales server on a free port for each test and points the app at it with its own
 * server setting; signs in through the login screen and drives the main activity as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected SalesServer server;

    static {
        // Robolectric's spinner shadow reports a selection at once and the spinner reports it again on its
        // next layout (the documents list loaded twice); a device reports a selection once, on layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @Before
    public void startServer() throws Exception {
        server = SalesServer.start(0);
        // App is a process singleton: each test starts with a new one, as a new process would.
        Field app = App.class.getDeclaredField("_app");
        app.setAccessible(true);
        app.set(null, null);
        // So is ReportService's send timer: a new process has none.
        Field reports = ReportService.class.getDeclaredField("_timer");
        reports.setAccessible(true);
        Timer timer = (Timer) reports.get(null);
        if (timer != null) {
            timer.cancel();
        }
        reports.set(null, null);
        App.current().setServerName("localhost:" + server.getPort());
    }

    @After
    public void stopServer() {
        finishTasks();
        server.stop();
    }

    /**
     * The AsyncTask threads outlive a test in the same sandbox: a task still running when a test ends
     * would report in the next test (a toast, a dialog) or reach its server. So a test ends as its
     * process would: its tasks finish against its own server and report here, and a task still
     * running after 3 s (the server change's synchronization sleeps 30 s) is interrupted.
     */
    private static void finishTasks() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long start = System.currentTimeMillis();
        // Quiet twice in a row: a task just handed to a pool thread is counted by no thread for a moment.
        for (int quiet = 0; quiet < 2; ) {
            boolean nothingPosted = shadowMainLooper().isIdle();
            ShadowLooper.idleMainLooper();
            quiet = nothingPosted && pool.getActiveCount() == 0 ? quiet + 1 : 0;
            if (System.currentTimeMillis() - start > 3000)
                for (Thread t : Thread.getAllStackTraces().keySet())
                    if (t.getName().startsWith("AsyncTask #")) t.interrupt();
            assertTrue("tasks still running", System.currentTimeMillis() - start < 10000);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds, while tasks talk to the server. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Signs in on the login screen and returns the main activity it opens. */
    protected MainActivity signIn(String login, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities(); // the intro of the first start
        ((EditText) activity.findViewById(R.id.login_name)).setText(login);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_sign_in).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    protected MainActivity signIn() {
        return signIn("ivanov", "1234");
    }

    /** The screen in the main container. */
    protected static Fragment screen(MainActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Opens a drawer entry by its position and returns the screen it shows. */
    protected static Fragment openDrawerItem(MainActivity activity, int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.main_drawer_list);
        shadowOf(drawer).performItemClick(position);
        return screen(activity);
    }

    /** Taps a document by id in the documents list (drawer entry 2) and returns its screen once its lines are shown. */
    protected static Fragment openDocument(MainActivity activity, String docId) {
        Fragment docs = openDrawerItem(activity, 2);
        ListView[] list = new ListView[1];
        waitFor(() -> (list[0] = filledList(docs.getFragmentManager(), R.id.fragment_documents_list)) != null);
        for (int i = 0; i < list[0].getCount(); i++)
            if (((BaseDocument) list[0].getItemAtPosition(i)).getDocId().equals(docId)) shadowOf(list[0]).performItemClick(i);
        Fragment screen = screen(activity);
        waitFor(() -> filledList(screen.getChildFragmentManager(), R.id.view_document_products_list) != null);
        return screen;
    }

    private static ListView filledList(FragmentManager fm, int id) {
        for (Fragment f : fm.getFragments()) {
            ListView list = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(id);
            if (list != null && list.getAdapter() != null && !list.getAdapter().isEmpty()) return list;
        }
        return null;
    }

    /** Picks an item of the options menu, which must be shown. */
    protected static void clickMenu(MainActivity activity, int id) {
        activity.invalidateOptionsMenu();
        screen(activity);
        assertTrue("menu item shown", shadowOf(activity).getOptionsMenu().findItem(id).isVisible());
        shadowOf(activity).clickMenuItem(id);
        screen(activity);
    }
}
