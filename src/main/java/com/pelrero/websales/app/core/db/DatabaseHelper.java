/*
 * Opens the app's SQLite database and builds its tables from the ITable list. On creation, upgrade
 * or downgrade it drops and recreates every listed table, so any version change discards all
 * stored rows.
 */
package com.pelrero.websales.app.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "dns-web";
    /**
     * Changing this number makes existing installs run onUpgrade or onDowngrade, which wipe every
     * table.
     */
    private static final int DATABASE_VERSION = 8;
    private static final ITable[] DATABASE_TABLES = new ITable[]{
            new TableReports(),
            new TableMessages(),
            new TableInventoryLines(),
            new TableInventoryDocument(),
            new TablePricetagsData(),
            new TableFabricData()
    };

    public DatabaseHelper(Context aContext) {
        super(aContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping first lets the same routine serve upgrades, where the tables already exist.
        for (ITable table : DATABASE_TABLES) {
            db.execSQL(table.getDeleteSql());
            db.execSQL(table.getCreateSql());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

}
