package com.belsavik.app.core;

import com.belsavik.core.platform.Settings2;

import java.io.IOException;

/**
 * Sends results back to a callback and saves or loads named byte blobs.
 */
public interface ResponseChannel {

    public void sendResponse(ResponseCallback callback, String id, String action);
    public void sendResponseWithBody(ResponseCallback callback, String id, String action, Settings2 response);
    public void saveBytes(String st, byte[] bytes) throws IOException;
    public byte[] loadBytes(String st) throws IOException;
    
}
