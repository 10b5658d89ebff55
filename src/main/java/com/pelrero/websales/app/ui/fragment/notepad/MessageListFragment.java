/*
 * Shows one notepad folder's messages in a list that a background task loads, and lets the user
 * open, compose or bulk-delete messages. The folder comes from fragment arguments or saved state
 * and defaults to the inbox. refresh starts ChangeFolderAsyncTask, and onTaskComplete switches
 * between the list, empty and progress views and passes the response to the adapter. Long-press
 * selection opens a contextual action mode; its delete item asks for confirmation and then runs
 * DeleteMessagesAsyncTask with the selected guids. Both tasks report back through onTaskComplete,
 * which tells them apart by sender tag and ignores results once the view or activity is gone.
 */
package com.pelrero.websales.app.ui.fragment.notepad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrero.websales.app.NotepadService;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.notepad.Message;
import com.pelrero.websales.app.core.notepad.MessageGroupResponse;
import com.pelrero.websales.app.core.notepad.RecordType;
import com.pelrero.websales.app.core.utils.CommonUtils;
import com.pelrero.websales.app.ui.adapter.MessageListAdapter;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.IFragmentTitle;
import com.pelrero.websales.app.ui.tasks.notepad.ChangeFolderAsyncTask;
import com.pelrero.websales.app.ui.tasks.notepad.DeleteMessagesAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.helper.StringUtil;

public class MessageListFragment extends BaseFragment
        implements IFragmentTitle, AbsListView.MultiChoiceModeListener, AdapterView.OnItemClickListener {

    public static final String TAG = MessageListFragment.class.getSimpleName();
    /**
     * The same key is used for the creation arguments and for the saved-state bundle, so onCreate
     * and onCreateView read the folder back the same way.
     */
    public static final String ARG_FOLDER = "folder";
    /**
     * Stays null if nothing was supplied; read it through getFolder, which turns null into INBOX.
     */
    private RecordType _folder;

    /**
     * The folder is stored as a serializable argument, so it is still there when the fragment is
     * recreated and onCreate reads it again.
     */
    public static MessageListFragment newInstance(RecordType folder) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FOLDER, folder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the argument is missing or null, _folder stays null and getFolder later falls
            // back to INBOX.
            setFolder((RecordType) getArguments().getSerializable(ARG_FOLDER));
        }
        // Without this call onCreateOptionsMenu is never invoked, and the new-message item would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view or list is built.
        if (container == null) {
            return null;
        }
        // A folder in the saved state replaces the one taken from the arguments in onCreate.
        if (savedInstanceState != null) {
            setFolder((RecordType) savedInstanceState.getSerializable(ARG_FOLDER));
        }
        View view = inflater.inflate(R.layout.fragment_notepad_message_list, container, false);
        ListView list = (ListView) view.findViewById(R.id.fragment_message_list);
        // In modal multi-choice mode a long press starts an action mode, which this fragment
        // drives through its MultiChoiceModeListener callbacks.
        list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        // The adapter starts without data and is filled by setResponse when the load task
        // finishes.
        list.setAdapter(new MessageListAdapter(getActivity(), null));
        list.setOnItemClickListener(this);
        list.setMultiChoiceModeListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host is told this fragment is active before the first load starts.
        interact(FragmentAction.SET_ACTIVE_FRAGMENT, this);
        refresh();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.message_list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_new_message:
                newMessage();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved through getFolder, so the bundle holds INBOX rather than null when no folder was
        // ever set.
        outState.putSerializable(ARG_FOLDER, getFolder());
    }

    @Override
    public void refresh() {
        // Any load still running under the same tag is cancelled before a new one starts.
        if (_taskManager.isTaskRunning(ChangeFolderAsyncTask.TAG)) {
            _taskManager.cancelTask(ChangeFolderAsyncTask.TAG);
        }
        // During a load only the progress view is visible.
        hide(R.id.fragment_message_list_empty);
        hide(R.id.fragment_message_list);
        show(R.id.fragment_message_list_progress);

        _taskManager.execute(new ChangeFolderAsyncTask(), new RecordType[]{getFolder()});
    }

    @Override
    public void onTaskComplete(String sender, int result, String error, Object value) {
        super.onTaskComplete(sender, result, error, value);

        // The task can finish after the fragment has lost its view or activity, and both are
        // needed below.
        if (getView() == null || getActivity() == null) {
            return;
        }

        if (TextUtils.equals(sender, ChangeFolderAsyncTask.TAG)) {
            // Result 0 with at least one group shows the list. A null response, null groups or an
            // empty group list shows the empty view instead.
            if (result == 0) {
                MessageGroupResponse response = (MessageGroupResponse) value;
                if (response != null && response.getGroups() != null && response.getGroups().size() != 0) {
                    hide(R.id.fragment_message_list_empty);
                    show(R.id.fragment_message_list);
                    hide(R.id.fragment_message_list_progress);

                    ListView list = (ListView) getView().findViewById(R.id.fragment_message_list);

                    MessageListAdapter adapter = (MessageListAdapter) list.getAdapter();
                    adapter.setResponse(response);
                    adapter.notifyDataSetChanged();

                    // Only for the inbox: the service notification is cancelled and the guids of
                    // the response's unread messages are broadcast. getGuids makes the extra an
                    // empty list, never null, when there are no unread messages.
                    if (getFolder() == RecordType.INBOX) {
                        // Hide any notifications if exists
                        NotificationManagerCompat nmc = NotificationManagerCompat.from(getActivity());
                        nmc.cancel(NotepadService.NOTIFICATION_ID);

                        // Inform receiver about messages were seen
                        Intent readIntent = new Intent();
                        readIntent.setAction("DELETE_NOTIFICATION");
                        readIntent.putStringArrayListExtra("messages",
                                getGuids(response.getUnreadMessages()));

                        getActivity().sendBroadcast(readIntent);
                    }
                } else {
                    show(R.id.fragment_message_list_empty);
                    hide(R.id.fragment_message_list);
                    hide(R.id.fragment_message_list_progress);
                }
            } else if (result == 1 && TextUtils.equals(error, "нет сообщений")) {
                show(R.id.fragment_message_list_empty);
                hide(R.id.fragment_message_list);
                hide(R.id.fragment_message_list_progress);
            } else {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                hide(R.id.fragment_message_list_empty);
                hide(R.id.fragment_message_list);
                hide(R.id.fragment_message_list_progress);
            }
        } else if (TextUtils.equals(sender, DeleteMessagesAsyncTask.TAG)) {
            // The progress dialog opened by the delete confirmation is closed whether the delete
            // succeeded or failed.
            hideProgressDialog();
            if (result == 0) {
                ListView list = (ListView) getView().findViewById(R.id.fragment_message_list);
                MessageListAdapter adapter = (MessageListAdapter) list.getAdapter();
                // On success the adapter drops its selected messages locally instead of reloading
                // the folder. The selection is the one recorded by onItemCheckedStateChanged.
                adapter.deleteSelected();
                adapter.notifyDataSetChanged();

                Toast.makeText(getActivity(), R.string.notepad_message_list_delete_complete, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public CharSequence getTitle() {
        // Stays null only for a folder value not covered by the four cases.
        CharSequence result = null;
        final RecordType folder = getFolder();
        switch (folder) {
            case INBOX:
                result = getText(R.string.title_inbox);
                break;
            case DRAFT:
                result = getText(R.string.title_drafts);
                break;
            case OUTBOX:
                result = getText(R.string.title_outbox);
                break;
            case SENT:
                result = getText(R.string.title_sent);
                break;
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageListAdapter adapter = (MessageListAdapter) parent.getAdapter();
        // A position with no message behind it is ignored.
        Message message = adapter.getMessage(position);
        if (message != null) {
            // Drafts open in the edit fragment with the "from-drafts" marker, and other folders
            // open the detail view. Both are pushed onto the back stack, so Back returns to this
            // list.
            if (getFolder() == RecordType.DRAFT) {
                interact(FragmentAction.REPLACE_WITH_BACKSTACK,
                        MessageEditFragment.newInstance(getFolder(), message.getGuid(), "from-drafts"),
                        MessageEditFragment.TAG);
            } else {
                interact(FragmentAction.REPLACE_WITH_BACKSTACK, MessageDetailFragment.newInstance(getFolder(), message.getGuid()),
                        MessageDetailFragment.TAG);
            }
        }
    }

    // We want to perform any operation only if there are some times selected, otherwise just finish action mode.
    @Override
    public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean isChecked) {
        if (getView() != null) {
            ListView list = (ListView) getView().findViewById(R.id.fragment_message_list);
            MessageListAdapter adapter = (MessageListAdapter) list.getAdapter();
            // Each check change copies the list's checked positions into the adapter, and
            // deleteSelected later reads its selection from there.
            adapter.setSelectedMessages(list.getCheckedItemPositions());

            int ckeckedLen = list.getCheckedItemCount();
            // For example, three checked rows set the title to "3".
            if (ckeckedLen > 0) {
                actionMode.setTitle(Integer.toString(ckeckedLen));
            } else {
                actionMode.finish();
            }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.message_list_action_mode, menu);
        // Returning true lets the action mode start with the delete menu.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // False tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
        // Unknown items return false, so they are not consumed.
        boolean result = false;
        switch (menuItem.getItemId()) {
            case R.id.menu_delete:
                deleteSelected(actionMode);
                result = true;
                break;
        }
        return result;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
    }

    /**
     * Null is replaced by INBOX on first read, so callers such as getTitle's switch and the task
     * parameters never see null.
     */
    private RecordType getFolder() {
        if (_folder == null) {
            _folder = RecordType.INBOX;
        }
        return _folder;
    }

    private void setFolder(RecordType folder) {
        _folder = folder;
    }

    private void newMessage() {
        interact(FragmentAction.REPLACE_WITH_BACKSTACK, MessageEditFragment.newInstance(),
                MessageEditFragment.TAG);
    }

    /**
     * A null list yields an empty list and never null. Otherwise the guids keep the input order,
     * so messages A and B give [guidA, guidB].
     */
    private ArrayList<String> getGuids(List<Message> messages) {
        ArrayList<String> guids = null;
        if (messages == null) {
            guids = new ArrayList<>();
        } else {
            guids = new ArrayList<>(messages.size());
            for (Message message : messages) {
                guids.add(message.getGuid());
            }
        }
        return guids;
    }

    private void deleteSelected(final ActionMode actionMode) {
        // The request is ignored while the view is gone or an earlier delete task is still
        // running.
        if (getView() != null && !_taskManager.isTaskRunning(DeleteMessagesAsyncTask.TAG)) {
            ListView list = (ListView) getView().findViewById(R.id.fragment_message_list);
            MessageListAdapter adapter = (MessageListAdapter) list.getAdapter();
            // This list is captured when the menu item is tapped, and the confirmation handler
            // uses it even after the action mode has finished.
            final List<Message> messages = adapter.getSelectedMessages();

            new AlertDialog.Builder(getActivity())
                    .setTitle(getTitle())
                    .setMessage(getDeleteSelectedConfirm(messages.size()))
                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Whichever button is pressed, the action mode is closed first.
                            actionMode.finish();

                            // Start task
                            showProgressDialog(getTitle(), getText(R.string.notepad_message_list_deleting));
                            // The task receives two strings: the guids joined with commas, such as
                            // "a,b,c", and the folder's toString value.
                            _taskManager.execute(new DeleteMessagesAsyncTask(),
                                    new String[]{StringUtil.join(getGuids(messages), ","), getFolder().toString()});
                        }
                    })
                    .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining only closes the action mode; nothing is deleted.
                            actionMode.finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Three formatted sentences are built with the count, and CommonUtils.decline picks one of
     * them for that count.
     */
    private String getDeleteSelectedConfirm(int count) {
        return CommonUtils.decline(count, new String[]{
                String.format("Удалить %s выбранное сообщение?", count),
                String.format("Удалить %s выбранных сообщения?", count),
                String.format("Удалить %s выбранных сообщений?", count)});
    }
}
