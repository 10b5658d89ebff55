/*
 * Shows one notepad message picked by a folder and a message id. The folder and id come from the
 * arguments, or from saved state when the view is rebuilt. onActivityCreated either redraws a
 * message already held or starts LoadMessageAsyncTask through refresh. onTaskComplete then renders
 * the result and rebuilds the options menu so the delete item can appear. The reply, reply-all and
 * forward buttons and the attachment plates swap this fragment for an editor or a document viewer
 * on the back stack. Delete asks for confirmation, runs DeleteMessagesAsyncTask and goes back when
 * it succeeds.
 */
package com.pelrero.websales.app.ui.fragment.notepad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.notepad.Attach;
import com.pelrero.websales.app.core.notepad.Message;
import com.pelrero.websales.app.core.notepad.RecordType;
import com.pelrero.websales.app.ui.custom.AttachPlate;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.IFragmentTitle;
import com.pelrero.websales.app.ui.fragment.document.detail.ViewDocumentFragment;
import com.pelrero.websales.app.ui.tasks.notepad.DeleteMessagesAsyncTask;
import com.pelrero.websales.app.ui.tasks.notepad.LoadMessageAsyncTask;
import com.wefika.flowlayout.FlowLayout;

import java.util.List;

import org.jsoup.helper.StringUtil;

public class MessageDetailFragment extends BaseFragment implements IFragmentTitle, View.OnClickListener, AttachPlate.OnAttachClickListener {

    public static final String TAG = MessageDetailFragment.class.getSimpleName();
    public static final String ARG_FOLDER = "folder";
    public static final String ARG_MESSAGE_GUID = "message_guid";

    /**
     * Folder and id of the shown message. refresh needs both, since it calls _folder.toString().
     * Reply, forward and delete reuse them as they are.
     */
    private RecordType _folder;
    private String _guid;
    /**
     * Null until a load finishes with code 0. It is kept across view rebuilds, so
     * onActivityCreated can redraw the message without loading it again.
     */
    private Message _message;

    /**
     * Read once from the theme and given to the WebView, so the HTML body sits on the theme's
     * background.
     */
    private int _backgroundColor;

    /**
     * Stores the folder as a Serializable and the id as a string, under the same keys that
     * onCreate reads back.
     */
    public static MessageDetailFragment newInstance(RecordType folder, String guid) {
        MessageDetailFragment fragment = new MessageDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FOLDER, folder);
        args.putString(ARG_MESSAGE_GUID, guid);
        fragment.setArguments(args);
        return fragment;
    }

    public MessageDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _folder = (RecordType) getArguments().getSerializable(ARG_FOLDER);
            _guid = getArguments().getString(ARG_MESSAGE_GUID);
        }
        setHasOptionsMenu(true);

        // Reads the theme's colorBackground; 0xFFFFFF is used only when the attribute is absent.
        TypedArray attributes = getActivity().getTheme().obtainStyledAttributes(new int[] { android.R.attr.colorBackground });
        _backgroundColor = attributes.getColor(0, 0xFFFFFF);
        // The TypedArray must be recycled after its value is read.
        attributes.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // With no container, no view is inflated and no click listeners are set.
        if(container != null) {
            if (savedInstanceState != null) {
                _folder = (RecordType) savedInstanceState.getSerializable(ARG_FOLDER);
                _guid = savedInstanceState.getString(ARG_MESSAGE_GUID);
            }
            // With no folder or id there is nothing to load, so the fragment asks to go back and
            // returns a null view.
            if(_folder  == null || TextUtils.isEmpty(_guid)) {
                interact(FragmentAction.GO_BACK);
            } else {
                view = inflater.inflate(R.layout.fragment_notepad_message_detail, container, false);
                view.findViewById(R.id.fragment_message_detail_reply).setOnClickListener(this);
                view.findViewById(R.id.fragment_message_detail_reply_all).setOnClickListener(this);
                view.findViewById(R.id.fragment_message_detail_forward).setOnClickListener(this);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On first creation nothing is held, so a load starts. When the view is rebuilt, the held
        // message is redrawn and the menu is rebuilt, because the delete item depends on it.
        if(_message ==  null) {
            refresh();
        } else {
            render(_message);
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.message_detail, menu);

        // The delete item is shown only once a message is held. invalidateOptionsMenu in
        // onActivityCreated and onTaskComplete makes this run again after loading.
        if(_message != null) {
            menu.findItem(R.id.menu_delete).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()){
            case R.id.menu_delete:{
                // Deletes by the stored id and folder, not by the loaded message object.
                delete(_guid, _folder);
                break;
            }
            default:{
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }
        return handled;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the folder and id are saved, not the message. After a restore, onCreateView picks
        // them up and refresh reloads the content.
        outState.putSerializable(ARG_FOLDER, _folder);
        outState.putString(ARG_MESSAGE_GUID, _guid);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_message_detail_reply:{
                // All three buttons open the editor with the same folder and id and a mode string
                // of "reply", "reply-all" or "forward". The back stack brings the user back here.
                interact(FragmentAction.REPLACE_WITH_BACKSTACK, MessageEditFragment.newInstance(_folder, _guid, "reply"), MessageEditFragment.TAG);
                break;
            }
            case R.id.fragment_message_detail_reply_all:{
                interact(FragmentAction.REPLACE_WITH_BACKSTACK, MessageEditFragment.newInstance(_folder, _guid, "reply-all"), MessageEditFragment.TAG);
                break;
            }
            case R.id.fragment_message_detail_forward:{
                interact(FragmentAction.REPLACE_WITH_BACKSTACK, MessageEditFragment.newInstance(_folder, _guid, "forward"), MessageEditFragment.TAG);
                break;
            }
        }
    }

    @Override
    public void onAttachClick(Attach info) {
        // Opens the document viewer with the attachment's document id and type.
        interact(FragmentAction.REPLACE_WITH_BACKSTACK, ViewDocumentFragment.newInstance(info.getDocumentId(), info.getDocumentType()), ViewDocumentFragment.TAG);
    }

    @Override
    public CharSequence getTitle() {
        return getText(R.string.title_message);
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = true;
        // When the back stack has entries, the base class handles Back. Otherwise the message list
        // opens for this folder, or INBOX if no folder is set, and true is returned.
        if(getFragmentManager().getBackStackEntryCount() > 0) {
            handled = super.onBackPressed();
        } else {
            RecordType folder = _folder == null ? RecordType.INBOX : _folder;
            interact(FragmentAction.REPLACE, MessageListFragment.newInstance(folder), MessageListFragment.TAG);
        }
        return handled;
    }

    @Override
    public void refresh() {
        // A load that is still running is cancelled first, so a stale result cannot overwrite the
        // new one. Content stays hidden behind the progress view until onTaskComplete.
        if(_taskManager.isTaskRunning(LoadMessageAsyncTask.TAG)) {
            _taskManager.cancelTask(LoadMessageAsyncTask.TAG);
        }
        hide(R.id.fragment_message_detail_content);
        show(R.id.fragment_message_detail_progress);
        _taskManager.execute(new LoadMessageAsyncTask(), _guid, _folder.toString());
    }

    @Override
    public void onTaskComplete(String tag, int code, String message, Object result) {
        super.onTaskComplete(tag, code, message, result);
        // Results that arrive after the view or activity is gone are dropped, once the base class
        // has seen them.
        if(getView() == null || getActivity() == null){
            return;
        }

        if(TextUtils.equals(tag, LoadMessageAsyncTask.TAG)){
            // Code 0 means success. A null message or a message with no body is treated as empty:
            // a toast appears and both content and progress are hidden. Any other code shows the
            // task's own message text.
            if(code == 0) {
                _message = (Message) result;
                if(_message != null && _message.getBody() != null) {
                    render(_message);
                    getActivity().invalidateOptionsMenu();
                } else {
                    Toast.makeText(getActivity(), R.string.notepad_message_detail_empty, Toast.LENGTH_SHORT).show();
                    hide(R.id.fragment_message_detail_content);
                    hide(R.id.fragment_message_detail_progress);
                }
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                hide(R.id.fragment_message_detail_content);
                hide(R.id.fragment_message_detail_progress);
            }
        }

        if(TextUtils.equals(tag, DeleteMessagesAsyncTask.TAG)) {
            // The progress dialog started from the delete confirmation is closed whatever the
            // result. Only a success goes back.
            hideProgressDialog();
            if(code == 0) {
                Toast.makeText(getActivity(), R.string.notepad_message_delete_complete, Toast.LENGTH_SHORT).show();
                interact(FragmentAction.GO_BACK);
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void render(Message message){
        // The message is kept, but nothing is drawn while no view exists.
        if(getView() == null) {
            return;
        }

        TextView subject = (TextView) getView().findViewById(R.id.fragment_message_detail_subject);
        TextView from = (TextView) getView().findViewById(R.id.fragment_message_detail_from);
        TextView date = (TextView) getView().findViewById(R.id.fragment_message_detail_date);
        TextView recipients = (TextView) getView().findViewById(R.id.fragment_message_detail_recipients);
        TextView copyRecipients = (TextView) getView().findViewById(R.id.fragment_message_detail_copy_recipients);
        WebView body = (WebView) getView().findViewById(R.id.fragment_message_detail_body);

        // Subject, sender, recipients and copy recipients go through trim, which strips whitespace
        // and trailing semicolons; the date is shown as it comes.
        String text = trim(message.getSubject());
        subject.setText(text);

        text = trim(message.getFrom());
        from.setText(text);

        text = message.getDate();
        date.setText(text);

        text = trim( message.getBody().getRecipients());
        recipients.setText(text);

        text = trim(message.getBody().getCopyRecipients());
        // The copy-recipient block is hidden when nothing is left after trimming.
        if(TextUtils.isEmpty(text)){
            hide(R.id.fragment_message_detail_copy_recipients_wrap, false);
        } else {
            copyRecipients.setText(text);
            show(R.id.fragment_message_detail_copy_recipients_wrap, false);
        }

        List<Attach> attaches = message.getBody().getAttaches();
        if(attaches == null || attaches.isEmpty()){
            hide(R.id.fragment_message_detail_attaches_wrap, false);
        } else {
            FlowLayout flowLayout = (FlowLayout) getView().findViewById(R.id.fragment_message_detail_attaches);
            // Old plates are removed first, so redrawing the same message does not duplicate its
            // attachments.
            flowLayout.removeAllViews();
            show(R.id.fragment_message_detail_attaches_wrap, false);
            for(Attach attach : attaches){
                AttachPlate plate = new AttachPlate(getActivity(), attach);
                plate.setOnAttachClickListener(this);
                flowLayout.addView(plate);
            }
        }

        // The formatted HTML body is shown in a WebView with JavaScript off, a wide viewport and
        // no zoom controls. The whole block is hidden when the body is empty.
        text = message.getBody().getFormatted();
        if(TextUtils.isEmpty(text)) {
            hide(R.id.fragment_message_detail_body_wrap, false);
        } else {
            body.setBackgroundColor(_backgroundColor);
            body.getSettings().setJavaScriptEnabled(false);
            body.getSettings().setUseWideViewPort(true);
            body.getSettings().setDisplayZoomControls(false);
            // The encoding is given explicitly so non-ASCII text in the HTML body decodes as
            // UTF-8.
            body.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
            show(R.id.fragment_message_detail_body_wrap, false);
        }

        // Content is shown and progress hidden only after every part has been filled.
        show(R.id.fragment_message_detail_content);
        hide(R.id.fragment_message_detail_progress);
    }

    /**
     * A blank input, whether null, empty or all whitespace, is returned unchanged. Otherwise the
     * input is trimmed, and while it ends with the suffix one character is cut and the rest is
     * processed again, which also re-trims it. For example, "a; b; ;" becomes "a; b; " and then
     * "a; b;" and finally "a; b".
     */
    private String trim(String input, String suffix){
        if(StringUtil.isBlank(input)) {
            return input;
        }

        input = input.trim();

        if(input.endsWith(suffix)) {
            input = trim(input.substring(0, input.length() - 1), suffix);
        }
        return input;
    }

    private String trim(String input) {
        // Uses the recipient separator ";" as the suffix, which is one character long to match the
        // single character cut above.
        return trim(input, ";");
    }

    private void delete(final String messageId, final RecordType folder) {
        // Does nothing without an id or a folder.
        if(TextUtils.isEmpty(messageId) || folder == null) {
            return;
        }

        // prevent double execute
        if(_taskManager.isTaskRunning(DeleteMessagesAsyncTask.TAG)){
            return;
        }

        // Only the Yes button shows the progress dialog and starts the delete task; No just closes
        // the dialog. The result comes back through onTaskComplete.
        new AlertDialog.Builder(getActivity())
                .setTitle(getTitle())
                .setMessage(R.string.notepad_message_detail_delete_confirm)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showProgressDialog(R.string.title_message, R.string.progress_delete_message);
                        _taskManager.execute(new DeleteMessagesAsyncTask(), messageId, folder.toString());
                    }
                })
                .setNegativeButton(R.string.button_no, null)
                .show();
    }


}
