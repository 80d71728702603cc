package com.belsavik.app.payload;

import com.belsavik.core.platform.Settings2;

import java.io.IOException;

/**
 * Provides a service for encoding custom payload properties into a
 * payload.
 */
public interface PayloadEncoder {
    /**
     * Encodes the properties in the argument settings object into the
     * payload.  The properties to be encoded should be stored in the settings
     * as a separate array, identified by the key "properties".  Each property
     * in the array should be a settings object with an "id" and a "value".
     *
     * The actual payload must be defined already in the initial object, either
     * as "payload26" or as "payload64".
     *
     * The return value is a settings object containing the encoded payload
     * under both "payload26" and "payload64".
     */
    public Settings2 encode(Settings2 settings)
        throws IOException;
}
