/*
 * Callback for database work that returns a result of type T.
 */
package com.pelrero.websales.app.core.utils;

import com.pelrero.websales.app.core.db.DatabaseHelper;

public interface IExecutableScalar<T> {

    T execute(DatabaseHelper dbHelper);
}
