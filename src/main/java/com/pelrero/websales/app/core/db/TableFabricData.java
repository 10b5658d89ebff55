/*
 * Stores id and name pairs, read back as ProductKind, in the fabric table. Static helpers read all
 * rows, insert one, delete all, or delete by id. Each helper swallows any Throwable, so callers
 * get an empty list or no change instead of an error. The write helpers close the database after
 * each call.
 */
package com.pelrero.websales.app.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrero.websales.app.core.views.ProductKind;

import java.util.ArrayList;

public class TableFabricData implements ITable {
    public static final String TABLE_NAME = "fabric";
    public static final String COLUMN_FABRIC_ID = "id";
    public static final String COLUMN_NAME = "name";

    public static final String SCRIPT_CREATE_TABLE =
            "create table fabric (" +
                    "id text primary key, " +
                    "name text" +
                    ");";

    public static final String SCRIPT_DELETE_TABLE = "DROP TABLE IF EXISTS fabric";
    public static final String SCRIPT_DELETE_ALL = "DELETE FROM fabric";
    public static final String SCRIPT_SELECT_ALL = "SELECT * FROM fabric";
    /**
     * OR IGNORE leaves an existing row untouched, so saving an id that is already stored does not
     * update its name.
     */
    public static final String SCRIPT_INSERT_OR_IGNORE = "INSERT OR IGNORE INTO fabric(id,name) VALUES (?,?)";
    public static final String SCRIPT_DELETE_BY_FABRIC_ID = "DELETE FROM fabric WHERE id = ?";

    /**
     * Columns are read by position, 0 as id and 1 as name, which relies on SELECT * returning them
     * in creation order. On an empty table isFirst is false and the list stays empty. The loop
     * runs getCount times, advancing once per row.
     */
    public static ArrayList<ProductKind> getData(DatabaseHelper dbHelper) {
        ArrayList<ProductKind> retVal = new ArrayList<>();
        final SQLiteDatabase database = dbHelper.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(SCRIPT_SELECT_ALL, null);
            cursor.moveToFirst();
            if (cursor.isFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    ProductKind item = new ProductKind();
                    item.setId(cursor.getString(0));
                    item.setName(cursor.getString(1));
                    retVal.add(item);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Throwable e) {
        }
        return retVal;
    }

    public static void saveFabric(DatabaseHelper dbHelper, ProductKind aItem) {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            // toSqlArray must yield id then name to match the two placeholders.
            database.execSQL(SCRIPT_INSERT_OR_IGNORE, aItem.toSqlArray());
        } catch (Throwable e) {
        } finally {
            database.close();
        }
    }

    public static void deleteAll(DatabaseHelper dbHelper) {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            database.execSQL(SCRIPT_DELETE_ALL, new Object[]{});
        } catch (Throwable e) {
        } finally {
            database.close();
        }
    }

    public static void deleteByFabricId(DatabaseHelper dbHelper, String aId) {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            database.execSQL(SCRIPT_DELETE_BY_FABRIC_ID, new Object[]{aId});
        } catch (Throwable e) {
        } finally {
            database.close();
        }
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
