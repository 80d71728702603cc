/*
 * Stand-in for Apache Cordova 3.7.2's CordovaPlugin: the web view makes one of each plugin that
 * res/xml/config.xml names and calls execute for the page.
 */
package org.apache.cordova;

public class CordovaPlugin {

    public CordovaInterface cordova;
    public CordovaWebView webView;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
        return false;
    }
}
