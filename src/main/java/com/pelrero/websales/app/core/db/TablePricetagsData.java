/*
 * Holds price-tag check data for products in an SQLite table, saves PricetagsProduct objects and
 * reads them back filtered by scan and showcase state. A filter code picks one SELECT script in
 * getQuery. getData and getDataBackward run that script and map each row by column position in
 * getProductFromCursor, so they rely on the column order of the create script. savePricelist loads
 * rows without overwriting existing raw ids, while updateProductInDb replaces a row completely.
 * Most methods swallow exceptions, so a failure shows up only as missing rows or a zero result.
 */
package com.pelrero.websales.app.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrero.websales.app.core.views.PricetagsProduct;

import java.util.ArrayList;

public class TablePricetagsData implements ITable{
    public static final String TABLE_NAME = "pricetags";
    /**
     * Filter codes for getData and getDataBackward; each one maps to a single SELECT script in
     * getQuery.
     */
    public static final int FILTER_All = 0;
    public static final int FILTER_CHECKED = 1;
    public static final int FILTER_ERRORS_ON_SHOWCASE = 2;
    public static final int FILTER_ERRORS_NOT_ON_SHOWCASE = 3;
    public static final int FILTER_SCANNED = 4;


    public static final String COLUMN_RAW_ID = "raw_id";
    public static final String COLUMN_PRODUCT_ID = "product_id";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PRICE = "price";
    public static final String COLUMN_GUID = "guid";
    public static final String COLUMN_COUNT = "count";
    public static final String COLUMN_SUNBED = "sunbed";
    public static final String COLUMN_ON_SHOWCASE = "on_showcase";
    public static final String COLUMN_CAUSE_MARK_DOWN = "cause_mark_down";
    public static final String COLUMN_SERIAL_NUMBER = "serial_number";
    public static final String COLUMN_CHARACTERISTIC_ID = "characteristic_id";
    public static final String COLUMN_SCAN_PRICE = "scan_price";
    public static final String COLUMN_SCAN_GUID = "scan_guid";
    public static final String COLUMN_SCAN_SUNBED = "scan_sunbed";
    public static final String COLUMN_IS_PRINT = "is_send_to_print";
    public static final String COLUMN_FABRIC_ID = "fabric_id";
    /**
     * raw_id is the primary key and the conflict target for both insert scripts.
     * getProductFromCursor reads columns by index 0 to 16 in exactly this order, so reordering or
     * inserting a column shifts every field it reads.
     */
    public static final String SCRIPT_CREATE_TABLE = "create table " +
            TABLE_NAME + " (" +
            COLUMN_RAW_ID + " text primary key, "
            + COLUMN_PRODUCT_ID + " text not null, "
            + COLUMN_CODE + " text not null,"
            + COLUMN_NAME + " text, "
            + COLUMN_PRICE + " real, "
            + COLUMN_GUID + " text, "
            + COLUMN_COUNT + " integer,"
            + COLUMN_SUNBED + " integer, "
            + COLUMN_ON_SHOWCASE + " integer, "
            + COLUMN_CAUSE_MARK_DOWN + " text, "
            + COLUMN_SERIAL_NUMBER + " text, "
            + COLUMN_CHARACTERISTIC_ID + " text,"
            + COLUMN_SCAN_PRICE + " real,"
            + COLUMN_SCAN_GUID + " text,"
            + COLUMN_SCAN_SUNBED + " integer, "
            + COLUMN_IS_PRINT + " integer,"
            + COLUMN_FABRIC_ID + " text" + ");";
    /**
     * OR IGNORE leaves an existing row with the same raw_id untouched, so reloading a list keeps
     * the count and scan fields already stored. The 17 placeholders follow this column list, and
     * the array from toSqlArray must match it position by position.
     */
    public static final String SCRIPT_INSERT_OR_IGNORE

            = "INSERT OR IGNORE INTO " + TABLE_NAME + "("
            + COLUMN_RAW_ID + ","
            + COLUMN_PRODUCT_ID + ","
            + COLUMN_CODE + ","
            + COLUMN_NAME + ","
            + COLUMN_PRICE + ","
            + COLUMN_GUID + ","
            + COLUMN_COUNT + ","
            + COLUMN_SUNBED + ","
            + COLUMN_ON_SHOWCASE + ","
            + COLUMN_CAUSE_MARK_DOWN + ","
            + COLUMN_SERIAL_NUMBER + ","
            + COLUMN_CHARACTERISTIC_ID + ","
            + COLUMN_SCAN_PRICE + ","
            + COLUMN_SCAN_GUID + ","
            + COLUMN_SCAN_SUNBED + ","
            + COLUMN_IS_PRINT + ","
            + COLUMN_FABRIC_ID
            + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * OR REPLACE removes any row with the same raw_id and inserts the new values, so every column
     * comes from the passed object.
     */
    public static final String SCRIPT_INSERT_OR_REPLACE
            = "INSERT OR REPLACE INTO " + TABLE_NAME + "("
            + COLUMN_RAW_ID + ","
            + COLUMN_PRODUCT_ID + ","
            + COLUMN_CODE + ","
            + COLUMN_NAME + ","
            + COLUMN_PRICE + ","
            + COLUMN_GUID + ","
            + COLUMN_COUNT + ","
            + COLUMN_SUNBED + ","
            + COLUMN_ON_SHOWCASE + ","
            + COLUMN_CAUSE_MARK_DOWN + ","
            + COLUMN_SERIAL_NUMBER + ","
            + COLUMN_CHARACTERISTIC_ID + ","
            + COLUMN_SCAN_PRICE + ","
            + COLUMN_SCAN_GUID + ","
            + COLUMN_SCAN_SUNBED + ","
            + COLUMN_IS_PRINT + ","
            + COLUMN_FABRIC_ID
            + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Selects every row with a count above zero, whatever its showcase flag.
     */
    public static final String SCRIPT_SELECT_SCANNED =
            "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_COUNT + " > 0";

    /**
     * Selects scanned rows (count > 0) that are not flagged on_showcase.
     */
    public static final String SCRIPT_SELECT_ERRORS_NOT_ON_SHOWCASE =
            "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_COUNT + " > 0 "+
                    "AND " + COLUMN_ON_SHOWCASE + " = 0";

    /**
     * Selects rows flagged on_showcase but never scanned (count = 0). A row with a null count or
     * on_showcase matches none of the filtered scripts, because SQL comparisons with NULL are not
     * true.
     */
    public static final String SCRIPT_SELECT_ERRORS_ON_SHOWCASE =
            "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_COUNT + " = 0 "+
                    "AND " + COLUMN_ON_SHOWCASE + " = 1";
    public static final String SCRIPT_SELECT_ALL = "SELECT * FROM " + TABLE_NAME;
    /**
     * Selects rows that are both scanned and on the showcase; SQLite accepts "==" as equality.
     */
    public static final String SCRIPT_SELECT_CHECKED = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ON_SHOWCASE + " == 1"
            + " AND " + COLUMN_COUNT + " > 0";
    /**
     * COUNT here names the count column, since SQLite names are case-insensitive, not the
     * aggregate. The query therefore returns that row's stored count.
     */
    public static final String SCRIPT_SELECT_COUNT_BY_RAW_ID = "SELECT COUNT FROM " + TABLE_NAME + " WHERE " + COLUMN_RAW_ID + " = ?";
    public static final String SCRIPT_DELETE_All = "DELETE FROM " + TABLE_NAME;
    public static final String SCRIPT_DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    public static final String SCRIPT_DELETE_BY_FABRIC_ID = "DELETE FROM " + TABLE_NAME +" WHERE " + COLUMN_FABRIC_ID + " = ?";


    /**
     * Returns rows in the cursor's order, which SQLite does not fix without ORDER BY. The readable
     * database is not closed here.
     */
    public static ArrayList<PricetagsProduct> getData(DatabaseHelper databaseHelper, int filter){
        ArrayList<PricetagsProduct> products  = new ArrayList<>();

        String query = getQuery(filter);

        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        try {

            // Passing null as the selection arguments works because none of the filter scripts has
            // a placeholder.
            Cursor cursor =
                    database.rawQuery(query, null);
            cursor.moveToFirst();
            // isFirst is false on an empty cursor, so the loop is skipped and an empty list is
            // returned. With 3 rows, the loop reads rows 0, 1 and 2, then moves past the end.
            if(cursor.isFirst()) {
                for (int c = 0 ; c < cursor.getCount(); c++){
                    products.add(getProductFromCursor(cursor));
                    cursor.moveToNext();
                }
            }
            // Reached only on success. If mapping throws, the catch swallows it, the cursor stays
            // open, and the rows read so far are returned.
            cursor.close();

        } catch (Throwable ignore) {
        }
        return products;
    }
    /**
     * Runs the same query as getData but walks the cursor from the last row to the first, so the
     * list comes out in the reverse order.
     */
    public static ArrayList<PricetagsProduct> getDataBackward(DatabaseHelper databaseHelper, int filter){
        ArrayList<PricetagsProduct> products  = new ArrayList<>();

        String query = getQuery(filter);

        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        try {

            Cursor cursor =
                    database.rawQuery(query, null);
            cursor.moveToLast();
            if(cursor.isLast()) {
                // With 3 rows, c goes 2, 1, 0 and the cursor reads rows 2, 1 and 0.
                for (int c = cursor.getCount()-1 ; c >= 0 ; c--){
                    products.add(getProductFromCursor(cursor));
                    cursor.moveToPrevious();
                }
            }
            cursor.close();

        } catch (Throwable ignore) {
        }
        return products;
    }

    /**
     * An unknown code leaves query as the empty string; both callers pass it to rawQuery and
     * swallow any exception that follows.
     */
    private static String getQuery(int filter){
        String query = "";
        switch (filter){
            case FILTER_All:
                query = SCRIPT_SELECT_ALL;
                break;
            case FILTER_CHECKED:
                query = SCRIPT_SELECT_CHECKED;
                break;
            case FILTER_ERRORS_ON_SHOWCASE:
                query = SCRIPT_SELECT_ERRORS_ON_SHOWCASE;
                break;
            case FILTER_ERRORS_NOT_ON_SHOWCASE:
                query = SCRIPT_SELECT_ERRORS_NOT_ON_SHOWCASE;
                break;
            case FILTER_SCANNED:
                query = SCRIPT_SELECT_SCANNED;
                break;
        }
        return query;
    }
    /**
     * Reads columns by index because SELECT * returns them in create-script order; price and
     * scan_price are read as floats from the real columns. A null cursor gives a null product.
     */
    private static PricetagsProduct getProductFromCursor(Cursor cursor)
    {
        PricetagsProduct product = null;
        if (cursor != null)
        {
            product = new PricetagsProduct();
            product.setRawId(cursor.getString(0));
            product.setId(cursor.getString(1));
            product.setCode(cursor.getString(2));
            product.setName(cursor.getString(3));
            product.setPrice(cursor.getFloat(4));
            product.setGuid(cursor.getString(5));
            product.setCount(cursor.getInt(6));
            // The three flags are true only when the stored value is exactly 1.
            product.setSunbed(cursor.getInt(7) == 1);
            product.setOnShowCase(cursor.getInt(8) == 1);
            product.setCauseMarkDown(cursor.getString(9));
            product.setSerialNumber(cursor.getString(10));
            product.setCharacteristicId(cursor.getString(11));
            product.setScanPrice(cursor.getFloat(12));
            product.setScanGuid(cursor.getString(13));
            product.setScanSunbed(cursor.getInt(14) == 1);
            product.setIsPrint(cursor.getInt(15) == 1);
            product.setFabricId(cursor.getString(16));
        }
        return product;
    }

    /**
     * Returns 0 when no row has the raw id or when the query fails, so a 0 cannot tell an absent
     * row from an unscanned one.
     */
    public static int getCountByRawId(DatabaseHelper databaseHelper, String rawId){
        int res = 0;
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        try {
            Cursor cursor = database.rawQuery(SCRIPT_SELECT_COUNT_BY_RAW_ID, new String[]{rawId});
            cursor.moveToFirst();
            if (cursor.isFirst())
            res = cursor.getInt(0);
            cursor.close();
        } catch (Throwable ignore) {}
        return res;
    }


    /**
     * Writes the product with INSERT OR REPLACE, so its raw_id decides which row is replaced. An
     * exception is swallowed, and finally still closes the database.
     */
    public static void updateProductInDb(DatabaseHelper databaseHelper,
                                         PricetagsProduct pricetagsProduct){
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            db.execSQL(SCRIPT_INSERT_OR_REPLACE, pricetagsProduct.toSqlArray());
        } catch (Throwable ignore) {
        } finally {
            db.close();
        }
    }

    /**
     * Inserts each product in its own statement. Rows whose raw_id already exists are skipped by
     * OR IGNORE, and any other failure is swallowed per item, so one bad product does not stop the
     * rest.
     */
    public static void savePricelist(DatabaseHelper dbHelper, ArrayList<PricetagsProduct> pricetagsProducts){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (PricetagsProduct product : pricetagsProducts) {
            try {
                db.execSQL(SCRIPT_INSERT_OR_IGNORE, product.toSqlArray());
            } catch (Throwable ignore) {}
        }
        db.close();
    }

    /**
     * Empties the table but keeps it; a failure is swallowed.
     */
    public static void deleteAll(DatabaseHelper databaseHelper){
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            db.execSQL(SCRIPT_DELETE_All, new String[]{});
        } catch (Throwable ignore) {
        } finally {
            db.close();
        }
    }

    /**
     * Removes every row whose fabric_id equals the argument; a failure is swallowed, and finally
     * still closes the database.
     */
    public static void deleteByFabricId(DatabaseHelper databaseHelper, String fabricId){
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            db.execSQL(SCRIPT_DELETE_BY_FABRIC_ID, new String[]{fabricId});
        } catch (Throwable ignore) {
        } finally {
            db.close();
        }
    }

    /**
     * Supplies the create and drop scripts through the ITable interface for the database setup
     * code.
     */
    @Override
    public String getCreateSql() {
        return SCRIPT_CREATE_TABLE;
    }

    @Override
    public String getDeleteSql() {
        return SCRIPT_DELETE_TABLE;
    }
}
