package com.belsavik.app.callback;

import com.belsavik.core.platform.Settings2;

/**
 * Receives results that arrive without a request, such as app links.
 */
public interface ResultCallback {

    void onResult(Settings2 results);
}
