/*
 * Robolectric tests for inventory document 201 after it has been opened through the Journal. Codes
 * are counted via the search field, hardware key events and the camera scanner, and the screen
 * answers each scan with an AUDIO_ACTION broadcast. The tests also cover saving counts to the
 * server, reset, scanner mode, the comment, printing and closing. Results are checked in three
 * places: the displayed lines, the local SQLite tables through sql(), and the fake server's JSON.
 * Helpers from the other document tests open the inventory, read its lines and wait for dialogs by
 * tag.
 */
package com.pelrero.websales.app.ui.fragment.document;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.pelrero.websales.app.AppTestBase;
import com.pelrero.websales.app.MainActivity;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.ui.dialog.DialogConfirm;
import com.pelrero.websales.app.ui.dialog.DialogEditComment;
import com.pelrero.websales.app.ui.dialog.DialogInventoryList;
import com.pelrero.websales.app.ui.dialog.DialogPrintInventoryDocument;
import com.pelrero.websales.app.ui.dialog.DialogScannerMode;
import com.pelrero.websales.app.ui.fragment.ToolsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.pelrero.websales.app.ui.fragment.document.DocumentsFragmentTest.dialog;
import static com.pelrero.websales.app.ui.fragment.document.InventorySearchFragmentTest.lines;
import static com.pelrero.websales.app.ui.fragment.document.InventorySearchFragmentTest.openInventory;
import static com.pelrero.websales.app.ui.fragment.document.InventorySearchFragmentTest.sql;
import static com.pelrero.websales.app.ui.fragment.document.InventorySearchFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Counting, saving, resetting, scanner mode, comment, print and close of an inventory. */
public class InventoryDocumentFragmentTest extends AppTestBase {

    /** Types a code into the screen's search field. */
    static void type(MainActivity main, String code) {
        // The options menu is built after the screen opens, so the search item is waited for
        // before use.
        waitFor(() -> shadowOf(main).getOptionsMenu() != null && shadowOf(main).getOptionsMenu().findItem(R.id.menu_search) != null);
        MenuItem item = shadowOf(main).getOptionsMenu().findItem(R.id.menu_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(code, true);
        // Idling runs the work posted by the submit before the caller checks results.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the scanner from the menu and returns its start. */
    static ShadowActivity.IntentForResult scanner(MainActivity main) {
        clickMenu(main, R.id.menu_barcode);
        // The scanner is started for a result; the check ensures the menu item launched the
        // capture activity and not something else.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        return scan;
    }

    /** AUDIO_TYPE of every AUDIO_ACTION broadcast the screen sent. */
    static List<Integer> answers() {
        List<Integer> l = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("AUDIO_ACTION".equals(i.getAction())) l.add(i.getIntExtra("AUDIO_TYPE", -1));
        return l;
    }

    JsonObject serverLine(int line) {
        // Reads the live server record each call, so it reflects what the latest save sent; it
        // returns null when no line has that number.
        for (JsonElement e : server.find("inventory", "id", "1A000000000000000000000000000201").getAsJsonArray("li"))
            if (e.getAsJsonObject().get("line").getAsInt() == line) return e.getAsJsonObject();
        return null;
    }

    @Test
    public void aTypedOrScannedCodeCountsItsLineAndTheScannerIsAnswered() {
        MainActivity main = signIn();
        openInventory(main, "201");
        type(main, "2000001");
        waitFor(() -> lines(main).contains("2 2000001 1"));
        ShadowActivity.IntentForResult scan = scanner(main);
        Activity capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(scan.intent).putExtra(CaptureActivity.EXTRA_CODE, "4601234567891")).setup().get();
        waitFor(() -> lines(main).contains("3 2000002 1"));
        // The capture activity closes itself once the code is handed over.
        waitFor(capture::isFinishing);
        // Each successful count so far, typed and scanned, answered with type 0.
        assertEquals(Arrays.asList(0, 0), answers());
        type(main, "7777777");
        waitFor(() -> answers().size() == 3);
        // An unknown code answers with type 2 and counts nothing.
        assertEquals(Arrays.asList(0, 0, 2), answers());
        assertEquals(Arrays.asList("1 0 0", "2 1 1", "3 1 1", "4 0 0"), sql("select line || ' ' || actual_amount || ' ' || was_update from inventory_lines order by line"));
        // Any count marks the whole document as changed.
        assertEquals(Collections.singletonList("1"), sql("select was_change from inventory_document"));
    }

    @Test
    public void severalMatchesOfAHardwareOrCameraScanAreOfferedInAListAndTheChosenOneIsCounted() {
        // Giving a second product the same barcode makes that code match two products.
        server.find("products", "id", "F0000000000000000000000000000005").getAsJsonArray("barcodes").add("4601234567890");
        MainActivity main = signIn();
        openInventory(main, "201");
        for (char c : "4601234567890\n".toCharArray())
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + c - '0'));
        Fragment otg = dialog(main, DialogInventoryList.TAG);
        // Both matching products are offered rather than one being counted.
        assertEquals(2, ((ListView) otg.getView().findViewById(R.id.products_list)).getAdapter().getCount());
        otg.getView().findViewById(R.id.btn_cancel).performClick();
        ShadowActivity.IntentForResult scan = scanner(main);
        Activity capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(scan.intent).putExtra(CaptureActivity.EXTRA_CODE, "4601234567890")).setup().get();
        waitFor(capture::isFinishing);
        // The ambiguous key scan and camera scan both answered with type 1.
        assertEquals(Arrays.asList(1, 1), answers());
        // The capture result is delivered to the activity explicitly, which makes the screen offer
        // the matching products again.
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        ListView offered = (ListView) dialog(main, DialogInventoryList.TAG).getView().findViewById(R.id.products_list);
        assertEquals(2, offered.getAdapter().getCount());
        shadowOf(offered).performItemClick(1);
        waitFor(() -> lines(main).contains("3 2000002 1"));
        assertEquals(Arrays.asList("0", "1"), sql("select actual_amount from inventory_lines where line in (2, 3) order by line"));
    }

    @Test
    public void savingSendsTheCountsToTheServer() {
        MainActivity main = signIn();
        openInventory(main, "201");
        type(main, "2000001");
        waitFor(() -> lines(main).contains("2 2000001 1"));
        type(main, "2000001");
        // Typing the same code twice adds to the count instead of replacing it.
        waitFor(() -> lines(main).contains("2 2000001 2"));
        clickMenu(main, R.id.action_document_save);
        waitFor(() -> main.getString(R.string.inventory_was_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, serverLine(2).get("actual_amount").getAsInt());
        assertEquals(0, serverLine(1).get("actual_amount").getAsInt());
        // After a successful save both the document's change flag and every line's update flag are
        // cleared.
        assertEquals(Collections.singletonList("0"), sql("select was_change from inventory_document"));
        assertEquals(Collections.singletonList("0"), sql("select sum(was_update) from inventory_lines"));
    }

    @Test
    public void resetClearsEveryActualAmountAfterConfirmation() {
        MainActivity main = signIn();
        openInventory(main, "201");
        type(main, "1000001");
        waitFor(() -> lines(main).contains("1 1000001 1"));
        clickMenu(main, R.id.action_document_clear);
        dialog(main, DialogConfirm.TAG).getView().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> lines(main).contains("1 1000001 0"));
        // Reset sets each line's amount to zero but marks it updated, so the zeros are sent on the
        // next save.
        assertEquals(Arrays.asList("0 1", "0 1", "0 1", "0 1"), sql("select actual_amount || ' ' || was_update from inventory_lines"));
    }

    @Test
    public void scannerModeChoosesMultiScanWithItsDelayAndBack() {
        MainActivity main = signIn();
        openInventory(main, "201");
        clickMenu(main, R.id.action_document_scanner_mode);
        Fragment mode = dialog(main, DialogScannerMode.TAG);
        mode.getView().findViewById(R.id.multi_scanner_wrapper).performClick();
        ((SeekBar) mode.getView().findViewById(R.id.multi_scanner_delay)).setProgress(4);
        mode.getView().findViewById(R.id.btn_save).performClick();
        Intent multi = scanner(main).intent;
        assertTrue(multi.getBooleanExtra(IntentIntegrator.EXTRA_MULTI_SCAN, false));
        assertEquals(5000, multi.getLongExtra(IntentIntegrator.EXTRA_DELAY, 0));
        clickMenu(main, R.id.action_document_scanner_mode);
        mode = dialog(main, DialogScannerMode.TAG);
        mode.getView().findViewById(R.id.single_scanner_wrapper).performClick();
        mode.getView().findViewById(R.id.btn_save).performClick();
        // The default passed is true, so the check fails unless the extra is present and false.
        assertTrue(!scanner(main).intent.getBooleanExtra(IntentIntegrator.EXTRA_MULTI_SCAN, true));
    }

    @Test
    public void theCommentIsSavedOnTheServerLocallyAndShownInItsTab() {
        MainActivity main = signIn();
        openInventory(main, "201");
        clickMenu(main, R.id.action_document_edit_comment);
        Fragment edit = dialog(main, DialogEditComment.TAG);
        ((EditText) edit.getView().findViewById(R.id.dialog_edit_comment_editor)).setText("Пересчёт витрины");
        edit.getView().findViewById(R.id.btnSave).performClick();
        waitFor(() -> sql("select comment from inventory_document").contains("Пересчёт витрины"));
        assertEquals("Пересчёт витрины", server.find("inventory", "id", "1A000000000000000000000000000201").get("co").getAsString());
        assertEquals("Пересчёт витрины", text(main, R.id.view_document_comment));
    }

    /** Opens the print dialog from the menu and waits for its printers. */
    private static Fragment printDialog(MainActivity main) {
        clickMenu(main, R.id.action_document_print);
        Fragment print = dialog(main, DialogPrintInventoryDocument.TAG);
        // The printer list fills asynchronously; the dialog is returned only once its spinner has
        // an adapter.
        waitFor(() -> ((Spinner) print.getView().findViewById(R.id.dialog_print_document_spinner)).getAdapter() != null);
        return print;
    }

    @Test
    public void printingSavesTheCountsAndReachesThePrinter() {
        MainActivity main = signIn();
        openInventory(main, "201");
        type(main, "2000002");
        waitFor(() -> lines(main).contains("3 2000002 1"));
        Fragment print = printDialog(main);
        print.getView().findViewById(R.id.dialog_print_document_btnPrint).performClick();
        // The fake server records each print request in printJobs; exactly one job is expected.
        waitFor(() -> server.data().has("printJobs") && server.data().getAsJsonArray("printJobs").size() == 1);
        JsonObject job = server.data().getAsJsonArray("printJobs").get(0).getAsJsonObject();
        assertEquals("inventory", job.get("form").getAsString());
        assertEquals("1A000000000000000000000000000201", job.get("docId").getAsString());
        assertTrue(job.get("text").getAsString().contains("000201"));
        assertEquals(1, serverLine(3).get("actual_amount").getAsInt());
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(DialogPrintInventoryDocument.TAG) == null);
    }

    @Test
    public void printingWithoutTheServerTellsWhyNothingIsPrinted() {
        MainActivity main = signIn();
        openInventory(main, "201");
        Fragment print = printDialog(main);
        // Pointing the app at an unreachable port makes the save before printing fail.
        App.current().setServerName("localhost:1"); // the save finds no server
        print.getView().findViewById(R.id.dialog_print_document_btnPrint).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(DialogPrintInventoryDocument.TAG) == null);
        assertEquals(main.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
        // With the save failed, no print request reached the server and the dialog still closes.
        assertFalse(server.data().has("printJobs"));
    }

    @Test
    public void closingAChangedDocumentAsksThenClearsTheLocalTablesAndReturnsToTools() {
        MainActivity main = signIn();
        openInventory(main, "201");
        type(main, "2000001");
        waitFor(() -> lines(main).contains("2 2000001 1"));
        clickMenu(main, R.id.action_document_close);
        // Confirmation is required because the document has unsaved counts.
        dialog(main, DialogConfirm.TAG).getView().findViewById(R.id.btn_ok).performClick();
        assertTrue(screen(main) instanceof ToolsFragment);
        // Closing empties both local inventory tables, not just the screen.
        assertEquals(Collections.singletonList("0"), sql("select count(*) from inventory_document"));
        assertEquals(Collections.singletonList("0"), sql("select count(*) from inventory_lines"));
    }
}
