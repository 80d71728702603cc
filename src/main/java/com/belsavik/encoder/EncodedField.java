package com.belsavik.encoder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One field of an encoded property message: a type byte (0 for a flag, 1 for a value), the option
 * as two big-endian bytes and, for a value field, the value as eight big-endian bytes.
 */
public final class EncodedField {

    private final int option;
    private final long value;
    private final boolean hasValue;

    private EncodedField(final int option, final long value, final boolean hasValue) {
        this.option = option;
        this.value = value;
        this.hasValue = hasValue;
    }

    public static EncodedField create(final int option, final long value) {
        return new EncodedField(option, value, true);
    }

    public static EncodedField create(final int option) {
        return new EncodedField(option, 0L, false);
    }

    public final byte[] toBytes() throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(hasValue ? 1 : 0);
        out.writeShort(option);
        if (hasValue) {
            out.writeLong(value);
        }
        return bytes.toByteArray();
    }
}
