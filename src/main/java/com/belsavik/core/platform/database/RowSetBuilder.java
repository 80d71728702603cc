/*
 * Collects rows and column names as a RowSink, then packs them into a RowSet of exactly that many
 * rows, keeping the order they were added.
 */
package com.belsavik.core.platform.database;

import java.util.Vector;

public final class RowSetBuilder implements RowSink {

    private String[] columns;
    private Vector rows = new Vector();

    public final void addRow(final Object[] row) {
        this.rows.addElement(row);
    }

    public final void setColumnNames(final String[] columns) {
        this.columns = columns;
    }

    public final RowSet build() {
        // Column names must be set first; build without them throws IllegalStateException.
        if (null == this.columns) {
            throw new IllegalStateException();
        }
        final RowSet set = new RowSet(this.columns, this.rows.size());
        for (int i = this.rows.size() - 1; 0 <= i; --i) {
            set.setRow(i, (Object[])this.rows.elementAt(i));
        }
        return set;
    }
}
