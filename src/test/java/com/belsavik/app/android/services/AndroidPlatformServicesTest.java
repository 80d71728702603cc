/*
 * Checks that the platform's file queries only report and leave files in place. This includes a
 * file created directly as "STORAGE2_wallet", beside the one written through the platform.
 */
package com.belsavik.app.android.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidPlatformServicesTest {

    @Test
    public void fileChecksKeepTheFilesTheyCheck() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AndroidPlatformServices platform = new AndroidPlatformServices(context, new Handler());
        platform.openOutputStream("wallet").close();
        // This second file is made with plain file APIs, outside the platform's own writes.
        new FileOutputStream(context.getFileStreamPath("STORAGE2_wallet")).close();

        assertTrue(platform.isReadable("wallet"));
        assertTrue(platform.fileExists("wallet"));
        assertTrue(platform.isWritable("wallet"));
        // The queries above must not have removed it.
        assertTrue(context.getFileStreamPath("STORAGE2_wallet").exists());
        assertFalse(platform.isReadable("nothing"));
    }
}
