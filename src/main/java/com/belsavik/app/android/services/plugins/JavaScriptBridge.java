/*
 * A Cordova plugin that parses each command's first argument as a JSON object and hands it to a
 * BridgeCommandRunnable on the UI thread. It can also push results to the callbackContext stored
 * by the first registerListener command. onResult posts a ResultRunnable, which calls sendResult
 * with the callback kept open for further pushes.
 */
package com.belsavik.app.android.services.plugins;

import com.belsavik.app.android.services.JsonObjectAdapter;
import com.belsavik.app.callback.ResultCallback;
import com.belsavik.core.platform.Services;
import com.belsavik.core.platform.Settings2;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

public class JavaScriptBridge extends CordovaPlugin implements ResultCallback {
 
    /**
     * Set only by RegisterListenerRunnable, the first time registerListener runs, and read by
     * ResultRunnable.
     */
    CallbackContext callbackContext;
 
    @Override
    public boolean execute(String action, CordovaArgs args,
            CallbackContext callbackContext) {
        
        JsonObjectAdapter jsonParams;
		try {
			jsonParams = new JsonObjectAdapter(args.getJSONObject(0));
		} catch (JSONException e) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
			return true;
		}
        
        cordova.getActivity().runOnUiThread(
                new BridgeCommandRunnable(this, callbackContext, action,
                        jsonParams));

        return true;
    }
 
    @Override
    public void onResult(final Settings2 results) {
        Services.platform.postToMainThread(new ResultRunnable(this, results));
    }
 
    public static void sendResult(Settings2 results, CallbackContext callbackContext) {
        // results must be a JsonObjectAdapter, or the cast throws ClassCastException.
        PluginResult result = new PluginResult(PluginResult.Status.OK,
                ((JsonObjectAdapter) results).getJsonObject());
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }

 
    public void closeApp() {
        cordova.getActivity().finish();
    }
}
