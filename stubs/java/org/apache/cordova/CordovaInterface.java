/*
 * Stand-in for Apache Cordova 3.7.2's CordovaInterface (Cordova 3.x is not served by any registry
 * here): only what this app calls.
 */
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {

    Activity getActivity();
}
