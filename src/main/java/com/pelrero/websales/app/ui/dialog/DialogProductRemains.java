/*
 * Shows a product's stock remains in a dialog. onCreate reads the product id from the arguments
 * and dismisses the dialog when there is none. onCreateView inflates the layout and starts
 * GetProductRemainsAsyncTask with that id. Progress callbacks swap the content and progress views,
 * and completion fills the list through DialogProductRemainsListAdapter or shows the empty or
 * error view.
 */
package com.pelrero.websales.app.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.ProductRemainsResponse;
import com.pelrero.websales.app.ui.adapter.DialogProductRemainsListAdapter;
import com.pelrero.websales.app.ui.custom.ErrorView;
import com.pelrero.websales.app.ui.custom.ProgressView;
import com.pelrero.websales.app.ui.tasks.nomenclature.GetProductRemainsAsyncTask;

public class DialogProductRemains extends BaseDialogFragment {
    public static final String TAG =  DialogProductRemains.class.getSimpleName();
    private static final String ARG_PRODUCT_ID =  "ProductId";

    private String _productId;
    private ErrorView _errorView;
    private ProgressView _progressView;
    private View _contentView;
    private ListView _remainsList;
    private View _empty;

    public static DialogProductRemains newInstance(String productId) {
        DialogProductRemains dialog = new DialogProductRemains();
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT_ID, productId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _productId = getArguments().getString(ARG_PRODUCT_ID);
            // Arguments are cleared once read, so from here on the id lives only in _productId.
            getArguments().clear();
        }
        // Without an id the dialog closes itself; allowing state loss lets the dismissal go
        // through even if the state has already been saved.
        if (_productId == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // v stays null when there is no id, because the dialog is already being dismissed and no
        // task is started.
        View v = null;
        if (_productId != null) {
            getDialog().setTitle(R.string.dialog_product_remains_title);
            v = inflater.inflate(R.layout.dialog_product_remains, null);
            _errorView = (ErrorView) v.findViewById(R.id.dialog_product_remains_error);
            _progressView = (ProgressView) v.findViewById(R.id.dialog_product_remains_progress);
            _contentView = v.findViewById(R.id.dialog_product_remains_content);
            _remainsList = (ListView) v.findViewById(R.id.dialog_product_remains_list);
            _empty = v.findViewById(R.id.dialog_product_remains_empty);

            _taskManager.execute(new GetProductRemainsAsyncTask(), _productId);
        }
        return v;
    }

    @Override
    public void onShowProgress(String sender, boolean refresh) {
        super.onShowProgress(sender, refresh);
        // Callbacks can arrive after the activity or view is gone, and they are ignored then.
        if (getActivity() == null || getView() == null) return;
        _contentView.setVisibility(refresh ? View.GONE : View.VISIBLE);
        _progressView.setVisibility(refresh ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTaskComplete(String sender, int code, String message, Object data) {
        super.onTaskComplete(sender, code, message, data);
        if (getActivity() == null || getView() == null) return;

        // Only the remains task's result is handled here; results from any other sender reach only
        // the base class.
        if (TextUtils.equals(sender, GetProductRemainsAsyncTask.TAG)) {
            if (code ==  0) {
                ProductRemainsResponse response =  (ProductRemainsResponse) data;
                // A null response, a null list or zero remains all show the empty view in place of
                // the content.
                if (response == null || response.getRemains() == null || response.getRemains().size() == 0) {
                    _empty.setVisibility(View.VISIBLE);
                    _contentView.setVisibility(View.GONE);
                } else {
                    _remainsList.setAdapter(new DialogProductRemainsListAdapter(getActivity(), response.getRemains()));
                }
            } else {
                // On failure the task's message replaces the content in the error view.
                _contentView.setVisibility(View.GONE);
                _errorView.setText(message);
                _errorView.setVisibility(View.VISIBLE);
            }
        }
    }
}
