/*
 * Tests the settings screen, opened as drawer item 10, and the server dialog on the login screen.
 * Helpers find a preference by its key resource, scroll its row into view and click it, press
 * dialog buttons, and read a row's check box. Most of them idle the main looper so a click takes
 * effect before the next step. newProcess clears App's static _app so that App.current() is built
 * again from stored state. The tests use it to show that sign-out, branch, orientation and server
 * choices persist.
 */
package com.pelrero.websales.app.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.pelrero.websales.app.AppTestBase;
import com.pelrero.websales.app.LoginActivity;
import com.pelrero.websales.app.MainActivity;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubs.server.SalesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsFragmentTest extends AppTestBase {

    /**
     * Set by openSettings, which every settings test calls first.
     */
    private MainActivity main;
    private SettingsFragment settings;

    private void openSettings() {
        main = signIn();
        settings = (SettingsFragment) openDrawerItem(main, 10);
    }

    private Preference pref(int key) {
        // Keys are string resources, so the lookup uses the resolved text.
        return settings.findPreference(settings.getString(key));
    }

    /** The row of the preference in the settings list, scrolled into view. */
    private int position(Preference p) {
        ListView list = settings.getListView();
        // Scans the adapter for this exact Preference instance; p must be in the list.
        for (int i = 0; ; i++) {
            if (list.getAdapter().getItem(i) == p) {
                // Selecting the row scrolls it into view, and idling the looper lets layout place
                // it so getChildAt can reach it.
                list.setSelection(i);
                ShadowLooper.idleMainLooper();
                return i;
            }
        }
    }

    private void tap(int key) {
        tap(pref(key));
    }

    private void tap(Preference p) {
        shadowOf(settings.getListView()).performItemClick(position(p));
        ShadowLooper.idleMainLooper();
    }

    private View row(int key) {
        ListView list = settings.getListView();
        // ListView children cover only the visible rows, so the adapter position is shifted by the
        // first visible one.
        return list.getChildAt(position(pref(key)) - list.getFirstVisiblePosition());
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private boolean checked(int key) {
        // Orientation rows show their state in a custom check box, so that view is read rather
        // than the preference.
        return ((CheckedTextView) row(key).findViewById(R.id.check_box)).isChecked();
    }

    private static void newProcess() throws Exception {
        // Clearing the field by reflection makes the next App.current() build a fresh instance, as
        // a new process would, from only what was persisted.
        Field app = App.class.getDeclaredField("_app");
        app.setAccessible(true);
        app.set(null, null);
    }

    @Test
    public void settingsScreenShowsTheSession() {
        openSettings();
        assertEquals("Сервер: http://localhost:" + server.getPort(), pref(R.string.settings_key_remote_server).getSummary());
        assertEquals("Иванов Иван Иванович", pref(R.string.settings_key_sign_out).getSummary());
        assertEquals("Москва, Тверская", pref(R.string.settings_key_select_branch).getSummary());
        // Landscape is the setting shown before any choice is made.
        assertFalse(checked(R.string.settings_key_portrait_orientation));
        assertTrue(checked(R.string.settings_key_landscape_orientation));
        assertEquals(settings.getString(R.string.title_settings), main.getSupportActionBar().getTitle());
    }

    @Test
    public void signOutAfterConfirmingReturnsToLogin() throws Exception {
        openSettings();
        tap(R.string.settings_key_sign_out);
        // The negative button cancels, so the session and the activity both stay.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(App.current().isLoggedIn());
        assertFalse(main.isFinishing());

        tap(R.string.settings_key_sign_out);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The positive button starts LoginActivity and finishes main; the restart check then shows
        // the sign-out was persisted.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        newProcess();
        assertFalse(App.current().isLoggedIn());
    }

    @Test
    public void settingsOutliveASignOut() throws Exception {
        openSettings();
        row(R.string.settings_key_portrait_orientation).findViewById(R.id.main_layout).performClick();
        tap(R.string.settings_key_sign_out);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        newProcess();
        // Orientation chosen before the sign-out is still set after the restart, so signing out
        // keeps the settings.
        assertTrue(App.current().getPortraitOrientation());
    }

    private void chooseServer(int position) {
        tap(R.string.settings_key_remote_server);
        Dialog list = latestDialog();
        // Picks a row in the server list and confirms; the change is checked against that server
        // before it takes effect.
        shadowOf((ListView) list.findViewById(R.id.servers_list)).performItemClick(position);
        press(list, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void changeServerChecksTheConfiguredServers() throws Exception {
        openSettings();
        // Config names the stand-in on ports 8090-8092; while nothing answers there, the server stays.
        chooseServer(0);
        // The check runs behind a progress dialog; once it closes with no answer, the server name
        // stays the test server's.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitFor(() -> !progress.isShowing());
        assertEquals("http://localhost:" + server.getPort(), App.getServerName());

        // A server started on 8090 makes position 0 answer, while position 1 on 8091 still does
        // not.
        SalesServer configured = SalesServer.start(8090);
        try {
            // Only the first answers: the second is told to be down.
            chooseServer(1);
            waitFor(() -> settings.getString(R.string.server_down).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("http://localhost:" + server.getPort(), App.getServerName());
            chooseServer(0);
            // The switch happens once 8090 answers, and the preference summary follows the new
            // name.
            waitFor(() -> "http://localhost:8090".equals(App.getServerName()));
            assertEquals("Сервер: http://localhost:8090", pref(R.string.settings_key_remote_server).getSummary());
            // Synchronization follows in the same progress dialog.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            configured.stop();
        }
    }

    @Test
    public void changeBranchStoresTheChosenBranch() throws Exception {
        openSettings();
        tap(R.string.settings_key_select_branch);
        waitFor(() -> latestDialog().findViewById(R.id.settings_select_branch_list) != null);
        ListView branches = (ListView) latestDialog().findViewById(R.id.settings_select_branch_list);
        // The test data has three branches, and the filter field stays hidden for this list.
        assertEquals(3, branches.getAdapter().getCount());
        assertEquals(View.GONE, latestDialog().findViewById(R.id.settings_select_branch_filter).getVisibility());
        shadowOf(branches).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals("Москва, Ленинский", pref(R.string.settings_key_select_branch).getSummary());
        assertEquals("B0000000000000000000000000000002", App.current().getBranch().getId());
        newProcess();
        // The branch id survives the restart, so it was stored and not only held in memory.
        assertEquals("B0000000000000000000000000000002", App.current().getBranch().getId());
    }

    @Test
    public void scannerOrientationAndVibrationAreStored() throws Exception {
        openSettings();
        row(R.string.settings_key_portrait_orientation).findViewById(R.id.main_layout).performClick();
        assertTrue(App.current().getPortraitOrientation());
        assertTrue(checked(R.string.settings_key_portrait_orientation));
        assertFalse(checked(R.string.settings_key_landscape_orientation));
        newProcess();
        assertTrue(App.current().getPortraitOrientation());

        // Vibration is a plain preference under the literal key "preferences_vibrate" in the
        // default shared preferences; a tap turns it from false to true.
        tap(settings.findPreference("preferences_vibrate"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("preferences_vibrate", false));
    }

    @Test
    public void loginScreenDialogSetsTheServer() {
        // The login activity is built without signing in, and its dialog is found by the literal
        // tag "DialogChangeServer".
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_change_server).performClick();
        ShadowLooper.idleMainLooper();
        Fragment dialog = login.getSupportFragmentManager().findFragmentByTag("DialogChangeServer");
        ListView servers = (ListView) dialog.getView().findViewById(R.id.servers_list);
        // No server row is checked when the dialog opens.
        assertEquals(-1, servers.getCheckedItemPosition());
        shadowOf(servers).performItemClick(2);
        dialog.getView().findViewById(R.id.btn_save).performClick();
        // Row 2 is the third configured server, on port 8092; saving it from the login screen sets
        // it even though nothing answers there.
        assertEquals("http://localhost:8092", App.getServerName());
    }
}
