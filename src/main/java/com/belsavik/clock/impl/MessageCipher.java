package com.belsavik.clock.impl;

import com.belsavik.core.platform.Services;
import com.belsavik.crypto.CryptoEngine;
import com.belsavik.crypto.CryptoEngineFactory;

import java.io.ByteArrayInputStream;
import java.util.Vector;

/**
 * Utility class for encrypting and decrypting messages, also used as a source of random bytes.
 */
public final class MessageCipher {
    /**
     * Engine seeded from the entropy samples, used to generate random bytes
     */
    private CryptoEngine cipher;

    /**
     * Constructs a message cipher backed by a new {@link CryptoEngine}.
     * 
     * @param keys
     *            Vector of key byte arrays, loaded into {@link CryptoEngine} if it has none loaded yet
     */
    public MessageCipher(final Vector keys) {
        if (CryptoEngine.moduliInverses == null) {
            for (int i = 0; i < keys.size(); ++i) {
                CryptoEngine.loadKey((byte[]) keys.elementAt(i));
            }
        }

        this.cipher = CryptoEngineFactory.create();
        this.cipher.setKey(null);
    }

    /**
     * Encrypt a message and pack it up into a form suitable to send to the broker. The payload holds a 32 byte IV, the 4 byte
     * message length, the message, random padding and 8 trailing zero bytes.
     * 
     * @param msg
     *            The message to encrypt
     * @param encrypter
     *            A CryptoEngine used to encrypt the payload, keyed with the generated IV.
     * @param keyIndex
     *            The key entry {@link CryptoEngine#modPow(byte[], int)} uses.
     * 
     * @return The encrypted message
     */
    public final byte[] encryptMessage(final byte[] msg, final CryptoEngine encrypter, final int keyIndex) {
        final byte[] iv = generateIv();

        final int msgLenBytes = 4;
        final int keyBytes = 32;

        final int numPaddingBytes;
        final int lenSoFar = keyBytes + msgLenBytes + msg.length + 8;
        if (lenSoFar < 128) {
            numPaddingBytes = 128 - lenSoFar;
        } else {
            numPaddingBytes = 16 - lenSoFar % 16;
        }

        final int payloadSize = lenSoFar + numPaddingBytes;
        byte[] payload = new byte[payloadSize];
        System.arraycopy(iv, 0, payload, 0, keyBytes);
        System.arraycopy(intToBytes(msg.length), 0, payload, keyBytes, msgLenBytes);
        System.arraycopy(msg, 0, payload, keyBytes + msgLenBytes, msg.length);

        final byte[] padding = Services.recordStore.randomBytes(numPaddingBytes);
        System.arraycopy(padding, 0, payload, keyBytes + msgLenBytes + msg.length, numPaddingBytes);

        encrypter.setKey(iv);
        final int encryptedBlockCount = (payload.length - keyBytes) >> 4;
        encrypter.encryptAndTag(payload, keyBytes, encryptedBlockCount);

        // Copy the cipher-text
        final byte[] data = new byte[payload.length + 1];
        data[0] = 0;
        System.arraycopy(payload, 0, data, 1, payload.length);

        CryptoEngine.modPow(data, keyIndex);

        return data;
    }

    /**
     * Generate a 32 byte initialization vector. The samples collected from the device are mixed into the engine first as
     * entropy.
     * 
     * @return The randomly generated IV
     */
    public final byte[] generateIv() {
        final Vector samples = Services.recordStore.getSamples();

        for (int i = 0; i < samples.size(); ++i) {
            cipher.mixIn((byte[]) samples.elementAt(i));
        }

        final byte[] iv = new byte[32];

        cipher.fillRandom(iv, iv.length);
        while (iv[0] == 0 && iv[1] == 0 && iv[2] == 0) {
            // regenerate while the first three bytes are all zero
            cipher.fillRandom(iv, 3);
        }

        return iv;
    }

    /**
     * Pack up a raw message into a form suitable to send to the broker. This will encrypt the message with the given key.
     * 
     * @return The encrypted message
     */
    public static byte[] encryptRaw(final byte[] key, final byte[] msg, final CryptoEngine cipherToUse) {
        final int bin4Size = 4; // describes the size of the int representation
        // of the message
        int numBytes = bin4Size + msg.length + 8;
        if (numBytes % 16 != 0) {
            final int unpaddedBlocks = numBytes / 16;
            numBytes = (unpaddedBlocks + 1) * 16;
        }
        final byte[] data = new byte[numBytes];

        System.arraycopy(intToBytes(msg.length), 0, data, 0, bin4Size);
        System.arraycopy(msg, 0, data, bin4Size, msg.length);

        cipherToUse.setKey(key);
        cipherToUse.encryptAndTag(data, 0, data.length / 16);

        return data;
    }

    /**
     * Get an unencrypted message (without the length prefix and padding) out of a long encrypted buffer.
     */
    public static byte[] decrypt(final byte[] buffer, final CryptoEngine cipherToUse) {
        try {
            final int buffLen = buffer.length;
            final int msgLen = decryptAndReadLength(buffer, 0, buffLen, cipherToUse);

            final int maxMsgLen = buffLen - 4; // less the 4 bytes of the length
            if (msgLen <= 0 || msgLen > maxMsgLen) {
                throw new Exception("Incorrectly decrypted msgLength(" + msgLen + ")");
            }
            final byte[] msg = new byte[msgLen];
            System.arraycopy(buffer, 4, msg, 0, msg.length);

            return msg;
        } catch (final Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Decrypt the buffer range and read the first 4 bytes as an integer.
     */
    private static final int decryptAndReadLength(final byte[] buffer, final int offset, final int numBytesToDecrypt, final CryptoEngine e) {
        e.applyKeystream(buffer, offset, numBytesToDecrypt);
        return readInt(buffer, offset);
    }

    /**
     * Extract the 32 byte key that follows the first byte of a client2server message.
     * 
     * @see #decryptToStream(byte[])
     */
    private static final byte[] extractKey(final byte[] in) {
        final byte[] key = new byte[32];
        System.arraycopy(in, 1, key, 0, key.length);

        return key;
    }

    /**
     * Assuming that the buffer holds a client2server message, this will decrypt the entire message and return a stream over
     * the message bytes, within the length encoded in the first 4 decrypted bytes.
     */
    public static ByteArrayInputStream decryptToStream(final byte[] data) {
        CryptoEngine.modPow(data, 2);

        if (Services.cipher != null) {
            final byte[] result = Services.cipher.decryptBlock(data, data.length - 32 - 1, extractKey(data), new byte[16]);
            final int msgLen = readInt(result, 0);
            return new ByteArrayInputStream(result, 4, msgLen);
        } else {
            final CryptoEngine engine = CryptoEngineFactory.create();
            engine.setKey(extractKey(data));

            final int toSkip = 1 + 32;

            final int msgLen = decryptAndReadLength(data, toSkip, data.length - toSkip, engine);
            return new ByteArrayInputStream(data, toSkip + 4, msgLen);
        }
    }

    public final int nextInt() {
        return this.cipher.nextInt();
    }

    public final byte[] randomBytes(final int numBytes) {
        final byte[] block = new byte[numBytes];
        this.cipher.fillRandom(block, block.length);
        return block;
    }

    private static byte[] intToBytes(final int intValue) {
        final byte[] result = new byte[4];
        result[0] = (byte) ((intValue >> 24) & 0xFF);
        result[1] = (byte) ((intValue >> 16) & 0xFF);
        result[2] = (byte) ((intValue >> 8) & 0xFF);
        result[3] = (byte) ((intValue >> 0) & 0xFF);

        return result;
    }

    /**
     * Read a 4 byte int
     */
    private static final int readInt(final byte[] b, final int offset) {
        int ret = ((b[0 + offset] & 0xFF) << 24) | ((b[1 + offset] & 0xFF) << 16) | ((b[2 + offset] & 0xFF) << 8)
            | (b[3 + offset] & 0xFF);
        return ret;
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable exception) throws T {
        throw (T) exception;
    }
}
