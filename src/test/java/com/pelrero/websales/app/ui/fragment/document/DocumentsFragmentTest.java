/*
 * Robolectric tests for the documents screen: its three list types chosen through action bar
 * navigation, pages of twenty rows, the My and Journal filter dialogs and how they persist, and
 * which taps open a document or are refused. The helpers read the list of the page the pager
 * currently shows and compare its document numbers sorted, retrying until the asynchronous load
 * matches. Some tests first change the fake server's JSON data, adding, marking or later deleting
 * documents, before or after sign-in, to drive paging and refusal cases. The static helpers are
 * reused by the inventory tests in the same package.
 */
package com.pelrero.websales.app.ui.fragment.document;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelrero.websales.app.AppTestBase;
import com.pelrero.websales.app.MainActivity;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.ui.dialog.DialogDateChoise;
import com.pelrero.websales.app.ui.dialog.DialogDocumentFilters;
import com.pelrero.websales.app.ui.dialog.DialogJournalFilter;
import com.pelrero.websales.app.ui.dialog.DialogPageChange;
import com.pelrero.websales.app.ui.fragment.document.detail.ViewDocumentFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The My, Site and Journal lists, their pages and filters. */
public class DocumentsFragmentTest extends AppTestBase {

    static ViewPager pager(MainActivity main) {
        return (ViewPager) screen(main).getView().findViewById(R.id.fragment_documents_pager);
    }

    /** The list of the page the pager shows. */
    static ListView list(MainActivity main) {
        ViewPager pager = pager(main);
        // With no pages yet the list is null, which numbers() treats as empty.
        if (pager.getAdapter().getCount() == 0) return null;
        // instantiateItem is called to get the fragment at the current position; its view may not
        // exist yet, which also gives null.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.fragment_documents_list);
    }

    /** The document numbers a list shows, sorted. */
    static List<String> numbers(ListView list) {
        List<String> l = new ArrayList<>();
        // A null list or adapter yields an empty list instead of failing, so waitRows can keep
        // polling during loading.
        for (int k = 0; list != null && list.getAdapter() != null && k < list.getAdapter().getCount(); k++)
            l.add(((TextView) list.getAdapter().getView(k, null, list).findViewById(R.id.fragment_documents_row_number)).getText().toString());
        // Sorting makes the comparison independent of display order; expected numbers must
        // therefore be passed in sorted order.
        Collections.sort(l);
        return l;
    }

    static void waitRows(MainActivity main, String... expected) {
        List<String> e = Arrays.asList(expected);
        try {
            // Polls until the visible page shows exactly the expected numbers.
            waitFor(() -> numbers(list(main)).equals(e));
        } catch (AssertionError timedOut) {
            // On timeout the check is repeated as assertEquals, so the failure shows the expected
            // and actual number lists instead of a bare timeout.
            assertEquals(e, numbers(list(main)));
        }
    }

    /** Opens the Journal list and waits for its rows. */
    static void openJournal(MainActivity main) {
        openDrawerItem(main, 2);
        // Navigation item 2 is the Journal list, as the first test confirms through
        // getDocumentsListType.
        main.getSupportActionBar().setSelectedNavigationItem(2);
        waitRows(main, "000101", "000102", "000103", "000106");
    }

    static int position(ListView list, String number) {
        for (int k = 0; k < list.getAdapter().getCount(); k++)
            if (((TextView) list.getAdapter().getView(k, null, list).findViewById(R.id.fragment_documents_row_number)).getText().toString().equals(number)) return k;
        // An AssertionError makes a missing number fail the test with that number in the message.
        throw new AssertionError(number + " not listed");
    }

    static Fragment dialog(MainActivity main, String tag) {
        Fragment[] d = new Fragment[1];
        // The one-element array lets the lambda hand the found fragment out; the wait also needs
        // its view, because a dialog is found by tag before its view exists.
        waitFor(() -> (d[0] = main.getSupportFragmentManager().findFragmentByTag(tag)) != null && d[0].getView() != null);
        return d[0];
    }

    @Test
    public void listTypesShowTheirDocumentsAndATapOpensOne() {
        MainActivity main = signIn();
        assertTrue(openDrawerItem(main, 2) instanceof DocumentsFragment);
        waitRows(main, "000101", "000102", "000105", "000106");
        // Item 1 is the Site list, which holds only 000103.
        main.getSupportActionBar().setSelectedNavigationItem(1);
        waitRows(main, "000103");
        main.getSupportActionBar().setSelectedNavigationItem(2);
        waitRows(main, "000101", "000102", "000103", "000106");
        // The selected list type is kept in App after switching.
        assertEquals(DocumentListType.JOURNAL_DOCUMENTS, App.current().getDocumentsListType());
        ListView list = list(main);
        shadowOf(list).performItemClick(position(list, "000102"));
        assertTrue(screen(main) instanceof ViewDocumentFragment);
    }

    /** Adds that many copies of the first document, older than it, numbered from 000210. */
    private void addDocuments(int count) {
        // Copies are taken from the first document in the server data, so each copy inherits its
        // other fields.
        JsonObject seed = server.data().getAsJsonArray("documents").get(0).getAsJsonObject();
        for (int k = 0; k < count; k++) {
            JsonObject d = seed.deepCopy();
            // For k = 0 the number is "000210", and for k = 20 it is "000230"; the scheme stays
            // six digits only while k is below 90.
            d.addProperty("docId", "DC0000000000000000000000000002" + (10 + k));
            d.addProperty("num", "0002" + (10 + k));
            // Each copy is dated 100000000 units before the seed, minus k more, so a higher k
            // gives an older copy.
            d.addProperty("dt", seed.get("dt").getAsLong() - 100000000L - k);
            server.data().getAsJsonArray("documents").add(d);
        }
    }

    @Test
    public void pagesOfTwentyAreReachedByArrowsAndThePageDialog() {
        addDocuments(21);
        MainActivity main = signIn();
        openDrawerItem(main, 2);
        ViewPager pager = pager(main);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        waitFor(() -> numbers(list(main)).size() == 20);
        assertTrue(numbers(list(main)).containsAll(Arrays.asList("000101", "000106", "000102")));
        main.findViewById(R.id.fragment_documents_page_right).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Page 2 holds the remaining five rows: 000105 and the four oldest copies, 000227 to
        // 000230.
        waitRows(main, "000105", "000227", "000228", "000229", "000230");
        assertEquals("Страница 2", ((TextView) main.findViewById(R.id.fragment_documents_page_number)).getText().toString());
        main.findViewById(R.id.fragment_documents_page_selector).performClick();
        DialogPageChange dialog = (DialogPageChange) dialog(main, DialogPageChange.TAG);
        ((NumberPicker) dialog.getView().findViewById(R.id.dialog_page_picker)).setValue(1);
        dialog.getView().findViewById(R.id.btnYes).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Страница 1", ((TextView) main.findViewById(R.id.fragment_documents_page_number)).getText().toString());
    }

    @Test
    public void aPageWhoseDocumentsAreGoneShowsTheEmptyView() {
        // 41 copies plus four documents make 45 rows, hence the three pages waited for below.
        addDocuments(41);
        MainActivity main = signIn();
        openDrawerItem(main, 2);
        ViewPager pager = pager(main);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        waitFor(() -> numbers(list(main)).size() == 20);
        // The added documents are deleted elsewhere before the third page loads.
        for (int k = 0; k < 41; k++) server.data().getAsJsonArray("documents").remove(server.find("documents", "num", "0002" + (10 + k)));
        main.findViewById(R.id.fragment_documents_page_right).performClick();
        // The third page's fragment is fetched directly, since it is the one whose load now finds
        // no documents.
        View empty = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView().findViewById(R.id.fragment_documents_empty);
        waitFor(() -> {
            // Each poll advances the main looper by 500 ms, so delayed work posted by the page can
            // run.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return empty.getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void myFilterReloadsTheListIsKeptOverARestartAndClearingRestoresIt() throws Exception {
        MainActivity main = signIn();
        openDrawerItem(main, 2);
        waitRows(main, "000101", "000102", "000105", "000106");
        clickMenu(main, R.id.menu_filter);
        Fragment dialog = dialog(main, DialogDocumentFilters.TAG);
        ((CheckBox) dialog.getView().findViewById(R.id.dialog_document_filter_paid_flag)).setChecked(true);
        dialog.getView().findViewById(R.id.btnYes).performClick();
        waitRows(main, "000102");
        // The paid flag is stored as the string "true" in the parameter's Key.
        assertEquals("true", App.current().getMyDocumentsFilter().getParameter("paid").Key);
        // The app starts again: the saved filter still holds.
        Field app = App.class.getDeclaredField("_app");
        app.setAccessible(true);
        app.set(null, null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openDrawerItem(main, 2);
        waitRows(main, "000102");
        main.findViewById(R.id.fragment_documents_clear_filter).performClick();
        // Clearing the filter brings back all four rows and sets paid back to "false".
        waitRows(main, "000101", "000102", "000105", "000106");
        assertEquals("false", App.current().getMyDocumentsFilter().getParameter("paid").Key);
    }

    @Test
    public void journalFilterLooksUpItsListsAndFiltersByType() {
        MainActivity main = signIn();
        openJournal(main);
        clickMenu(main, R.id.menu_filter);
        Fragment dialog = dialog(main, DialogDocumentFilters.TAG);
        Spinner types = (Spinner) dialog.getView().findViewById(R.id.journal_filter_doc_types);
        Spinner branches = (Spinner) dialog.getView().findViewById(R.id.journal_filter_branches);
        Spinner operations = (Spinner) dialog.getView().findViewById(R.id.journal_filter_operations);
        Spinner[] others = {(Spinner) dialog.getView().findViewById(R.id.journal_filter_authors),
                (Spinner) dialog.getView().findViewById(R.id.journal_filter_kkm), (Spinner) dialog.getView().findViewById(R.id.journal_filter_statuses)};
        // Each of the six spinners gets its adapter from its own lookup, so all must be filled
        // before any is read.
        waitFor(() -> types.getAdapter() != null && branches.getAdapter() != null && operations.getAdapter() != null
                && others[0].getAdapter() != null && others[1].getAdapter() != null && others[2].getAdapter() != null);
        assertEquals("Расходная накладная", types.getSelectedItem());
        assertEquals("Москва, Тверская", branches.getSelectedItem());
        // With the default document type selected, three operations are offered.
        assertEquals(3, operations.getAdapter().getCount());
        assertEquals("Сидоров Пётр Алексеевич", others[0].getAdapter().getItem(others[0].getAdapter().getCount() - 1));
        assertEquals("ККМ №2", others[1].getAdapter().getItem(2));
        assertEquals("Помечен на удаление", others[2].getAdapter().getItem(5));
        // Position 9 is the type the later assertions show as "Приходный кассовый ордер" with
        // docType 170; the operations list is reloaded for it, leaving two entries.
        types.setSelection(9);
        waitFor(() -> operations.getAdapter().getCount() == 2);
        assertEquals("Оплата от покупателя", operations.getAdapter().getItem(1));
        dialog.getView().findViewById(R.id.btnYes).performClick();
        waitRows(main, "000109");
        assertEquals("170", App.current().getJournalDocumentsFilters().getParameter("docType").Key);
        clickMenu(main, R.id.menu_filter);
        Fragment again = dialog(main, DialogDocumentFilters.TAG);
        Spinner savedTypes = (Spinner) again.getView().findViewById(R.id.journal_filter_doc_types);
        waitFor(() -> savedTypes.getAdapter() != null);
        // Reopening the dialog shows the saved type, not the default.
        assertEquals("Приходный кассовый ордер", savedTypes.getSelectedItem());
        // Reset restores the default type; the spinner updates asynchronously, hence the wait.
        again.getView().findViewById(R.id.btnReset).performClick();
        waitFor(() -> "Расходная накладная".equals(savedTypes.getSelectedItem()));
        again.getView().findViewById(R.id.btnYes).performClick();
        waitRows(main, "000101", "000102", "000103", "000106");
    }

    @Test
    public void journalListsTheBranchInventoriesAndATapOpensOne() {
        MainActivity main = signIn();
        openJournal(main);
        clickMenu(main, R.id.menu_filter);
        DialogJournalFilter dialog = (DialogJournalFilter) dialog(main, DialogDocumentFilters.TAG);
        Spinner types = (Spinner) dialog.getView().findViewById(R.id.journal_filter_doc_types);
        waitFor(() -> types.getAdapter() != null);
        // The last type is the inventory type, which maps to docType "161".
        types.setSelection(types.getAdapter().getCount() - 1);
        assertEquals("Инвентаризация", types.getSelectedItem());
        // The filter's docType follows the spinner selection only after a delay, so it is waited
        // for.
        waitFor(() -> dialog.getFilters().getParameter("docType").Key.equals("161"));
        dialog.getView().findViewById(R.id.btnYes).performClick();
        waitRows(main, "000201");
        shadowOf(list(main)).performItemClick(0);
        // The tap opens an inventory screen whose lines must load before the test ends.
        waitFor(() -> screen(main) instanceof InventoryDocumentFragment && !InventorySearchFragmentTest.lines(main).isEmpty());
    }

    @Test
    public void markedDocumentsForeignTypesAndLongJournalPeriodsAreRefused() {
        // Setting "ism" marks 000102, and tapping that document only shows the refusal toast.
        server.find("documents", "docId", "DC000000000000000000000000000102").addProperty("ism", true);
        MainActivity main = signIn();
        openJournal(main);
        shadowOf(list(main)).performItemClick(position(list(main), "000102"));
        assertEquals(main.getString(R.string.view_document_marked_forbid), ShadowToast.getTextOfLatestToast());
        clickMenu(main, R.id.menu_filter);
        DialogJournalFilter dialog = (DialogJournalFilter) dialog(main, DialogDocumentFilters.TAG);
        Spinner types = (Spinner) dialog.getView().findViewById(R.id.journal_filter_doc_types);
        waitFor(() -> types.getAdapter() != null);
        types.setSelection(9);
        String start = dialog.getFilters().getParameter("startDate").Key;
        dialog.getView().findViewById(R.id.journal_filter_date_start).performClick();
        Fragment date = dialog(main, DialogDateChoise.TAG);
        Calendar c = Calendar.getInstance();
        // A start date 100 days back makes the Journal period too long; the date is refused with a
        // toast, and startDate stays unchanged.
        c.add(Calendar.DAY_OF_MONTH, -100);
        ((DatePicker) date.getView().findViewById(R.id.date_choise_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getView().findViewById(R.id.btnYes).performClick();
        assertEquals(main.getString(R.string.journal_filter_date_long), ShadowToast.getTextOfLatestToast());
        assertEquals(start, dialog.getFilters().getParameter("startDate").Key);
        dialog.getView().findViewById(R.id.btnYes).performClick();
        waitRows(main, "000109");
        shadowOf(list(main)).performItemClick(0);
        // A document of the type chosen at position 9 cannot be viewed, so a toast shows and the
        // list stays on screen.
        assertEquals(main.getString(R.string.view_document_blocking_show), ShadowToast.getTextOfLatestToast());
        assertTrue(screen(main) instanceof DocumentsFragment);
    }
}
