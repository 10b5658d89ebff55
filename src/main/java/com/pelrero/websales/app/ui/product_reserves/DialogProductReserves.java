/*
 * Shows a dialog that lists the reserves held against one product, acting as the passive view for
 * ProductReservesPresenter. The product id and an optional guid travel through the fragment
 * arguments. onCreate builds the presenter from them, and onCreateView binds the widgets before
 * handing control to the presenter, which starts the load. Task callbacks from the base dialog are
 * passed on to the presenter, which answers through the setter methods here. A tap on a row goes
 * back to the presenter, which opens that document and closes the dialog.
 */
package com.pelrero.websales.app.ui.product_reserves;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.views.ReserveView;
import com.pelrero.websales.app.ui.custom.ErrorView;
import com.pelrero.websales.app.ui.custom.ProgressView;
import com.pelrero.websales.app.ui.dialog.BaseDialogFragment;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.document.detail.ViewDocumentFragment;

import java.util.List;

public class DialogProductReserves extends BaseDialogFragment implements ProductReservesMVPView {

    public static final String TAG = DialogProductReserves.class.getSimpleName();

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PRODUCT_ID = "productId";
    private static final String ARG_PRODUCT_GUID = "product_guid";

    private ProductReservesPresenter _presenter;

    private ErrorView _errorView;
    private ProgressView _progressView;
    private View _contentView;
    private View _empty;

    private ListView _reservesList;
    private ReservesProductAdapter _adapter;

    /**
     * Builds the dialog with no guid, so the presenter will run the plain reserves task.
     */
    public static DialogProductReserves newInstance(String productId) {
        return newInstance(productId, null);
    }

    public static DialogProductReserves newInstance(String productId,
                                                    String guid) {
        DialogProductReserves dialog = new DialogProductReserves();

        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT_ID, productId);
        // An empty or null guid is left out of the bundle, so onCreate reads null for it and the
        // presenter picks the plain reserves load.
        if (!TextUtils.isEmpty(guid)) {
            args.putString(ARG_PRODUCT_GUID, guid);
        }

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String productId = getArguments().getString(ARG_PRODUCT_ID);
        String guid = getArguments().getString(ARG_PRODUCT_GUID);
        // The presenter must exist before onCreateView, which calls into it. It shares the task
        // manager from the base dialog, so task results come back through the callbacks below.
        _presenter = new ProductReservesPresenter(getActivity(), this,
                productId, guid, _taskManager);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Lets the presenter cancel whichever load task it started.
        _presenter.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_product_reserves, container, false);

        _errorView = (ErrorView) v.findViewById(R.id.dialog_product_reserves_error);
        _progressView = (ProgressView) v.findViewById(R.id.dialog_product_reserves_progress);
        _contentView = v.findViewById(R.id.dialog_product_reserves_content);
        _empty = v.findViewById(R.id.dialog_product_reserves_empty);
        initList(v);

        // Called only after every widget field is bound, because the presenter at once sets the
        // title and hides the list.
        _presenter.onCreateView();

        return v;
    }

    private void initList(View rootView) {
        _reservesList = (ListView) rootView.findViewById(R.id.dialog_product_reserves_list);
        _adapter = new ReservesProductAdapter(getActivity());
        _reservesList.setAdapter(_adapter);
        _reservesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row position indexes straight into the adapter's list, so the item is the
                // reserve shown in that row.
                ReserveView item = _adapter.getItem(position);
                _presenter.onReserveItemClick(item);

            }
        });
    }

    @Override
    public void onTaskComplete(String sender, int code, String message, Object data) {
        // Each task callback runs the base handling first and then forwards the same arguments to
        // the presenter, which filters them by sender.
        super.onTaskComplete(sender, code, message, data);
        _presenter.onTaskComplete(sender, code, message, data);
    }

    @Override
    public void onTaskCancelled(String sender) {
        super.onTaskCancelled(sender);
        _presenter.onTaskCancelled(sender);
    }

    @Override
    public void onShowProgress(String sender, boolean progress) {
        super.onShowProgress(sender, progress);
        _presenter.onShowProgress(sender, progress);
    }

    @Override
    public void setTitle(String text) {
        getDialog().setTitle(text);
    }

    @Override
    public void setErrorText(String text) {
        _errorView.setText(text);
    }

    @Override
    public void setContentVisibility(boolean isVisible) {
        _contentView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setProgressVisibility(boolean isVisible) {
        _progressView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setNoReservesViewVisibility(boolean isVisible) {
        _empty.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void close() {
        // dismissAllowingStateLoss lets the dismissal go through even when the fragment state has
        // already been saved, where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void setReservesList(List<ReserveView> list) {
        // The adapter keeps this list as its content; a null list empties it.
        _adapter.setItems(list);
    }

    @Override
    public void setReservesListVisibility(boolean isVisible) {
        _reservesList.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void navigateToViewDocuments(String docId, DocumentType docType) {
        // Passes a new document screen for the given id and type to the base dialog's interact
        // method, together with the REPLACE_WITH_BACKSTACK action and that screen's tag.
        interact(FragmentAction.REPLACE_WITH_BACKSTACK, ViewDocumentFragment.newInstance(docId, docType), ViewDocumentFragment.TAG);
    }
}
