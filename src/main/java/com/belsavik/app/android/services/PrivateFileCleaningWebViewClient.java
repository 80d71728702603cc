package com.belsavik.app.android.services;

import android.util.Log;
import android.webkit.WebView;

import java.io.File;
import java.util.Set;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

/**
 * A cordova WebView client, which deletes private files when
 * {@link #onPageFinished(WebView, String)} is called. It only deletes
 * files the first time it's called.
 */
public final class PrivateFileCleaningWebViewClient extends CordovaWebViewClient {
    
    /**
     * These sets are shared by all instances. Extensions keep their leading dot, matching the
     * substring taken in deleteRecursively.
     */
    private static Set deletableExtensions = new DeletableExtensionSet();
    private static Set protectedFileNames = new ProtectedFileNameSet();
    
    private File directory;
    
    /**
     * The flag belongs to each instance, so a newly created client cleans up again on its first
     * finished page.
     */
    private boolean pendingCleanup = true;
    
    /**
     * Creates an instance of this web view client.
     * 
     * @param ctx  The Cordova interface for this app
     * @param view  The web view for this app
     * @param dir  The directory containing the private files that may be erased after origin page
     *             load
     */
    public PrivateFileCleaningWebViewClient(final CordovaInterface ctx, final CordovaWebView view,
            final File dir) {
        super(ctx, view);
        directory = dir;
    }
    
    @Override
    public final void onPageFinished(final WebView view, final String url) {
        super.onPageFinished(view, url);
        Log.d("MetroClientActivity", "OnPageFinished with URL: " + url);
        // Only the first finished page deletes files; later page loads just log.
        if (pendingCleanup) {
            deleteRecursively(directory);
            pendingCleanup = false;
        } else {
            Log.d("MetroClientActivity", "Skipping recursive file deletion as it's already been done");
        }
   }
    
    /**
     * Deletes all private files within a directory and all sub-directories.
     * 
     * @param dir  The directory to remove files from
     */
    private static void deleteRecursively(final File dir) {
        // The directory must exist and be readable. Otherwise listFiles returns null and the loop
        // throws NullPointerException.
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                Log.d("MetroClientActivity", "Found " + file.getName() + ", is directory, entering");
                // Children are handled first. The directory then goes through the same name test,
                // so a directory named "x.js" is removed only if it ended up empty.
                deleteRecursively(file);
            }
            String fileName = file.getName();
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex == -1) {
                Log.d("MetroClientActivity", "File " + file.getName() + " without extension - Skipping deletion");
            } else {
                // The extension keeps the dot and is case-sensitive: "app.min.js" gives ".js", but
                // "APP.JS" gives ".JS" and is kept.
                String fileExtension = fileName.substring(dotIndex , fileName.length());            
                // Protection matches the bare name, so cordova.js is kept in every subdirectory.
                if (!deletableExtensions.contains(fileExtension) || protectedFileNames.contains(fileName)) {
                    Log.d("MetroClientActivity", "File " + file.getName() + " not private, so skipping deletion");
                } else {
                    // A failed delete is only logged, never retried.
                    boolean success = file.delete();
                    Log.d("MetroClientActivity", (success ? "Deleted" : "Failed to delete") + " file " + file.getName());
                }
            }
        }
    }

}
