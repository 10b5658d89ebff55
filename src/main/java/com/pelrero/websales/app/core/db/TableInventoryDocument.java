/*
 * Keeps a single inventory document in one table row. insertDocument writes it, getDocument reads
 * the first row back, and isExists tests for any row. setWasChanged and updateComment change one
 * column, and Clear empties the table. The updates have no WHERE clause, so they touch every row.
 * Booleans are stored as "1" or "0" and the date as its millisecond value. Unlike the fabric
 * helpers these do not catch exceptions, so SQL errors reach the caller.
 */
package com.pelrero.websales.app.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.utils.Db;
import com.pelrero.websales.app.core.views.documents.InventoryDocument;

public class TableInventoryDocument implements ITable {
    public static final String TABLE_NAME = "inventory_document";
    public static final String COLUMN_DOC_ID = "id";
    public static final String COLUMN_WAS_CHANGE = "was_change";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_AMOUNT = "amount";
    public static final String COLUMN_COMMENT = "comment";
    public static final String COLUMN_GROUPS = "groups";
    public static final String COLUMN_DOC_NUMBER = "num";
    public static final String COLUMN_BRANCH = "branch";
    public static final String COLUMN_BRANCH_ID = "branch_id";
    public static final String COLUMN_CREATED_USER = "created_user";
    public static final String COLUMN_UPDATER_USER = "updated_user";
    public static final String COLUMN_WAS_POSTED = "was_posted";
    public static final String COLUMN_WAS_MARKED = "was_marked";

    /**
     * was_change is declared text but holds "1" or "0" and is read back with readInt. date is text
     * holding a millisecond count.
     */
    public static final String SCRIPT_CREATE_TABLE = "create table " + TABLE_NAME + " ("
            + COLUMN_DOC_ID + " text primary key not null, "
            + COLUMN_DOC_NUMBER + " text not null, "
            + COLUMN_GROUPS + " text, "
            + COLUMN_COMMENT + " text, "
            + COLUMN_CREATED_USER + " text, "
            + COLUMN_AMOUNT + " REAL, "
            + COLUMN_DATE + " text, "
            + COLUMN_BRANCH + " text,"
            + COLUMN_UPDATER_USER + " text,"
            + COLUMN_WAS_CHANGE + " text,"
            + COLUMN_WAS_POSTED + " integer,"
            + COLUMN_WAS_MARKED + " integer,"
            + COLUMN_BRANCH_ID + " text"
            + ");";

    public static final String SCRIPT_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * The placeholder order must match the array built in insertDocument, one value per column.
     */
    private static final String SCRIPT_INSERT_ITEM = "INSERT INTO " + TABLE_NAME + "("
            + COLUMN_DOC_ID + ","
            + COLUMN_DOC_NUMBER + ","
            + COLUMN_GROUPS + ","
            + COLUMN_COMMENT + ","
            + COLUMN_CREATED_USER + ","
            + COLUMN_AMOUNT + ","
            + COLUMN_DATE + ","
            + COLUMN_BRANCH + ","
            + COLUMN_UPDATER_USER + ","
            + COLUMN_WAS_CHANGE + ","
            + COLUMN_WAS_POSTED + ","
            + COLUMN_WAS_MARKED + ","
            + COLUMN_BRANCH_ID +
            ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * With no WHERE clause this sets the flag on every row.
     */
    private static final String SCRIPT_SET_WAS_CHANGED = "UPDATE "
            + TABLE_NAME + " SET " + COLUMN_WAS_CHANGE + "=?";

    private static final String SCRIPT_UPDATE_COMMENT = "UPDATE "
            + TABLE_NAME + " SET " + COLUMN_COMMENT + "=?";

    private static final String SCRIPT_GET_ITEM = "SELECT * FROM " + TABLE_NAME;
    private static final String SCRIPT_COUNT = "SELECT count(*) FROM " + TABLE_NAME;
    private static final String SCRIPT_DELETE_ALL = "DELETE FROM " + TABLE_NAME;

    /**
     * true is stored as "1" and false as "0"; getDocument treats only 1 as true.
     */
    public static void setWasChanged(DatabaseHelper dbHelper, boolean aValue) {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.execSQL(SCRIPT_SET_WAS_CHANGED,
                new String[]{aValue ? "1" : "0"});
        database.close();
    }

    public static void updateComment(DatabaseHelper dbHelper, String aComment) {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.execSQL(SCRIPT_UPDATE_COMMENT, new String[]{aComment});
        database.close();
    }

    /**
     * Returns null when the table is empty and reads only the first row. Columns are read by name,
     * so their order in the table does not matter here. The stored millisecond value is turned
     * back into a date through DateUtils.getUTCDate.
     */
    public static InventoryDocument getDocument(DatabaseHelper dbHelper) {
        InventoryDocument retVal = null;
        final SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor c = database.rawQuery(SCRIPT_GET_ITEM, new String[]{});
        try {
            if (c.moveToFirst()) {
                retVal = new InventoryDocument(
                        Db.readString(c, COLUMN_DOC_ID),
                        Db.readString(c, COLUMN_DOC_NUMBER),
                        Db.readString(c, COLUMN_GROUPS),
                        Db.readString(c, COLUMN_COMMENT),
                        Db.readString(c, COLUMN_CREATED_USER),
                        Db.readFloat(c, COLUMN_AMOUNT),
                        DateUtils.getUTCDate(Db.readLong(c, COLUMN_DATE)),
                        Db.readString(c, COLUMN_BRANCH),
                        Db.readString(c, COLUMN_UPDATER_USER),
                        Db.readInt(c, COLUMN_WAS_CHANGE) == 1,
                        Db.readInt(c, COLUMN_WAS_POSTED) == 1,
                        Db.readInt(c, COLUMN_WAS_MARKED) == 1,
                        Db.readString(c, COLUMN_BRANCH_ID));
            }
        } finally {
            // The cursor is closed even if building the document throws; the database stays open.
            c.close();
        }
        return retVal;
    }

    /**
     * count(*) always yields exactly one row, so moveToFirst succeeds; for example, a count of 1
     * returns true.
     */
    public static boolean isExists(DatabaseHelper dbHelper) {
        final SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery(SCRIPT_COUNT, new String[]{});
        cursor.moveToFirst();
        try {
            return cursor.getInt(0) != 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Every value goes in as a string: the amount through String.valueOf, and the date as its
     * millisecond value, e.g. getTime() 1000 is stored as "1000". A second insert with an existing
     * id violates the primary key and throws.
     */
    public static void insertDocument(DatabaseHelper dbHelper, InventoryDocument aItem) {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.execSQL(SCRIPT_INSERT_ITEM, new String[]{
                aItem.getDocId(),
                aItem.getNumber(),
                aItem.getGroups(),
                aItem.getComment(),
                aItem.getCreatedUserName(),
                String.valueOf(aItem.getAmount()),
                String.valueOf(aItem.getDate().getTime()),
                aItem.getBranchName(),
                aItem.getUpdatedUserName(),
                aItem.getWasChanged() ? "1" : "0",
                aItem.isPosted() ? "1" : "0",
                aItem.isMarked() ? "1" : "0",
                aItem.getBranchId()
        });
        database.close();
    }

    /**
     * Deletes every row but keeps the table.
     */
    public static void Clear(DatabaseHelper dbHelper) {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.execSQL(SCRIPT_DELETE_ALL, new String[]{});
        database.close();
    }

    @Override
    public String getCreateSql() {
        return SCRIPT_CREATE_TABLE;
    }

    @Override
    public String getDeleteSql() {
        return SCRIPT_DELETE_TABLE;
    }
}
