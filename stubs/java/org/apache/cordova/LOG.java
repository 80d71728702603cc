/*
 * Stand-in for Apache Cordova 3.7.2's LOG: e(tag, message, error) logs an error, as the app calls it.
 */
package org.apache.cordova;

import android.util.Log;

public final class LOG {

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
