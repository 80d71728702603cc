package com.belsavik.app.core;

/**
 * Sends requests to the broker, answered through a ResponseCallback, and sets its base URL.
 */
public interface RequestHandler {

    void setBaseUrl(String url);
    boolean handleRequest(String url,
            String action,
            ResponseCallback callback,
            String callbackId);
    
}
