/*
 * Edits one product line of a document. The user changes its quantity or marks it for deletion,
 * and the change is sent through an EditProductLineAsyncTask. The outcome code, message and, on
 * success, the returned document go to the listener. onShowProgress cross-fades between content
 * and progress while the task runs. On a configuration change the dialog replaces itself with a
 * new instance carrying the current picker and checkbox values. This is needed because onCreate
 * clears the arguments after reading them. The document id, document type and line are required;
 * if any is missing, the dialog closes itself and builds no view.
 */
package com.pelrero.websales.app.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.sale.ProductLine;
import com.pelrero.websales.app.core.sale.ViewDocumentResponse;
import com.pelrero.websales.app.ui.tasks.document.EditProductLineAsyncTask;

public class DialogEditProductLine extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = DialogEditProductLine.class.getSimpleName();

    private static final String ARG_DOCUMENT_ID = "DocId";
    private static final String ARG_DOCUMENT_TYPE = "DocType";
    private static final String ARG_PRODUCT_LINE = "ProductLine";
    private static final String ARG_PRODUCT_COUNT = "ProductCount";
    private static final String ARG_PRODUCT_DELETE_CHECK = "ProductDeletedCheck";

    private OnDialogResultListener _onDialogResultListener;

    private View _progressView;
    private View _contentView;
    private NumberPicker _qty;
    private CheckBox _deleteCheck;

    private String _docId;
    private DocumentType _docType;
    private ProductLine _line;
    private int _count;
    private boolean _isDeletedCheck;

    public static DialogEditProductLine newInstance(String docId, DocumentType docType, ProductLine line,
                                                    int count, boolean isDeletedCheck) {

        DialogEditProductLine fragment = new DialogEditProductLine();

        Bundle args = new Bundle();
        args.putString(ARG_DOCUMENT_ID, docId);
        // The type is stored as its int code and mapped back with DocumentType.get in onCreate.
        args.putInt(ARG_DOCUMENT_TYPE, docType.getCode());
        args.putParcelable(ARG_PRODUCT_LINE, line);
        args.putInt(ARG_PRODUCT_COUNT, count);
        args.putBoolean(ARG_PRODUCT_DELETE_CHECK, isDeletedCheck);
        fragment.setArguments(args);

        return fragment;
    }

    public DialogEditProductLine() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            _docId = getArguments().getString(ARG_DOCUMENT_ID);
            _docType = DocumentType.get(getArguments().getInt(ARG_DOCUMENT_TYPE));
            _line = getArguments().getParcelable(ARG_PRODUCT_LINE);
            _count = getArguments().getInt(ARG_PRODUCT_COUNT);
            _isDeletedCheck = getArguments().getBoolean(ARG_PRODUCT_DELETE_CHECK);

            // After clearing, these fields hold the only copy of the inputs, which is why
            // reloadFragment passes them on explicitly.
            getArguments().clear();
        }

        if (TextUtils.isEmpty(_docId) || _docType == null || _line == null)
            dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        // The same checks as in onCreate guard against building views from missing data; v then
        // stays null.
        if (!TextUtils.isEmpty(_docId) && _docType != null && _line != null) {
            getDialog().setTitle(R.string.dialog_edit_product_line_title);

            v = inflater.inflate(R.layout.dialog_edit_product_line, null);

            _progressView = v.findViewById(R.id.dialog_edit_product_line_progress);
            _contentView = v.findViewById(R.id.dialog_edit_product_line_content);
            _deleteCheck = (CheckBox) v.findViewById(R.id.dialog_edit_product_line_checkbox_delete);

            v.findViewById(R.id.dialog_edit_product_line_button_save).setOnClickListener(this);
            v.findViewById(R.id.dialog_edit_product_line_button_cancel).setOnClickListener(this);

            TextView productLine = (TextView) v.findViewById(R.id.dialog_edit_product_line_line);
            TextView productCode = (TextView) v.findViewById(R.id.dialog_edit_product_line_code);
            TextView productName = (TextView) v.findViewById(R.id.dialog_edit_product_line_name);

            productLine.setText(Integer.toString(_line.getLine()));
            productCode.setText(_line.getCode());
            productName.setText(_line.getProductName());

            _qty = (NumberPicker) v.findViewById(R.id.dialog_edit_product_line_qty);
            // Quantities run from 1 to 10 without wrapping. NumberPicker clamps setValue, so a
            // _count of 0 shows as 1 and a _count of 15 shows as 10.
            _qty.setMaxValue(10);
            _qty.setMinValue(1);
            _qty.setWrapSelectorWheel(false);
            _qty.setValue(_count);

            _deleteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The quantity cannot be edited while the line is marked for deletion.
                    if (isChecked)
                        _qty.setEnabled(false);
                    else
                        _qty.setEnabled(true);
                }
            });

            // The state is set after the listener is attached, so a restored checked state also
            // disables the picker.
            _deleteCheck.setChecked(_isDeletedCheck);
        }

        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        reloadFragment();
    }

    // Recreates the dialog with the current quantity and delete state
    private void reloadFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // The live widget values are passed, so a quantity of 4 with delete unchecked survives a
        // rotation. The original _count is not reused.
        DialogEditProductLine dialog = DialogEditProductLine.newInstance(_docId, _docType, _line, _qty.getValue(),
                _deleteCheck.isChecked());

        // The listener is not part of the arguments, so it is handed to the new instance directly.
        dialog.setOnDialogResultListener(_onDialogResultListener);
        ft.add(dialog, TAG);
        ft.commit();

        // The old dialog is dismissed only after the new one's transaction is committed.
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_edit_product_line_button_save:
                editProductLine();
                break;
            default:
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onShowProgress(String sender, final boolean refresh) {
        super.onShowProgress(sender, refresh);

        if (getActivity() != null && getView() != null) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // When refresh is true, progress is shown and content hidden; when false, the reverse.
            // Visibility is set both before the fade and when it ends.
            _contentView.setVisibility(refresh ? View.GONE : View.VISIBLE);

            _contentView.animate().setDuration(shortAnimTime).alpha(
                    refresh ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    _contentView.setVisibility(refresh ? View.GONE : View.VISIBLE);
                }
            });

            _progressView.setVisibility(refresh ? View.VISIBLE : View.GONE);

            _progressView.animate().setDuration(shortAnimTime).alpha(
                    refresh ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    _progressView.setVisibility(refresh ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    @Override
    public void onTaskComplete(String sender, int code, String message, Object data) {
        super.onTaskComplete(sender, code, message, data);

        if (getView() != null && getActivity() != null && TextUtils.equals(sender, EditProductLineAsyncTask.TAG)) {
            // The dialog closes before the listener is told, for success and for failure alike.
            dismissAllowingStateLoss();

            if (code == 0) {
                // Failures also go through positiveResult, with null data, so the listener tells
                // them apart by code.
                positiveResult(code, message, (ViewDocumentResponse) data);
            } else
                positiveResult(code, message, null);
        }
    }

    @Override
    public void onTaskCancelled(String sender) {
        super.onTaskCancelled(sender);

        // Cancellation is reported as a negative result, with no code or message.
        negativeResult();
    }

    public void setOnDialogResultListener(OnDialogResultListener listener) {
        _onDialogResultListener = listener;
    }

    private void negativeResult() {
        if (_onDialogResultListener != null)
            _onDialogResultListener.onNegativeResult();
    }

    private void positiveResult(int code, String message, ViewDocumentResponse data) {
        if (_onDialogResultListener != null)
            _onDialogResultListener.onPositiveResult(code, message, data);
    }

    private void editProductLine() {
        // A save click is ignored while an edit task is already running.
        if (!_taskManager.isTaskRunning(EditProductLineAsyncTask.TAG)) {

            // A quantity of zero removes the line
            int qtyVal = _deleteCheck.isChecked() ? 0 : _qty.getValue();

            // All task parameters are strings. With delete checked, "0" is sent whatever the
            // picker shows.
            _taskManager.execute(new EditProductLineAsyncTask(), _docId, _docType.toString(),
                    _line.getProductId(), Integer.toString(_line.getLine()), Integer.toString(qtyVal));
        }
    }

    public interface OnDialogResultListener {
        void onPositiveResult(int code, String message, ViewDocumentResponse data);
        void onNegativeResult();
    }
}
