/*
 * Posted to the main thread by JavaScriptBridge.onResult. It calls sendResult with the bridge's
 * stored callbackContext, keeping that callback open.
 */
package com.belsavik.app.android.services.plugins;

import com.belsavik.core.platform.Settings2;

/** Sends a result to the bridge's registered callback.
 *
 */
final class ResultRunnable implements Runnable {

    final JavaScriptBridge bridge;
    final Settings2 result;

    ResultRunnable(JavaScriptBridge bridge, Settings2 result) {
        this.bridge = bridge;
        this.result = result;
    }

    @Override
    public void run() {
        JavaScriptBridge.sendResult(result, bridge.callbackContext);
    }
}
