/*
 * Keeps message ids in a single-column SQLite table so the app can check whether an id has already
 * been stored. The id is the primary key and every insert uses INSERT OR REPLACE, so saving an id
 * twice leaves one row. Writers open a writable database and close it after their statements,
 * while readers close only the cursor.
 */
package com.pelrero.websales.app.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrero.websales.app.core.notepad.Message;
import com.pelrero.websales.app.core.utils.Db;

import java.util.ArrayList;
import java.util.List;

/**
 * Таблица для хранения id сообщений
 */
public class TableMessages implements ITable {
    public static final String TABLE_NAME = "messages";

    public static final String COLUMN_ID = "id";
    /**
     * The text primary key allows one row per id and rejects null.
     */
    public static final String SCRIPT_CREATE_TABLE =
            "create table " +
                    TABLE_NAME + " (" +
                    COLUMN_ID + " text primary key not null);";
    private static final String SCRIPT_SELECT_ALL = "SELECT * FROM " + TABLE_NAME;
    private static final String SCRIPT_SELECT_BY_ID = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = ?";
    /**
     * OR REPLACE turns a duplicate id into a replacement of the same row instead of a constraint
     * error.
     */
    private static final String SCRIPT_INSERT_OR_REPLACE = "INSERT OR REPLACE into " + TABLE_NAME + " (" + COLUMN_ID + ") VALUES (?)";
    private static final String SCRIPT_DELETE_BY_ID = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = ?";
    private static final String SCRIPT_DELETE = "DELETE FROM " + TABLE_NAME;
    public static final String SCRIPT_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    @Override
    public String getCreateSql() {
        return SCRIPT_CREATE_TABLE;
    }

    @Override
    public String getDeleteSql() {
        return SCRIPT_DELETE_TABLE;
    }
    /**
     * Returns every stored id in the order the cursor yields them, or an empty list when the table
     * is empty.
     */
    public static List<String> getList(DatabaseHelper db) {
        SQLiteDatabase database = db.getReadableDatabase();
        Cursor cursor = database.rawQuery(SCRIPT_SELECT_ALL, new String[]{});
        List<String> ret = new ArrayList<>(cursor.getCount() );
        try {
            if (cursor.moveToFirst()) {
                do {
                    ret.add(Db.readString(cursor, COLUMN_ID));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return ret;
    }

    /**
     * Returns true when a row has this id; the primary key allows at most one such row.
     */
    public static boolean hasMessage(DatabaseHelper db, String guid) {
        SQLiteDatabase database = db.getReadableDatabase();
        Cursor cursor = database.rawQuery(SCRIPT_SELECT_BY_ID, new String[]{guid});
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public static void save(DatabaseHelper db, List<String> guids) {
        // A null list is skipped without opening the database, while an empty list opens and
        // closes it with no writes.
        if(guids!=null){
            SQLiteDatabase database = db.getWritableDatabase();
            for(String guid : guids) {
                database.execSQL(SCRIPT_INSERT_OR_REPLACE, new String[] {guid});
            }
            database.close();
        }
    }

    public static void save(DatabaseHelper db, String guid) {
        SQLiteDatabase database = db.getWritableDatabase();
        database.execSQL(SCRIPT_INSERT_OR_REPLACE, new String[] {guid});
        database.close();
    }

    public static void delete(DatabaseHelper db, String guid) {
        SQLiteDatabase database = db.getWritableDatabase();
        database.execSQL(SCRIPT_DELETE_BY_ID, new String[] {guid});
        database.close();
    }

    public static void delete(DatabaseHelper db,  List<Message> messages) {
        SQLiteDatabase database = db.getWritableDatabase();
        // The loop body is only the next execSQL call, which deletes by each message's guid. An id
        // that is not stored deletes nothing and raises no error.
        for (Message message : messages)
        database.execSQL(SCRIPT_DELETE_BY_ID, new String[] {message.getGuid()});
        database.close();
    }

    /**
     * Removes every id but keeps the table.
     */
    public static void clear(DatabaseHelper db) {
        SQLiteDatabase database = db.getWritableDatabase();
        database.execSQL(SCRIPT_DELETE, new String[]{});
        database.close();
    }
}
