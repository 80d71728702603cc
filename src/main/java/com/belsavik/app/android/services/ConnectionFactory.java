/*
 * Adapts DatabaseFactory to Android. Each open call builds a new DatabaseHelper from the stored
 * Context and the given name. Nothing is cached, so repeated calls return separate helper objects.
 */
package com.belsavik.app.android.services;

import android.content.Context;

import com.belsavik.app.android.services.database.DatabaseHelper;
import com.belsavik.core.platform.DatabaseConnection;
import com.belsavik.core.platform.DatabaseFactory;

/**
 * DatabaseFactory implemented for Android
 */
public final class ConnectionFactory
    implements DatabaseFactory {
    private Context context;

    public ConnectionFactory( Context context ) {
        this.context = context;
    }

    /**
     * Implement DatabaseFactory
     */
    @Override
    public final DatabaseConnection open(String databaseName) {
        return new DatabaseHelper(this.context, databaseName);
    }
}
