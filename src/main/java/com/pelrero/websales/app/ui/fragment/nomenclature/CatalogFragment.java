/*
 * Base for catalog screens that builds the shared options menu: subclasses inflate the menu items
 * and this class then wires a search box, a compare counter, a barcode scan action and a product
 * filter dialog. Every search path (typed query, camera scan result or external barcode callback)
 * replaces this screen with SearchProductsFragment and passes a source label with the query.
 * Filter state is split between app-wide filter objects on App.current() and an "is filtered" flag
 * kept in the fragment's arguments bundle. The menu setup relies on subclasses having inflated
 * items with the search, compare and filter ids.
 */
package com.pelrero.websales.app.ui.fragment.nomenclature;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.sale.Filters.ProductFilters;
import com.pelrero.websales.app.ui.BarcodeTextWatcher;
import com.pelrero.websales.app.ui.dialog.DialogProductFilters;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.IBarcodeListener;
import com.pelrero.websales.app.ui.fragment.IFragmentTitle;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Subclasses must set _categoryId before the menu is built, because it decides whether the filter
 * item is shown and which category the filter dialog opens for.
 */
public abstract class CatalogFragment extends BaseFragment implements IFragmentTitle, IBarcodeListener {

    protected static final String ARG_IS_FILTERED = "isFiltered";
    protected String _categoryId;
    protected String _charateristicId;
    /**
     * Source label sent with a typed search; it is reset to "manual" after each submit.
     */
    private String _source = "manual";
    /**
     * Kept so that setUpCatalogMenuActions can reach the filter item through the field.
     */
    protected Menu _menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Scan results started from the barcode menu item come back here; a cancelled scan has no
        // contents and leaves the screen unchanged.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if ((scanResult != null) && ((scanResult.getContents() != null))) {
            String code = scanResult.getContents();
            interact(FragmentAction.REPLACE, SearchProductsFragment.newInstance(code, "barcode"), SearchProductsFragment.TAG);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Stored before setUpCatalogMenuActions runs, since that method reads the filter item
        // through _menu.
        _menu = menu;
        // Subclass inflation has to come first; the following step looks items up by id and would
        // get null without it.
        setUpMenuInflater(menu, inflater);
        setUpCatalogMenuActions(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    protected abstract void setUpMenuInflater(Menu menu, MenuInflater inflater);

    /**
     * Expects the menu to contain the search, compare and filter items.
     */
    protected void setUpCatalogMenuActions(final Menu menu) {

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        final SearchView search = (SearchView) MenuItemCompat.getActionView(searchItem);
        search.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty submit does not navigate, but it still resets the source below.
                if (query.length() > 0) {
                    searchItem.collapseActionView();
                    interact(FragmentAction.REPLACE, SearchProductsFragment.newInstance(query, _source), SearchProductsFragment.TAG);
                }
                if (!TextUtils.equals(_source, "manual")) {
                    _source = "manual";
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text that fails the barcode pattern is replaced by its filtered form; passing
                // false updates the box without submitting it.
                if (!BarcodeTextWatcher.matches(newText)) {
                    String filteredQuery = BarcodeTextWatcher.filter(newText);
                    search.setQuery(filteredQuery, false);
                }
                return true;
            }
        });

        // пункт сравнения номенклатуры
        MenuItem compareMenuItem = menu.findItem(R.id.menu_compare);
        if (!App.current().getCompareCodes().isEmpty()) {
            // A custom action view does not route its clicks to onOptionsItemSelected, so the
            // click listener is attached to the layout itself.
            RelativeLayout compareLayout = (RelativeLayout) MenuItemCompat.getActionView(compareMenuItem);
            compareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    compare();
                }
            });
            TextView counter = (TextView) compareLayout.findViewById(R.id.compare_action_view_count);
            // The badge shows how many codes are queued; for example three queued codes display
            // "3".
            int count = App.current().getCompareCodes().size();
            counter.setText(Integer.toString(count));
        } else {
            // With nothing to compare the item is hidden; NomenclatureCompareFragment empties the
            // list when it clears.
            compareMenuItem.setVisible(false);
        }

        // скрываем фильтры для особых категорий
        if (TextUtils.equals(_categoryId, "00000000000000000000000000000000") || TextUtils.isEmpty(_categoryId) || TextUtils.equals(_categoryId, "9A0289C453F3D8B84561C652E1AB40DE")) {
            // Filters are hidden for a fixed set of category ids and where there is no category. _menu
            // is the same menu that onCreateOptionsMenu received.
            _menu.findItem(R.id.menu_filter).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.menu_compare:
                compare();
                break;
            case R.id.menu_barcode:
                // Starts the ZXing scanner with this fragment as the host, so the result is
                // delivered to onActivityResult above.
                IntentIntegrator integrator = new IntentIntegrator(this, App.current().getPortraitOrientation());
                integrator.initiateScan();
                break;
            case R.id.menu_filter:
                openFilterSettings();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public CharSequence getTitle() {
        return getText(R.string.title_catalog);
    }

    private void compare() {
        interact(FragmentAction.REPLACE_WITH_BACKSTACK, NomenclatureCompareFragment.newInstance(), NomenclatureCompareFragment.TAG);
    }

    /**
     * Assumes the fragment has an arguments bundle, since both dialog callbacks write the filter
     * flag into it.
     */
    protected void openFilterSettings() {
        DialogProductFilters dialog = DialogProductFilters.newInstance(_categoryId);
        dialog.setOnDialogResultListener(new DialogProductFilters.OnDialogResultListener() {
            @Override
            public void onPositiveResult(boolean isFiltered) {
                getArguments().putBoolean(ARG_IS_FILTERED, isFiltered);
                // Only a positive result reloads the content; a negative result stores the flag
                // without refreshing.
                refresh();
            }

            @Override
            public void onNegativeResult(boolean isFiltered) {
                getArguments().putBoolean(ARG_IS_FILTERED, isFiltered);
            }
        });
        dialog.show(getFragmentManager(), DialogProductFilters.TAG);
    }

    /**
     * The two fixed categories always count as unfiltered. Otherwise a stored true flag means
     * filtered; with no flag or false, the current app filter is compared with a fresh
     * ProductFilters, so only a different warehouse setting or price option counts as filtered.
     */
    public boolean isFiltered() {
        boolean isNotDefault = true;
        if (TextUtils.equals(_categoryId, "00000000000000000000000000000000") || TextUtils.equals(_categoryId, "9A0289C453F3D8B84561C652E1AB40DE")) {
            isNotDefault = false;
        } else {
            if (!getArguments().getBoolean(ARG_IS_FILTERED, false)) {
                ProductFilters defaultFilters = new ProductFilters();
                isNotDefault = defaultFilters.onWareHouse().getCode() != App.current().getProductFilter().onWareHouse().getCode()
                        || defaultFilters.hasPrice() != App.current().getProductFilter().hasPrice();
            }
        }
        return isNotDefault;
    }

    protected void clearFilters() {
        App.current().getProductFilter().clear();
        App.current().getExtendedFilters().clear();
        // Removing the flag makes isFiltered fall back to comparing the now-cleared filters with
        // the defaults.
        getArguments().remove(ARG_IS_FILTERED);
    }

    @Override
    public void onBarcodeScan(String code) {
        // Same navigation as a camera scan, labelled as a barcode search.
        interact(FragmentAction.REPLACE, SearchProductsFragment.newInstance(code, "barcode"), SearchProductsFragment.TAG);
    }
}
