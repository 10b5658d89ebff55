/*
 * Tests the product filter dialog for the smartphones category, using the nomenclature list
 * helpers open, rows and shown. kindChosen opens the category and its filter dialog, waits for the
 * dialog body to load, expands the extended section and picks the only kind. The tests check that
 * kind and brand choices become the extended filter query and narrow the list. They also check
 * that the dialog reads the choices back, that reset keeps the kind, and that a failed filter load
 * leaves the saved price range intact.
 */
package com.pelrero.websales.app.ui.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.pelrero.websales.app.AppTestBase;
import com.pelrero.websales.app.MainActivity;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.ui.custom.catalog.filters.ComboBoxFilterView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.Failure;

import static com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragmentTest.APPLE;
import static com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragmentTest.open;
import static com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragmentTest.rows;
import static com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragmentTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DialogProductFiltersTest extends AppTestBase {

    /**
     * Each adapter row is rendered with a null convertView and its text is read, so the list
     * matches what the spinner shows, the "-" placeholder included.
     */
    private static List<String> titles(Spinner spinner) {
        SpinnerAdapter adapter = spinner.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            titles.add(((TextView) adapter.getView(i, null, spinner)).getText().toString());
        return titles;
    }

    private static View loaded(MainActivity main) {
        View dialog = shown(main, DialogProductFilters.class).getView();
        // The dialog body becoming visible signals that its load finished; reading controls
        // earlier would find them empty.
        waitFor(() -> dialog.findViewById(R.id.dialog_product_filters).getVisibility() == View.VISIBLE);
        return dialog;
    }

    /** Opens the smartphones' filter dialog and chooses their kind in the kind selector. */
    private static View kindChosen(MainActivity main) {
        open(main, "Телефоны", "Смартфоны");
        rows(main);
        clickMenu(main, R.id.menu_filter);
        View dialog = loaded(main);
        dialog.findViewById(R.id.dialog_product_filter_extended_wrapper).performClick();
        Spinner kinds = (Spinner) dialog.findViewById(R.id.dialog_product_filter_kind);
        // Position 0 is the "-" placeholder, so selecting 1 picks Смартфоны.
        assertEquals(Arrays.asList("-", "Смартфоны"), titles(kinds));
        kinds.setSelection(1);
        screen(main);
        return dialog;
    }

    @Test
    public void kindAndBrandChosenInSpinnersFilterTheList() {
        MainActivity main = signIn();
        View dialog = kindChosen(main);
        ViewGroup controls = (ViewGroup) dialog.findViewById(R.id.dialog_product_filter_controls_holder);
        // Choosing the kind yields four filter controls, the first being a combo box whose view is
        // kept as its tag.
        assertEquals(4, controls.getChildCount());
        View brand = controls.getChildAt(0);
        assertTrue(brand.getTag() instanceof ComboBoxFilterView);
        Spinner brands = (Spinner) brand.findViewById(R.id.combobox_spinner);
        assertEquals(Arrays.asList("-", "Samsung", "Apple", "Xiaomi"), titles(brands));
        // Index 2 is Apple, after the "-" placeholder and Samsung.
        brands.setSelection(2);
        dialog.findViewById(R.id.btnYes).performClick();

        assertEquals("Смартфоны", App.current().getExtendedFilters().getKind().getTitle());
        // The query is a run of "+name:id " terms, each with a trailing space: kind 1, then brand
        // 12 for Apple.
        assertEquals("+kind:1 +brand:12 ", App.current().getExtendedFilters().getQuery());
        // The list now shows the catalog path rows followed by the single Apple product.
        assertEquals(Arrays.asList("Каталог", "Телефоны", "Смартфоны", APPLE), rows(main));

        // Opened again from the filter bar, the dialog reads the chosen items back.
        screen(main).getView().findViewById(R.id.nomenclature_list_filters).performClick();
        ViewGroup info = (ViewGroup) loaded(main).findViewById(R.id.dialog_product_filter_extended_info);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < info.getChildCount(); i++) lines.add(((TextView) info.getChildAt(i)).getText().toString());
        // The kind line is a string resource plus the kind title; the brand line shows the
        // control's label and the chosen value.
        assertEquals(Arrays.asList(main.getString(R.string.dialog_product_extended_filters_kind) + " Смартфоны", "Производитель: Apple"), lines);
        // Confirmed without opening the kind selector, they stay.
        shown(main, DialogProductFilters.class).getView().findViewById(R.id.btnYes).performClick();
        // The same query proves Yes rebuilt the filters from the choices it read back, not from an
        // empty kind selector.
        assertEquals("+kind:1 +brand:12 ", App.current().getExtendedFilters().getQuery());
    }

    @Test
    public void kindKeptWithoutControlsFiltersAndOpensAgain() {
        MainActivity main = signIn();
        View dialog = kindChosen(main);
        // Reset clears the controls shown; the kind stays chosen.
        dialog.findViewById(R.id.btnReset).performClick();
        dialog.findViewById(R.id.btnYes).performClick();
        // Only the kind term remains, still followed by its trailing space.
        assertEquals("+kind:1 ", App.current().getExtendedFilters().getQuery());
        clickMenu(main, R.id.menu_filter);
        // Reopening must still load, now with a kind chosen but no control values; loaded waits
        // for the body to appear.
        loaded(main);
    }

    @Test
    public void yesAfterAFailedLoadKeepsTheSavedPriceRange() {
        MainActivity main = signIn();
        open(main, "Телефоны", "Смартфоны");
        rows(main);
        // A price range is saved before the dialog opens, so the test can see whether Yes
        // overwrites it.
        App.current().getProductFilter().setMinPrice(30000);
        App.current().getProductFilter().setMaxPrice(40000);
        // The extended-filters request now throws a Failure with code 1, which the app shows as a
        // toast carrying its message.
        server.register("GET_EXTENDED_CATEGORY_FILTERS", r -> {
            throw new Failure(1, "Фильтры недоступны");
        });
        clickMenu(main, R.id.menu_filter);
        View dialog = loaded(main);
        assertEquals("Фильтры недоступны", ShadowToast.getTextOfLatestToast());
        // Confirming after the failed load must keep 30000 to 40000 rather than write the unloaded
        // dialog's price values.
        dialog.findViewById(R.id.btnYes).performClick();
        assertEquals(30000, App.current().getProductFilter().getMinPrice());
        assertEquals(40000, App.current().getProductFilter().getMaxPrice());
    }
}
