/*
 * Robolectric tests for the price-tag checking screen. Each test signs in, opens the screen from
 * the drawer and feeds it codes in one of three ways: as a camera-scanner result, as SEARCH_CODE
 * broadcasts or as a typed search. It then checks the tab counters, the toasts, the rows in the
 * local pricetags and fabric tables, and what reached the server. The screen does its loading in
 * background tasks, so every check of the tabs, kinds or rows polls with waitFor on plain strings
 * built by the helpers. The helper open expects an empty store, because it waits for all three
 * counters to be zero.
 */
package com.pelrero.websales.app.ui.fragment.pricetags;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.pelrero.websales.app.AppTestBase;
import com.pelrero.websales.app.MainActivity;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.db.DatabaseHelper;
import com.pelrero.websales.app.ui.adapter.PricetagsPagerAdapter;
import com.pelrero.websales.app.ui.dialog.DialogScannerMode;
import com.pelrero.websales.app.ui.fragment.pricetags.detail.PricetagsCheckedFragment;
import com.pelrero.websales.app.ui.fragment.pricetags.detail.PricetagsErrorsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PricetagsFragmentTest extends AppTestBase {
    /**
     * Price-tag codes passed to the scanner. CASE adds a second kind, "Чехлы", next to the
     * smartphone's "Смартфоны".
     */
    private static final String SMARTPHONE = "1000001000034990_", IPHONE = "1000002016" + "69990_", CASE = "2000001000000990_";

    /** Scans a price tag with the camera scanner: the menu starts the scanner, its answer comes back. */
    private static void scan(MainActivity main, String code) {
        // The menu click has to come first, because it starts the scanner activity that
        // getNextStartedActivityForResult takes. The reply carries the code under EXTRA_RESULT,
        // which is how the plain, non-search scanner answers.
        shadowOf(main).clickMenuItem(R.id.menu_barcode);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(IntentIntegrator.EXTRA_RESULT, code));
    }

    /** The texts of the three tabs: checked, errors on the showcase, errors not on the showcase. */
    private static String tabs(PricetagsFragment f) {
        // The strip is the first child of the tabs view. Only its first three children are read
        // and joined with "|", giving for example "Проверено (1)|На витрине (1)|Нет на витрине
        // (0)".
        ViewGroup strip = (ViewGroup) ((ViewGroup) f.getView().findViewById(R.id.tabs)).getChildAt(0);
        String s = "";
        for (int i = 0; i < 3; i++) s += ((TextView) strip.getChildAt(i)).getText() + (i < 2 ? "|" : "");
        return s;
    }

    /** The local tables: price-tag rows code:count:on_showcase:fabric (regular item first), then the kinds. */
    private static List<String> rows(MainActivity main) {
        List<String> l = new ArrayList<>();
        // Sorting on the single text column puts price-tag rows, which start with digits, before
        // the "kind …" rows. Rows of one code sort by count, so "1000001:0:1:1" comes before
        // "1000001:1:1:1".
        Cursor c = new DatabaseHelper(main).getReadableDatabase().rawQuery("select code || ':' || count || ':' || on_showcase || ':'"
                + " || fabric_id from pricetags union all select 'kind ' || id || ' ' || name from fabric order by 1", null);
        while (c.moveToNext()) l.add(c.getString(0));
        c.close();
        return l;
    }

    private static String kinds(PricetagsFragment f) {
        ViewGroup flow = (ViewGroup) f.getView().findViewById(R.id.fabrics);
        String s = "";
        // Each child's text gets a trailing ";", so two kinds read "Смартфоны;Чехлы;" and the
        // empty screen's single hint reads "Нет видов товаров;".
        for (int i = 0; i < flow.getChildCount(); i++) s += ((TextView) flow.getChildAt(i)).getText() + ";";
        return s;
    }

    /** The products a tab shows: each load gives it a new list. */
    private static Object products(PricetagsPagerAdapter tabs, int tab) {
        Fragment page = tabs.getItem(tab);
        // Any page that is not the checked tab is cast to the errors fragment. The list is
        // returned as Object because callers only compare it by reference with an earlier one.
        return page instanceof PricetagsCheckedFragment ? ((PricetagsCheckedFragment) page).getProducts() : ((PricetagsErrorsFragment) page).getProducts();
    }

    private static PricetagsFragment open(MainActivity main) {
        // Drawer item 8 opens this screen. Because of the wait for all-zero counts, open only fits
        // an empty store, so the reopening test calls openDrawerItem itself.
        PricetagsFragment f = (PricetagsFragment) openDrawerItem(main, 8);
        waitFor(() -> tabs(f).equals("Проверено (0)|На витрине (0)|Нет на витрине (0)"));
        return f;
    }

    private static PricetagsFragment scanned(MainActivity main, String code, String tabs) {
        // The fragment is taken before the scan, so the same instance is polled for the expected
        // tab text and then returned.
        PricetagsFragment f = (PricetagsFragment) screen(main);
        scan(main, code);
        waitFor(() -> tabs(f).equals(tabs));
        return f;
    }

    @Test
    public void scanningSortsTheKindIntoTheTabs() {
        MainActivity main = signIn();
        PricetagsFragment f = open(main);
        waitFor(() -> kinds(f).equals("Нет видов товаров;")); // the kinds load in a task of their own
        // The smartphone's tag is scanned; the markdown smartphone is on the showcase but its tag is not found yet.
        scanned(main, SMARTPHONE, "Проверено (1)|На витрине (1)|Нет на витрине (0)");
        assertEquals("Товар найден", ShadowToast.getTextOfLatestToast());
        // One scan stores three rows of kind 1: the scanned code with count 1, a second 1000001
        // row with count 0, and 1000002 with count 0 and on_showcase 0.
        assertEquals(Arrays.asList("1000001:0:1:1", "1000001:1:1:1", "1000002:0:0:1", "kind 1 Смартфоны"), rows(main));
        waitFor(() -> kinds(f).equals("Смартфоны;"));
        // A multi-scan scanner broadcasts each code and hears back whether it was found.
        main.sendBroadcast(new Intent("SEARCH_CODE").putExtra("CODE_RESULT", "&78901227990"));
        waitFor(() -> tabs(f).equals("Проверено (2)|На витрине (0)|Нет на витрине (0)"));
        // 1000002 has on_showcase 0, so counting it puts it in the not-on-showcase tab, not the
        // checked one.
        main.sendBroadcast(new Intent("SEARCH_CODE").putExtra("CODE_RESULT", IPHONE));
        waitFor(() -> tabs(f).equals("Проверено (2)|На витрине (0)|Нет на витрине (1)"));
        assertEquals(Arrays.asList("1000001:1:1:1", "1000001:1:1:1", "1000002:1:0:1", "kind 1 Смартфоны"), rows(main));
        List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
        Intent audio = null;
        // The loop keeps the last AUDIO_ACTION broadcast, which answers the final code. Type 0 is
        // "found" in the scanner's answer codes, and the -1 default would expose a missing extra.
        // If no such broadcast was sent, audio stays null and the assertion throws.
        for (Intent i : sent) if ("AUDIO_ACTION".equals(i.getAction())) audio = i;
        assertEquals(0, audio.getIntExtra("AUDIO_TYPE", -1));
    }

    @Test
    public void markdownTagWithTheTwoLetterPrefixIsFound() {
        MainActivity main = signIn();
        open(main);
        scanned(main, "md7890123_27990", "Проверено (1)|На витрине (1)|Нет на витрине (0)");
        assertEquals("Товар найден", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showcaseFlagIsSetFromTheErrorTab() {
        MainActivity main = signIn();
        open(main);
        // With IPHONE scanned first, nothing of 1000001 is counted: two rows wait in the showcase
        // tab and the counted 1000002 is in the third tab.
        PricetagsFragment f = scanned(main, IPHONE, "Проверено (0)|На витрине (2)|Нет на витрине (1)");
        ViewPager pager = (ViewPager) f.getView().findViewById(R.id.pager);
        // Pager item 2 is the not-on-showcase tab, and its only row is 1000002.
        ListView list = (ListView) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView()
                .findViewById(R.id.fragment_pricelist_erorrs_products_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1000002", ((TextView) row.findViewById(R.id.product_code)).getText().toString());
        row.findViewById(R.id.product_on_showcase).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Выставить товар на витрину?", shadowOf(dialog).getMessage().toString());
        // Yes saves the flag on the server and reloads the tabs from the local tables at once; the save's
        // own reload is skipped for a tab still loading. As on a device, the server answers after the
        // local reloads: it waits (the stand-in serves under its lock) until each tab has a new list.
        PricetagsPagerAdapter tabs = (PricetagsPagerAdapter) pager.getAdapter();
        // The lists are kept so the wait can recognise each tab's reload by reference, not by
        // content.
        List<Object> shown = Arrays.asList(products(tabs, 0), products(tabs, 1), products(tabs, 2));
        // The click and the whole wait run while the server's lock is held. The server's answer to
        // the save can only follow once the block ends, and the final counters are checked outside
        // it.
        synchronized (server) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> products(tabs, 0) != shown.get(0) && products(tabs, 1) != shown.get(1) && products(tabs, 2) != shown.get(2));
        }
        // Once the answer is in, 1000002 is counted and on the showcase, so it leaves the third
        // tab and the checked count becomes 1.
        waitFor(() -> tabs(f).equals("Проверено (1)|На витрине (2)|Нет на витрине (0)"));
        assertTrue(rows(main).contains("1000002:1:1:1"));
        // After the save, the server's record for code 1000002 lists branch B…1 in its osc array.
        assertTrue(server.find("products", "c", "1000002").getAsJsonArray("osc").toString().contains("B0000000000000000000000000000001"));
    }

    @Test
    public void uploadSendsTheScansAndClearsTheStore() {
        MainActivity main = signIn();
        open(main);
        PricetagsFragment f = scanned(main, SMARTPHONE, "Проверено (1)|На витрине (1)|Нет на витрине (0)");
        // The clear/upload panel is visible once something has been scanned.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.llClearUploadButtonsPanel).getVisibility());
        f.getView().findViewById(R.id.llUploadField).performClick();
        waitFor(() -> rows(main).isEmpty());
        // The upload is the first entry in the server's priceTags list, and only its data object
        // is checked.
        JsonObject sent = server.data().getAsJsonArray("priceTags").get(0).getAsJsonObject().getAsJsonObject("data");
        assertEquals("[{\"id\":\"1\",\"name\":\"Смартфоны\"}]", sent.get("wares").toString());
        // Of the three stored rows, only the one with count 1 is sent, with price 34990.
        assertEquals("[{\"id\":\"F0000000000000000000000000000001\",\"code\":\"1000001\",\"guid\":\"\",\"price\":34990,\"count\":1,\"sunbed\":false}]",
                sent.get("products").toString());
        assertEquals("F0000000000000000000000000000001", sent.get("lastSelectedProductId").getAsString());
        assertEquals("Данные отправлены", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A successful upload empties the local tables and resets all three counters.
        waitFor(() -> tabs(f).equals("Проверено (0)|На витрине (0)|Нет на витрине (0)"));
    }

    @Test
    public void clearingOneKindKeepsTheOthers() {
        MainActivity main = signIn();
        open(main);
        scanned(main, SMARTPHONE, "Проверено (1)|На витрине (1)|Нет на витрине (0)");
        PricetagsFragment f = scanned(main, CASE, "Проверено (1)|На витрине (1)|Нет на витрине (1)");
        waitFor(() -> kinds(f).equals("Смартфоны;Чехлы;"));
        ListView clear = (ListView) f.getView().findViewById(R.id.listForClear);
        f.getView().findViewById(R.id.llClearField).performClick();
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Item 2 of the clear list is the kind "Чехлы". Choosing it removes only that kind's rows.
        assertEquals("Чехлы", clear.getAdapter().getItem(2));
        shadowOf(clear).performItemClick(2);
        waitFor(() -> kinds(f).equals("Смартфоны;"));
        // These rows match those after the smartphone scan alone, so the case's rows and its kind
        // are gone.
        assertEquals(Arrays.asList("1000001:0:1:1", "1000001:1:1:1", "1000002:0:0:1", "kind 1 Смартфоны"), rows(main));
        waitFor(() -> tabs(f).equals("Проверено (1)|На витрине (1)|Нет на витрине (0)")); // the tabs reload in tasks of their own
    }

    @Test
    public void scannerModeMakesTheScannerScanMany() {
        MainActivity main = signIn();
        open(main);
        shadowOf(main).clickMenuItem(R.id.menu_barcode);
        // The default of true makes this fail if the extra is missing. The first scanner start has
        // to carry multi-scan false explicitly.
        assertFalse(shadowOf(main).getNextStartedActivityForResult().intent.getBooleanExtra(IntentIntegrator.EXTRA_MULTI_SCAN, true));
        shadowOf(main).clickMenuItem(R.id.menu_scanner_mode);
        screen(main);
        // The scanner-mode dialog is looked up by its tag. Its multi-scanner option is picked and
        // then saved.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(DialogScannerMode.TAG);
        dialog.getDialog().findViewById(R.id.multi_scanner_wrapper).performClick();
        dialog.getDialog().findViewById(R.id.btn_save).performClick();
        shadowOf(main).clickMenuItem(R.id.menu_barcode);
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        // Here the defaults are false, so both extras must have been set to true after the
        // multi-scanner choice was saved.
        assertTrue(scanner.getBooleanExtra(IntentIntegrator.EXTRA_MULTI_SCAN, false));
        assertTrue(scanner.getBooleanExtra(IntentIntegrator.EXTRA_SEARCH, false));
    }

    @Test
    public void badScansAreToldAndUncheckedPricesMarkedForPrinting() {
        MainActivity main = signIn();
        open(main);
        scan(main, "12345");
        // Checked without waiting: the error toast for this code is already showing when scan
        // returns.
        assertEquals("Ошибка сканирования", ShadowToast.getTextOfLatestToast());
        scan(main, "9999999000000100_");
        // This code is not rejected at once like the previous one, but it is still reported as not
        // found and stores nothing.
        waitFor(() -> "Товар не найден".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rows(main).isEmpty());
        // A code typed in the search has no price to compare: the tag is to be printed.
        Menu menu = shadowOf(main).getOptionsMenu();
        // The search item is expanded before the query is set. Submitting "1000002" gives the same
        // counts as scanning IPHONE into an empty store.
        menu.performIdentifierAction(R.id.menu_search, 0);
        ((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("1000002", true);
        waitFor(() -> tabs((PricetagsFragment) screen(main)).equals("Проверено (0)|На витрине (2)|Нет на витрине (1)"));
        // The tag says 30000 while the price is 34990: it is to be printed again.
        PricetagsFragment f = scanned(main, "1000001000030000_", "Проверено (1)|На витрине (1)|Нет на витрине (1)");
        ListView checked = (ListView) ((PricetagsPagerAdapter) ((ViewPager) f.getView().findViewById(R.id.pager)).getAdapter())
                .getItem(0).getView().findViewById(R.id.fragment_pricelist_checked_products_list);
        ImageView mark = (ImageView) checked.getAdapter().getView(0, null, checked).findViewById(R.id.send_to_print);
        // Both the view alpha and the image alpha are full, so the print mark on the first checked
        // row is shown active.
        assertEquals(1f, mark.getAlpha(), 0);
        assertEquals(255, mark.getImageAlpha());
        List<String> l = new ArrayList<>();
        Cursor c = new DatabaseHelper(main).getReadableDatabase()
                .rawQuery("select code || ':' || scan_price || ':' || is_send_to_print from pricetags where count = 1 order by 1", null);
        while (c.moveToNext()) l.add(c.getString(0));
        c.close();
        // The searched code has no scanned price and is stored with -1. Both counted rows are
        // flagged for printing.
        assertEquals(Arrays.asList("1000001:30000.0:1", "1000002:-1.0:1"), l);
    }

    @Test
    public void storedDataOfAnEarlierDayOrAnotherBranchIsClearedOnOpening() {
        MainActivity main = signIn();
        open(main);
        scanned(main, SMARTPHONE, "Проверено (1)|На витрине (1)|Нет на витрине (0)");
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // Data saved just now for branch B…1 is kept when the screen is reopened.
        prefs.edit().putLong(PricetagsFragment.SAVED_DATA_TIME, System.currentTimeMillis())
                .putString("savedCurrentBranchId", "B0000000000000000000000000000001").commit();
        // openDrawerItem is called directly here because open would wait for empty tabs.
        PricetagsFragment f = (PricetagsFragment) openDrawerItem(main, 8);
        waitFor(() -> tabs(f).equals("Проверено (1)|На витрине (1)|Нет на витрине (0)"));
        // The three price-tag rows and the one kind row are still there.
        assertEquals(4, rows(main).size());
        // Only the saved branch changes, and reopening clears the store.
        prefs.edit().putString("savedCurrentBranchId", "B0000000000000000000000000000002").commit();
        openDrawerItem(main, 8);
        waitFor(() -> rows(main).isEmpty());
        scanned(main, SMARTPHONE, "Проверено (1)|На витрине (1)|Нет на витрине (0)");
        // The time is set two days back (2 × 86400000 ms = 48 hours) and the branch is back to
        // B…1. The age alone now clears the store.
        prefs.edit().putLong(PricetagsFragment.SAVED_DATA_TIME, System.currentTimeMillis() - 2 * 86400000L)
                .putString("savedCurrentBranchId", "B0000000000000000000000000000001").commit();
        openDrawerItem(main, 8);
        waitFor(() -> rows(main).isEmpty());
    }
}
