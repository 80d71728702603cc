package com.belsavik.app.android.services.plugins;

import com.belsavik.app.core.ResponseCallback;
import com.belsavik.core.platform.Services;
import com.belsavik.core.platform.Settings2;

/**
 * Passes the outcome of a bridge command back to the bridge.
 */
final class BridgeResultCallback implements ResponseCallback {

    /**
     * Points back to the command so replies can reach its callback context and its bridge.
     */
    final BridgeCommandRunnable task;

    BridgeResultCallback(BridgeCommandRunnable task) {
        this.task = task;
    }

    @Override
    public void onResult(final Settings2 results, final String callbackId) {
        // callbackId is not used. The result is posted and delivered to this command's own
        // callback.
        Services.platform.postToMainThread(new SuccessCallbackRunnable(this, results));
    }

    @Override
    public void onStart() {
        Services.platform.postToMainThread(new RegisterListenerRunnable(this));
    }

    @Override
    public void onComplete() {
        // Finishes the activity directly, without posting.
        task.bridge.closeApp();
    }
}
