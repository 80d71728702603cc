/*
 * Stand-in for Apache Cordova 3.7.2's ExposedJsApi: the "_cordovaNative" object that the page's
 * cordova.exec calls (stubs/www/cordova-3.7.2.Android.js).
 */
package org.apache.cordova;

import android.webkit.JavascriptInterface;

public class ExposedJsApi {

    private final CordovaWebView webView;

    public ExposedJsApi(CordovaWebView webView) {
        this.webView = webView;
    }

    /**
     * Runs the call and returns the results queued so far.
     */
    @JavascriptInterface
    public String exec(String service, String action, String callbackId, String arguments) {
        webView.exec(service, action, callbackId, arguments);
        return webView.retrieveJsMessages();
    }

    @JavascriptInterface
    public String retrieveJsMessages() {
        return webView.retrieveJsMessages();
    }
}
