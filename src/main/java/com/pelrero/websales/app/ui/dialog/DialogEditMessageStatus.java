/*
 * Shows the message statuses with the current one passed in. Tapping a status closes the dialog
 * and tells the listener the outcome. A status that differs from the current one is reported as a
 * positive result carrying that status. Tapping the current status is reported as a negative
 * result.
 */
package com.pelrero.websales.app.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.notepad.MessageStatus;
import com.pelrero.websales.app.ui.adapter.MessageStatusListAdapter;

public class DialogEditMessageStatus extends BaseDialogFragment {

    public static final String TAG = DialogEditMessageStatus.class.getSimpleName();

    private static final String ARG_MESSAGE_STATUS = "status";

    private OnDialogResultListener _onDialogResultListener;

    private MessageStatus _status;

    public static DialogEditMessageStatus newInstance(MessageStatus status) {
        DialogEditMessageStatus fragment = new DialogEditMessageStatus();

        Bundle args = new Bundle();
        args.putSerializable(ARG_MESSAGE_STATUS, status);
        fragment.setArguments(args);

        return fragment;
    }

    public DialogEditMessageStatus() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            _status = (MessageStatus) getArguments().getSerializable(ARG_MESSAGE_STATUS);

            // Clearing means a recreated instance finds no status and closes itself below.
            getArguments().clear();
        }

        // Without a status there is nothing to edit, so the dialog closes itself.
        if (_status == null)
            dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.dialog_edit_message_status_title);

        final View v = inflater.inflate(R.layout.dialog_edit_message_status, null);

        final ListView list = (ListView) v.findViewById(R.id.dialog_edit_message_status_list);
        // The adapter gets the current status as well as listing the choices.
        final MessageStatusListAdapter adapter = new MessageStatusListAdapter(getActivity(), _status);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageStatus status = adapter.getStatus(position);

                // The statuses are compared by reference; picking the current one counts as no
                // change.
                if (status != _status)
                    positiveResult(status);
                else
                    negativeResult();

                // The dialog closes after every tap, whichever result was sent.
                dismissAllowingStateLoss();
            }
        });

        return v;
    }

    public void setOnDialogResultListener(OnDialogResultListener listener) {
        _onDialogResultListener = listener;
    }

    /**
     * Both result helpers do nothing when no listener is set.
     */
    private void negativeResult() {
        if (_onDialogResultListener != null)
            _onDialogResultListener.onNegativeResult();
    }

    private void positiveResult(MessageStatus status) {
        if (_onDialogResultListener != null)
            _onDialogResultListener.onPositiveResult(status);
    }

    public interface OnDialogResultListener {
        void onPositiveResult(MessageStatus status);
        void onNegativeResult();
    }
}
