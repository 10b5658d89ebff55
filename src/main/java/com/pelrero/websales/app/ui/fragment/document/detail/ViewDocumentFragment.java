/*
 * Shows one sales document or basket, chosen by id and type, as a tabbed pager of child pages, and
 * runs every action on it through background tasks started on _taskManager. Each task reports back
 * through onTaskComplete, matched by its TAG. That handler keeps the latest ViewDocumentResponse
 * in _response, posts UpdateEvent, EmptyBasketEvent or ErrorEvent on the shared EventBus for the
 * pages, tells the host through interact to update or clear its basket, and invalidates the
 * options menu so it is rebuilt from the new document flags. Some actions run as chains of tasks
 * and dialogs: giving an invoice checks acquiring, then serial numbers, then gives the product.
 * The fragment also subscribes to events that its pages post, such as product, contractor and
 * invoice edits.
 */
package com.pelrero.websales.app.ui.fragment.document.detail;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.Basket;
import com.pelrero.websales.app.core.sale.AdditionalPropertyType;
import com.pelrero.websales.app.core.sale.ConditionOfPayment;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.sale.InvoiceDocument;
import com.pelrero.websales.app.core.sale.ProductLine;
import com.pelrero.websales.app.core.sale.ViewDocumentResponse;
import com.pelrero.websales.app.core.utils.CommonUtils;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.views.Contractor;
import com.pelrero.websales.app.core.views.ProductOperationResponse;
import com.pelrero.websales.app.core.views.SerialNumbersResponse;
import com.pelrero.websales.app.ui.adapter.ViewDocumentPagerAdapter;
import com.pelrero.websales.app.ui.bus.document.ClearBasketEvent;
import com.pelrero.websales.app.ui.bus.document.EditContractorEvent;
import com.pelrero.websales.app.ui.bus.document.EditInvoiceEvent;
import com.pelrero.websales.app.ui.bus.document.EditProductEvent;
import com.pelrero.websales.app.ui.bus.document.EmptyBasketEvent;
import com.pelrero.websales.app.ui.bus.document.ErrorEvent;
import com.pelrero.websales.app.ui.bus.document.ProgressEvent;
import com.pelrero.websales.app.ui.bus.document.UpdateEvent;
import com.pelrero.websales.app.ui.dialog.DialogConfirm;
import com.pelrero.websales.app.ui.dialog.DialogConfirmOnline;
import com.pelrero.websales.app.ui.dialog.DialogEditContractor;
import com.pelrero.websales.app.ui.dialog.DialogEditProductLine;
import com.pelrero.websales.app.ui.dialog.DialogPrintDocument;
import com.pelrero.websales.app.ui.dialog.DialogProzapassCodeInput;
import com.pelrero.websales.app.ui.dialog.DialogSerialNumbers;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.IFragmentTitle;
import com.pelrero.websales.app.ui.fragment.document.DocumentListType;
import com.pelrero.websales.app.ui.fragment.document.DocumentsFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragment;
import com.pelrero.websales.app.ui.tasks.document.ApplySuperInstallmentAsyncTask;
import com.pelrero.websales.app.ui.tasks.document.ClearBasketAsyncTask;
import com.pelrero.websales.app.ui.tasks.document.CloseInvoiceAsyncTask;
import com.pelrero.websales.app.ui.tasks.document.ConvertBasketToInvoiceAsyncTask;
import com.pelrero.websales.app.ui.tasks.document.DeleteInvoiceAsyncTask;
import com.pelrero.websales.app.ui.tasks.document.DetachBuyerAsyncTask;
import com.pelrero.websales.app.ui.tasks.document.EditInvoiceAsyncTask;
import com.pelrero.websales.app.ui.tasks.document.GiveProductAsyncTask;
import com.pelrero.websales.app.ui.tasks.document.IsInternetAcquiringTask;
import com.pelrero.websales.app.ui.tasks.document.LoadDocumentAsyncTask;
import com.pelrero.websales.app.ui.tasks.document.LoadSerialNumbersAsyncTask;
import com.pelrero.websales.app.ui.tasks.document.RestorePriceAsyncTask;
import com.pelrero.websales.app.ui.tasks.document.SaveContractorAsyncTask;

import java.util.Date;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements IFragmentTitle so the host can show a title that switches between document and basket
 * according to _docType.
 */
public class ViewDocumentFragment extends BaseFragment implements IFragmentTitle {

    public static final String TAG = ViewDocumentFragment.class.getSimpleName();
    /**
     * These keys are used both for the creation arguments and for the saved instance state, but
     * the type is stored as an int code in the arguments and as a Serializable in the saved state.
     */
    private static final String ARG_DOCUMENT_ID = "DOCUMENT_ID";
    private static final String ARG_DOCUMENT_TYPE = "DOCUMENT_TYPE";
    private static final String ARG_SEARCH_QUERY = "SEARCH_QUERY";
    /**
     * Message strings from the task and dialog results, compared by exact match: DOC_WAS_SAVED in
     * the product line dialog result, INVOICE_WAS_BE_SAVED in the load and detach results, and
     * RESPONSE_MOBILE_BASKET_EMPTY in a load result with code 1.
     */
    private static final String DOC_WAS_SAVED = "DOC_WAS_SAVED_AT_SITE";
    private static final String INVOICE_WAS_BE_SAVED = "INVOICE_WAS_BE_SAVED";
    private static final String RESPONSE_MOBILE_BASKET_EMPTY = "MOBILE_BASKET_EMPTY";

    /**
     * Filled by the app component in onCreate, which must happen before register is called on it.
     */
    @Inject
    EventBus _bus;

    /**
     * Identify the document that every menu action targets; UpdateEvent replaces them, so they can
     * move away from the creation arguments, for example after a basket becomes an invoice.
     */
    private String _docId;
    private DocumentType _docType;
    /**
     * Null while a load is running, after a failed load and after the basket is cleared; the menu
     * stays empty and most actions show try_again while it is null.
     */
    private ViewDocumentResponse _response;
    private EditCommentUseCase _editCommentUseCase;
    /**
     * Product line whose edit dialog reopens once the invoice has entered edit mode; it is set by
     * EditInvoiceEvent, set to null by the edit invoice menu item and cleared after every
     * EditInvoiceAsyncTask result.
     */
    private ProductLine _dialogLine;

    /**
     * Copy of the document taken when the contractor dialog opens, together with the chosen
     * contractor; the choice is applied to it on save success and reset to its current contractor
     * on failure.
     */
    private InvoiceDocument _document;
    private Contractor _contractor;

    /**
     * The type goes into the arguments as its int code, and onCreate turns it back with
     * DocumentType.get.
     */
    public static ViewDocumentFragment newInstance(String docId, DocumentType docType) {
        ViewDocumentFragment fragment = new ViewDocumentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DOCUMENT_ID, docId);
        args.putInt(ARG_DOCUMENT_TYPE, docType.getCode());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Same as the two-argument factory, plus a search query under ARG_SEARCH_QUERY.
     */
    public static ViewDocumentFragment newInstance(String docId, DocumentType docType, String searchQuery) {
        ViewDocumentFragment fragment = new ViewDocumentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DOCUMENT_ID, docId);
        args.putInt(ARG_DOCUMENT_TYPE, docType.getCode());
        args.putString(ARG_SEARCH_QUERY, searchQuery);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.getAppComponent(getActivity()).inject(this);

        Bundle args = getArguments();
        _docId = args.getString(ARG_DOCUMENT_ID);
        _docType = DocumentType.get(args.getInt(ARG_DOCUMENT_TYPE));

        setHasOptionsMenu(true);
        _bus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nowhere to attach the layout, so no view is created and the
        // pager is never set up.
        if (container == null) {
            return null;
        }

        // Saved state takes precedence over the arguments because UpdateEvent may have changed the
        // id and type since the fragment was created.
        if (savedInstanceState != null) {
            _docId = savedInstanceState.getString(ARG_DOCUMENT_ID);
            _docType = (DocumentType) savedInstanceState.getSerializable(ARG_DOCUMENT_TYPE);
        }

        // Rebuilt with each view so that the use case holds the current fragment manager.
        initEditCommentUseCase();
        View view = inflater.inflate(R.layout.fragment_view_document, container, false);
        final ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        ViewDocumentPagerAdapter adapter = new ViewDocumentPagerAdapter(getActivity(), getChildFragmentManager(), _bus);

        pager.setAdapter(adapter);
        // Opens on the products tab; the offscreen limit of 2 keeps up to two pages on each side
        // of the current one alive while the user swipes.
        pager.setCurrentItem(ViewDocumentPagerAdapter.PRODUCTS_TAB);
        pager.setOffscreenPageLimit(2);
        tabs.setViewPager(pager);

        return view;
    }

    private void initEditCommentUseCase() {
        // The anonymous subclass only decides how a non-zero response code is shown, here as a
        // short toast.
        _editCommentUseCase = new EditCommentUseCase(getFragmentManager(), _bus) {
            @Override
            public void onResponseCodeNotOk(String message) {
                Toast.makeText(ViewDocumentFragment.this.getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no id or no type there is nothing to load, so the screen is set up as an empty
        // basket instead of running LoadDocumentAsyncTask.
        if (TextUtils.isEmpty(_docId) || _docType == null) {
            clearBasketComplete();
        } else {
            refresh();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current id and type, which may differ from the arguments after an
        // UpdateEvent.
        super.onSaveInstanceState(outState);
        outState.putString(ARG_DOCUMENT_ID, _docId);
        outState.putSerializable(ARG_DOCUMENT_TYPE, _docType);
    }

    @Override
    public void onDestroy() {
        // Guarded because the bus is only set once injection has happened in onCreate.
        if (_bus != null) {
            _bus.unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(UpdateEvent event) {
        _docId = event.document.getDocId();
        _docType = event.document.getDocType();

        if (_response != null) {
            _response.setDocument(event.document);
            getActivity().invalidateOptionsMenu();
        }
    }

    @Subscribe
    public void onEvent(ClearBasketEvent event) {
        clearBasketComplete();
    }

    @Subscribe
    public void onEvent(EditInvoiceEvent event) {
        _dialogLine = event.getProductLine();
        editInvoice(_response.getDocument().getDocId(), _response.getDocument().getDocType());
    }

    @Subscribe
    public void onEvent(EditContractorEvent event) {
        editContractor();
    }

    @Subscribe
    public void onEvent(EditProductEvent event) {
        InvoiceDocument document = _response.getDocument();

        DialogEditProductLine dialog = DialogEditProductLine.newInstance(document.getDocId(),
                document.getDocType(), event.getLine(), event.getLine().getCount(), false);

        dialog.setOnDialogResultListener(new DialogEditProductLine.OnDialogResultListener() {

            @Override
            public void onPositiveResult(int resultCode, String message, ViewDocumentResponse response) {
                // Code 0 is success. A marked document, basket or not, leads to ClearBasketEvent,
                // which empties the screen; an unmarked one is pushed to the pages with
                // UpdateEvent.
                if (resultCode == 0) {
                    Toast.makeText(getActivity(), R.string.dialog_edit_product_line_success, Toast.LENGTH_SHORT).show();
                    if (response != null) {
                        interact(FragmentAction.UPDATE_BASKET, Basket.newInstance(response.getDocument()));
                        if (response.getDocument().isMarked() && response.getDocument().isBasket()) {
                            post(new ClearBasketEvent());
                        } else if (response.getDocument().isMarked()){
                            post(new ClearBasketEvent());
                        } else {
                            post(new UpdateEvent(response.getDocument()));
                        }
                        getActivity().invalidateOptionsMenu();
                    }
                } else {

                    // DOC_WAS_SAVED means the document was already saved at the site, so the local
                    // basket is dropped and a long toast explains why.
                    if (TextUtils.equals(message, DOC_WAS_SAVED)) {
                        interact(FragmentAction.CLEAR_BASKET);
                        getActivity().invalidateOptionsMenu();
                        Toast.makeText(getActivity(), getString(R.string.document_saved_at_site), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onNegativeResult() {

            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), DialogEditProductLine.TAG);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (_response != null && _response.getDocument() != null && !_response.getDocument().isMarked()) {
            if (isBasket()) {
                createBasketOptionsMenu(menu, inflater);
            } else {
                createDocumentOptionsMenu(menu, inflater);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for every id handled here; unknown ids fall back to the superclass result.
        boolean isProcessed = true;

        switch (item.getItemId()) {
            case R.id.action_document_print:
                print();
                break;

            case R.id.action_basket_create_invoice:
                // A buyer with a phone, or a markdown basket, converts straight away; otherwise
                // the code input dialog opens first and converts afterwards whether a code was
                // entered or skipped.
                if (buyerAttached() || _docType == DocumentType.BASKET_MARKDOWN) {
                    convertBasketToInvoice(_docId, _docType);
                } else {
                    inputCodeProzapass(_docId, _docType, true);
                }
                break;

            case R.id.action_basket_insert_serial_numbers:
            case R.id.action_document_insert_serial_numbers:
                insertSerialNumbers(_docId, _docType);
                break;

            case R.id.action_document_edit_comment:
                editComment();
                break;

            case R.id.action_basket_apply_super_installment:
            case R.id.action_document_apply_super_installment:
                applySuperInstallment(_docId, _docType);
                break;

            case R.id.action_basket_restore_price:
            case R.id.action_document_restore_price:
                restorePrice(_docId, _docType);
                break;

            case R.id.action_document_edit_contractor:
                editContractor();
                break;

            case R.id.action_input_prozapss_code:
                inputCodeProzapass(_docId, _docType, false);
                break;

            case R.id.action_detach_buyer:
                detachBuyer(_docId, _docType);
                break;

            case R.id.action_basket_delete:
                clearBasket(_docId, _docType);
                break;

            // Starts the give chain: the acquiring check, an optional online confirmation, a
            // serial number load, an optional serial dialog, and finally GiveProductAsyncTask.
            case R.id.action_document_give_invoice:
                isInternetSale(_docId);
                break;

            case R.id.action_document_edit_invoice:
                // Cleared so that starting edit mode from the menu does not reopen a product line
                // dialog.
                _dialogLine = null;
                editInvoice(_docId, _docType);
                break;

            case R.id.action_document_delete_invoice:
                deleteInvoice(_docId, _docType);
                break;

            case R.id.action_document_exit:
                exitFromInvoice();
                break;

            default:
                isProcessed = super.onOptionsItemSelected(item);
                break;
        }

        return isProcessed;
    }

    @Override
    public void refresh() {
        if (_taskManager.isTaskRunning(LoadDocumentAsyncTask.TAG)) {
            _taskManager.cancelTask(LoadDocumentAsyncTask.TAG);
        }

        _response = null;

        post(new ProgressEvent());
        _taskManager.executeOnExecutor(new LoadDocumentAsyncTask(), _docId, _docType.toString());
    }

    @Override
    public CharSequence getTitle() {
        // The document title appears only for a known type that is not a basket; UNKNOWN and both
        // basket types show the basket title.
        return getText(_docType != DocumentType.UNKNOWN && !isBasket() ? R.string.title_document : R.string.title_basket);
    }

    @Override
    public void onTaskComplete(String sender, int resultCode, String message, Object data) {
        super.onTaskComplete(sender, resultCode, message, data);

        if (getView() == null || getActivity() == null) {
            return;
        }

        if (TextUtils.equals(sender, LoadDocumentAsyncTask.TAG)) {

            // On a successful load, a basket is handed to the host. An invoice in edit mode that
            // comes back with INVOICE_WAS_BE_SAVED is treated as already saved: the basket is
            // cleared and the method returns before UpdateEvent and the menu refresh.
            if (resultCode == 0 && data != null) {
                _response = (ViewDocumentResponse) data;

                if (_response.getDocument().isBasket()) {
                    interact(FragmentAction.UPDATE_BASKET, Basket.newInstance(_response.getDocument()));
                } else {
                    if (_response.getDocument().isEditInvoice() && TextUtils.equals(INVOICE_WAS_BE_SAVED, message)) {
                        interact(FragmentAction.CLEAR_BASKET);
                        post(new EmptyBasketEvent());
                        return;
                    }
                }

                post(new UpdateEvent(_response.getDocument()));
            } else {
                // Code 1 with MOBILE_BASKET_EMPTY is not shown as an error; it means there is no
                // basket, so the empty basket state is shown.
                if (resultCode == 1 && TextUtils.equals(message, RESPONSE_MOBILE_BASKET_EMPTY)) {
                    interact(FragmentAction.CLEAR_BASKET);
                    post(new EmptyBasketEvent());
                } else {
                    post(new ErrorEvent(message));
                }
            }

            getActivity().invalidateOptionsMenu();
        } else if (TextUtils.equals(sender, GiveProductAsyncTask.TAG)) {
            // The progress dialog is hidden first for each task that showed one; success moves the
            // user to the nomenclature list.
            hideProgressDialog();

            if (resultCode == 0) {
                // Open the root nomenclature category
                interact(FragmentAction.REPLACE,
                        NomenclatureListFragment.newInstance("00000000000000000000000000000000"), NomenclatureListFragment.TAG);
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }

        } else if (TextUtils.equals(sender, ConvertBasketToInvoiceAsyncTask.TAG)) {
            hideProgressDialog();

            // The response from the conversion becomes _response, the pages get the new invoice
            // and the host basket is cleared; a failure shows the message followed by try_again.
            if (resultCode == 0) {
                createInvoiceComplete((ViewDocumentResponse) data);
                Toast.makeText(getActivity(), R.string.view_document_convert_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_SHORT).show();
            }

        } else if (TextUtils.equals(sender, ClearBasketAsyncTask.TAG)) {
            hideProgressDialog();

            // Success empties both the screen and the host basket through clearBasketComplete.
            if (resultCode == 0) {
                clearBasketComplete();
                Toast.makeText(getActivity(), R.string.view_document_clear_basket_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_SHORT).show();
            }

        } else if (TextUtils.equals(sender, DeleteInvoiceAsyncTask.TAG)) {
            hideProgressDialog();

            // If the deleted invoice is also the host's current basket, that basket is cleared
            // before leaving for the nomenclature list.
            if (resultCode == 0) {
                if (App.current().getBasket() != null
                        && TextUtils.equals(App.current().getBasket().getDocId(), _docId)) {
                    interact(FragmentAction.CLEAR_BASKET);
                }

                interact(FragmentAction.REPLACE,
                        NomenclatureListFragment.newInstance("00000000000000000000000000000000"), NomenclatureListFragment.TAG);

                Toast.makeText(getActivity(), R.string.view_document_delete_invoice_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

        } else if (TextUtils.equals(sender, ApplySuperInstallmentAsyncTask.TAG)) {
            hideProgressDialog();

            // Applying a super installment and restoring the price both return the repriced
            // document, which replaces _response.
            if (resultCode == 0) {
                _response = (ViewDocumentResponse) data;
                post(new UpdateEvent(_response.getDocument()));
                getActivity().invalidateOptionsMenu();
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

        } else if (TextUtils.equals(sender, RestorePriceAsyncTask.TAG)) {
            hideProgressDialog();

            if (resultCode == 0) {
                _response = (ViewDocumentResponse) data;
                post(new UpdateEvent(_response.getDocument()));
                getActivity().invalidateOptionsMenu();
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

        } else if (TextUtils.equals(sender, LoadSerialNumbersAsyncTask.TAG)) {

            // With no serials to enter (null response, null list or empty list) the product is
            // given at once and the progress dialog stays up for GiveProductAsyncTask. Otherwise
            // it is hidden and the serial dialog opens, and giving happens after that dialog's
            // positive result.
            if (resultCode == 0) {
                SerialNumbersResponse response = (SerialNumbersResponse) data;
                if (response == null || response.getSerials() == null || response.getSerials().size() == 0) {
                    giveProduct(_docId, _docType);
                } else {
                    hideProgressDialog();
                    insertSerialNumbers(_docId, _docType, response);
                }
            } else {
                hideProgressDialog();
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

        } else if (TextUtils.equals(sender, IsInternetAcquiringTask.TAG)) {

            // Code 0 asks the user to confirm an online sale before serial numbers are loaded; any
            // other code goes straight to loading them.
            if (resultCode == 0) {
                showConfirmOnlineSale(_docId, _docType);
            } else {
                getEmptySerialNumbers(_docId, _docType);
            }

        } else if (TextUtils.equals(sender, EditInvoiceAsyncTask.TAG)) {
            hideProgressDialog();

            // Entering edit mode returns the invoice as a basket for the host. If the edit was
            // started from a product line, that line's editor is reopened through
            // EditProductEvent.
            if (resultCode == 0) {
                ProductOperationResponse answer = (ProductOperationResponse) data;
                interact(FragmentAction.UPDATE_BASKET, Basket.newInstance(answer.getBasket()));
                getActivity().invalidateOptionsMenu();

                if (_dialogLine != null) {
                    post(new EditProductEvent(_dialogLine));
                }
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }

            _dialogLine = null;

        } else if (TextUtils.equals(sender, CloseInvoiceAsyncTask.TAG)) {
            hideProgressDialog();

            // Closing the invoice clears the host basket and switches to the user's document list.
            if (resultCode == 0) {
                interact(FragmentAction.CLEAR_BASKET);
                interact(FragmentAction.REPLACE, DocumentsFragment.newInstance(DocumentListType.MY_DOCUMENTS),
                        DocumentsFragment.TAG);
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }

        } else if (TextUtils.equals(sender, DetachBuyerAsyncTask.TAG)) {
            hideProgressDialog();

            if (resultCode == 0) {
                ViewDocumentResponse answer = (ViewDocumentResponse) data;
                post(new UpdateEvent(answer.getDocument()));
                getActivity().invalidateOptionsMenu();
            } else if (TextUtils.equals(message, INVOICE_WAS_BE_SAVED)) {
                Toast.makeText(getActivity(), getString(R.string.document_saved_at_site), Toast.LENGTH_LONG).show();
                interact(FragmentAction.CLEAR_BASKET);
                post(new EmptyBasketEvent());
                getActivity().invalidateOptionsMenu();
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }

        } else if (TextUtils.equals(sender, SaveContractorAsyncTask.TAG)) {

            // On success the chosen contractor is set on the saved copy of the document and sent
            // to the pages; on failure the pending choice goes back to the document's current
            // contractor.
            if (resultCode == 0) {
                _document.setContractor(_contractor);
                post(new UpdateEvent(_document));
            } else {
                _contractor = _document.getContractor();
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Only these two types count as a basket for the menu choice and the title.
     */
    private boolean isBasket() {
        return _docType == DocumentType.BASKET_INVOICE || _docType == DocumentType.BASKET_MARKDOWN;
    }

    private void detachBuyer(String docId, DocumentType docType) {
        // Like the other start methods, this one does nothing while a task with the same TAG is
        // running, so repeated taps do not start a second copy; onTaskComplete hides the progress
        // dialog.
        if (!_taskManager.isTaskRunning(DetachBuyerAsyncTask.TAG)) {
            showProgressDialog(R.string.detach_buyer_title, R.string.detach_buyer_text);
            _taskManager.execute(new DetachBuyerAsyncTask(), docId, docType.toString());
        }
    }

    /**
     * When isCreateInvoice is true, conversion to an invoice follows both a successful code entry
     * and a cancel. The document-was-closed outcome is handled like a document saved at the site.
     */
    private void inputCodeProzapass(String docId, DocumentType docType, final boolean isCreateInvoice) {
        DialogProzapassCodeInput dialog = DialogProzapassCodeInput.newInstance(docId, docType);
        dialog.setOnDialogResultListener(new DialogProzapassCodeInput.OnDialogResultListener() {

            @Override
            public void onNegativeResult() {
                if (isCreateInvoice) {
                    convertBasketToInvoice(_docId, _docType);
                }
            }

            @Override
            public void onPositiveResult(InvoiceDocument document) {
                _bus.post(new UpdateEvent(document));
                getActivity().invalidateOptionsMenu();
                if (isCreateInvoice) {
                    convertBasketToInvoice(_docId, _docType);
                }
            }

            @Override
            public void onDocumentWasClosed() {
                Toast.makeText(getActivity(), getString(R.string.document_saved_at_site), Toast.LENGTH_LONG).show();
                interact(FragmentAction.CLEAR_BASKET);
                post(new EmptyBasketEvent());
                getActivity().invalidateOptionsMenu();
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), DialogProzapassCodeInput.TAG);
    }

    private void deleteInvoice(final String docId, final DocumentType docType) {
        if (!_taskManager.isTaskRunning(DeleteInvoiceAsyncTask.TAG)) {
            showProgressDialog(R.string.view_document_delete_invoice_title, R.string.view_document_delete_invoice_message);
            _taskManager.execute(new DeleteInvoiceAsyncTask(), docId, docType.toString());
        }
    }

    /**
     * Edit mode can only start when the host has no basket. A loaded read-only document is
     * refused; otherwise, including when nothing is loaded, the user has to confirm first.
     */
    private void editInvoice(final String docId, final DocumentType docType) {
        if (App.current().getBasket() == null) {

            if (_response != null && !_response.getDocument().canEdit()) {
                Toast.makeText(getActivity(), getString(R.string.read_only), Toast.LENGTH_LONG).show();
            } else {
                DialogConfirm dialog = DialogConfirm.newInstance(getString(R.string.warning_title), getString(R.string.dialog_invoice_confirm_text));
                dialog.setOnDialogResultListener(new DialogConfirm.OnDialogResultListener() {

                    @Override
                    public void onPositiveResult() {
                        editInvoiceStart(docId, docType);
                    }

                    @Override
                    public void onNegativeResult() {
                        // Do nothing
                    }

                });
                dialog.show(getActivity().getSupportFragmentManager(), DialogConfirm.TAG);
            }

        } else {
            Toast.makeText(getActivity(), R.string.edit_invoice_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reached only from the confirmation dialog's positive result.
     */
    private void editInvoiceStart(final String docId, final DocumentType docType) {
        if (!_taskManager.isTaskRunning(EditInvoiceAsyncTask.TAG)) {
            showProgressDialog(R.string.load_title, R.string.progress_load);
            _taskManager.execute(new EditInvoiceAsyncTask(), docId, docType.toString());
        }
    }

    /**
     * Unlike the other tasks, CloseInvoiceAsyncTask is started without the document id or type.
     */
    private void exitFromInvoice() {
        if (!_taskManager.isTaskRunning(CloseInvoiceAsyncTask.TAG)) {
            showProgressDialog(R.string.exit_from_invoice, R.string.close_invoice);
            _taskManager.execute(new CloseInvoiceAsyncTask());
        }
    }

    /**
     * The menu variant opens the serial dialog without a listener, so nothing follows here when it
     * closes; the overload below gives the product after a positive result.
     */
    private void insertSerialNumbers(String docId, DocumentType docType) {
        if (_response == null) {
            Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_SHORT).show();
        } else {
            DialogSerialNumbers dialog = DialogSerialNumbers.newInstance(docId, docType);
            dialog.show(getFragmentManager(), DialogSerialNumbers.TAG);
        }
    }

    private void insertSerialNumbers(final String docId, final DocumentType docType, SerialNumbersResponse response) {
        if (_response == null) {
            Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_SHORT).show();
        } else {
            DialogSerialNumbers dialog = DialogSerialNumbers.newInstance(docId, docType, response);
            dialog.setOnDialogResultListener(new DialogSerialNumbers.OnDialogResultListener() {

                @Override
                public void onPositiveResult(int resultCode, String message, SerialNumbersResponse response) {
                    // Giving the product follows every positive result, whatever resultCode the
                    // dialog reports.
                    giveProduct(docId, docType);
                }

                @Override
                public void onNegativeResult() {

                }

            });
            // showAllowingStateLoss is used because this runs from a task callback, which may come
            // after the state has been saved.
            dialog.showAllowingStateLoss(getFragmentManager(), DialogSerialNumbers.TAG);
        }
    }

    private void clearBasket(String docId, DocumentType docType) {
        if (!_taskManager.isTaskRunning(ClearBasketAsyncTask.TAG)) {
            showProgressDialog(R.string.view_document_clear_basket_title, R.string.view_document_clear_basket_message);
            _taskManager.execute(new ClearBasketAsyncTask(), docId, docType.toString());
        }
    }

    private void convertBasketToInvoice(String docId, DocumentType docType) {
        if (!_taskManager.isTaskRunning(ConvertBasketToInvoiceAsyncTask.TAG)) {
            showProgressDialog(R.string.view_document_convert_title, R.string.view_document_convert_message);
            _taskManager.execute(new ConvertBasketToInvoiceAsyncTask(), docId, docType.toString());
        }
    }

    /**
     * A buyer counts as attached when the loaded document has a non-empty buyer phone; with
     * nothing loaded the result is false.
     */
    private boolean buyerAttached() {
        return _response != null && _response.getDocument() != null
                && !TextUtils.isEmpty(_response.getDocument().getBuyerPhone());
    }

    private void print() {
        if (_response == null) {
            Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_SHORT).show();
        } else {
            DialogPrintDocument dialog = DialogPrintDocument.newInstance(_response.getDocument());
            dialog.show(getFragmentManager(), DialogPrintDocument.TAG);
        }
    }

    /**
     * The third task argument is Boolean true passed as a string; the result goes to the
     * LoadSerialNumbersAsyncTask branch of onTaskComplete.
     */
    private void getEmptySerialNumbers(String docId, DocumentType docType) {
        if (!_taskManager.isTaskRunning(LoadSerialNumbersAsyncTask.TAG)) {
            showProgressDialog(R.string.view_document_give_progress_title, R.string.view_document_load_serial_numbers_progress_message);
            _taskManager.execute(new LoadSerialNumbersAsyncTask(), docId, docType.toString(), Boolean.toString(true));
        }
    }

    /**
     * No progress dialog is shown for this check, so the serial number load that follows shows the
     * first one.
     */
    private void isInternetSale(final String docId) {
        if (!_taskManager.isTaskRunning(IsInternetAcquiringTask.TAG)) {
            _taskManager.execute(new IsInternetAcquiringTask(), docId);
        }
    }

    /**
     * The dialog's listener dismisses it itself. On confirmation, the serial load uses the current
     * fields rather than the parameters.
     */
    private void showConfirmOnlineSale(final String docId, final DocumentType docType) {
        final DialogConfirmOnline dialog = DialogConfirmOnline.newInstance(docId, docType);
        dialog.setOnDialogResultListener(new DialogConfirmOnline.OnDialogResultListener() {

            @Override
            public void onPositiveResult() {
                getEmptySerialNumbers(_docId, _docType);
                dialog.dismiss();
            }

            @Override
            public void onNegativeResult() {
                dialog.dismiss();
            }
        });
        dialog.showAllowingStateLoss(getFragmentManager(), DialogConfirmOnline.TAG);
    }

    private void giveProduct(String docId, DocumentType docType) {
        if (!_taskManager.isTaskRunning(GiveProductAsyncTask.TAG)) {
            showProgressDialog(R.string.view_document_give_progress_title, R.string.view_document_give_progress_text);
            _taskManager.execute(new GiveProductAsyncTask(), docId, docType.toString());
        }
    }

    /**
     * Comment editing needs the loaded document; the use case handles the dialog and its result.
     */
    private void editComment() {
        if (_response == null) {
            Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_SHORT).show();
        } else {
            _editCommentUseCase.editComment(_response.getDocument());
        }
    }

    /**
     * Used both when there is no document to show and after a successful clear. Setting _response
     * to null makes the rebuilt menu empty.
     */
    private void clearBasketComplete() {
        _response = null;
        interact(FragmentAction.CLEAR_BASKET);
        post(new EmptyBasketEvent());
        getActivity().invalidateOptionsMenu();
    }

    /**
     * A null response changes nothing except setting _response to null.
     */
    private void createInvoiceComplete(ViewDocumentResponse response) {
        _response = response;

        if (_response != null) {
            post(new UpdateEvent(_response.getDocument()));
            getActivity().invalidateOptionsMenu();
            interact(FragmentAction.CLEAR_BASKET);
        }
    }

    /**
     * Both price actions use the same progress text and report to branches that replace _response.
     */
    private void applySuperInstallment(String docId, DocumentType docType) {
        if (!_taskManager.isTaskRunning(ApplySuperInstallmentAsyncTask.TAG)) {
            showProgressDialog(R.string.title_basket, R.string.view_document_change_price_message);
            _taskManager.execute(new ApplySuperInstallmentAsyncTask(), docId, docType.toString());
        }
    }

    private void restorePrice(String docId, DocumentType docType) {
        if (!_taskManager.isTaskRunning(RestorePriceAsyncTask.TAG)) {
            showProgressDialog(R.string.title_basket, R.string.view_document_change_price_message);
            _taskManager.execute(new RestorePriceAsyncTask(), docId, docType.toString());
        }
    }

    /**
     * The buyer items are mutually exclusive: detach when a buyer is present, code input
     * otherwise. Price items appear only when recalculation is allowed: restore when a super
     * installment is present, apply when neither a super installment nor a sale card payment
     * document is present.
     */
    private void createBasketOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.basket, menu);

        InvoiceDocument document = _response.getDocument();
        if (document.hasBuyer()) {
            menu.findItem(R.id.action_detach_buyer).setVisible(true);
        } else {
            menu.findItem(R.id.action_input_prozapss_code).setVisible(true);
        }

        if (document.getAllowRecalcAmount()) {
            boolean hasSuperInstallment = document.hasAdditionalProperty(AdditionalPropertyType.SUPER_INSTALLMENT);

            if (hasSuperInstallment) {
                menu.findItem(R.id.action_basket_restore_price).setVisible(true);
            } else if (!document.hasAdditionalProperty(AdditionalPropertyType.SALE_CARD_PAYMENT_DOC)) {
                menu.findItem(R.id.action_basket_apply_super_installment).setVisible(true);
            }
        }
    }

    private void createDocumentOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.document, menu);
        InvoiceDocument document = _response.getDocument();

        boolean showDetachBuyer = false;
        boolean showAttachBuyer = false;

        // Comment editing is hidden once the document is more than 3 days old; for example, a
        // document dated day 1 at noon keeps the item until day 4 at noon, after which the
        // difference is negative.
        Date latestDateEditComment = DateUtils.addDays(document.getDate(), 3);
        Date now = new Date();

        if ((latestDateEditComment.getTime() - now.getTime()) < 0) {
            menu.findItem(R.id.action_document_edit_comment).setVisible(false);
        }

        // In edit mode, exit replaces edit and the buyer items depend on payment: a PAID document
        // shows neither, an unpaid one shows detach if it has a buyer and code input if it has
        // none. Outside edit mode both flags stay false.
        if (document.isEditInvoice()) {
            menu.findItem(R.id.action_document_edit_invoice).setVisible(false);
            menu.findItem(R.id.action_document_exit).setVisible(true);

            if (document.hasBuyer()) {
                if (document.getConditionOfPayment() != ConditionOfPayment.PAID) {
                    showDetachBuyer = true;
                } else {
                    showDetachBuyer = false;
                }
            } else {
                if (document.getConditionOfPayment() != ConditionOfPayment.PAID) {
                    showAttachBuyer = true;
                } else {
                    showAttachBuyer = false;
                }
            }
        } else {
            if (document.canEdit()) {
                menu.findItem(R.id.action_document_edit_invoice).setVisible(true);
            } else {
                menu.findItem(R.id.action_document_edit_invoice).setVisible(false);
            }

            menu.findItem(R.id.action_document_exit).setVisible(false);
        }

        // Unlike the basket menu, the document menu also requires canAddSuperInstallment before
        // showing either price item.
        if (document.getAllowRecalcAmount() && document.canAddSuperInstallment()) {
            boolean hasSuperInstallment = document.hasAdditionalProperty(AdditionalPropertyType.SUPER_INSTALLMENT);

            if (hasSuperInstallment) {
                menu.findItem(R.id.action_document_restore_price).setVisible(true);
            } else if (!document.hasAdditionalProperty(AdditionalPropertyType.SALE_CARD_PAYMENT_DOC)) {
                menu.findItem(R.id.action_document_apply_super_installment).setVisible(true);
            }
        }

        // Set after the edit mode checks so that both buyer items always follow the flags computed
        // above.
        menu.findItem(R.id.action_detach_buyer).setVisible(showDetachBuyer);
        menu.findItem(R.id.action_input_prozapss_code).setVisible(showAttachBuyer);

        if(document.canEditContractor()) {
            menu.findItem(R.id.action_document_edit_contractor).setVisible(true);
        } else {
            menu.findItem(R.id.action_document_edit_contractor).setVisible(false);
        }

        // When canGive is false, the give item keeps the visibility it was inflated with.
        if (document.canGive()) {
            menu.findItem(R.id.action_document_give_invoice).setVisible(true);
        }

        // Delete is offered only for a NO_FEE document that has not been given and can still be
        // edited.
        if (document.getConditionOfPayment() == ConditionOfPayment.NO_FEE
                && !document.isGiven() && document.canEdit()) {
            menu.findItem(R.id.action_document_delete_invoice).setVisible(true);
        }
    }

    /**
     * Null-safe wrapper used for most posts from this fragment.
     */
    private void post(Object event) {
        if (_bus != null) {
            _bus.post(event);
        }
    }

    /**
     * Takes a copy of the loaded document so the save result can update the same object that was
     * edited.
     */
    private void editContractor() {
        if (_response == null) {
            Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_SHORT).show();
            return;
        }
        _document = _response.getDocument();
        DialogEditContractor dialog = DialogEditContractor.newInstance(_document.getContractor());
        dialog.setOnDialogResultListener(new DialogEditContractor.OnDialogResultListener() {
            @Override
            public void onPositiveResult(Contractor contractor) {
                _contractor = contractor;

                // A null result or the same contractor id does not start a save.
                if (_contractor != null && !TextUtils.equals(_document.getContractor().getId(), _contractor.getId())) {
                    runSaveTask(_document, _contractor);
                }
            }

            @Override
            public void onNegativeResult() {
                /*NOP*/
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), DialogEditContractor.TAG);
    }

    /**
     * No progress dialog is shown; the result is handled in the SaveContractorAsyncTask branch,
     * and a tap made while a save is running is dropped.
     */
    private void runSaveTask(InvoiceDocument document, Contractor contractor) {
        if (!_taskManager.isTaskRunning(SaveContractorAsyncTask.TAG)) {
            _taskManager.execute(new SaveContractorAsyncTask(), document.getDocId(), document.getDocType().toString(), contractor.getId());
        }
    }
}
