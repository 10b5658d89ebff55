/*
 * Shows an inventory document's product lines in a ListView. renderDocument keeps the document and
 * builds a fresh adapter on every render. refreshList redraws the current rows and then scrolls to
 * the position that the document reports as last updated.
 */
package com.pelrero.websales.app.ui.fragment.document.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.documents.InventoryDocument;
import com.pelrero.websales.app.ui.adapter.ViewInventoryProductsAdapter;

public class InventoryProductsListFragment extends InventoryBaseFragment {
    public static final String TAG = InventoryProductsListFragment.class.getSimpleName();

    private ListView _list;
    private ViewInventoryProductsAdapter _adapter;
    private InventoryDocument _document;

    public static InventoryProductsListFragment newInstance() {
        return new InventoryProductsListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        if (container != null) {
            v = inflater.inflate(R.layout.inventory_products_fragment, container, false);
            // _list stays null when there is no container. refreshList checks for that null.
            _list = (ListView) v.findViewById(R.id.products_list);
        }

        return v;
    }

    @Override
    protected void renderDocument(InventoryDocument document) {
        if (getView() != null && document != null) {
            // Kept so that refreshList can read the last updated position later. It is set only
            // here, so refreshList expects a render to have run first.
            _document = document;

            hide(R.id.view_document_progress);
            show(_list);

            _adapter = new ViewInventoryProductsAdapter(getActivity(), document);
            _list.setAdapter(_adapter);
        }
    }

    @Override
    protected void refreshList() {
        if (_adapter != null) {
            _adapter.notifyDataSetChanged();
        }

        // A value of -1 means there is no row to scroll to.
        if (_list != null && _document.getLastPositionUpdate() != -1) {
            // Selection is deferred until the list has laid out its rows
            _list.post(new Runnable() {
                @Override
                public void run() {
                    _list.setSelection(_document.getLastPositionUpdate());
                }
            });
        }
    }
}
