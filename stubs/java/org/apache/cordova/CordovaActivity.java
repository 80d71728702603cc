/*
 * Stand-in for Apache Cordova 3.7.2's CordovaActivity: init() makes the web view and its client and
 * shows it; loadUrl loads a page into it.
 */
package org.apache.cordova;

import android.app.Activity;

public class CordovaActivity extends Activity implements CordovaInterface {

    protected CordovaWebView appView;

    public void init() {
        appView = makeWebView();
        appView.setWebViewClient(makeWebViewClient(appView));
        setContentView(appView);
    }

    protected CordovaWebView makeWebView() {
        return new CordovaWebView(this);
    }

    protected CordovaWebViewClient makeWebViewClient(CordovaWebView webView) {
        return new CordovaWebViewClient(this, webView);
    }

    public void loadUrl(String url) {
        if (appView == null) {
            init();
        }
        appView.loadUrl(url);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
