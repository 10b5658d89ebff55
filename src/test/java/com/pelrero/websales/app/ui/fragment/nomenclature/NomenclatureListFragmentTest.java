/*
 * Holds the catalog list tests and the static helpers that the other catalog tests import. The
 * helpers read row names once the list has loaded, tap rows or their buttons, read the toolbar
 * menu, find a shown fragment by class, and find the user's basket in the test server's data. The
 * tests walk the category tree and back, filter by price range, buy a product into a new basket
 * and remove it, buy a markdown item, and check that refused purchases leave the basket as it was.
 * Each helper reads the list anew from the current screen, so it still works after navigation
 * replaces the fragment.
 */
package com.pelrero.websales.app.ui.fragment.nomenclature;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelrero.websales.app.AppTestBase;
import com.pelrero.websales.app.MainActivity;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.ui.adapter.nomenclature.NomenclatureItem;
import com.pelrero.websales.app.ui.dialog.DialogBuyProduct;
import com.pelrero.websales.app.ui.dialog.DialogProductFilters;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.SalesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NomenclatureListFragmentTest extends AppTestBase {

    /**
     * Names of the two smartphone rows shown in stock, also used by the compare and search tests.
     */
    public static final String SAMSUNG = "Смартфон Samsung Galaxy A54 128 ГБ", APPLE = "Смартфон Apple iPhone 13 128 ГБ";

    /**
     * Looked up on every call, because each navigation puts a new fragment on screen.
     */
    public static ListView list(MainActivity main) {
        return (ListView) screen(main).getView().findViewById(R.id.nomenclature_list);
    }

    /** Names of the rows once the list has loaded. */
    public static List<String> rows(MainActivity main) {
        // Waits for a visible, non-empty list, so an empty category never satisfies this wait.
        waitFor(() -> list(main).getVisibility() == View.VISIBLE && list(main).getAdapter().getCount() > 0);
        List<String> names = new ArrayList<>();
        // Each adapter item is a NomenclatureItem. Breadcrumb, category and product rows are all
        // read through the same name getter, as the expected lists beginning with Каталог show.
        for (int i = 0; i < list(main).getAdapter().getCount(); i++)
            names.add(((NomenclatureItem) list(main).getAdapter().getItem(i)).getNomenclature().getName());
        return names;
    }

    /** Taps the rows with these names in turn, each after the list has loaded. */
    public static void open(MainActivity main, String... names) {
        for (String name : names) {
            // Each name is looked up only after the previous tap has loaded the next list, so
            // every name must be a row of the list reached so far. A missing name fails the
            // assertion with that name as its message.
            int position = rows(main).indexOf(name);
            assertTrue(name, position >= 0);
            shadowOf(list(main)).performItemClick(position);
        }
    }

    /** Taps a button of the row with that name. */
    public static void tapRow(MainActivity main, String name, int buttonId) {
        ListView list = list(main);
        // The row view is built fresh from the adapter rather than taken from the on-screen
        // children, so the row need not be laid out on screen.
        View row = list.getAdapter().getView(rows(main).indexOf(name), null, list);
        // The button must be visible, so a test never clicks a button the user could not see.
        assertEquals(View.VISIBLE, row.findViewById(buttonId).getVisibility());
        row.findViewById(buttonId).performClick();
    }

    /** The options menu the action bar shows for the current screen. */
    public static Menu menu(MainActivity main) {
        screen(main);
        // The menu is read from the support toolbar that serves as the action bar.
        return ((Toolbar) main.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    /** The shown fragment (dialog or screen) of that class. */
    public static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        screen(main);
        // Only fragments that are still added count, so a removed fragment of the same class is
        // passed over. Returns null when none matches.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        return null;
    }

    /** The user's basket document on the server, or null. */
    public static JsonObject serverBasket(SalesServer server) {
        // A basket is a document of type 10130 or 10133 that belongs to the signed-in user's id.
        // The first match is returned.
        for (JsonElement e : server.data().getAsJsonArray("documents")) {
            JsonObject d = e.getAsJsonObject();
            int type = d.get("docType").getAsInt();
            if ((type == 10130 || type == 10133) && "D0000000000000000000000000000001".equals(d.get("userId").getAsString()))
                return d;
        }
        return null;
    }

    @Test
    public void browseRootAndCategoryAndBack() {
        MainActivity main = signIn();
        // The root shows three top categories. Inside a category, the rows start with breadcrumbs
        // (Каталог, then the path) followed by its children.
        assertEquals(Arrays.asList("Телефоны", "Компьютеры", "Уценённые товары"), rows(main));
        open(main, "Телефоны");
        assertEquals(Arrays.asList("Каталог", "Телефоны", "Смартфоны", "Чехлы"), rows(main));
        open(main, "Смартфоны");
        // Xiaomi has no stock in this branch, and the default filter shows goods in stock only.
        assertEquals(Arrays.asList("Каталог", "Телефоны", "Смартфоны", SAMSUNG, APPLE), rows(main));
        main.onBackPressed();
        assertEquals(Arrays.asList("Каталог", "Телефоны", "Смартфоны", "Чехлы"), rows(main));
        main.onBackPressed();
        assertEquals(Arrays.asList("Телефоны", "Компьютеры", "Уценённые товары"), rows(main));
        // A breadcrumb row opens its category too.
        open(main, "Компьютеры", "Ноутбуки", "Компьютеры");
        assertEquals(Arrays.asList("Каталог", "Компьютеры", "Ноутбуки"), rows(main));
        // Each back press only climbs one level of the tree, so the activity keeps running.
        assertFalse(main.isFinishing());
    }

    @Test
    public void markdownGoodsByGroup() {
        MainActivity main = signIn();
        open(main, "Уценённые товары");
        assertEquals(Arrays.asList("Каталог", "Уценённые товары", "Телефоны и аксессуары", "Компьютеры"), rows(main));
        open(main, "Компьютеры");
        assertEquals(Arrays.asList("Каталог", "Уценённые товары", "Компьютеры", "Ноутбук Lenovo IdeaPad 3 15\" (уценка)"), rows(main));
        // A markdown group hides the filter menu item.
        assertFalse(menu(main).findItem(R.id.menu_filter).isVisible());
    }

    @Test
    public void priceRangeFilterReloadsTheList() {
        MainActivity main = signIn();
        open(main, "Телефоны", "Смартфоны");
        rows(main);
        clickMenu(main, R.id.menu_filter);
        DialogProductFilters dialog = shown(main, DialogProductFilters.class);
        waitFor(() -> dialog.getView().findViewById(R.id.dialog_product_filters).getVisibility() == View.VISIBLE);
        ((RangeBar) dialog.getView().findViewById(R.id.dialog_product_price_rangebar)).setRangePinsByValue(30000, 40000);
        dialog.getView().findViewById(R.id.btnYes).performClick();
        int min = App.current().getProductFilter().getMinPrice(), max = App.current().getProductFilter().getMaxPrice();
        assertTrue(min + ".." + max, Math.abs(min - 30000) < 700 && Math.abs(max - 40000) < 700);
        // Only SAMSUNG's price falls between 30000 and 40000.
        assertEquals(Arrays.asList("Каталог", "Телефоны", "Смартфоны", SAMSUNG), rows(main));
        View bar = screen(main).getView().findViewById(R.id.nomenclature_list_filters);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Clearing restores the full range, with 9990000 as the maximum, and hides the filter bar.
        bar.findViewById(R.id.nomenclature_list_filters_clear).performClick();
        assertEquals(Arrays.asList("Каталог", "Телефоны", "Смартфоны", SAMSUNG, APPLE), rows(main));
        assertEquals(9990000, App.current().getProductFilter().getMaxPrice());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void buyWithNoBasketYetThenRemove() {
        MainActivity main = signIn();
        // There is no basket before the first purchase. Buying creates one both in App and on the
        // server, with the same docId.
        assertNull(App.current().getBasket());
        open(main, "Телефоны", "Смартфоны");
        tapRow(main, SAMSUNG, R.id.fragment_nomenclature_list_product_row_buy_product);
        DialogBuyProduct dialog = shown(main, DialogBuyProduct.class);
        // Drawn with the app theme's dialog theme: its title shows and its buttons are whole.
        TextView title = (TextView) dialog.getDialog().findViewById(android.R.id.title);
        assertTrue(title.isShown() && title.getHeight() > 0);
        assertEquals(main.getString(R.string.dialog_buy_product_title), title.getText().toString());
        for (int id : new int[]{R.id.btnYes, R.id.btnNo}) {
            TextView button = (TextView) dialog.getView().findViewById(id);
            assertTrue(button.getHeight() > 0 && button.getLineCount() == 1);
        }
        dialog.getView().findViewById(R.id.btnYes).performClick();
        waitFor(() -> App.current().getBasket() != null);
        assertEquals(DocumentType.BASKET_INVOICE, App.current().getBasket().getDocType());
        assertTrue(App.current().getBasket().isContainsProduct("F0000000000000000000000000000001"));
        JsonObject basket = serverBasket(server);
        assertEquals(App.current().getBasket().getDocId(), basket.get("docId").getAsString());
        // A regular server line stores the product id under pid, while the markdown line below
        // uses guid.
        assertEquals("F0000000000000000000000000000001", basket.getAsJsonArray("lns").get(0).getAsJsonObject().get("pid").getAsString());
        assertEquals(main.getString(R.string.dialog_buy_product_success), ShadowToast.getTextOfLatestToast());
        // The row is marked bought and now offers removal.
        tapRow(main, SAMSUNG, R.id.fragment_nomenclature_list_product_row_remove_product);
        waitFor(() -> App.current().getBasket() == null);
        assertNull(serverBasket(server));
        assertEquals(main.getString(R.string.remove_product_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list(main).getAdapter().getView(rows(main).indexOf(SAMSUNG), null, list(main))
                .findViewById(R.id.fragment_nomenclature_list_product_row_buy_product).getVisibility());
    }

    @Test
    public void buyMarkdownItem() {
        MainActivity main = signIn();
        open(main, "Уценённые товары", "Компьютеры");
        tapRow(main, "Ноутбук Lenovo IdeaPad 3 15\" (уценка)", R.id.fragment_nomenclature_list_markdown_product_row_buy_product);
        waitFor(() -> App.current().getBasket() != null);
        // A markdown item creates a markdown basket, which tracks the item's own id rather than a
        // product id.
        assertEquals(DocumentType.BASKET_MARKDOWN, App.current().getBasket().getDocType());
        assertTrue(App.current().getBasket().isContainsMarkDownProduct("AD000000000000000000000000000002"));
        assertEquals("AD000000000000000000000000000002",
                serverBasket(server).getAsJsonArray("lns").get(0).getAsJsonObject().get("guid").getAsString());
    }

    @Test
    public void refusedPurchasesLeaveTheBasketAlone() {
        MainActivity main = signIn();
        // The Samsung markdown item is reserved by an invoice: the server refuses it.
        open(main, "Уценённые товары", "Телефоны и аксессуары");
        tapRow(main, "Смартфон Samsung Galaxy A54 128 ГБ (уценка)", R.id.fragment_nomenclature_list_markdown_product_row_buy_product);
        // The refusal arrives as a toast carrying the server's message, and no basket is created
        // locally or on the server.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Недостаточно товара, свободно: 0", ShadowToast.getTextOfLatestToast());
        assertNull(App.current().getBasket());
        assertNull(serverBasket(server));
        // With a regular basket, a markdown item is refused and the basket stays as it was.
        main.onBackPressed();
        main.onBackPressed();
        open(main, "Телефоны", "Смартфоны");
        tapRow(main, APPLE, R.id.fragment_nomenclature_list_product_row_buy_product);
        shown(main, DialogBuyProduct.class).getView().findViewById(R.id.btnYes).performClick();
        waitFor(() -> App.current().getBasket() != null);
        main.onBackPressed();
        main.onBackPressed();
        open(main, "Уценённые товары", "Компьютеры");
        // The toast is reset so the wait below sees only the new refusal, not an earlier toast.
        ShadowToast.reset();
        tapRow(main, "Ноутбук Lenovo IdeaPad 3 15\" (уценка)", R.id.fragment_nomenclature_list_markdown_product_row_buy_product);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("В документе обычные товары: уценку оформите отдельно", ShadowToast.getTextOfLatestToast());
        // The basket keeps its type and its single line.
        assertEquals(DocumentType.BASKET_INVOICE, App.current().getBasket().getDocType());
        assertEquals(1, serverBasket(server).getAsJsonArray("lns").size());
    }
}
