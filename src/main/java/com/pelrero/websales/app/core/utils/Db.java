/*
 * Gives database work a scope: each execute call opens a fresh DatabaseHelper, hands it to the
 * callback, and closes it afterwards. Typed readers fetch one column of the cursor's current row
 * by name.
 */
package com.pelrero.websales.app.core.utils;

import android.content.Context;
import android.database.Cursor;

import com.pelrero.websales.app.core.db.DatabaseHelper;

public final class Db {

    /**
     * The helper is closed in finally, so it is released even when the callback throws. The
     * callback's return value is passed straight back, so it must not keep the helper or anything
     * bound to it after returning.
     */
    public static <T> T execute(Context context, IExecutableScalar<T> executable) {

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        try {
            return executable.execute(dbHelper);
        }
        finally {
            dbHelper.close();
        }
    }

    /**
     * This is the same open, run, close sequence for work that returns nothing.
     */
    public static void execute(Context context, IExecutableNonQuery executable) {

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        try {
            executable.execute(dbHelper);
        }
        finally {
            dbHelper.close();
        }
    }

    /**
     * The column index is looked up by name on every call. Reading many rows in a loop therefore
     * repeats the lookup for each value.
     */
    public static int readInt(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return cursor.getInt(index);
    }

    public static long readLong(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return cursor.getLong(index);
    }

    public static String readString(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return cursor.getString(index);
    }

    public static float readFloat(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return cursor.getFloat(index);
    }

    public static double readDouble(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return cursor.getDouble(index);
    }
}
