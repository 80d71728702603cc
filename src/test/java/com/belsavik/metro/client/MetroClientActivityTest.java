/*
 * Launches the app's activity as the launcher would and checks what the first start leaves behind.
 * That means the page files unpacked into "www", the WebView loading index.html with a splash
 * image over it, and a screenshot saved to target/first-screen.png. A second test follows when a
 * start unpacks the resources again: after a failed unpack, or after the value stored under
 * "ZIP_FILE_FIRST_32_BYTES" changes.
 */
package com.belsavik.metro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.belsavik.core.platform.Services;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MetroClientActivityTest {

    /**
     * Opens the app as a user does: Robolectric makes the manifest's application, then this starts the
     * activity the launcher would.
     */
    static Activity start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The manifest's launch intent for the app's own package picks the same activity that a
        // user's tap would open.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity that the app's manifest resolves the intent to. */
    static Activity start(Intent intent) throws Exception {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // The resolved activity is loaded by its class name, so the test follows whatever the
        // manifest declares.
        Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Running the tasks posted during setup, such as the first page finishing, lets them
        // complete before the caller inspects the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startShowsTheSplashOverTheUnpackedPage() throws Exception {
        Activity activity = start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MetroApplication);
        File www = activity.getDir("www", Context.MODE_PRIVATE);
        File index = new File(www, "index.html");
        assertTrue(index.isFile());
        assertTrue(new File(www, "libs/cordova.js").isFile());
        assertTrue(new File(www, "libs/cordova_plugins.js").isFile());
        assertTrue(new File(www, "resources/placeholder.txt").isFile());
        // the page's own script is deleted once the first page has finished
        assertFalse(new File(www, "js/app.js").exists());

        ViewGroup content = activity.findViewById(android.R.id.content);
        WebView page = (WebView) content.getChildAt(0);
        assertEquals("file://" + index.getAbsolutePath(), shadowOf(page).getLastLoadedUrl());
        // The WebView is the content view's first child and the splash is the second, so the
        // splash draws over the page.
        ImageView splash = (ImageView) content.getChildAt(1);
        assertEquals(View.VISIBLE, splash.getVisibility());

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/first-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void resourcesUnpackAgainOnlyWhenTheirFirstBytesChangeOrTheUnpackFailed() throws Exception {
        File placeholder = new File(RuntimeEnvironment.getApplication().getDir("www", Context.MODE_PRIVATE),
                "resources/placeholder.txt");
        // a folder where the file goes makes the first unpack fail
        assertTrue(placeholder.mkdirs());
        // The unpack fails on the folder. After the empty folder is deleted, the next start must
        // retry, so the file appears.
        start();
        assertTrue(placeholder.delete());
        start();
        assertTrue(placeholder.isFile());
        assertTrue(placeholder.delete());

        // The last unpack completed and the bytes are unchanged, so a third start doesn't unpack
        // and the deleted file stays gone.
        start();
        assertFalse(placeholder.exists());

        OutputStream stored = Services.platform.openOutputStream("ZIP_FILE_FIRST_32_BYTES");
        // Writing 32 zero bytes under that name through the platform makes the stored first bytes
        // differ, so the next start unpacks again.
        stored.write(new byte[32]);
        stored.close();
        start();
        assertTrue(placeholder.exists());
    }
}
