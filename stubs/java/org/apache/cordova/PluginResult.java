/*
 * Stand-in for Apache Cordova 3.7.2's PluginResult: a status, an optional JSON message and whether
 * the page's callback is kept for later results.
 */
package org.apache.cordova;

import org.json.JSONObject;

public class PluginResult {

    public enum Status {
        NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, ILLEGAL_ACCESS_EXCEPTION, INSTANTIATION_EXCEPTION,
        MALFORMED_URL_EXCEPTION, IO_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR
    }

    private final Status status;
    private final Object message;
    private boolean keepCallback;

    public PluginResult(Status status) {
        this(status, (Object) status.name());
    }

    public PluginResult(Status status, JSONObject message) {
        this(status, (Object) message);
    }

    private PluginResult(Status status, Object message) {
        this.status = status;
        this.message = message;
    }

    /**
     * Whether the page's callback is kept for later results.
     */
    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public Status getStatus() {
        return status;
    }

    public Object getMessage() {
        return message;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }
}
