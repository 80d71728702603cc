/*
 * Swallows the back key while the activity's splash is still showing; after hideSplash, and for
 * other keys, Cordova's normal key handling applies.
 */
package com.belsavik.metro.client;

import android.content.Context;
import android.view.KeyEvent;

import org.apache.cordova.CordovaWebView;

final class MetroWebView extends CordovaWebView {
  final MetroClientActivity activity;

  MetroWebView(MetroClientActivity activity, Context context) {
    super(context);
    this.activity = activity;
  }

  @Override
  public final boolean onKeyUp(int keyCode, KeyEvent event) {
    return keyCode == KeyEvent.KEYCODE_BACK && !activity.splashDismissed || super.onKeyUp(keyCode, event);
  }
}
