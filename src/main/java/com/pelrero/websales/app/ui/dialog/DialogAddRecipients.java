/*
 * Lets the user search for recipients, pick several from the results and hand them back as
 * EditRecipient objects through OnDialogResultListener. Submitting a query starts
 * SearchRecipientAsyncTask through the inherited task manager. onTaskComplete fills a multi-choice
 * list and reveals the Yes button, and addRecipients turns the checked rows into the result. A
 * newer query cancels the running search and bumps _replacedSearches, so onTaskCancelled can tell
 * a replaced search from a cancellation that should close the dialog with a negative result.
 */
package com.pelrero.websales.app.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.notepad.EditRecipient;
import com.pelrero.websales.app.core.notepad.Recipient;
import com.pelrero.websales.app.core.notepad.RecipientResponse;
import com.pelrero.websales.app.ui.custom.ProgressView;
import com.pelrero.websales.app.ui.tasks.notepad.SearchRecipientAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class DialogAddRecipients extends BaseDialogFragment implements View.OnClickListener {
        public static final String TAG = DialogAddRecipients.class.getSimpleName();
        private Button _btnYes;
        private ListView _list;
        private ProgressView _progress;
        /**
         * Separate from the base class's activity listener and set by whoever shows the dialog;
         * while it is null, results are dropped.
         */
        private OnDialogResultListener _listener;
        // Searches cancelled because a newer query replaced them; their cancellation keeps the dialog.
        private int _replacedSearches;

        public interface OnDialogResultListener {
                public void onNegativeResult();
                public void onPositiveResult(List<EditRecipient> recipients);
        }

        public static DialogAddRecipients newInstance() {
                return new DialogAddRecipients();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                getDialog().setTitle(R.string.dialog_add_recipients_title);
                View v = inflater.inflate(R.layout.dialog_add_recipients, null);
                _progress = (ProgressView) v.findViewById(R.id.dialog_add_recipients_progress);
                _progress.setVisibility(View.GONE);
                _list = (ListView) v.findViewById(R.id.dialog_add_recipients_list);
                SearchView search = (SearchView) v.findViewById(R.id.dialog_add_recipients_search);
                search.setIconifiedByDefault(false);
                search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        @Override public boolean onQueryTextSubmit(String query) {
                                // An empty submission returns false, leaving the SearchView to its
                                // default handling and starting no task.
                                if (TextUtils.isEmpty(query))
                                        return false;
                                hideSoftKeyboard();
                                runSearchTask(query);
                                return true;
                        }

                        @Override public boolean onQueryTextChange(String newText) {
                                // Returning false means typing alone never searches; only a submit
                                // does.
                                return false;
                        }
                });

                _btnYes = (Button) v.findViewById(R.id.btnYes);
                // The Yes button stays hidden until a search succeeds, so addRecipients finds an
                // adapter on the list.
                _btnYes.setVisibility(View.GONE);
                _btnYes.setOnClickListener(this);
                v.findViewById(R.id.btnNo).setOnClickListener(this);
                return v;
        }

        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                        case R.id.btnYes:
                                addRecipients();
                                break;
                        default:
                                // Any button other than Yes, including btnNo, dismisses without
                                // calling the result listener.
                                dismissAllowingStateLoss();
                                break;
                }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onTaskComplete(String sender, int code, String message, Object data) {
                super.onTaskComplete(sender, code, message, data);
                // A search can finish after the view is gone; its result is then ignored rather
                // than applied to released widgets.
                if (getView() == null || getActivity() == null) return;
                if (TextUtils.equals(sender, SearchRecipientAsyncTask.TAG)) {
                        _progress.setVisibility(View.GONE);
                        // Code 0 is the success branch: the response list becomes a fresh
                        // ArrayAdapter that replaces any earlier results. Any other code leaves
                        // the list hidden and shows the task's message as a toast.
                        if (code == 0) {
                                RecipientResponse resp = (RecipientResponse) data;
                                ArrayAdapter<Recipient> adapter = new ArrayAdapter<Recipient>(getActivity(), R.layout.custom_multichoice_item, resp.getList());
                                _list.setAdapter(adapter);
                                _list.setVisibility(View.VISIBLE);
                                _btnYes.setVisibility(View.VISIBLE);
                        } else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                }
        }

        /**
         * A cancelled task closes the whole dialog and reports a negative result, unless a
         * newer search replaced it.
         */
        @Override public void onTaskCancelled(String sender) {
                super.onTaskCancelled(sender);
                if (_replacedSearches > 0) {
                        _replacedSearches--;
                        return;
                }
                negativeResult();
                dismissAllowingStateLoss();
        }

        public void setOnDialogResultListener(OnDialogResultListener listener) {
                _listener = listener;
        }

        private void negativeResult() {
                if (_listener != null)
                        _listener.onNegativeResult();
        }

        private void positiveResult(final List<EditRecipient> data) {
                if (_listener != null)
                        _listener.onPositiveResult(data);
        }

        private void runSearchTask(String input) {
                if (_taskManager.isTaskRunning(SearchRecipientAsyncTask.TAG)) {
                        // The count is raised before the cancel call, so a cancellation callback
                        // delivered during cancelTask already sees it. Example: submitting while
                        // one search runs raises it to 1, and that search's cancellation brings it
                        // back to 0 while the dialog stays open.
                        _replacedSearches++;
                        _taskManager.cancelTask(SearchRecipientAsyncTask.TAG);
                }
                _progress.setText(getString(R.string.dialog_add_recipients_progress));
                _btnYes.setVisibility(View.GONE);
                _list.setVisibility(View.GONE);
                _progress.setVisibility(View.VISIBLE);
                // Any earlier search was cancelled above, so this new search is the one whose
                // result fills the list.
                _taskManager.execute(new SearchRecipientAsyncTask(), input, Integer.toString(200));
        }

        private void addRecipients() {
                @SuppressWarnings("unchecked")
                ArrayAdapter<Recipient> adapter = (ArrayAdapter<Recipient>) _list.getAdapter();
                // Positions in the SparseBooleanArray match adapter indexes, so the loop below
                // walks every adapter row and keeps the checked ones.
                final SparseBooleanArray checked = _list.getCheckedItemPositions();
                final int checkedLen = _list.getCheckedItemCount();
                final int commonLen = adapter.getCount();

                // Confirming with nothing checked counts as a negative result, the same as
                // cancelling.
                if (checkedLen == 0) {
                        negativeResult();
                        dismissAllowingStateLoss();
                } else {
                        List<EditRecipient> recipients = new ArrayList<EditRecipient>(checkedLen);
                        Recipient recipient;
                        // Example: with 5 results and rows 1 and 3 checked, checkedLen is 2, the
                        // list is sized 2 and receives EditRecipients built from items 1 and 3, in
                        // list order.
                        for (int i = 0; i < commonLen; i++) {
                                if (checked.get(i)) {
                                        recipient = adapter.getItem(i);
                                        recipients.add(new EditRecipient(recipient));
                                }
                        }
                        positiveResult(recipients);
                        dismissAllowingStateLoss();
                }
        }
}
