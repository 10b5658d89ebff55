/*
 * Tests product search from the catalog: typed text, results from the barcode scanner activity,
 * key events from a hardware scanner, and the empty and cancelled cases. A search opens
 * SearchProductsFragment with the query as its title. A search with a single match opens that
 * product's category instead, with the product's row highlighted. The helpers read the current
 * screen anew each time, since each search replaces the shown fragment.
 */
package com.pelrero.websales.app.ui.fragment.nomenclature;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.CaptureActivity;
import com.pelrero.websales.app.AppTestBase;
import com.pelrero.websales.app.MainActivity;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.ui.adapter.nomenclature.NomenclatureItem;
import com.pelrero.websales.app.ui.adapter.nomenclature.NomenclatureListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragmentTest.APPLE;
import static com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragmentTest.SAMSUNG;
import static com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragmentTest.menu;
import static com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchProductsFragmentTest extends AppTestBase {

    /** Types the query into the catalog's search field and submits it. */
    private static void search(MainActivity main, String query) {
        MenuItem item = menu(main).findItem(R.id.menu_search);
        // The search field lives in the item's action view, so the item is expanded before the
        // query is set. Passing true submits the query at once.
        item.expandActionView();
        ((SearchView) MenuItemCompat.getActionView(item)).setQuery(query, true);
        screen(main);
    }

    private static ListView results(MainActivity main) {
        return (ListView) screen(main).getView().findViewById(R.id.fragment_search_products_list);
    }

    private static List<String> found(MainActivity main) {
        // Unlike rows(), this waits only for visibility, so an empty result list is accepted.
        waitFor(() -> results(main).getVisibility() == View.VISIBLE);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results(main).getAdapter().getCount(); i++)
            names.add(((NomenclatureItem) results(main).getAdapter().getItem(i)).getNomenclature().getName());
        return names;
    }

    @Test
    public void textSearchShowsTheFirstPage() {
        JsonArray products = server.data().getAsJsonArray("products");
        // Before sign-in, 130 copies of product 3 are added to the server data with new ids, codes
        // and names, more matches than one page shows.
        for (int i = 0; i < 130; i++) {
            JsonObject p = products.get(3).getAsJsonObject().deepCopy();
            // The id is F1 followed by the index padded to 30 digits, so index 5 gives F1,
            // twenty-nine zeros, then 5.
            p.addProperty("id", String.format("F1%030d", i));
            p.addProperty("c", "90" + i);
            p.addProperty("n", "Чехол тестовый " + i);
            products.add(p);
        }
        MainActivity main = signIn();
        rows(main);
        search(main, "чехол тестовый");
        assertTrue(screen(main) instanceof SearchProductsFragment);
        assertEquals("чехол тестовый", ((SearchProductsFragment) screen(main)).getTitle());
        List<String> names = found(main);
        // Only the first 100 of the 130 matches are listed. Matching ignores case, since the
        // lowercase query finds the capitalised names.
        assertEquals(100, names.size());
        assertEquals("Чехол тестовый 0", names.get(0));
        // A tap opens the product.
        shadowOf(results(main)).performItemClick(5);
        assertEquals(String.format("F1%030d", 5),
                ((com.pelrero.websales.app.ui.fragment.nomenclature.detail.DetailFragment) screen(main)).getParameters().getProductId());
    }

    @Test
    public void singleResultOpensItsCategoryWithTheProduct() {
        MainActivity main = signIn();
        rows(main);
        search(main, "Redmi Note");
        waitFor(() -> screen(main) instanceof NomenclatureListFragment);
        // The product is out of stock here, so the category shows it only because it was searched.
        assertEquals(Arrays.asList("Каталог", "Телефоны", "Смартфоны", "Смартфон Xiaomi Redmi Note 12 256 ГБ", SAMSUNG, APPLE), rows(main));
        assertEquals(3, ((NomenclatureListAdapter) NomenclatureListFragmentTest.list(main).getAdapter()).getProductHltPosition());

        // A single markdown item opens its markdown group.
        search(main, "356789012345678");
        waitFor(() -> screen(main) instanceof NomenclatureListFragment);
        assertEquals(Arrays.asList("Каталог", "Уценённые товары", "Телефоны и аксессуары", "Смартфон Samsung Galaxy A54 128 ГБ (уценка)"), rows(main));
    }

    @Test
    public void scannedBarcodeSearchesFromTheCatalog() {
        MainActivity main = signIn();
        rows(main);
        clickMenu(main, R.id.menu_barcode);
        // The barcode menu starts the scanner activity for a result. The test builds that activity
        // from the intent with a code extra, then passes its result back to the main activity by
        // hand.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner stand-in reads the code and finishes with its result.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(scan.intent).putExtra(CaptureActivity.EXTRA_CODE, "1000001")).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The scanned code matches two items, the product and its markdown copy, so the search
        // list opens titled with the code.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertTrue(screen(main) instanceof SearchProductsFragment);
        assertEquals("1000001", ((SearchProductsFragment) screen(main)).getTitle());
        assertEquals(Arrays.asList(SAMSUNG, "Смартфон Samsung Galaxy A54 128 ГБ (уценка)"), found(main));

        // A hardware scanner types the code into the catalog; a single product opens its category.
        Fragment catalog = openDrawerItem(main, 0);
        rows(main);
        // Each digit becomes a key-down event computed from KEYCODE_0, so '7' gives KEYCODE_0 + 7.
        // The newline becomes ENTER, which ends the code.
        for (char c : "0194252707067\n".toCharArray())
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + c - '0'));
        waitFor(() -> screen(main) != catalog && screen(main) instanceof NomenclatureListFragment);
        // The highlighted position is the row where APPLE sits in the opened category.
        assertEquals(rows(main).indexOf(APPLE), ((NomenclatureListAdapter) NomenclatureListFragmentTest.list(main).getAdapter()).getProductHltPosition());
    }

    @Test
    public void missesAndCancelledScansFindNothing() {
        MainActivity main = signIn();
        rows(main);
        clickMenu(main, R.id.menu_barcode);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled scan with no data leaves the catalog on screen.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen(main) instanceof NomenclatureListFragment);
        search(main, "холодильник");
        // A query with no match shows the empty view, and the adapter holds no items.
        waitFor(() -> screen(main).getView().findViewById(R.id.fragment_search_products_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, results(main).getAdapter().getCount());
    }
}
