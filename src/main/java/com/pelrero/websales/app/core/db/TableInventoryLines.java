/*
 * Stores the lines of an inventory document in an SQLite table and converts rows to and from
 * InventoryLine objects. Each static method opens a database from the given DatabaseHelper.
 * Writers close the database when they finish, while readers close only their cursor. The
 * was_update flag tracks local edits: updateLine and clearActualAmount set it to 1,
 * getChangedLines reads the rows that have it set, and updateChangedLines resets it to 0 on every
 * row, so changes must be read before the flags are reset. Rows are matched by product_id, not by
 * the autoincrement id.
 */
package com.pelrero.websales.app.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrero.websales.app.core.utils.Db;
import com.pelrero.websales.app.core.views.documents.InventoryLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the schema and SQL text for the table along with the static helpers; the two ITable
 * methods hand the create and drop scripts to the database setup code.
 */
public class TableInventoryLines implements ITable{
    public static final String TABLE_NAME = "inventory_lines";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_LINE = "line";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SN = "sn";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_COUNT = "count";
    public static final String COLUMN_PRODUCT_ID = "product_id";
    public static final String COLUMN_ACTUAL_AMOUNT = "actual_amount";
    public static final String COLUMN_WAS_UPDATE = "was_update";
    public static final String COLUMN_SHOWCASE = "showcase";
    public static final String COLUMN_RESERVE = "reserve";
    public static final String COLUMN_MARKDOWN_ID = "markdownId";
    public static final String COLUMN_FIRST_COST = "firstCost";
    /**
     * SQLite generates id, and the insert script never writes it. product_id, code and name are
     * not null, so a line with a null in any of them fails to insert. Booleans are stored as
     * integers 0 or 1.
     */
    public static final String SCRIPT_CREATE_TABLE = "create table " +
            TABLE_NAME + " (" +
            COLUMN_ID + " integer primary key autoincrement not null," +
            COLUMN_PRODUCT_ID + " text not null," +
            COLUMN_LINE + " integer ," +
            COLUMN_CODE + " text not null," +
            COLUMN_NAME + " text not null, " +
            COLUMN_SN + " text, " +
            COLUMN_ACTUAL_AMOUNT + " integer," +
            COLUMN_COUNT + " integer," +
            COLUMN_WAS_UPDATE + " integer," +
            COLUMN_SHOWCASE + " integer," +
            COLUMN_RESERVE + " integer," +
            COLUMN_MARKDOWN_ID + " text," +
            COLUMN_FIRST_COST + " number" +
            ");";
    /**
     * The twelve placeholders bind the column list above in this order. insertLines and insertLine
     * build their arrays in the same order, so adding a column means changing this list and both
     * arrays together.
     */
    public static final String SCRIPT_INSERT =
            "INSERT INTO " + TABLE_NAME + "("
                    + COLUMN_PRODUCT_ID + ","
                    + COLUMN_LINE + ","
                    + COLUMN_CODE + ","
                    + COLUMN_NAME + ","
                    + COLUMN_SN + ","
                    + COLUMN_ACTUAL_AMOUNT + ","
                    + COLUMN_COUNT + ","
                    + COLUMN_WAS_UPDATE + ","
                    + COLUMN_SHOWCASE + ","
                    + COLUMN_RESERVE + ","
                    + COLUMN_MARKDOWN_ID + ","
                    + COLUMN_FIRST_COST
                    + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Overwrites actual_amount and marks the row changed for every row with the given product_id.
     * Nothing makes product_id unique, so duplicate rows are all updated.
     */
    public static final String SCRIPT_UPDATE = "UPDATE " + TABLE_NAME + " SET " + COLUMN_ACTUAL_AMOUNT + " = ? , " + COLUMN_WAS_UPDATE+"=1" + " WHERE " + COLUMN_PRODUCT_ID + " = ?";
    /**
     * Matches on product_id, not on the id column.
     */
    public static final String SCRIPT_SELECT_BY_ID = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_PRODUCT_ID + " = ?";
    public static final String SCRIPT_SELECT_ALL = "SELECT * FROM " + TABLE_NAME;
    /**
     * Selects the rows edited since the last call to updateChangedLines.
     */
    public static final String SCRIPT_SELECT_CHANGED_LINES = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_WAS_UPDATE + "=1";
    public static final String SCRIPT_REFRESH_CHANGED_LINES = "UPDATE " + TABLE_NAME + " SET " + COLUMN_WAS_UPDATE + "=0";
    public static final String SCRIPT_DELETE_ALL = "DELETE FROM " + TABLE_NAME;
    /**
     * Sets every row's actual amount to 0 and marks every row changed, so the next getChangedLines
     * returns the whole table.
     */
    public static final String SCRIPT_CLEAR_ACTUAL_AMOUNT = "UPDATE " + TABLE_NAME + " SET was_update = 1, " + COLUMN_ACTUAL_AMOUNT + " = 0";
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
     * Серверные значения заменяются на нулевые
     */
    public static void clearActualAmount(DatabaseHelper dbHelper) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(SCRIPT_CLEAR_ACTUAL_AMOUNT, new String[]{});
        db.close();
    }

    /**
     * Добавляем массив в табличную часть
     */
    public static void insertLines(DatabaseHelper dbHelper, List<InventoryLine> inventoryLines) {
        // One writable database serves the whole loop and is closed once after it.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (InventoryLine line : inventoryLines) {
            // Each row is inserted in its own statement with no transaction. Any exception, such
            // as a null in a not-null column, is swallowed and the loop moves on, so rows before a
            // failure stay and the caller is not told which lines were skipped.
            try {
                // Numbers are bound as decimal strings, for example a first cost of 12.5 becomes
                // "12.5", and booleans as "1" or "0". SQLite's column affinity stores the numeric
                // strings as numbers.
                db.execSQL(SCRIPT_INSERT, new String[]{
                        line.getProductId(),
                        String.valueOf(line.getLine()),
                        line.getProductCode(),
                        line.getProductName(),
                        line.getSN(),
                        String.valueOf(line.getActualAmount()),
                        String.valueOf(line.getCount()),
                        line.getWasUpdate() ? "1" : "0",
                        line.getShowcase() ? "1" : "0",
                        String.valueOf(line.getReserve()),
                        line.getMarkDown(),
                        String.valueOf(line.getFirstCost())
                });
            } catch (Throwable ignore) {
            }
        }
        db.close();
    }

    /**
     * Возвращает измененные строки в табличной части
     */
    public static List<InventoryLine> getChangedLines(DatabaseHelper dbHelper) {
        // Only the cursor is closed below; the readable database is left open.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(SCRIPT_SELECT_CHANGED_LINES, new String[]{});
        List<InventoryLine> inventoryLines = new ArrayList<>();
        try {
            // moveToFirst returns false on an empty result, so a table with no changed rows gives
            // an empty list, not null.
            if (cursor.moveToFirst()) {
                do {
                    // The constructor order differs from the insert order: code comes before
                    // product_id, and line comes last. was_update and showcase become booleans by
                    // comparing them with 1.
                    inventoryLines.add(new InventoryLine(
                            Db.readString(cursor, COLUMN_CODE),
                            Db.readString(cursor, COLUMN_PRODUCT_ID),
                            Db.readString(cursor, COLUMN_NAME),
                            Db.readString(cursor, COLUMN_SN),
                            Db.readInt(cursor, COLUMN_ACTUAL_AMOUNT),
                            Db.readInt(cursor, COLUMN_COUNT),
                            Db.readInt(cursor, COLUMN_WAS_UPDATE) == 1,
                            Db.readInt(cursor, COLUMN_SHOWCASE) == 1,
                            Db.readInt(cursor, COLUMN_RESERVE),
                            Db.readString(cursor, COLUMN_MARKDOWN_ID),
                            Db.readDouble(cursor, COLUMN_FIRST_COST),
                            Db.readInt(cursor, COLUMN_LINE))
                    );
                } while (cursor.moveToNext());
            }
        } finally {
            // Runs even if a read throws, so the cursor is never left open.
            cursor.close();
        }
        return inventoryLines;
    }

    /**
     * Все строки становятся неизмененными
     */
    public static void updateChangedLines(DatabaseHelper dbHelper) {
        // Clears the flag on every row, not only on the rows last read. Any updateLine made
        // between getChangedLines and this call loses its mark, so call this only after the
        // changed lines have been handled.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(SCRIPT_REFRESH_CHANGED_LINES, new String[]{});
        db.close();
    }

    /**
     * Single-row counterpart of insertLines with the same bind order. A failure is swallowed, and
     * finally closes the database either way.
     */
    public static void insertLine(DatabaseHelper dbHelper, InventoryLine inventoryLine) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.execSQL(SCRIPT_INSERT, new String[]{
                    inventoryLine.getProductId(),
                    String.valueOf(inventoryLine.getLine()),
                    inventoryLine.getProductCode(),
                    inventoryLine.getProductName(),
                    inventoryLine.getSN(),
                    String.valueOf(inventoryLine.getActualAmount()),
                    String.valueOf(inventoryLine.getCount()),
                    inventoryLine.getWasUpdate() ? "1" : "0",
                    inventoryLine.getShowcase() ? "1" : "0",
                    String.valueOf(inventoryLine.getReserve()),
                    inventoryLine.getMarkDown(),
                    String.valueOf(inventoryLine.getFirstCost())
            });
        } catch (Throwable ignore) {
        } finally {
            db.close();
        }
    }

    /**
     * Only actual_amount is taken from the object, and the script forces was_update to 1; the
     * object's other fields are ignored. If no row has this product_id, nothing changes and no
     * error is raised.
     */
    public static void updateLine(DatabaseHelper dbHelper, InventoryLine inventoryLine) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(SCRIPT_UPDATE, new String[]{String.valueOf(inventoryLine.getActualAmount()), inventoryLine.getProductId()});
        db.close();
    }

    /**
     * Reads the whole table with the same row mapping as getChangedLines, and in the same way
     * leaves the database open.
     */
    public static List<InventoryLine> getItems(DatabaseHelper dbHelper) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, new String[]{});
        // The list is presized to the cursor's row count, so adding rows does not regrow it.
        List<InventoryLine> list = new ArrayList<>( cursor.getCount() );
        try {
            if (cursor.moveToFirst()) {
                do {
                    list.add(new InventoryLine(
                            Db.readString(cursor, COLUMN_CODE),
                            Db.readString(cursor, COLUMN_PRODUCT_ID),
                            Db.readString(cursor, COLUMN_NAME),
                            Db.readString(cursor, COLUMN_SN),
                            Db.readInt(cursor, COLUMN_ACTUAL_AMOUNT),
                            Db.readInt(cursor, COLUMN_COUNT),
                            Db.readInt(cursor, COLUMN_WAS_UPDATE) == 1,
                            Db.readInt(cursor, COLUMN_SHOWCASE) == 1,
                            Db.readInt(cursor, COLUMN_RESERVE),
                            Db.readString(cursor, COLUMN_MARKDOWN_ID),
                            Db.readDouble(cursor, COLUMN_FIRST_COST),
                            Db.readInt(cursor, COLUMN_LINE)));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the first row with the given product_id, or null when none matches. Any further rows
     * with the same id are ignored.
     */
    public static InventoryLine get(DatabaseHelper dbHelper, String productId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(SCRIPT_SELECT_BY_ID, new String[]{productId});
        InventoryLine value = null;
        try {
            if (cursor.moveToFirst()) {
                value = new InventoryLine(
                        Db.readString(cursor, COLUMN_CODE),
                        Db.readString(cursor, COLUMN_PRODUCT_ID),
                        Db.readString(cursor, COLUMN_NAME),
                        Db.readString(cursor, COLUMN_SN),
                        Db.readInt(cursor, COLUMN_ACTUAL_AMOUNT),
                        Db.readInt(cursor, COLUMN_COUNT),
                        Db.readInt(cursor, COLUMN_WAS_UPDATE) == 1,
                        Db.readInt(cursor, COLUMN_SHOWCASE) == 1,
                        Db.readInt(cursor, COLUMN_RESERVE),
                        Db.readString(cursor, COLUMN_MARKDOWN_ID),
                        Db.readDouble(cursor, COLUMN_FIRST_COST),
                        Db.readInt(cursor, COLUMN_LINE));
            }
        } finally {
            cursor.close();
        }
        return value;
    }

    /**
     * Deletes every row but keeps the table. With AUTOINCREMENT, SQLite keeps its id counter, so
     * new rows do not reuse old ids.
     */
    public static void clear(DatabaseHelper dbHelper) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(SCRIPT_DELETE_ALL);
        db.close();
    }
}
