/*
 * Keeps reports in an SQLite table as one JSON text per row, keyed by an autoincrement id. Each
 * static helper opens the database through the given DatabaseHelper. getList and get rebuild
 * Report objects from the stored text and copy the row id onto them, save inserts a report's JSON,
 * and delete removes a row by id. The instance methods hand the create and drop scripts to
 * whatever drives ITable tables.
 */
package com.pelrero.websales.app.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrero.websales.app.core.Report;
import com.pelrero.websales.app.core.utils.Db;

import java.util.ArrayList;
import java.util.List;

/**
 * Таблица отчетов
 */
public class TableReports implements ITable {
	
	public static final String TABLE_NAME = "reports";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_REPORT = "report";
	
	/**
	 * AUTOINCREMENT makes SQLite hand out ids that are not reused after a row is deleted; the
	 * report column holds the text produced by Report.toJson.
	 */
	public static final String SCRIPT_CREATE_TABLE =
		"create table " + TABLE_NAME + " (" +
		COLUMN_ID + " integer primary key autoincrement, " +
		COLUMN_REPORT + " text not null);";
	
	public static final String SCRIPT_DELETE_TABLE = 
		"DROP TABLE IF EXISTS " + TABLE_NAME;
	
	private static final String SCRIPT_SELECT_ALL = 
		"SELECT * FROM " + TABLE_NAME;
	
	private static final String SCRIPT_SELECT_BY_ID = 
		"SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = ?";
	
	/**
	 * Only the report text is inserted; the id comes from the autoincrement column.
	 */
	private static final String SCRIPT_INSERT = 
		"INSERT into " + TABLE_NAME + " (" + COLUMN_REPORT + ") VALUES (?)";
	
	private static final String SCRIPT_DELETE_BY_ID = 
		"DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = ?";
	
	/**
	 * Получить список отчетов
	 */
	public static List<Report> getList(DatabaseHelper dbHelper) {
	    
	    SQLiteDatabase db = dbHelper.getReadableDatabase();
	    Cursor cursor = db.rawQuery(SCRIPT_SELECT_ALL, new String[0]);
	    List<Report> ret = new ArrayList<Report>(cursor.getCount());
	    
	    try {
	        
    	    // On an empty table moveToFirst is false and an empty list is returned.
    	    if (cursor.moveToFirst()) {
    	    	
    	    	// Column indexes are resolved once before the loop rather than per row.
    	    	int idColIndex = cursor.getColumnIndex(COLUMN_ID);
    	    	int reportColIndex = cursor.getColumnIndex(COLUMN_REPORT);
    	        do {
    	            Report report = Report.newInstance(cursor.getString(reportColIndex));
    	            report.setId(cursor.getInt(idColIndex));
    	            ret.add(report);
    	        } while (cursor.moveToNext());
    	        
    	    }
    	    
	    } finally {
	    	cursor.close();
	    }
	    
	    return ret;
	    
	}
	
	/**
	 * Получить отчет
	 */
	public static Report get(DatabaseHelper dbHelper, String id) {
	    
	    SQLiteDatabase db = dbHelper.getReadableDatabase();
	    Cursor cursor = db.rawQuery(SCRIPT_SELECT_BY_ID, new String[] {id});
	    
	    Report report = null;
	    try {
	    	
	        // Returns null when no row has the given id; only the first matching row is read.
	        if (cursor.moveToFirst()) {
	        	report = Report.newInstance(Db.readString(cursor, COLUMN_REPORT));
	        	report.setId(Db.readInt(cursor, COLUMN_ID));
	        }
	        
	    } finally {
	    	cursor.close();
	    }
	    
	    return report;
	}
	
	/**
	 * Добавить отчет
	 */
	public static void save(DatabaseHelper dbHelper, Report report) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The report's own id is not written, so the new row gets a fresh id that is only known
		// after reading the row back.
		db.execSQL(SCRIPT_INSERT, new String[] {report.toJson()});
		db.close();
		
	}
	
	/**
	 * Удалить отчет
	 */
	public static void delete(DatabaseHelper dbHelper, int id) {
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL(SCRIPT_DELETE_BY_ID, new Integer[] {id});
		db.close();
		
	}

	@Override
	public String getDeleteSql() {
		return SCRIPT_DELETE_TABLE;
	}

	@Override
	public String getCreateSql() {
		return SCRIPT_CREATE_TABLE;
	}

}
