/*
 * Turns a table name and a map of column name to SQL type into a CREATE TABLE IF NOT EXISTS
 * statement.
 */
package com.belsavik.core.platform.database;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class SqlBuilder {

    public static String buildCreateTable(final String name, final Hashtable columns) {
        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS '");
        sb.append(name).append("' (");

        final Enumeration enumeration = columns.keys();
        final Vector names = new Vector();
        final Vector types = new Vector();
        while (enumeration.hasMoreElements()) {
            final Object key = enumeration.nextElement();
            names.addElement(key);
            types.addElement(columns.get(key));
        }
        // Columns appear in the Hashtable's enumeration order, not insertion order; name notes
        // with {title: TEXT} yields CREATE TABLE IF NOT EXISTS 'notes' (title TEXT), and an empty
        // map yields ().
        for (int i = 0; i < names.size(); ++i) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(names.elementAt(i)).append(" ").append(types.elementAt(i));
        }
        return sb.append(")").toString();
    }
}
