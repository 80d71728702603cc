/*
 * Holds a fixed number of query result rows under named columns and reads cells as strings. The
 * constructor maps each column name to its position, setRow fills one row slot, and getString
 * finds the position by name and converts the cell.
 */
package com.belsavik.core.platform.database;

import java.util.Hashtable;

public final class RowSet {

    private final String[] columns;
    private final Hashtable columnIndex;
    private final Object[][] rows;

    public RowSet(final String[] columns, final int rowCount) {
        this.columns = columns;
        this.columnIndex = new Hashtable(columns.length);
        for (int i = 0; i < columns.length; ++i) {
            this.columnIndex.put(columns[i], new Integer(i));
        }
        this.rows = new Object[rowCount][];
    }

    public final void setRow(final int rowIndex, final Object[] row) {
        this.rows[rowIndex] = row;
    }

    public final int getRowCount() {
        return this.rows.length;
    }

    /**
     * Unknown column names throw IllegalArgumentException; a Number cell such as Integer 42
     * becomes "42", and any type other than String or Number throws ClassCastException.
     */
    public final String getString(final int rowIndex, final String column) {
        final Integer i = (Integer)this.columnIndex.get(column);
        if (i == null) {
            throw new IllegalArgumentException();
        }
        final Object o = this.rows[rowIndex][i.intValue()];
        if (null == o) {
            return null;
        } else if (o instanceof String) {
            return (String)o;
        } else if (o instanceof Number) {
            return o.toString();
        } else {
            throw new ClassCastException();
        }
    }
}
