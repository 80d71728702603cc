/*
 * Wraps a JSON array as a ByteSource. Its bytes are the array's JSON text in UTF-8, built anew on
 * each getBytes call.
 */
package com.belsavik.app.android.services;

import java.io.UnsupportedEncodingException;

import com.belsavik.core.platform.ByteSource;

import org.json.JSONArray;
import org.json.JSONException;

public final class JsonPayload
    implements ByteSource {
    private final JSONArray array;

    /**
     * Throws JSONException when content is not JSON text for an array.
     */
    public JsonPayload(String content) throws JSONException {
        this.array = new JSONArray(content);
    }

    /**
     * The array is kept as given, so later changes to it show in getBytes.
     */
    public JsonPayload(JSONArray array) {
        this.array = array;
    }

    public final JSONArray getArray() {
        return this.array;
    }

    /**
     * Implement ByteSource
     */
    @Override
    public final byte[] getBytes() {
        try {
            return array.toString().getBytes("UTF8");
        } catch(UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this path only wraps the checked exception.
            throw new RuntimeException(e);
        }
    }

}
