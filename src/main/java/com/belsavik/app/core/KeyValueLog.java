package com.belsavik.app.core;

import com.belsavik.core.platform.Settings2;

/**
 * Stores suspicious-activity events until they are reported to the server.
 */
public interface KeyValueLog {

    /**
     * AbstractStateDiff registers categories ending in "-diff" or "-unreadable".
     */
    void registerSuspiciousActivity(String category, String details);
    long removeSuspiciousActivitiesReportedToServer(int lastReported);
    Settings2 getUnreportedSuspiciousActivities();

}
