/*
 * Static holders for app-wide services; each starts null, so readers must handle null until it is
 * assigned.
 */
package com.belsavik.app.appinfo;

import com.belsavik.app.common.core.session.SessionStore;
import com.belsavik.core.platform.DatabaseFactory;

public final class AppServices {

    public static SessionHolder sessionHolder = null;
    public static AppInfoStore appInfoStore = null;
    public static DatabaseFactory databaseFactory = null;
    public static SessionStore sessionStore = null;

}
