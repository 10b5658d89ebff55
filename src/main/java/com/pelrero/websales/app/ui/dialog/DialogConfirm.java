/*
 * Shows a yes/no confirmation with an optional title and text and reports the answer through
 * OnDialogResultListener. newInstance stores the title and text as arguments, and onCreateView
 * applies them. onClick swaps the content for a progress view, calls the listener for the pressed
 * button and dismisses.
 */
package com.pelrero.websales.app.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.ui.custom.ProgressView;

public class DialogConfirm extends BaseDialogFragment implements View.OnClickListener {

        private static final String ARG_TITLE = "title";
        private static final String ARG_TEXT = "text";

        public static final String TAG = DialogConfirm.class.getSimpleName();
        /**
         * Optional; with no listener, either button only closes the dialog.
         */
        private OnDialogResultListener _listener;
        private View _content;

        public static DialogConfirm newInstance(String title, String text) {
                DialogConfirm dialog = new DialogConfirm();
                Bundle args = new Bundle();
                args.putString(ARG_TEXT, text);
                args.putString(ARG_TITLE, title);
                dialog.setArguments(args);
                return dialog;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
                _content = inflater.inflate(R.layout.dialog_confirm, null);
                final TextView confirmText = (TextView) _content.findViewById(R.id.confirm_text);
                // An empty or missing text keeps whatever confirm_text holds from the layout, and
                // an empty title leaves the dialog's title unset here.
                if (!TextUtils.isEmpty(getArguments().getString(ARG_TEXT))) {
                        confirmText.setText(getArguments().getString(ARG_TEXT));
                }
                if (!TextUtils.isEmpty(getArguments().getString(ARG_TITLE))) {
                        getDialog().setTitle(getArguments().getString(ARG_TITLE));
                }
                _content.findViewById(R.id.btn_ok).setOnClickListener(this);
                _content.findViewById(R.id.btn_cancel).setOnClickListener(this);
                return _content;
        }

        @Override
        public void onClick(final View v) {
                final ProgressView progressView = (ProgressView) _content.findViewById(R.id.dialog_confirm_progress);
                final LinearLayout dialogText = (LinearLayout) _content.findViewById(R.id.dialog_content);
                // The content is swapped for the progress view before the listener is called, for
                // either button.
                progressView.setVisibility(View.VISIBLE);
                dialogText.setVisibility(View.GONE);
                // Only btn_cancel and btn_ok are wired to this handler; each maps to one callback,
                // and dismiss follows in both cases.
                switch (v.getId()) {
                        case R.id.btn_cancel:
                                if (_listener != null) {
                                        _listener.onNegativeResult();
                                }
                                break;

                        case R.id.btn_ok:
                                if (_listener != null) {
                                        _listener.onPositiveResult();
                                }
                                break;
                }
                dismiss();
        }

        public interface OnDialogResultListener {
                public void onPositiveResult();

                public void onNegativeResult();
        }

        /**
         * The listener is not kept in the arguments, so a recreated dialog needs it set again.
         */
        public void setOnDialogResultListener(final OnDialogResultListener listener) {
                _listener = listener;
        }
}
