/*
 * Collects column types for one table through chained calls, then creates the table on a given
 * connection.
 */
package com.belsavik.core.platform.database;

import com.belsavik.core.platform.DatabaseConnection;

import java.util.Hashtable;

public final class TableDefinition {

    private Hashtable columns = new Hashtable();
    private String name;

    public TableDefinition(final String name) {
        this.name = name;
    }

    /**
     * Adding the same column again replaces its earlier type, since columns is keyed by name.
     */
    public final TableDefinition primaryKey(final String column) {
        this.columns.put(column, "INTEGER PRIMARY KEY AUTOINCREMENT");
        return this;
    }

    public final TableDefinition textColumn(final String column) {
        this.columns.put(column, "TEXT");
        return this;
    }

    public final void create(final DatabaseConnection connection) throws DatabaseException {
        connection.createTable(this.name, this.columns);
    }
}
