/*
 * Callback for database work that receives an open helper and returns nothing.
 */
package com.pelrero.websales.app.core.utils;

import com.pelrero.websales.app.core.db.DatabaseHelper;

public interface IExecutableNonQuery {

    void execute(DatabaseHelper dbHelper);
}
