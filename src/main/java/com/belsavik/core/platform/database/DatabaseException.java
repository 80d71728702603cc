/*
 * Checked exception for database failures, with an optional underlying cause.
 */
package com.belsavik.core.platform.database;

public final class DatabaseException extends Exception {

    public DatabaseException(final String message) {
        super(message);
    }

    public DatabaseException(final String s, final Exception e) {
        super(s, e);
    }
}
