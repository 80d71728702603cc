/*
 * Implements the Platform services on Android. Requests run as HttpPostTask objects and delayed
 * Retriable callbacks are posted on the supplied Handler; each returned object is a handle that
 * must go back unchanged to cancelTask or releaseTask, which cast it. Device and app details come
 * from Android settings and build values. File calls map each name to a prefixed key in the app's
 * private storage and open, test or delete it through the Context. Open failures return null and
 * are reported through Services.crashReporter rather than thrown.
 */
package com.belsavik.app.android.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.provider.Settings;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.cordova.LOG;

import com.belsavik.core.platform.Platform;
import com.belsavik.core.platform.Retriable;
import com.belsavik.core.platform.Services;
import com.belsavik.core.platform.request.Request;

/**
 * The Platform abstraction implementation for Android.
 *
 */
public final class AndroidPlatformServices implements Platform {
	
	/**
	 * The app context.
	 */
	Context context;
	
	/**
	 * The handler.
	 */
    Handler handler;

    /**
     * Constructor.
     * @param context The context.
     * @param handler The handler.
     */
    public AndroidPlatformServices(Context context, Handler handler) {
    	// Both are kept for the object's life: context serves settings, package info and file
    	// access, and handler runs the callbacks queued by schedule.
    	this.context = context;
    	this.handler = handler;
    }

	@Override
	public Object submit(Request request) {
	    HttpPostTask task = new HttpPostTask(request);
	    // The task is executed before it is returned, and the same object is the handle cancelTask
	    // casts back to HttpPostTask, so passing any other object there fails the cast.
	    task.execute();
	    return task;
	}

	@Override
	public void cancelTask(Object task) {
	    ((HttpPostTask)task).cancel(true);
	}

	@Override
	public Object schedule(int delay, Retriable callback, Object param) {
	    CallbackRunnable currentRunnable = new CallbackRunnable(this, callback, param);
	    // Handler.postDelayed takes the delay in milliseconds. param is stored in the runnable,
	    // but run only calls callback.retry. The returned Runnable is what releaseTask needs to
	    // remove it before it fires.
	    this.handler.postDelayed(currentRunnable, delay);
	    return currentRunnable;
	}

	@Override
	public void releaseTask(Object task) {
	    Runnable currentRunnable = (Runnable)task;	
	    // removeCallbacks drops only pending posts of this Runnable; if it has already run,
	    // nothing happens.
	    this.handler.removeCallbacks(currentRunnable);
	}

	@Override
	public String getUniqueId() {
	    // Null and the two listed values are all replaced by one fixed id, so every such device
	    // reports the same id.
	    String android_id = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID); 
	    
	    // Work around for buggy/generic android ids
	    if (android_id == null ||
	    		android_id.equals("9774d56d682e549c") || 
	            android_id.equals("1234567890ABCDEF")) {
	        android_id = "9264d56f6e1ec41e";
	    }
	    
	    return android_id;
	}

	@Override
	public String getDeviceModel() {
		// A null Build field becomes Unknown, so the result is never null; a manufacturer X with a
		// null model gives "X Unknown".
		String manufacturer = (android.os.Build.MANUFACTURER != null) ? android.os.Build.MANUFACTURER : "Unknown";
		String model = (android.os.Build.MODEL != null) ? android.os.Build.MODEL : "Unknown";
	    return manufacturer + " " + model;
	}

	@Override
	public String getPlatformName() {
	    return "Android " + android.os.Build.VERSION.RELEASE;
	}
	
	@Override
	public String getAppVersion() {
	    // Stays null if the package lookup fails, so callers must handle a null version; the
	    // failure is reported under the tag AppVer.
	    String version = null;
	    try {
	        PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
	        version = pInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        Services.crashReporter.reportException("AppVer", e);
	    }
	    return version;
	}

	@Override
	public OutputStream openOutputStream(String filename) {
	    return openOutputStreamForKey(storageKey(filename, true));
	}

	@Override
	public InputStream openInputStream(String filename) {
	    return openInputStreamForKey(storageKey(filename, true));
	}
	
	@Override
	public InputStream openResource(String resourcename) {
	    // Resources use the other storageKey prefix, so openResource("a") reads STORAGE2_a while
	    // openInputStream("a") reads STORAGE_a.
	    return openInputStreamForKey(storageKey(resourcename, false));
	}
	
	@Override
	public void closeInput(InputStream istr) {
		// Null is accepted and close errors are swallowed, so these can run from finally blocks
		// with a stream that never opened.
		try { if (istr != null) istr.close(); } catch (IOException e) { }
	}

	@Override
	public void closeOutput(OutputStream ostr) {
		try { if (ostr != null) ostr.close(); } catch (IOException e) { }
	}

	@Override
	public boolean fileExists(String filename) {
	    return fileExistsForKey(storageKey(filename, true));
	}

	@Override
	public boolean deleteFile(String filename) {
	    return deleteFileForKey(storageKey(filename, true));
	}

	@Override
	public boolean isReadable(String filename) {
	    return context.getFileStreamPath(storageKey(filename, true)).canRead();
	}

	@Override
	public boolean isWritable(String filename) {
	    return context.getFileStreamPath(storageKey(filename, false)).canWrite();
	}
	
	@Override
	public void postToMainThread(Runnable runnable) {
		// A new Handler on the main looper is made on each call, so the runnable runs on the main
		// thread whichever thread calls this.
		new Handler(this.context.getMainLooper()).post(runnable);
	}

	/**
	 * Opens an output stream for storing persistent data.
	 * @param key The key.
	 * @return The stream or null.
	 */
	private OutputStream openOutputStreamForKey(String key) {
	    FileOutputStream ostr = null;	    
	    try {
	    	// MODE_PRIVATE keeps the file to the app and replaces any existing file.
	    	ostr = this.context.openFileOutput(key, Context.MODE_PRIVATE);
	    } catch (Exception e) {
	    	// Any exception, not only a file error, is logged and reported under W plus the key,
	    	// and null is returned.
	    	LOG.e("MetroClientActivity", "Could not open file '" + key + "' for writing", e);
	        Services.crashReporter.reportException("W " + key, e);	        
	    }
	    return ostr;
	}

	/**
	 * Opens an input stream for reading persistent data.
	 * @param key The key.
	 * @return The stream or null.
	 */
	private InputStream openInputStreamForKey(String key) {
	    FileInputStream istr = null;
	    try {
	        istr = this.context.openFileInput(key);
	    } catch (Exception e) {
	        LOG.e("MetroClientActivity", "Could not open file '" + key + "' for reading", e);
            // A missing file counts as normal: it is logged but not sent to the crash reporter,
            // while other read errors are.
            if (!(e instanceof FileNotFoundException)) {
                Services.crashReporter.reportException("R " + key, e);
            }
	    }
	    return istr;
	}

	private boolean deleteFileForKey(String key) {
	    this.context.deleteFile(key);
	    // The result of Context.deleteFile is ignored; success means the file no longer exists, so
	    // deleting an absent file returns true.
	    return !fileExistsForKey(key);
	}
	
	private boolean fileExistsForKey(String key) {
	    return context.getFileStreamPath(key).exists();
	}
	
	/**
	 * true gives STORAGE_ plus the name and false gives STORAGE2_ plus the name, e.g. ("prefs",
	 * true) becomes STORAGE_prefs.
	 */
	private static String storageKey(String key, boolean verifyMac) {
	    return verifyMac ? "STORAGE_" + key : "STORAGE2_" + key;
	}
	


}
