/*
 * Builds error and key/value settings messages and delivers errors to callbacks.
 */
package com.belsavik.app.core;

import com.belsavik.core.platform.Services;
import com.belsavik.core.platform.Settings2;

public final class ResponseErrors {

    public static void reportError(ResponseCallback callback, String id, String error) {
        // With no callback, the error goes to the crash reporter as an event rather than being
        // dropped.
        if (callback == null) {
            Services.crashReporter.reportEvent("NullDelegate: " + error);
        } else {
            callback.onResult(errorJson(error), id);
        }
    }

    /**
     * The shape is {"error": {"msg": error}}.
     */
    public static Settings2 errorJson(String error) {
        Settings2 message = Services.settingsProvider.getDefaultSettings();
        Settings2 errorSettings = Services.settingsProvider.getDefaultSettings();
        message.putSettings("error", errorSettings);
        errorSettings.putString("msg", error);
        return message;
    }

    /**
     * The shape is {"key": key, "value": settings}, with "value" left out when settings is null.
     */
    public static Settings2 keyValueJson(String key, Settings2 settings) {
        Settings2 result = Services.settingsProvider.getDefaultSettings();
        result.putString("key", key);
        if (settings != null) {
            result.putSettings("value", settings);
        }
        return result;
    }
    
}
