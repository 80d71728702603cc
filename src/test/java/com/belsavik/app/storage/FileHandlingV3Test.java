/*
 * Stores a small JSON text through the app's encrypted store, with the Android platform and crypto
 * helper installed. It then checks that the text loads back byte for byte and that its file on
 * disk doesn't hold the digits in plain form.
 */
package com.belsavik.app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Handler;


import com.belsavik.app.android.services.AndroidPlatformServices;
import com.belsavik.app.android.services.CryptoHelper;
import com.belsavik.app.core.AppContext;
import com.belsavik.core.platform.Services;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileHandlingV3Test {

    @Test
    public void storedBytesComeBackWholeAndAreNotKeptInPlain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Services.platform = new AndroidPlatformServices(context, new Handler());
        // saveBytes and loadBytes take their key from these two services, so both must be set
        // first.
        Services.cipher = new CryptoHelper();
        byte[] secret = "{\"card\":\"4111-1111-1111-1111\"}".getBytes("UTF-8");

        AppContext.encryptedStore.saveBytes("wallet", secret);

        assertArrayEquals(secret, AppContext.encryptedStore.loadBytes("wallet"));
        // The test expects the blob in the app's files directory under "STORAGE_wallet".
        File stored = context.getFileStreamPath("STORAGE_wallet");
        // ISO-8859-1 maps each byte to one character, so any bytes decode and plain digits would
        // show up unchanged.
        String raw = new String(Files.readAllBytes(stored.toPath()), "ISO-8859-1");
        assertFalse(raw.contains("4111"));
    }
}
