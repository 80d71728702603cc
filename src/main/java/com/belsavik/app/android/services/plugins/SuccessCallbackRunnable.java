/*
 * Posted to the main thread by BridgeResultCallback.onResult. It sends the result, which must be a
 * JsonObjectAdapter, as a success on the command's own callbackContext, without keeping the
 * callback open.
 */
package com.belsavik.app.android.services.plugins;

import com.belsavik.app.android.services.JsonObjectAdapter;
import com.belsavik.core.platform.Settings2;

/** Delivers a command's result to its callback.
 *
 */
final class SuccessCallbackRunnable implements Runnable {

    final BridgeResultCallback callback;
    final Settings2 result;

    SuccessCallbackRunnable(BridgeResultCallback callback, Settings2 result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        callback.task.callbackContext.success(
                ((JsonObjectAdapter) result).getJsonObject());
    }
}
