/*
 * Lists an invoice's product lines and handles taps on them. The four PartialFragment render hooks
 * switch between the progress, list, empty-basket and error views, fading one in and the rest out.
 * Tapping a row opens composite-service editing, posts an edit event, or shows a refusal toast.
 * Inside a row, the code opens the product detail through the host activity, and the overflow icon
 * opens a popup whose print item shows the composite services dialog for the line that was
 * remembered.
 */
package com.pelrero.websales.app.ui.fragment.document.detail;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.sale.InvoiceDocument;
import com.pelrero.websales.app.core.sale.ProductLine;
import com.pelrero.websales.app.ui.adapter.ViewDocumentProductsAdapter;
import com.pelrero.websales.app.ui.bus.document.EditInvoiceEvent;
import com.pelrero.websales.app.ui.bus.document.EditProductEvent;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.document.detail.edit_composite_services.EditCompositeServicesActivity;
import com.pelrero.websales.app.ui.fragment.document.detail.view_composite_services.ViewCompositeServicesDialog;
import com.pelrero.websales.app.ui.fragment.nomenclature.detail.DetailFragment;
import com.pelrero.websales.app.ui.utils.OnItemViewClickListener;

public class ProductsFragment extends PartialFragment implements AdapterView.OnItemClickListener, OnItemViewClickListener<ProductLine>, PopupMenu.OnMenuItemClickListener {

    public static final String TAG = ProductsFragment.class.getSimpleName();
    /**
     * The line whose popup is open. The menu callback receives only the MenuItem, so the line is
     * kept here.
     */
    private ProductLine _poppedUpProductLine;


    public static ProductsFragment newInstance() {
        return new ProductsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (container == null) ? null : inflater.inflate(R.layout.fragment_view_document_products, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // _document stays null until an UpdateEvent arrives, so the user is asked to try again.
        if (_document == null) {
            Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_SHORT).show();
        } else {
            // position indexes _document.getLines() directly, which matches the adapter built over
            // the same document in renderDocument.
            ProductLine line = _document.getLines().get(position);
            // Null lines and gift-bundle lines take the refusal toast below.
            if (line != null && !_document.isGiftBundle(line)) {
                // Lines with composite services open a separate activity that is given the
                // document and the position. Other lines go through onProductLineEditBegin.
                if (line.hasCompositeServices()) {
                    EditCompositeServicesActivity.newInstance(getActivity(), _document, position);
                } else {
                    onProductLineEditBegin(_document, line);
                }
            } else {
                Toast.makeText(getActivity(), R.string.view_document_edit_gift_bundle_deny, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void renderDocument(InvoiceDocument document) {
        if (getView() != null && document != null) {
            hide(R.id.view_document_progress);
            hide(R.id.view_document_basket_empty);
            hide(R.id.view_document_error);

            ListView list = (ListView) getView().findViewById(R.id.view_document_products_list);
            list.setOnItemClickListener(this);
            show(list);

            // render passes _document as document, so the field and the parameter are the same
            // object here. A new adapter is built on every render.
            ViewDocumentProductsAdapter adapter = new ViewDocumentProductsAdapter(getActivity(), _document);
            adapter.setOnItemViewClickListener(this);
            list.setAdapter(adapter);
        }
    }

    @Override
    protected void renderProgress() {
        if (getView() != null) {
            show(R.id.view_document_progress);
            hide(R.id.view_document_products_list);
            hide(R.id.view_document_basket_empty);
            hide(R.id.view_document_error);
        }
    }

    @Override
    protected void renderError(String message) {
        if (getView() != null) {
            hide(R.id.view_document_progress);
            hide(R.id.view_document_products_list);
            hide(R.id.view_document_basket_empty);

            TextView error = (TextView) getView().findViewById(R.id.view_document_error);
            error.setText(message);
            show(error);
        }
    }

    @Override
    protected void renderEmptyBasket() {
        if (getView() != null) {
            hide(R.id.view_document_progress);
            hide(R.id.view_document_products_list);
            show(R.id.view_document_basket_empty);
            hide(R.id.view_document_error);
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    private void onProductLineEditBegin(InvoiceDocument document, ProductLine line) {
        // Basket and edit-invoice documents get EditProductEvent; any other document gets
        // EditInvoiceEvent. Both go through post(), so they are dropped when no bus is set.
        if (document.isBasket() || document.isEditInvoice()) {
            post(new EditProductEvent(line));
        } else {
            post(new EditInvoiceEvent(line));
        }
    }

    @Override
    public void onClick(View view, ProductLine item, int position) {
        // Clicks on any other child view of a row are ignored.
        switch (view.getId()) {
            case R.id.fragment_view_document_products_row_code:
                navigateToProductDetailScreen(item);
                break;
            case R.id.iv_menu_overflow:
                showProductPopup(view, item);
                break;
        }
    }

    private void navigateToProductDetailScreen( ProductLine product) {
        // Asks the host to replace this fragment with the product's detail screen and add it to
        // the back stack under DetailFragment.TAG.
        interact(FragmentAction.REPLACE_WITH_BACKSTACK, DetailFragment.newInstance(product.getProductId(),product.getGuid()), DetailFragment.TAG);
    }

    public void showProductPopup(View view, ProductLine productLine) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        Menu menu = popup.getMenu();
        inflater.inflate(R.menu.basket_product_context, menu);
        menu.findItem(R.id.action_document_print);
        popup.setOnMenuItemClickListener(this);
        // Set before the popup shows so that onMenuItemClick acts on this line. A later popup
        // overwrites it.
        _poppedUpProductLine = productLine;
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = false;

        // Only the print item is handled. Any other item returns false and is left to default
        // handling.
        switch (item.getItemId()) {
            case R.id.action_document_print:
                if (_poppedUpProductLine != null) {
                    DialogFragment dialogFragment = ViewCompositeServicesDialog.newInstance(_poppedUpProductLine);
                    // Using the child fragment manager ties the dialog to this fragment.
                    dialogFragment.show(getChildFragmentManager(), ViewCompositeServicesDialog.TAG);
                }
                // Reported as handled even when no line was remembered.
                handled = true;
                break;
        }
        return handled;
    }
}
