/*
 * A payment request bound to AppContext.messageCipher whose completion path turns a broker reply
 * into one settings result for one callback. onFailure reuses onComplete with no data and status
 * 0, so a failure also reaches the callback as an error result.
 */
package com.belsavik.app.core;

import com.belsavik.app.appinfo.AppServices;
import com.belsavik.core.platform.Services;
import com.belsavik.core.platform.Settings2;
import com.belsavik.core.platform.request.PaymentRequest;
import com.belsavik.text.TextUtils;

/**
 * Wraps broker replies for the callback as {"xhr": {"responseText", "status"}, "status": "success"
 * or "error"}. A session token in the reply header is moved into AppServices.sessionStore.
 */
public final class BrokerRequest extends PaymentRequest {

    private ResponseCallback callback = null;

    public BrokerRequest(ResponseCallback callback, String id, String baseUrl, String method, String message) {
        super(AppContext.messageCipher, id, baseUrl, method, message);
        this.callback = callback;
    }

    @Override
    public final String getName() {
        // Rewrites every "/broker/" in url; for example, ".../broker/pay" becomes
        // ".../broker/enc/pay".
        return TextUtils.replaceAll(url, "/broker/", "/broker/enc/");
    }

    @Override
    public final void onFailure(String id) {
        onComplete(id, null, 0);
    }

    @Override
    public final void onComplete(String id, Object data, int status) {
        String response = null;
        // Any non-string data, null included, produces no responseText, only the status.
        if (data instanceof String) {
            response = (String)data;
        }

        Settings2 xhr = Services.settingsProvider.getDefaultSettings();

        Settings2 tokenSettings = Services.settingsProvider.getDefaultSettings();
        // A null response skips all token handling.
        if (response != null) {
            Settings2 responseSettings = Services.settingsProvider.getSettings(response);
            // Check for a session token
            if (responseSettings.containsKey("header")) {
                Settings2 headerSettings = responseSettings.getSettings("header");
                if (headerSettings.containsKey("sessionToken")) {
                    // Create the token
                    tokenSettings.putString("sessionToken",
                            headerSettings.getString("sessionToken"));

                    if (headerSettings.containsKey("sessionTokenExpiry")) {
                        long expiry = headerSettings.getLong("sessionTokenExpiry");
                        // A Long.MIN_VALUE expiry is not copied into the token.
                        if (expiry != Long.MIN_VALUE) {
                            tokenSettings.putLong("sessionTokenExpiry", expiry);
                        }
                        // Expiry and token are removed from the header before responseText is
                        // built, so the callback does not receive them.
                        responseSettings.getSettings("header").remove("sessionTokenExpiry");
                    }
                    AppServices.sessionStore.setToken(tokenSettings);

                    // Remove the token
                    responseSettings.getSettings("header").remove("sessionToken");
                } else if (AppServices.sessionStore.getToken() != null) {
                    // A reply header without a token while one is stored marks the account invalid
                    // and drops the stored tokens.
                    responseSettings.getSettings("header").putString("accountInfo", "invalid");
                    AppServices.sessionStore.clearTokens();
                }
            }
            // The text comes from the edited settings object through getId, not from the raw
            // response string.
            xhr.putString("responseText", responseSettings.getId());
        }
        xhr.putInt("status", status);

        Settings2 result = Services.settingsProvider.getDefaultSettings();
        result.putSettings("xhr", xhr);
        // Only status 200 counts as success, so a failure's status 0 yields "error".
        result.putString("status", status == 200 ? "success" : "error");

        callback.onResult(result, id);
    }

}
