package com.belsavik.app.core;

import com.belsavik.core.platform.Settings2;

import java.io.IOException;

/**
 * Writes and reads the page's encrypted values, answering a callback, and saves or loads named
 * byte blobs.
 */
public interface ResponseChannel {

    public void readEncrypted(ResponseCallback callback, String id, String key);
    public void writeEncrypted(ResponseCallback callback, String id, String key, Settings2 value);
    public void saveBytes(String name, byte[] bytes) throws IOException;
    public byte[] loadBytes(String name) throws IOException;
    
}
