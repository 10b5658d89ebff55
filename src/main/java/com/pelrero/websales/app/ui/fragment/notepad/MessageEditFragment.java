/*
 * Drives a screen for writing a notepad message: a new one, a reply, a reply-all, a forward, or a
 * reopened draft. The folder, message guid and action come from the arguments or from saved state.
 * onActivityCreated then either creates an empty EditMessage or calls refresh, which starts
 * EditMessageAsyncTask; onTaskComplete stores the loaded message in _message and renders it.
 * Changes to recipients, status and shipping date go straight into _message through the callbacks,
 * but the subject and editable body are read from the views only when build runs. Send and save
 * both pass a copy to SaveMessageAsyncTask and go back when it succeeds.
 */
package com.pelrero.websales.app.ui.fragment.notepad;

import android.app.AlertDialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.notepad.EditMessage;
import com.pelrero.websales.app.core.notepad.EditRecipient;
import com.pelrero.websales.app.core.notepad.MessageStatus;
import com.pelrero.websales.app.core.notepad.RecordType;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.ui.custom.DateTimePlate;
import com.pelrero.websales.app.ui.custom.RecipientLayout;
import com.pelrero.websales.app.ui.dialog.DialogAddRecipients;
import com.pelrero.websales.app.ui.dialog.DialogEditMessageStatus;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.IFragmentTitle;
import com.pelrero.websales.app.ui.tasks.notepad.EditMessageAsyncTask;
import com.pelrero.websales.app.ui.tasks.notepad.SaveMessageAsyncTask;

import java.util.Date;
import java.util.List;

public class MessageEditFragment extends BaseFragment implements IFragmentTitle, DateTimePlate.OnDateTimeChangeListener,
        RecipientLayout.OnInteractionListener {
    public final static String TAG = MessageEditFragment.class.getSimpleName();
    public final static String ARG_FOLDER = "folder";
    public final static String ARG_MESSAGE_GUID = "guid";
    public final static String ARG_EDIT_ACTION = "action";
    public final static String ACTION_NEW = "new";
    public final static String ACTION_REPLY = "reply";
    public final static String ACTION_REPLY_ALL = "reply-all";
    public final static String ACTION_FORWARD = "forward";
    public final static String ACTION_FROM_DRAFTS = "from-drafts";
    /**
     * Internal actions passed to SaveMessageAsyncTask; onTaskComplete compares the task's returned
     * data against them to pick the success toast.
     */
    private final static String ACTION_SEND = "send";
    private final static String ACTION_SAVE_DRAFT = "saveDraft";

    /**
     * These three fields come from the arguments in onCreate, can be overwritten from saved state
     * in onCreateView, and decide in onActivityCreated whether to load a message or start a blank
     * one.
     */
    private RecordType _folder;
    private String _guid;
    private String _action;

    /**
     * Stays null until a message is loaded or created. The options menu, editStatus and the
     * recipient callbacks all check it, so edits are refused while it is null.
     */
    private EditMessage _message;
    /**
     * Theme background colour, read once in onCreate and applied to the WebView that shows the
     * fixed part of the body.
     */
    private int _backgroundColor;

    public MessageEditFragment() {
    }

    /**
     * The guid and folder are used only when action is something other than ACTION_NEW. If any of
     * the three is empty or null, onActivityCreated starts a blank message instead of loading.
     */
    public static MessageEditFragment newInstance(RecordType folder, String guid, String action) {
        MessageEditFragment fragment = new MessageEditFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FOLDER, folder);
        args.putString(ARG_MESSAGE_GUID, guid);
        args.putString(ARG_EDIT_ACTION, action);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns a fragment with no arguments set, so _action stays null and onActivityCreated takes
     * the new-message branch.
     */
    public static MessageEditFragment newInstance() {
        MessageEditFragment fragment = new MessageEditFragment();
        new Bundle().putString(ARG_EDIT_ACTION, ACTION_NEW);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _folder = (RecordType) getArguments().getSerializable(ARG_FOLDER);
            _guid = getArguments().getString(ARG_MESSAGE_GUID);
            _action = getArguments().getString(ARG_EDIT_ACTION);
        }
        setHasOptionsMenu(true);
        // Resolves android:colorBackground from the activity theme. The TypedArray must be
        // recycled once the colour has been read.
        TypedArray bg = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        // If the attribute does not resolve, the fallback 0xFFFFFF is used.
        _backgroundColor = bg.getColor(0, 0xFFFFFF);
        bg.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is built and the render
        // methods later return early because getView() is null.
        if (container == null) return null;

        // Saved state wins over the arguments, so after recreation the folder, guid and action are
        // the ones the last onSaveInstanceState stored.
        if (savedInstanceState != null) {
            _folder = (RecordType) savedInstanceState.getSerializable(ARG_FOLDER);
            _guid = savedInstanceState.getString(ARG_MESSAGE_GUID);
            _action = savedInstanceState.getString(ARG_EDIT_ACTION);
        }
        return inflater.inflate(R.layout.fragment_notepad_message_edit, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // _message survives while the fragment instance lives, for example when only the view was
        // destroyed, so it is redrawn rather than fetched again.
        if (_message != null) {
            render(_message);
        } else if (TextUtils.isEmpty(_action)
                || TextUtils.equals(_action, ACTION_NEW)
                || TextUtils.isEmpty(_guid)
                || _folder == null) {
            // Any missing input falls back to a new message. _action is forced to ACTION_NEW so
            // getTitle and later saved state agree with what is shown.
            _message = new EditMessage();
            _action = ACTION_NEW;
            render(_message);
        } else {
            refresh();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.message_edit, menu);
        // Send, save and more are shown only once a message exists. onTaskComplete calls
        // invalidateOptionsMenu after a load so this method runs again with _message set.
        if (_message != null) {
            menu.findItem(R.id.menu_send).setVisible(true);
            menu.findItem(R.id.menu_save).setVisible(true);
            menu.findItem(R.id.menu_more).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_send:
                send();
                result = true;
                break;
            case R.id.menu_save:
                save();
                result = true;
                break;
            case R.id.menu_edit_status:
                editStatus();
                result = true;
                break;
            default:
                // Items not handled here go to BaseFragment, which returns its own result.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the identifiers are kept, not _message. After recreation the message is reloaded
        // through refresh, or a blank one is built for new messages.
        outState.putSerializable(ARG_FOLDER, _folder);
        outState.putString(ARG_MESSAGE_GUID, _guid);
        outState.putString(ARG_EDIT_ACTION, _action);
    }

    @Override
    public CharSequence getTitle() {
        // An action that matches none of the branches, including null, gives a null title.
        CharSequence result = null;
        if (TextUtils.equals(_action, ACTION_NEW)) {
            result = getText(R.string.notepad_message_detail_new);
        } else if (TextUtils.equals(_action, ACTION_FROM_DRAFTS)) {
            result = getText(R.string.notepad_message_detail_from_drafts);
        } else if (TextUtils.equals(_action, ACTION_REPLY)) {
            result = getText(R.string.notepad_message_detail_reply);
        } else if (TextUtils.equals(_action, ACTION_REPLY_ALL)) {
            result = getText(R.string.notepad_message_detail_reply_all);
        } else if (TextUtils.equals(_action, ACTION_FORWARD)) {
            result = getText(R.string.notepad_message_detail_forward);
        }
        return result;
    }

    @Override
    public boolean onBackPressed() {
        boolean result;
        // When the back stack has entries, normal back handling applies. With an empty stack the
        // list for the current folder replaces this screen, defaulting to INBOX when the folder is
        // unknown.
        if (getFragmentManager() != null
                && getFragmentManager().getBackStackEntryCount() > 0) {
            result = super.onBackPressed();
        } else {
            RecordType folder = _folder != null
                    ? _folder
                    : RecordType.INBOX;
            interact(FragmentAction.REPLACE, MessageListFragment.newInstance(folder), MessageListFragment.TAG);
            result = true;
        }
        return result;
    }

    @Override
    public void refresh() {
        // Does nothing for new messages, because a load needs all of guid, folder and action.
        if (!TextUtils.isEmpty(_guid)
                && _folder != null
                && !TextUtils.isEmpty(_action)) {
            // A load already running is cancelled first, so only the latest request can deliver a
            // result to onTaskComplete.
            if (_taskManager.isTaskRunning(EditMessageAsyncTask.TAG)) {
                _taskManager.cancelTask(EditMessageAsyncTask.TAG);
            }
            // The content stays hidden behind the progress view until render shows it again after
            // the task finishes.
            hide(R.id.fragment_message_edit_content);
            show(R.id.fragment_message_edit_progress);
            _taskManager.execute(new EditMessageAsyncTask(), _guid, _folder.toString(), _action);
        }
    }

    @Override
    public void onTaskComplete(String tag, int result, String errorMessage, Object data) {
        super.onTaskComplete(tag, result, errorMessage, data);
        // Results may arrive after the view or activity is gone. Touching widgets or showing
        // toasts then is skipped, while BaseFragment still gets the call above.
        if (getView() == null
                || getActivity() == null) return;
        if (TextUtils.equals(tag, EditMessageAsyncTask.TAG)) {
            // Zero means success. If the task returns something other than an EditMessage, a blank
            // message is used so the editor still opens.
            if (result == 0) {
                _message = data instanceof EditMessage
                        ? (EditMessage) data
                        : new EditMessage();
                render(_message);
                getActivity().invalidateOptionsMenu();
            } else {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                // On a load error both the content and the progress view are hidden, leaving an
                // empty screen with only the toast.
                hide(R.id.fragment_message_edit_content);
                hide(R.id.fragment_message_edit_progress);
            }
        } else if (TextUtils.equals(tag, SaveMessageAsyncTask.TAG)) {
            // Closes the dialog opened by send or save, whether the save succeeded or not.
            hideProgressDialog();
            if (result == 0) {
                // Data is cast to the action string. Only the two known actions get a toast, but
                // any success leaves the screen.
                String action = (String) data;
                if (TextUtils.equals(action, ACTION_SEND)) {
                    Toast.makeText(getActivity(), R.string.notepad_message_edit_send_success, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(action, ACTION_SAVE_DRAFT)) {
                    Toast.makeText(getActivity(), R.string.notepad_message_edit_save_success, Toast.LENGTH_SHORT).show();
                }
                interact(FragmentAction.GO_BACK);
            } else {
                // On failure the editor stays open with the user's input so they can retry.
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDateTimeSet(Date dateTime) {
        if (_message != null) {
            // Stored on _message in the form DateUtils.toDateTimeString produces; build carries it
            // into the copy that gets saved.
            _message.setShippingDate(DateUtils.toDateTimeString(dateTime));
        }
    }

    @Override
    public void onDateTimeClear() {
        if (_message != null) {
            _message.setShippingDate(null);
        }
    }

    @Override
    public void onRemoveRecipient(RecipientLayout layout, EditRecipient recipient) {
        // The same listener serves both RecipientLayouts, so the view id tells the To list from
        // the copy list. Other ids are ignored.
        switch (layout.getId()) {
            case R.id.fragment_message_edit_recipients:
                removeRecipients(recipient);
                break;
            case R.id.fragment_message_edit_copy_recipients:
                removeCopyRecipients(recipient);
                break;
        }
    }

    @Override
    public void onAddRecipient(RecipientLayout layout) {
        switch (layout.getId()) {
            case R.id.fragment_message_edit_recipients:
                addRecipients();
                break;
            case R.id.fragment_message_edit_copy_recipients:
                addCopyRecipients();
                break;
        }
    }

    /**
     * Draws each part from the given message, then swaps the progress view for the content.
     */
    private void render(EditMessage message) {
        if (getView() == null) return;

        renderFrom();
        renderWhom(message);
        renderCopy(message);
        renderSubject(message);
        renderShippingDate(message);
        renderPrefixBody(message);
        renderSuffixBody(message);

        show(R.id.fragment_message_edit_content);
        hide(R.id.fragment_message_edit_progress);
    }

    private void renderFrom() {
        if (getView() == null) return;
        TextView from = (TextView) getView().findViewById(R.id.fragment_message_edit_from);
        // The sender is always the current user, whatever message is shown.
        from.setText(App.current().getUser().getName());
    }

    private void renderWhom(EditMessage message) {
        if (getView() == null || message == null) return;
        RecipientLayout layoutWhom = (RecipientLayout) getView().findViewById(R.id.fragment_message_edit_recipients);
        // The listener is set again on every render, so a recreated view routes add and remove
        // events back here.
        layoutWhom.setOnInteractionListener(MessageEditFragment.this);
        // The layout is given the message's own list, the same list that removeRecipients and
        // addWhom change before re-rendering.
        layoutWhom.setRecipients(message.getWhom());
    }

    private void renderCopy(EditMessage message) {
        if (getView() == null || message == null) return;
        RecipientLayout layoutCopy = (RecipientLayout) getView().findViewById(R.id.fragment_message_edit_copy_recipients);
        layoutCopy.setOnInteractionListener(MessageEditFragment.this);
        layoutCopy.setRecipients(message.getCopy());
    }

    private void renderSubject(EditMessage message) {
        if (getView() == null || message == null) return;
        EditText subject = (EditText) getView().findViewById(R.id.fragment_message_edit_subject);
        subject.setText(message.getSubject());
    }

    private void renderShippingDate(EditMessage message) {
        if (getView() == null || message == null) return;
        DateTimePlate date = (DateTimePlate) getView().findViewById(R.id.fragment_message_edit_shipping_date);
        date.setOnDateTimeChangeListener(MessageEditFragment.this);
        date.setDate(message.getShippingDate());
    }

    private void renderPrefixBody(final EditMessage message) {
        if (getView() == null || message == null) return;
        final EditText prefixBody = (EditText) getView().findViewById(R.id.fragment_message_edit_prefix_body);
        // Puts the editable part of the body into the field; build reads the field back when
        // sending or saving.
        prefixBody.setText(message.getEditBody());
        prefixBody.requestLayout();
        prefixBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Asks for a new layout after each edit so the field's size follows its content.
                prefixBody.requestLayout();
            }
        });
    }

    private void renderSuffixBody(EditMessage message) {
        if (getView() == null || message == null) return;
        WebView suffixBody = (WebView) getView().findViewById(R.id.fragment_message_edit_suffix_body);
        // The WebView wrapper is hidden when there is no fixed body, such as for a new message.
        if (message.isEmptyFixedBody()) {
            hide(R.id.fragment_message_edit_suffix_body_wrap, false);
        } else {
            suffixBody.setBackgroundColor(_backgroundColor);
            // The fixed body is shown as static HTML: scripts are off and a wide viewport with
            // zoom controls lets long content be scaled.
            suffixBody.getSettings().setJavaScriptEnabled(false);
            suffixBody.getSettings().setUseWideViewPort(true);
            suffixBody.getSettings().setDisplayZoomControls(true);
            suffixBody.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            // The encoding argument tells the WebView to read the data as UTF-8.
            suffixBody.loadDataWithBaseURL(null, message.getFixedBody(), "text/html", "UTF-8", null);
            show(R.id.fragment_message_edit_suffix_body_wrap, false);

        }
    }

    private void editStatus() {
        if (_message == null) {
            Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog starts from the current status. A positive result writes the new status
        // straight into _message, and a cancel leaves it unchanged.
        DialogEditMessageStatus dialog = DialogEditMessageStatus.newInstance(_message.getStatus());
        dialog.setOnDialogResultListener(new DialogEditMessageStatus.OnDialogResultListener() {
            @Override
            public void onPositiveResult(MessageStatus status) {
                _message.setStatus(status);
            }

            @Override
            public void onNegativeResult() {
            }
        });
        dialog.show(getFragmentManager(), DialogEditMessageStatus.TAG);
    }

    private void send() {
        // build returns null when the view is gone. The running-task check blocks a second send or
        // save while one is in progress.
        EditMessage message = build();
        if (!_taskManager.isTaskRunning(SaveMessageAsyncTask.TAG) && message != null) {
            // With no main recipients, only a warning is shown and nothing is sent; copy
            // recipients alone do not count.
            if (message.getWhom().size() == 0) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.title_message)
                        .setMessage(R.string.notepad_message_edit_empty_whom_warning)
                        .setPositiveButton(R.string.button_yes, null)
                        .show();
            } else {
                showProgressDialog(R.string.title_message, R.string.progress_send_message);
                hideSoftKeyboard();
                // The progress dialog opened here is closed in onTaskComplete when
                // SaveMessageAsyncTask reports back.
                _taskManager.execute(new SaveMessageAsyncTask(message), ACTION_SEND);
            }
        }
    }

    private void save() {
        EditMessage message = build();
        if (!_taskManager.isTaskRunning(SaveMessageAsyncTask.TAG) && message != null) {
            showProgressDialog(R.string.title_message, R.string.progress_save_message);
            hideSoftKeyboard();
            _taskManager.execute(new SaveMessageAsyncTask(message), ACTION_SAVE_DRAFT);
        }
    }


    /**
     * Makes the message to save: a new EditMessage built from _message, with the subject and
     * editable body taken from the current field contents. Recipients, status and shipping date
     * come from _message, where the callbacks have already stored them.
     */
    private EditMessage build() {
        if (getView() == null) return null;
        EditText subject = (EditText) getView().findViewById(R.id.fragment_message_edit_subject);
        EditText prefixBody = (EditText) getView().findViewById(R.id.fragment_message_edit_prefix_body);

        EditMessage message = new EditMessage(_message);
        message.setSubject(subject.getText().toString());
        message.setEditBody(prefixBody.getText());
        return message;
    }

    private void removeRecipients(EditRecipient recipient) {
        if (_message != null) {
            // List.remove returns false when the recipient is not found, and the layout is redrawn
            // only if something was removed.
            if (_message.getWhom().remove(recipient)) {
                renderWhom(_message);
            }
        }
    }

    private void removeCopyRecipients(EditRecipient recipient) {
        if (_message != null) {
            if (_message.getCopy().remove(recipient)) {
                renderCopy(_message);
            }
        }
    }

    private void addRecipients() {
        if (_message == null) {
            Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_SHORT).show();
            return;
        }
        DialogAddRecipients dialog = DialogAddRecipients.newInstance();
        dialog.setOnDialogResultListener(new DialogAddRecipients.OnDialogResultListener() {
            @Override
            public void onPositiveResult(List<EditRecipient> recipients) {
                // addWhom reports whether the list changed, so a cancelled or empty choice does
                // not redraw the layout.
                if (_message.addWhom(recipients)) {
                    renderWhom(_message);
                }
            }

            @Override
            public void onNegativeResult() {
            }
        });
        dialog.show(getFragmentManager(), DialogAddRecipients.TAG);

    }

    private void addCopyRecipients() {
        if (_message == null) {
            Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_SHORT).show();
            return;
        }
        DialogAddRecipients dialog = DialogAddRecipients.newInstance();
        dialog.setOnDialogResultListener(new DialogAddRecipients.OnDialogResultListener() {
            @Override
            public void onPositiveResult(List<EditRecipient> recipients) {
                // Works like addRecipients, but fills the copy list and redraws its layout.
                if (_message.addCopy(recipients)) {
                    renderCopy(_message);
                }
            }

            @Override
            public void onNegativeResult() {
            }
        });
        dialog.show(getFragmentManager(), DialogAddRecipients.TAG);
    }
}
