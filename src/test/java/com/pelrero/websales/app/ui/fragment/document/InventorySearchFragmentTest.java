/*
 * Robolectric tests that sign in, reach the inventory search through the tools drawer entry,
 * submit a document number, and check both the screen and the app's local database. The helpers
 * work in a chain: openInventoryTool opens the entry, searchNumber submits the number, and lines
 * renders the product rows so that waits can poll until they load. The tests cover three cases: a
 * number shared by two server documents, where only the chosen one is stored locally; a stored
 * document, with its typed count, reopening after the server stops; and an unknown number and a
 * read-only document.
 */
package com.pelrero.websales.app.ui.fragment.document;

import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelrero.websales.app.AppTestBase;
import com.pelrero.websales.app.MainActivity;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.db.DatabaseHelper;
import com.pelrero.websales.app.ui.fragment.ToolsFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tools, inventory search and open, and the reopening of the local document. */
public class InventorySearchFragmentTest extends AppTestBase {

    /** The first column of a query on the app's local database. */
    static List<String> sql(String query) {
        // Each call opens a new DatabaseHelper and reads only column 0 as a string, so callers
        // join several columns into one with || in the SQL. An empty result gives an empty list.
        List<String> l = new ArrayList<>();
        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(query, null)) {
            while (c.moveToNext()) l.add(c.getString(0));
        }
        return l;
    }

    /** Tools, then inventory: the search screen, or the local document when one is kept. */
    static void openInventoryTool(MainActivity main) {
        // The tests rely on position 0 of the list on drawer item 7's screen being the inventory
        // entry.
        shadowOf((ListView) openDrawerItem(main, 7).getView()).performItemClick(0);
    }

    /**
     * setQuery with submit set to true fires the query as if Enter were pressed, so the search
     * starts with no further step.
     */
    static void searchNumber(MainActivity main, String number) {
        ((SearchView) screen(main).getView().findViewById(R.id.doc_number_input)).setQuery(number, true);
    }

    /** Opens an inventory document by its number and waits until its lines are shown. */
    static void openInventory(MainActivity main, String number) {
        openInventoryTool(main);
        searchNumber(main, number);
        // The lines check matters because the document screen can appear before its rows are
        // filled.
        waitFor(() -> screen(main) instanceof InventoryDocumentFragment && !lines(main).isEmpty());
    }

    static String text(MainActivity main, int id) {
        return ((TextView) screen(main).getView().findViewById(id)).getText().toString();
    }

    /** The products tab: "line code actual" of each row as shown. */
    static List<String> lines(MainActivity main) {
        List<String> l = new ArrayList<>();
        // While another screen is shown, list is null and the loop guard returns an empty list
        // instead of throwing; the waits depend on this.
        ListView list = (ListView) screen(main).getView().findViewById(R.id.products_list);
        for (int k = 0; list != null && list.getAdapter() != null && k < list.getAdapter().getCount(); k++) {
            View row = list.getAdapter().getView(k, null, list);
            l.add(((TextView) row.findViewById(R.id.product_line)).getText() + " " + ((TextView) row.findViewById(R.id.product_code)).getText()
                    + " " + ((TextView) row.findViewById(R.id.products_count_fact)).getText());
        }
        return l;
    }

    @Test
    public void aNumberListsItsDocumentsAndTheChosenOneOpensAndIsKeptLocally() {
        // deepCopy leaves server document 201 unchanged while the copy gets its own id and
        // comment, so two server documents share number 000201.
        JsonObject again = server.find("inventory", "id", "1A000000000000000000000000000201").deepCopy();
        again.addProperty("id", "1A000000000000000000000000000209");
        again.addProperty("co", "Повторный пересчёт");
        server.data().getAsJsonArray("inventory").add(again);
        MainActivity main = signIn();
        openInventoryTool(main);
        assertTrue(screen(main) instanceof InventorySearchFragment);
        searchNumber(main, "201");
        ListView found = (ListView) screen(main).getView().findViewById(R.id.list_inventors);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
        // Row 1 is the copy, as the stored id ending in 209 checked below shows.
        shadowOf(found).performItemClick(1);
        waitFor(() -> screen(main) instanceof InventoryDocumentFragment && !lines(main).isEmpty());
        assertEquals("000201", text(main, R.id.view_document_number));
        // Every shown actual count starts at 0, while the local table checked below keeps 5, 20, 3
        // and 1 in its count column.
        assertEquals(Arrays.asList("1 1000001 0", "2 2000001 0", "3 2000002 0", "4 3000001 0"), lines(main));
        // There is a single row: only the opened document is stored, not the other one with the
        // same number.
        assertEquals(Arrays.asList("1A000000000000000000000000000209 000201 Повторный пересчёт"),
                sql("select id || ' ' || num || ' ' || comment from inventory_document"));
        assertEquals(Arrays.asList("1000001 5", "2000001 20", "2000002 3", "3000001 1"),
                sql("select code || ' ' || count from inventory_lines order by line"));
    }

    @Test
    public void theKeptDocumentReopensWithoutTheServerWithItsCounts() {
        MainActivity main = signIn();
        openInventory(main, "201");
        // Typing 2000001 once raises that row's actual count from 0 to 1.
        InventoryDocumentFragmentTest.type(main, "2000001");
        waitFor(() -> lines(main).contains("2 2000001 1"));
        // Leaving for drawer item 0 and then stopping the server means the reopened document can
        // only come from local storage.
        openDrawerItem(main, 0);
        server.stop();
        openInventoryTool(main);
        waitFor(() -> screen(main) instanceof InventoryDocumentFragment && !lines(main).isEmpty());
        assertEquals(Arrays.asList("1 1000001 0", "2 2000001 1", "3 2000002 0", "4 3000001 0"), lines(main));
        assertEquals("000201", text(main, R.id.view_document_number));
    }

    @Test
    public void anUnknownNumberIsRefusedAndAPostedDocumentIsReadOnly() {
        MainActivity main = signIn();
        openInventoryTool(main);
        searchNumber(main, "999");
        // Exactly one toast is expected: the unknown number is reported once and the search screen
        // stays.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(main.getString(R.string.document_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(screen(main) instanceof InventorySearchFragment);
        main.onBackPressed();
        assertTrue(screen(main) instanceof ToolsFragment);
        openInventory(main, "202");
        assertEquals(main.getString(R.string.inventory_only_read), text(main, R.id.message_inform));
        Menu menu = shadowOf(main).getOptionsMenu();
        // Print stays visible, while save and search are absent from the menu (findItem returns
        // null), not merely hidden.
        assertTrue(menu.findItem(R.id.action_document_print).isVisible());
        assertNull(menu.findItem(R.id.action_document_save));
        assertNull(menu.findItem(R.id.menu_search));
    }
}
