/*
 * Drives the signed-in app against the local sales server. It covers saved sessions and their
 * refusal, sign-out on code 4, the old-version and intro notices, every drawer entry, notification
 * broadcasts, scanner keys, the shared injected bus and crash reports. Tests change server data
 * through server.data() to provoke each answer. newProcess drops App's singleton so the next
 * App.current() starts fresh, the way a restart would, while stored data stays.
 */
package com.pelrero.websales.app;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.QueryString;
import com.pelrero.websales.app.core.db.TableMessages;
import com.pelrero.websales.app.core.utils.Db;
import com.pelrero.websales.app.core.utils.HttpUtils;
import com.pelrero.websales.app.ui.dialog.PolicyDialogFragment;
import com.pelrero.websales.app.ui.fragment.BackReportFragment;
import com.pelrero.websales.app.ui.fragment.HelpFragment;
import com.pelrero.websales.app.ui.fragment.SettingsFragment;
import com.pelrero.websales.app.ui.fragment.ToolsFragment;
import com.pelrero.websales.app.ui.fragment.actions.BranchActionsFragment;
import com.pelrero.websales.app.di.AppComponent;
import com.pelrero.websales.app.ui.fragment.document.DocumentsFragment;
import com.pelrero.websales.app.ui.fragment.document.InventoryDocumentFragment;
import com.pelrero.websales.app.ui.fragment.document.detail.edit_composite_services.EditCompositeServicesPresenter;
import com.pelrero.websales.app.ui.fragment.document.detail.ViewDocumentFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragment;
import com.pelrero.websales.app.ui.fragment.notepad.MessageDetailFragment;
import com.pelrero.websales.app.ui.fragment.notepad.MessageListFragment;
import com.pelrero.websales.app.ui.fragment.notification.IntroFragment;
import com.pelrero.websales.app.ui.fragment.notification.OldVersionFragment;
import com.pelrero.websales.app.ui.fragment.pricetags.PricetagsFragment;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /**
     * Clears the private static instance, so the next App.current() creates a new App, as after a
     * process restart.
     */
    private static void newProcess() throws Exception {
        Field app = App.class.getDeclaredField("_app");
        app.setAccessible(true);
        app.set(null, null);
    }

    /**
     * Returns the intent of the next activity that a starts, pumping the main looper until there
     * is one. It fails after waitFor's 10 s limit.
     */
    private Intent nextActivity(android.app.Activity a) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void savedSessionIsCheckedAgainAndOpensTheMainScreen() throws Exception {
        // Signing in stores the session, so the restarted login screen can check it with the
        // server.
        signIn();
        newProcess();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A known session skips the form. The login screen opens MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), nextActivity(login).getComponent().getClassName());
        assertTrue(login.isFinishing());

        // A session the server no longer knows is refused with its message and dropped.
        server.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("tk", "other");
        // The server's token for the user was changed above, so the stored session is no longer
        // valid.
        newProcess();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Сессия устарела, войдите снова", ShadowToast.getTextOfLatestToast());
        // After the refusal no activity is started, and the login form stays.
        assertNull(shadowOf(login).getNextStartedActivity());
        // A second restart shows that the session was removed from storage, not only from memory.
        newProcess();
        assertFalse(App.current().isLoggedIn());
    }

    @Test
    public void taskAnsweredWithCode4SignsOut() throws Exception {
        MainActivity main = signIn();
        // Once the token changes, the next request the main screen makes is answered with code 4.
        server.data().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("tk", "other");
        // Entry 9 (BranchActionsFragment in the list below) loads data from the server, and its
        // reply triggers the sign-out.
        openDrawerItem(main, 9);
        assertEquals(LoginActivity.class.getName(), nextActivity(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        newProcess();
        assertFalse(App.current().isLoggedIn());
    }

    @Test
    public void oldVersionAnswerAndIntroOpenTheirNotices() throws Exception {
        MainActivity main = signIn();
        // A stand-in for an older build: the same requests, sent with an older version number.
        HttpServer old = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The app's request body arrives encrypted. The handler decrypts it with AES/ECB and the
        // key given here, splits it into ";"-separated "key:value" pairs, adds a version and
        // forwards the request as a plain post to the real server.
        old.createContext("/", x -> {
            try {
                Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("KEY_PLACEHOLDER_".getBytes(StandardCharsets.UTF_8), "AES"));
                QueryString q = new QueryString();
                for (String kv : new String(c.doFinal(x.getRequestBody().readAllBytes()), StandardCharsets.UTF_8).split(";")) {
                    // Splitting at the first colon only keeps any colons inside a value.
                    String[] p = kv.split(":", 2);
                    q.add(URLDecoder.decode(p[0], "UTF-8"), URLDecoder.decode(p[1], "UTF-8"));
                }
                // Adding this version makes the real server answer as it does for an outdated app.
                q.add("ver", 42);
                // The server's answer bytes are relayed to the app unchanged.
                byte[] answer = HttpUtils.post(new URL("http://localhost:" + server.getPort() + "/public/mobile/service.ashx"), q, 5000)
                        .getBytes(StandardCharsets.UTF_8);
                // The length is sent first, so the body is sent as a fixed-length response.
                x.sendResponseHeaders(200, answer.length);
                try (OutputStream o = x.getResponseBody()) {
                    o.write(answer);
                }
            } catch (Exception e) {
                // The handler cannot throw checked exceptions, so they are wrapped.
                throw new RuntimeException(e);
            }
        });
        old.start();
        try {
            // From here on the app's requests go through the handler above.
            App.current().setServerName("localhost:" + old.getAddress().getPort());
            openDrawerItem(main, 9);
            Intent notice = nextActivity(main);
            // The old-version answer makes the main activity start NotificationActivity with the
            // OLD_VERSION action.
            assertEquals(NotificationActivity.OLD_VERSION, notice.getStringExtra(NotificationActivity.ARG_ACTION));
            NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, notice).setup().get();
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            assertTrue(f instanceof OldVersionFragment);
            assertEquals(activity.getString(R.string.old_version_message),
                    ((TextView) activity.findViewById(R.id.start_message_text)).getText().toString());
            // The close button finishes the notice activity.
            activity.findViewById(R.id.start_message_close).performClick();
            assertTrue(activity.isFinishing());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            old.stop(0);
        }

        // The intro notice is opened directly with the INTRO action, through the same activity and
        // text view.
        Intent intro = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                .putExtra(NotificationActivity.ARG_ACTION, NotificationActivity.INTRO);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, intro).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof IntroFragment);
        assertEquals(activity.getString(R.string.intro_message),
                ((TextView) activity.findViewById(R.id.start_message_text)).getText().toString());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        MainActivity main = signIn();
        // The expected screen for each drawer position from 0 to 12. Entries 3 to 6 all open
        // MessageListFragment.
        Class<?>[] screens = {NomenclatureListFragment.class, ViewDocumentFragment.class, DocumentsFragment.class,
                MessageListFragment.class, MessageListFragment.class, MessageListFragment.class, MessageListFragment.class,
                ToolsFragment.class, PricetagsFragment.class, BranchActionsFragment.class, SettingsFragment.class,
                HelpFragment.class, BackReportFragment.class};
        for (int i = 0; i < screens.length; i++) {
            assertEquals("entry " + i, screens[i], openDrawerItem(main, i).getClass());
        }
        // The policy dialog shows the server's text.
        openDrawerItem(main, 13);
        // Entry 13 opens a dialog instead of a screen in the container, so it is looked up by its
        // tag.
        Fragment policy = main.getSupportFragmentManager().findFragmentByTag(PolicyDialogFragment.TAG);
        TextView text = (TextView) policy.getView().findViewById(R.id.dialog_policy_text);
        String expected = Html.fromHtml(server.data().get("policy").getAsString()).toString();
        // The policy text is loaded in the background. The expected text is the server's HTML as
        // Html.fromHtml renders it as plain text.
        waitFor(() -> text.getText().toString().equals(expected));
    }

    @Test
    public void notificationBroadcastsOpenTheMessageAndStoreItAsSeen() {
        MainActivity main = signIn();
        android.app.Application app = RuntimeEnvironment.getApplication();
        String guid = "5E000000000000000000000000000001";
        // Setting the package limits the broadcast to this app's receivers, which open the message
        // named in the extra.
        app.sendBroadcast(new Intent(NotepadNotificationReceiver.CONTENT_NOTIFICATION).setPackage(app.getPackageName())
                .putExtra("message", guid));
        Intent open = nextActivity(main);
        assertEquals(NotepadActivity.class.getName(), open.getComponent().getClassName());
        NotepadActivity notepad = Robolectric.buildActivity(NotepadActivity.class, open).setup().get();
        // The notepad opens straight to that message's detail.
        assertTrue(screen(notepad) instanceof MessageDetailFragment);

        // A deleted notification sends its message ids as a list.
        app.sendBroadcast(new Intent(NotepadNotificationReceiver.DELETE_NOTIFICATION).setPackage(app.getPackageName())
                .putStringArrayListExtra("messages", new ArrayList<>(Arrays.asList("5E000000000000000000000000000002"))));
        // Both ids end up stored, the opened message and the dismissed one, so the list holds
        // exactly two.
        waitFor(() -> Db.execute(app, TableMessages::getList).size() == 2);
        assertTrue(Db.execute(app, TableMessages::getList).containsAll(Arrays.asList(guid, "5E000000000000000000000000000002")));
    }

    @Test
    public void hardwareScannerKeysSearchFromTheCatalog() {
        MainActivity main = signIn();
        // A hardware scanner types the code as key down/up pairs and ends with Enter. Digit
        // keycodes run on from KEYCODE_0, so '8' maps to KEYCODE_0 + 8.
        for (char ch : "8806094919511\n".toCharArray()) {
            int key = ch == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + ch - '0';
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // The scanned code is searched from the catalog, and the catalog screen that opens carries
        // the matching category in its CategoryID argument.
        waitFor(() -> "CA000000000000000000000000000002".equals(screen(main).getArguments().getString("CategoryID")));
    }

    @Test
    public void applicationGivesTheInjectedClassesOneBus() throws Exception {
        MainActivity main = signIn();
        AppComponent component = ((WebSalesApplication) RuntimeEnvironment.getApplication()).getAppComponent();
        Field bus = ViewDocumentFragment.class.getDeclaredField("_bus");
        bus.setAccessible(true);
        // Entry 1 is the basket's ViewDocumentFragment, injected by the running app.
        Object basketBus = bus.get(openDrawerItem(main, 1));
        assertNotNull(basketBus);

        // A new fragment is injected directly by the same component.
        InventoryDocumentFragment inventory = new InventoryDocumentFragment();
        component.inject(inventory);
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        // allocateInstance creates the presenter without running its constructor, so only the
        // injected fields are set.
        EditCompositeServicesPresenter presenter = (EditCompositeServicesPresenter) ((sun.misc.Unsafe) unsafe.get(null))
                .allocateInstance(EditCompositeServicesPresenter.class);
        component.inject(presenter);
        for (Object o : new Object[]{inventory, presenter}) {
            Field f = o.getClass().getDeclaredField("_bus");
            f.setAccessible(true);
            // Every injected class must get the same bus instance.
            assertSame(basketBus, f.get(o));
        }
    }

    @Test
    public void crashIsQueuedAndReportedToTheServer() throws Exception {
        signIn();
        // The platform's handler, which ends the process, still gets the crash.
        Throwable[] passedOn = new Throwable[1];
        Field platform = WebSalesApplication.class.getDeclaredField("_defaultHandler");
        platform.setAccessible(true);
        // Replaces the stored platform handler with a lambda that records what it is passed, so
        // the test process keeps running.
        platform.set(RuntimeEnvironment.getApplication(), (Thread.UncaughtExceptionHandler) (t, e) -> passedOn[0] = e);
        IllegalStateException crash = new IllegalStateException("boom");
        // Calls the app's installed default handler directly, as an uncaught crash would.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(crash, passedOn[0]);
        Intent queued;
        while (!"REPORTING".equals((queued = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getAction())) ;
        // Runs the report service with the queued intent, and the report is sent in the
        // background.
        Robolectric.buildService(ReportService.class, queued).create().startCommand(0, 1);
        // The server stores the report under "reports" once it arrives.
        waitFor(() -> server.data().has("reports"));
        JsonObject report = server.data().getAsJsonArray("reports").get(0).getAsJsonObject();
        assertEquals("Android: error report", report.get("subject").getAsString());
        assertTrue(report.get("body").getAsString().contains("boom"));
    }
}
