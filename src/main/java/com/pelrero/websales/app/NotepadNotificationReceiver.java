package com.pelrero.websales.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelrero.websales.app.core.db.DatabaseHelper;
import com.pelrero.websales.app.core.db.TableMessages;
import com.pelrero.websales.app.core.utils.Db;
import com.pelrero.websales.app.core.utils.IExecutableNonQuery;

import java.util.ArrayList;

/**
 * Receives the notepad broadcasts: CONTENT_NOTIFICATION (a message notification was tapped) and
 * DELETE_NOTIFICATION (it was dismissed, or the inbox showed the messages). Either way the messages
 * are stored as seen, so NotepadService does not announce them again; a tap also opens the notepad.
 */
public class NotepadNotificationReceiver extends BroadcastReceiver {
    public static final String CONTENT_NOTIFICATION = "CONTENT_NOTIFICATION";
    public static final String DELETE_NOTIFICATION = "DELETE_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        // One message comes as "message", a group as "messages".
        final String guid = intent.getStringExtra(NotepadActivity.ARG_MESSAGE);
        final ArrayList<String> guids = intent.getStringArrayListExtra("messages");

        Db.execute(context, new IExecutableNonQuery() {
            @Override
            public void execute(DatabaseHelper dbHelper) {
                if (!TextUtils.isEmpty(guid)) {
                    TableMessages.save(dbHelper, guid);
                }
                TableMessages.save(dbHelper, guids);
            }
        });

        if (TextUtils.equals(intent.getAction(), CONTENT_NOTIFICATION)) {
            Intent notepad = new Intent(context, NotepadActivity.class);
            notepad.putExtra(NotepadActivity.ARG_ACTION, NotepadActivity.OPEN_MESSAGE);
            notepad.putExtra(NotepadActivity.ARG_MESSAGE, guid);
            notepad.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(notepad);
        }
    }
}
