package com.belsavik.app.core;

import com.belsavik.core.platform.Settings2;

/**
 * Interface for logging key-value pairs.
 */
public interface KeyValueLog {

    /**
     * AbstractStateDiff logs under keys ending in "-diff" or "-unreadable".
     */
    void log(String key, String value);
    long getDurationFor(int index);
    Settings2 createLog();

}
