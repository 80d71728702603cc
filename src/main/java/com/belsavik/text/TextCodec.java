/*
 * Converts bytes to and from standard padded Base64; decode throws IllegalArgumentException on
 * text that isn't valid Base64.
 */
package com.belsavik.text;

import java.util.Base64;

/**
 * Base64 text for binary values.
 */
public final class TextCodec {

    public static String encode(final byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(final String text) {
        return Base64.getDecoder().decode(text);
    }
}
