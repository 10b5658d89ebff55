/*
 * Covers the product comparison list kept in App: adding products from catalog rows, the toolbar
 * badge with the count, the comparison table, clearing it, and the limit of five entries. Row taps
 * and menu lookups reuse the static helpers and product names of NomenclatureListFragmentTest.
 */
package com.pelrero.websales.app.ui.fragment.nomenclature;

import android.support.v4.view.MenuItemCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelrero.websales.app.AppTestBase;
import com.pelrero.websales.app.MainActivity;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragmentTest.APPLE;
import static com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragmentTest.SAMSUNG;
import static com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragmentTest.menu;
import static com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragmentTest.open;
import static com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragmentTest.rows;
import static com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragmentTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NomenclatureCompareFragmentTest extends AppTestBase {

    /**
     * Ids of the per-row buttons that add a product to the comparison or take it out.
     */
    private static final int ADD = R.id.fragment_nomenclature_list_product_row_add_compare,
            REMOVE = R.id.fragment_nomenclature_list_product_row_remove_compare;

    @Test
    public void compareTableAndClear() {
        MainActivity main = signIn();
        open(main, "Телефоны", "Смартфоны");
        // The compare menu item stays hidden while the comparison list is empty.
        assertFalse(menu(main).findItem(R.id.menu_compare).isVisible());
        tapRow(main, SAMSUNG, ADD);
        tapRow(main, APPLE, ADD);
        // Codes are kept in the order the products were added.
        assertEquals(Arrays.asList("1000001", "1000002"), App.current().getCompareCodes());
        View badge = MenuItemCompat.getActionView(menu(main).findItem(R.id.menu_compare));
        assertEquals("2", ((TextView) badge.findViewById(R.id.compare_action_view_count)).getText().toString());
        badge.performClick();
        screen(main);
        assertTrue(screen(main) instanceof NomenclatureCompareFragment);
        ExpandableListView table = (ExpandableListView) screen(main).getView().findViewById(R.id.fragment_nomenclature_characteristics_list);
        waitFor(() -> table.getExpandableListAdapter() != null);
        // Three characteristic groups are expected, the first with one child per compared product.
        assertEquals(3, table.getExpandableListAdapter().getGroupCount());
        assertEquals(2, table.getExpandableListAdapter().getChildrenCount(0));
        // The header: a first empty cell, then one cell per product (two fit in portrait).
        assertEquals(3, ((ViewGroup) screen(main).getView().findViewById(R.id.fragment_nomenclature_compare_header)).getChildCount());

        // Deleting clears every code and returns to the catalog, where the compare item hides
        // again.
        clickMenu(main, R.id.menu_delete);
        assertTrue(App.current().getCompareCodes().isEmpty());
        assertTrue(screen(main) instanceof NomenclatureListFragment);
        assertFalse(menu(main).findItem(R.id.menu_compare).isVisible());
    }

    @Test
    public void atMostFiveProductsAreCompared() {
        // The list is filled to five before sign-in, so the first add is refused with a warning
        // that carries the limit, and the list stays unchanged.
        App.current().getCompareCodes().addAll(Arrays.asList("1000002", "1000003", "2000001", "2000002", "3000001"));
        MainActivity main = signIn();
        open(main, "Телефоны", "Смартфоны");
        rows(main);
        tapRow(main, SAMSUNG, ADD);
        assertEquals(main.getString(R.string.nomenclature_compare_warning, 5), ShadowToast.getTextOfLatestToast());
        assertEquals(5, App.current().getCompareCodes().size());
        assertFalse(App.current().getCompareCodes().contains("1000001"));
        // Taking one out makes room.
        tapRow(main, APPLE, REMOVE);
        tapRow(main, SAMSUNG, ADD);
        // Removing APPLE drops code 1000002. The four codes left keep their order, and the newly
        // added 1000001 goes to the end.
        assertEquals(Arrays.asList("1000003", "2000001", "2000002", "3000001", "1000001"), App.current().getCompareCodes());
    }
}
