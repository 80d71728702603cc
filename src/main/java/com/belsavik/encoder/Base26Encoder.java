package com.belsavik.encoder;

import com.belsavik.clock.impl.MessageCipher;
import com.belsavik.crypto.CryptoEngine;
import com.belsavik.crypto.CryptoEngineFactory;
import com.belsavik.text.Base26;
import com.belsavik.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Collects encoded fields and turns them into an encrypted, Base-26 encoded
 * message made of the letters 'A'..'Z'.
 */
public final class Base26Encoder {

    private CryptoEngine cipher;

    private MessageCipher tags;

    /**
     * Holds the fields written so far; they are encrypted and encoded by
     * {@link #encode(byte[])}.
     */
    private ByteArrayOutputStream output;

    /**
     * Current encryption key.
     */
    private byte[] key;

    public Base26Encoder() {
        this.cipher = CryptoEngineFactory.create();
        this.tags   = new MessageCipher(new Vector());
        this.output = new ByteArrayOutputStream();
    }

    // A couple of small wrappers for output > write(byte[] b)
    public final void writeValue(final int option, final long value) throws java.io.IOException {
        final EncodedField field = EncodedField.create(option, value);
        output.write(field.toBytes());
    }

    public final void writeValue(final int option) throws java.io.IOException {
        final EncodedField field = EncodedField.create(option);
        output.write(field.toBytes());
    }

    /**
     * Encrypts the collected fields and encodes the result in Base-26.
     *
     * @param  rawPayload four prefix bytes followed by UTF-8 text that is decoded
     *                  into the payload
     * @return the four prefix bytes followed by the Base-26 letters
     * @throws java.io.UnsupportedEncodingException if the system does not support the "UTF-8" encoding
     */
    public final byte[] encode(final byte[] rawPayload) throws UnsupportedEncodingException {

        // the first four bytes are passed through unchanged
        final byte[] prefix = new byte[4];
        // rawPayload must hold at least four bytes, or this copy throws.
        System.arraycopy(rawPayload, 0, prefix, 0, 4);

        // output is never reset, so a later call includes these fields again.
        final byte[] content = output.toByteArray();

        final byte[] keyBytes = new byte[32];

        // The decoded payload must hold at least 32 bytes, or the key copy throws. E.g. a 64-byte
        // payload gives key bytes 16-47.
        final byte[] payload = unwrapPayload(rawPayload);

        // the key is the middle 32 bytes of the decoded payload
        System.arraycopy(payload, payload.length / 2 - 16, keyBytes, 0, 32);

        // The key is kept in the field after the call returns.
        key = keyBytes;

        // one-byte header placed before the encrypted content
        final byte[] header = new byte[1];
        TextUtils.writeBits(header, 1L, 6, 2);
        TextUtils.writeBits(header, 1L, 4, 2);
        TextUtils.writeBits(header, 0L, 0, 4);

        final byte[] ciphertext = MessageCipher.encryptRaw(key, content, cipher);

        final byte[] body = TextUtils.concat(header, ciphertext);

        // The payload is decoded again here. The message is the plain payload followed by the
        // header byte and the ciphertext.
        final byte[] message = TextUtils.concat(unwrapPayload(rawPayload), body);

        // Base-26 letters, least significant digit first
        final byte result[] = Base26.encode(message).getBytes("US-ASCII");

        // The length is 4 + ceil(n * 851 / 500). E.g. 100 message bytes give 4 + 171 = 175 bytes.
        return TextUtils.concat(prefix, result);
    }

    /**
     * The bytes after the first four are read as UTF-8 text and Base-26 decoded.
     */
    private static byte[] unwrapPayload(final byte[] rawPayload) throws UnsupportedEncodingException {

        final byte[] raw = new byte[rawPayload.length - 4];
        System.arraycopy(rawPayload, 4, raw, 0, rawPayload.length - 4);
        final byte[] payload = TextUtils.decodeBase26(new String(raw, "UTF-8"));

        // drop a single trailing zero byte that follows a whole number of 128-byte blocks
        if ((payload.length % 128 == 1) && (payload[payload.length - 1] == 0)) {
            final byte[] newPayload = new byte[payload.length - 1];
            System.arraycopy(payload, 0, newPayload, 0, newPayload.length);

            return newPayload;
        }

        return payload;
    }
}
