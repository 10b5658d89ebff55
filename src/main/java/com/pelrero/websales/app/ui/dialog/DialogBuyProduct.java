/*
 * Asks for a quantity of one product, orders it with BuyProductAsyncTask and reports the outcome
 * through OnDialogResultListener. The product comes from newInstance's arguments or, after
 * recreation, from the saved state. Without a product the dialog dismisses itself and builds no
 * view. While the task runs, onShowProgress swaps the form for a progress view. Completion closes
 * the dialog and reports code, message and response, and cancellation reports a negative result.
 */
package com.pelrero.websales.app.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.Product;
import com.pelrero.websales.app.core.views.ProductOperationResponse;
import com.pelrero.websales.app.ui.tasks.nomenclature.BuyProductAsyncTask;

public class DialogBuyProduct extends BaseDialogFragment implements View.OnClickListener {
        private static final String ARG_PRODUCT = "Product";

        public static final String TAG = DialogBuyProduct.class.getSimpleName();

        private Product _product = null;
        /**
         * May stay null; results are then delivered nowhere.
         */
        private OnDialogResultListener _onDialogResultListener;
        private NumberPicker _qty;
        private View _progressView;
        private View _contentView;

        public interface OnDialogResultListener {
                public void onNegativeResult();
                public void onPositiveResult(int code, String message, ProductOperationResponse data);
        }

        public static DialogBuyProduct newInstance(Product product) {
                DialogBuyProduct dialog = new DialogBuyProduct();
                Bundle args = new Bundle();
                args.putParcelable(ARG_PRODUCT, product);
                dialog.setArguments(args);
                return dialog;
        }

        @SuppressWarnings("UnusedDeclaration")
        @Deprecated
        public DialogBuyProduct() {}

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                if (getArguments() != null) {
                        _product = getArguments().getParcelable(ARG_PRODUCT);
                        getArguments().clear();
                }
                // Arguments are cleared once read, so a recreated dialog finds the product only in
                // the saved state.
                if (_product == null && savedInstanceState != null)
                        _product = savedInstanceState.getParcelable(ARG_PRODUCT);
                // With no product there is nothing to buy, so the dialog closes itself here.
                if (_product == null) dismissAllowingStateLoss();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
                super.onSaveInstanceState(outState);
                // Nothing is written when there is no product, so a later onCreate finds null
                // again and dismisses.
                if (_product != null) outState.putParcelable(ARG_PRODUCT, _product);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                // Stays null when there is no product, so no content is built while the dismissal
                // from onCreate takes effect.
                View v = null;

                if (_product != null) {
                        getDialog().setTitle(R.string.dialog_buy_product_title);
                        v = inflater.inflate(R.layout.dialog_buy_product, null);
                        _progressView = v.findViewById(R.id.dialog_buy_product_progress);
                        _contentView = v.findViewById(R.id.dialog_buy_product_content);

                        v.findViewById(R.id.btnYes).setOnClickListener(this);
                        v.findViewById(R.id.btnNo).setOnClickListener(this);

                        final TextView productCode = (TextView) v.findViewById(R.id.dialog_buy_product_code);
                        final TextView productName = (TextView) v.findViewById(R.id.dialog_buy_product_name);
                        productCode.setText(_product.getCode());
                        productName.setText(_product.getName());
                        _qty = (NumberPicker) v.findViewById(R.id.dialog_buy_product_qty);
                        // The quantity is limited to 1 through 10, and with wrapping off,
                        // scrolling past 10 does not jump back to 1.
                        _qty.setMaxValue(10);
                        _qty.setMinValue(1);
                        _qty.setWrapSelectorWheel(false);
                }

                return v;
        }

        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                        case R.id.btnYes:
                                buy();
                                break;
                        default:
                                // Any button other than Yes closes the dialog without calling the
                                // result listener.
                                dismissAllowingStateLoss();
                                break;
                }
        }

        @Override
        public void onShowProgress(String sender, boolean refresh) {
                super.onShowProgress(sender, refresh);
                if (getActivity() == null || getView() == null) return;
                // A refresh value of true means a task is busy, so the form is hidden and the
                // progress view shown; false restores the form.
                _contentView.setVisibility(refresh ? View.GONE : View.VISIBLE);
                _progressView.setVisibility(refresh ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onTaskComplete(String sender, int code, String message, Object data) {
                super.onTaskComplete(sender, code, message, data);
                if (getView() == null || getActivity() == null) return;
                if (TextUtils.equals(sender, BuyProductAsyncTask.TAG)) {
                        // Both success and failure are reported through positiveResult. A non-zero
                        // code passes the task's message with null data, so the listener has to
                        // check the code rather than rely on which callback ran.
                        dismissAllowingStateLoss();
                        if (code == 0) {
                                positiveResult(code, message, (ProductOperationResponse) data);
                        } else {
                                positiveResult(code, message, null);
                        }
                }
        }

        @Override public void onTaskCancelled(String sender) {
                super.onTaskCancelled(sender);
                // Any cancelled task ends in a negative result and closes the dialog.
                negativeResult();
                dismissAllowingStateLoss();
        }

        public void setOnDialogResultListener(OnDialogResultListener listener) {
                _onDialogResultListener = listener;
        }

        private void negativeResult() {
                if (_onDialogResultListener != null)
                        _onDialogResultListener.onNegativeResult();
        }

        private void positiveResult(int code, String message, ProductOperationResponse data) {
                if (_onDialogResultListener != null)
                        _onDialogResultListener.onPositiveResult(code, message, data);
        }

        private void buy() {
                // Taps on Yes while a purchase task is running are ignored, so a double tap does
                // not start a second purchase task. The chosen quantity goes to the task as a
                // string after the product id.
                if (!_taskManager.isTaskRunning(BuyProductAsyncTask.TAG))
                        _taskManager.execute(new BuyProductAsyncTask(), _product.getId(), Integer.toString(_qty.getValue()));
        }
}
