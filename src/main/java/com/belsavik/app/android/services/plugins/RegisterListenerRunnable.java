/*
 * Runs on the main thread after a registerListener command. If the bridge has no stored
 * callbackContext, it stores this command's one and makes the bridge the appLinks callback, so
 * later registrations are ignored.
 */
package com.belsavik.app.android.services.plugins;

import com.belsavik.app.core.AppContext;

import org.apache.cordova.CallbackContext;

/** Registers the bridge as a listener, the first time only.
 *
 */
final class RegisterListenerRunnable implements Runnable {

    final BridgeResultCallback callback;

    RegisterListenerRunnable(BridgeResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        JavaScriptBridge bridge = callback.task.bridge;
        CallbackContext context = callback.task.callbackContext;

        if (bridge.callbackContext == null) {
            bridge.callbackContext = context;
            AppContext.appLinks.setCallback(bridge);
        }
    }
}
