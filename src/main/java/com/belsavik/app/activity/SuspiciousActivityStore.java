package com.belsavik.app.activity;

import com.belsavik.app.core.AppContext;
import com.belsavik.app.core.KeyValueLog;
import com.belsavik.app.appinfo.AppServices;
import com.belsavik.clock.ClockServices;
import com.belsavik.core.platform.DatabaseConnection;
import com.belsavik.core.platform.Services;
import com.belsavik.core.platform.Settings2;
import com.belsavik.core.platform.database.DatabaseException;
import com.belsavik.core.platform.database.RowSet;
import com.belsavik.core.platform.database.TableDefinition;
import com.belsavik.crypto.CryptoEngineFactory;
import com.belsavik.text.Base26;
import com.belsavik.text.TextUtils;

/**
 * An implementation of the SAS data logger.
 */
public final class SuspiciousActivityStore implements KeyValueLog {

    /**
     * The table holding the stored events.
     */
    private static final String EVENTS_TABLE = "list";

    /**
     * Default constructor.
     */
    public SuspiciousActivityStore() {
    }

    @Override
    public final void registerSuspiciousActivity(String category, String details) {
        DatabaseConnection connection = null;
        try {
            if (category == null) {
                category = "";
            }
            if (details == null) {
                details = "";
            }
            System.out.println("SAS.registerSuspiciousActivity: saving '" + category + "' - '" + details + "', time is " + ClockServices.clock.getCalendar().getTime() + " (" + ClockServices.clock.currentMillis() + ")");

            // create a new entry as a simple JSON string
            StringBuilder sb = new StringBuilder();

            // add the time in milliseconds
            sb.append("{\"t\":");
            long date = ClockServices.clock.currentMillis();
            sb.append(date);

            // add the category name
            sb.append(",\"c\":\"");
            sb.append(escape(category));
            sb.append("\",\"d\":");

            // add the details - if this is already a JSON data stream, don't add extra quotes
            boolean detailsIsJsonData = details.startsWith("{") && details.endsWith("}");
            if (!detailsIsJsonData) {
                sb.append('"');
            }
            sb.append(detailsIsJsonData ? details : escape(details));
            if (!detailsIsJsonData) {
                sb.append('"');
            }
            sb.append('}');

            String value = sb.toString();
            value = Base26.encode(AppContext.messageCipher.encryptMessage(value.getBytes(), CryptoEngineFactory.create(), 0));
            connection = openStore();
            connection.insert(EVENTS_TABLE, new String[]{"d"}, new String[]{value});
        } catch (Exception exception) {
            System.err.println("SAS.registerSuspiciousActivity: failed to save " + category + " - " + details);
            exception.printStackTrace();
            Services.crashReporter.reportException("SASr", exception);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Format what should be reported to the server.
     *
     * @return As value of events that can be reported
     */
    @Override
    public final Settings2 getUnreportedSuspiciousActivities() {
        DatabaseConnection connection = null;
        try {
            connection = openStore();
            RowSet rowSet = connection.query(EVENTS_TABLE, "_id ASC");
            int rowCount = rowSet.getRowCount();
            if (rowCount == 0) {
                return null;
            } else {
                Settings2 events = Services.settingsProvider.getDefaultSettings();
                for (int row = 0; row < rowCount; ++row) {
                    String key = rowSet.getString(row, "_id");
                    String value = rowSet.getString(row, "d");
                    events.putString(key, value);
                }
                return events;
            }
        } catch (Exception exception) {
            System.err.println("SAS.getUnreportedSuspiciousActivities: failed to read");
            exception.printStackTrace();
            Services.crashReporter.reportException("SASg", exception);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        return null;
    }

    /**
     * Delete all reported events from the database which have been reported to the server.
     *
     * @param lastReported The value of the last record reported to the server
     */
    @Override
    public final long removeSuspiciousActivitiesReportedToServer(int lastReported) {
        DatabaseConnection connection = null;
        try {
            connection = openStore();
            // Return the total number of records deleted
            return connection.delete(EVENTS_TABLE, "_id<=" + lastReported);
        } catch (Exception exception) {
            System.err.println("SAS.removeSuspiciousActivitiesReportedToServer: failed to remove up to " + lastReported);
            exception.printStackTrace();
            Services.crashReporter.reportException("SASm", exception);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        return -1L;
    }

    /**
     * Escapes the backslashes and quotes of a JSON string's text.
     */
    private static String escape(String text) {
        return TextUtils.replaceAll(TextUtils.replaceAll(text, "\\", "\\\\"), "\"", "\\\"");
    }

    /**
     * Opens the database.
     * Any caller using this API is responsible for calling
     * close() on the connection once open.
     *
     * @return The database
     * @throws DatabaseException If an error occurs
     */
    private static DatabaseConnection openStore() throws DatabaseException {

        // Create a connection to the database
        DatabaseConnection connection = AppServices.databaseFactory.open("metrics");

        // Check whether the table exists; if not, create it
        if (connection.tableExists(EVENTS_TABLE) == false) {

            // an id key column and a column for the encoded data
            new TableDefinition(EVENTS_TABLE).primaryKey("_id").textColumn("d").create(connection);
        }
        return connection;
    }
}
