package com.pelrero.websales.app;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pelrero.websales.app.core.notepad.RecordType;
import com.pelrero.websales.app.ui.fragment.notepad.MessageDetailFragment;
import com.pelrero.websales.app.ui.fragment.notepad.MessageListFragment;

/**
 * The notepad opened from a message notification: the main screen, started on the message named
 * by the "message" extra, or on the inbox when a group was tapped.
 */
public class NotepadActivity extends MainActivity {
    public static final String ARG_ACTION = "action";
    public static final String ARG_MESSAGE = "message";

    public static final String OPEN_MESSAGE = "open_message";

    @Override
    protected Fragment getStartFragment() {
        String guid = getIntent().getStringExtra(ARG_MESSAGE);
        // Opened straight on one message, the detail screen goes back to its folder list itself.
        return TextUtils.equals(getIntent().getStringExtra(ARG_ACTION), OPEN_MESSAGE) && !TextUtils.isEmpty(guid)
                ? MessageDetailFragment.newInstance(RecordType.INBOX, guid)
                : getHomeFragment();
    }

    @Override
    protected Fragment getHomeFragment() {
        return MessageListFragment.newInstance(RecordType.INBOX);
    }
}
