/*
 * Keeps every link the in-app browser follows inside its own WebView, and shows the browser's
 * progress bar and refreshes its navigation buttons as each page starts and finishes.
 */
package com.belsavik.metro.client;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class InAppBrowserWebViewClient extends WebViewClient {
  final InAppBrowserActivity browser;

  InAppBrowserWebViewClient(InAppBrowserActivity browser) {
    this.browser = browser;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Loading here and returning true stops the system from handing the link to another app.
    view.loadUrl(url);
    return true;
  }
  
  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    browser.progressBar.setVisibility(View.VISIBLE);
    browser.updateNavButtons();
  }
  
  @Override
  public final void onPageFinished(WebView view, String url) {
    browser.progressBar.setVisibility(View.GONE);
    browser.updateNavButtons();
  }
}
