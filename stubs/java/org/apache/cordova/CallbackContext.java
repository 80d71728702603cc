/*
 * Stand-in for Apache Cordova 3.7.2's CallbackContext: sends a plugin's results for one call of the
 * page back to the web view; success(json) answers OK with that object.
 */
package org.apache.cordova;

import org.json.JSONObject;

public class CallbackContext {

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void sendPluginResult(PluginResult result) {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = !result.getKeepCallback();
        }
        webView.sendPluginResult(result, callbackId);
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }
}
