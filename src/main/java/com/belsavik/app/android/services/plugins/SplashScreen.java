/*
 * A Cordova plugin that handles the single "hide" action by posting a HideSplashRunnable to the UI
 * thread, which sends OK once the splash is hidden. Any other action is answered with ERROR at
 * once, and execute returns true in both cases.
 */
package com.belsavik.app.android.services.plugins;

import com.belsavik.metro.client.MetroClientActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;

public class SplashScreen extends CordovaPlugin {

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
        if (action.equals("hide")) {

        	// Hide the splash screen
        	final MetroClientActivity	theActivity = (MetroClientActivity) cordova.getActivity();
        	cordova.getActivity().runOnUiThread(
        	                new HideSplashRunnable(this, theActivity,
        	                        callbackContext));
        } else {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
        }

        return true;
    }
}
