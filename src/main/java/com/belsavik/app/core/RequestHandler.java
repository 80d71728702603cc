package com.belsavik.app.core;

/**
 * Handles action URLs and requests answered through a ResponseCallback.
 */
public interface RequestHandler {

    void handleUrl(String action);
    boolean handleRequest(String url,
            String action,
            ResponseCallback callback,
            String callbackId);
    
}
