/*
 * Receiver of query results: the column names and the rows.
 */
package com.belsavik.core.platform.database;

public interface RowSink  {
    void addRow(Object[] row);
    void setColumnNames(String[] columns);
}
