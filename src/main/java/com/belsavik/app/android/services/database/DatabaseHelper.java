package com.belsavik.app.android.services.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belsavik.core.platform.DatabaseConnection;
import com.belsavik.core.platform.database.DatabaseException;
import com.belsavik.core.platform.database.RowSet;
import com.belsavik.core.platform.database.RowSetBuilder;
import com.belsavik.core.platform.database.SqlBuilder;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Provides access to the database.
 */
public final class DatabaseHelper extends SQLiteOpenHelper implements
        DatabaseConnection {

    /**
     * Cached connection. ensureConnection opens it on first use and close clears it, so the next
     * call opens a new one.
     */
    private SQLiteDatabase database = null;

    /**
     * @param context The application context (e.g. a Service or Activity), used
     * for accessing the application filesystem
     * @param databaseName This should be a valid filename, as used by the
     * platform filesystem methods. It's used to find the existing database.
     */
    public DatabaseHelper(Context context, String databaseName) {
        // No cursor factory and schema version 1. SQLiteOpenHelper calls onUpgrade only when this
        // number is above the version stored in the file.
        super(context, databaseName, null, 1);
    }

    /**
     * Tables are made on demand through createTable, so a newly created database file starts with
     * no tables.
     */
    @Override
    public final void onCreate(SQLiteDatabase database) {
        System.out.println("Creating new DB");
        // We can create tables here, if need be. Remember to open and close
        // connections as appropriate.
    }

    /**
     * Only logs. No schema change is applied between versions.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
            int newVersion) {
        System.out.println("Upgrading DB from " + oldVersion + " to "
                + newVersion);
    }

    @Override
    public final void createTable(String tableName, Hashtable metadata)
            throws DatabaseException {
        System.out.println("Creating " + tableName + " with " + metadata.size()
                + " columns");
        // Built before the try so the catch can put the statement text in the exception.
        String createQuery = SqlBuilder.buildCreateTable(tableName, metadata);
        try {
            ensureConnection();
            database.execSQL(createQuery);
        } catch (Exception e) {
            throw new DatabaseException(createQuery, e);
        }
    }

    @Override
    public void insert(String tableName, String[] keys, String[] values)
            throws DatabaseException {
        try {
            // Keys and values are paired by index, so their lengths must match. For example, 3
            // keys and 2 values fail with "INS 3 vs 2" before any connection is opened.
            if (keys.length != values.length) {
                throw new DatabaseException("INS " + keys.length + " vs "
                        + values.length);
            }
            System.out.println("Inserting " + keys.length
                    + " columns on one row into " + tableName);
            ensureConnection();
            ContentValues allValues = new ContentValues();
            for (int i = 0; i < keys.length; i++) {
                // Every value is stored as a string. A repeated key overwrites the earlier value
                // in ContentValues.
                allValues.put(keys[i], values[i]);
            }
            long newId = database.insertOrThrow(tableName, null, allValues);
            // Also treats a -1 row id as failure, in case insertOrThrow returns it instead of
            // throwing.
            if (newId == -1) {
                throw new DatabaseException("INS " + tableName + " -1");
            }
        } catch (Exception e) {
            // A DatabaseException is rethrown as is so it is not wrapped twice. Anything else is
            // wrapped with the table name.
            throw e instanceof DatabaseException ? (DatabaseException) e
                    : new DatabaseException("INS " + tableName, e);
        }
    }

    @Override
    public RowSet query(String tableName, String orderBy)
            throws DatabaseException {

        Cursor cursor = null;
        RowSetBuilder resultsBuilder = new RowSetBuilder();
        // Every query returns at most 15 rows.
        final int limit = 15;
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        query.append("*");
        query.append(" FROM ");
        query.append('\'');
        query.append(tableName);
        query.append('\'');
        // With a null orderBy, row order is left to SQLite.
        if (orderBy != null) {
            query.append(" ORDER BY ");
            query.append(orderBy);
        }
        query.append(" LIMIT ");
        query.append(limit);
        // Table "t" and orderBy "id" give: SELECT * FROM 't' ORDER BY id LIMIT 15.
        String selectQuery = query.toString();
        try {
            System.out.println("Selecting from " + tableName);
            ensureConnection();
            cursor = database.rawQuery(selectQuery, null);
            System.out.println(" - cursor has " + cursor.getCount() + " rows");
            String[] columnNames = cursor.getColumnNames();
            // Column names are set even when no row comes back, so an empty result still carries
            // its columns.
            resultsBuilder.setColumnNames(columnNames);
            // Types are looked up only when at least one row exists. The fallback lookup reads
            // them from a row of the table.
            if (cursor.moveToFirst()) {
                // Next job is converting the data to a matrix.
                do {
                    System.out.println(" - processing row "
                            + cursor.getPosition());
                    // Types are taken for each row, so a null in one row does not hide the values
                    // that other rows hold in that column.
                    int[] columnTypes = getColumnTypes(cursor, columnNames,
                            tableName);
                    int columnCount = columnTypes.length;
                    Object[] row = new Object[columnCount];
                    for (int col = 0; col < columnCount; col++) {
                        switch (columnTypes[col]) {
                            case Cursor.FIELD_TYPE_NULL:
                                // Do nothing, it's null without the column type
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                row[col] = cursor.getString(col);
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                // The isNull check keeps a null as null, rather than letting it be
                                // read as a number.
                                if (!cursor.isNull(col)) {
                                    row[col] = cursor.getLong(col);
                                }
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                if (!cursor.isNull(col)) {
                                    row[col] = cursor.getDouble(col);
                                }
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                row[col] = cursor.getBlob(col);
                            default:
                                break;
                        }
                    }
                    resultsBuilder.addRow(row);
                } while (cursor.moveToNext());
                System.out.println("Finished processing rows from "
                        + tableName);

            } else {
                Log.w("MetroClientActivity",
                        "No rows returned for " + tableName);
            }

        } catch (Exception e) {
            // Any failure, including opening the connection, is reported with the full query text.
            throw new DatabaseException(selectQuery, e);
        } finally {
            // The cursor is closed on every path. An error from close is swallowed so it cannot
            // replace the original exception.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
            }
        }

        return resultsBuilder.build();

    }

    @Override
    public long delete(String tableName, String deleteWhere)
            throws DatabaseException {
        long rowsAffected = 0;
        try {
            System.out.println("Deleting from " + tableName);
            ensureConnection();
            // Where arguments are null. A null deleteWhere removes every row. Returns the number
            // of rows removed.
            rowsAffected = database.delete(tableName, deleteWhere, null);
        } catch (Exception e) {
            throw new DatabaseException("DEL " + tableName, e);
        }
        return rowsAffected;
    }

    @Override
    public boolean tableExists(String tableName) throws DatabaseException {
        boolean exists = false;
        Cursor cursor = null;
        try {
            System.out.println("Checking " + tableName + " exists");
            ensureConnection();
            // The name is bound as an argument. Only entries of type 'table' count, so an index or
            // view with the same name does not.
            cursor = database.query(
                    "sqlite_master",
                    new String[]{"name"},
                    "type='table' AND name=?",
                    new String[]{tableName}, null, null, null, null);
            exists = cursor.moveToFirst();
        } catch (Exception e) {
            throw new DatabaseException("Exists " + tableName, e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
            }
        }
        return exists;
    }

    /**
     * Overrides the method, ensuring we reset the database reference.
     */
    @Override
    public void close() {
        super.close();
        // Dropping the reference makes ensureConnection open a new handle instead of reusing a
        // closed one.
        database = null;
    }

    /**
     * Ensures we have a valid database connection. If there is no existing
     * database object, or the existing one is no longer open we call
     * getWritableDatabase.
     */
    private void ensureConnection() {
        // Opens a new connection when none exists yet or when the cached one has been closed.
        if (database == null || !database.isOpen()) {
            System.out.println(" - retrieving new connection");
            database = getWritableDatabase();
        } else {
            System.out.println(" - reusing existing connection");
        }

    }

    /**
     * We need the type of each column, as the cursor can't tell us which
     * getter to use for a column that may hold null. Where the cursor has a
     * getType method we use that; otherwise (pre-API 11) we fire a further
     * query for the typeof() each column on the first row of the table.
     *
     * @param cursor The cursor under processing
     * @param columnNames the names of those columns
     * @param tableName The name of the table - used if we have to fire another
     * query
     * @return the types of the columns
     * @throws DatabaseException if the type query returns no row
     */
    private int[] getColumnTypes(Cursor cursor,String[] columnNames,String tableName)
            throws DatabaseException {
        // Sized from the cursor, whose column count matches columnNames.
        int[] columnTypes = new int[cursor.getColumnCount()];

        Method getType = null;
        try {
            // Looked up by reflection so this also runs where Cursor has no getType. Any exception
            // falls through to the typeof query below.
            getType = cursor.getClass().getMethod("getType", int.class);
            if (getType != null) {
                System.out.println("Retrieving column types the nice way");
                for (int col = 0; col < columnTypes.length; col++) {
                    columnTypes[col] = (Integer) getType.invoke(cursor, col);
                }
                return columnTypes;
            }
        } catch (Exception ignore) {
            // Verging on OhNoes pattern, but we can't check for existence
            // of method, and it might not be there, so we're checking all the
            // Exceptions that could be thrown.
        }

        Cursor metaCursor = null;
        System.out.println("Pre-API 11, finding column types the hard way...");
        StringBuilder query = new StringBuilder();
        // Build me something like
        // SELECT typeof(column1),typeof(column2)... FROM tableName
        query.append("SELECT ");
        for (int i = 0; i < columnNames.length; i++) {
            if (i > 0) {
                query.append(',');
            }
            // For columns a and b on table t this builds: SELECT typeof(a),typeof(b) FROM t.
            query.append("typeof(").append(columnNames[i]).append(')');
        }
        query.append(" FROM ").append(tableName);
        try {
            // Uses the connection the caller already opened through ensureConnection.
            metaCursor = database.rawQuery(query.toString(), null);
            // Only the table's first row is inspected, which need not be the row the caller's
            // cursor is on. An empty table throws "no types".
            if (metaCursor.moveToFirst()) {
                for (int col = 0; col < columnTypes.length; col++) {
                    String dbType = metaCursor.getString(col);
                    int columnType = -1;
                    if ("text".equals(dbType)) {
                        columnType = Cursor.FIELD_TYPE_STRING;
                    } else if ("integer".equals(dbType)) {
                        columnType = Cursor.FIELD_TYPE_INTEGER;
                    } else if ("real".equals(dbType)) {
                        columnType = Cursor.FIELD_TYPE_FLOAT;
                    } else if ("blob".equals(dbType)) {
                        columnType = Cursor.FIELD_TYPE_BLOB;
                    } else {
                        // typeof gives "null" for a null value, and any unrecognised name lands
                        // here too. Such a column is then read as null in every row.
                        columnType = Cursor.FIELD_TYPE_NULL;
                    }
                    columnTypes[col] = columnType;
                }
            } else {
                throw new DatabaseException("no types");
            }
        } finally {
            if (metaCursor != null) {
                try {
                    metaCursor.close();
                } catch (Exception ignore) {
                }
            }
        }
        return columnTypes;
    }

}
