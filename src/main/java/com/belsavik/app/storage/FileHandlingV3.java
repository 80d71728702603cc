/*
 * Serves the page's encrypted key-value reads and writes, and the raw blob store beneath them.
 * writeEncrypted and readEncrypted each run on the task runner. They wrap or unwrap a record that
 * holds the value and the serialized state of AppContext.stateTracker, and they pass its bytes
 * through saveBytes or loadBytes under "encrypted-" plus the key. Those two methods seal or open
 * the whole blob with MessageCipher, under a key hashed from the platform's unique id. A blob read
 * under a different unique id will not decrypt to what was written.
 */
package com.belsavik.app.storage;

import com.belsavik.app.core.AppContext;
import com.belsavik.app.core.ResponseCallback;
import com.belsavik.app.core.ResponseChannel;
import com.belsavik.app.core.ResponseErrors;
import com.belsavik.clock.impl.MessageCipher;
import com.belsavik.core.platform.Services;
import com.belsavik.core.platform.Settings2;
import com.belsavik.crypto.CryptoEngine;
import com.belsavik.crypto.CryptoEngineFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps named blobs in the platform's files, encrypted under a key derived from the device's unique id.
 * The page's encrypted values are stored with the device fingerprint they were written on.
 */
public final class FileHandlingV3 implements ResponseChannel {

    /**
     * Joined to each page key to form the file name; the same name is used to check, write and
     * read the record.
     */
    private static final String VALUE_PREFIX = "encrypted-";

    /**
     * Stores the value on the task runner, then answers {"key", "value"}.
     */
    @Override
    public final void writeEncrypted(final ResponseCallback callback, final String id,
            final String key, final Settings2 value) {
        Services.taskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Settings2 record = Services.settingsProvider.getDefaultSettings();
                    record.putSettings("value", value);
                    // The state is saved beside the value so that a later readEncrypted can pass
                    // it to checkState for this key.
                    record.putString("state", AppContext.stateTracker.serialize());
                    saveBytes(VALUE_PREFIX + key, record.toBytes());
                    // The answer echoes the value that was passed in, not one read back from the
                    // file.
                    callback.onResult(ResponseErrors.keyValueJson(key, value), id);
                } catch (Exception e) {
                    Services.crashReporter.reportException("WEnc", e);
                    // Any failure, in building, saving or answering, is reported and then answered
                    // as an error under the same id, so the request still gets a reply.
                    ResponseErrors.reportError(callback, id, "WEnc Ex");
                }
            }
        });
    }

    /**
     * Loads the value on the task runner, checks the stored device fingerprint, then answers
     * {"key", "value"}; "value" is left out for an unknown key.
     */
    @Override
    public final void readEncrypted(final ResponseCallback callback, final String id, final String key) {
        Services.taskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Settings2 value = null;
                    if (Services.platform.fileExists(VALUE_PREFIX + key)) {
                        Settings2 record = Services.settingsProvider.getSettings(
                                new String(loadBytes(VALUE_PREFIX + key), "UTF8"));
                        // The check runs before the value is taken out; the value is still
                        // returned unless the check throws.
                        AppContext.stateTracker.checkState(key, record.getString("state"));
                        value = record.getSettings("value");
                    }
                    callback.onResult(ResponseErrors.keyValueJson(key, value), id);
                } catch (Exception e) {
                    Services.crashReporter.reportException("REnc", e);
                    ResponseErrors.reportError(callback, id, "REnc Ex");
                }
            }
        });
    }

    @Override
    public final void saveBytes(String name, byte[] bytes) throws IOException {
        // Encrypting before the stream is opened means a cipher failure never opens the file.
        byte[] data = MessageCipher.encryptRaw(deviceKey(), bytes, CryptoEngineFactory.create());
        OutputStream out = Services.platform.openOutputStream(name);
        // A null stream means the platform could not open the name; the IOException carries the
        // name after "W ".
        if (out == null) {
            throw new IOException("W " + name);
        }
        try {
            out.write(data);
        } finally {
            // The finally block closes the stream through the platform even when the write throws.
            Services.platform.closeOutput(out);
        }
    }

    @Override
    public final byte[] loadBytes(String name) throws IOException {
        InputStream in = Services.platform.openInputStream(name);
        if (in == null) {
            throw new IOException("R " + name);
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {
            // The loop reads 4096-byte chunks until end of stream, so a file of any length is
            // gathered whole before it is decrypted.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                data.write(buffer, 0, n);
            }
        } finally {
            Services.platform.closeInput(in);
        }
        CryptoEngine engine = CryptoEngineFactory.create();
        // The key is derived again on every call, so it always follows the current unique id.
        engine.setKey(deviceKey());
        return MessageCipher.decrypt(data.toByteArray(), engine);
    }

    private static byte[] deviceKey() {
        // getBytes() uses the platform's default charset; the hash of those bytes is the key for
        // both sealing and opening.
        return Services.cipher.hash(Services.platform.getUniqueId().getBytes());
    }
}
