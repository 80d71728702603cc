/*
 * Receiver for request results; BrokerRequest and ResponseErrors deliver through onResult.
 */
package com.belsavik.app.core;

import com.belsavik.core.platform.Settings2;

public interface ResponseCallback {

    void onStart();
    
    void onResult(Settings2 response, String callbackId);

    void onComplete();
    
}
