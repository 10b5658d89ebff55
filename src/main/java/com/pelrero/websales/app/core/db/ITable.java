/*
 * Gives DatabaseHelper each table's create and drop SQL.
 */
package com.pelrero.websales.app.core.db;

public interface ITable {
    String getCreateSql();
    String getDeleteSql();
}
