package com.belsavik.app.common.core.session;

import com.belsavik.core.platform.Settings2;

/**
 * Keeps the session token the broker issued, with its expiry.
 */
public interface SessionStore {

    void setToken(Settings2 token);

    /**
     * Returns null when no token is kept.
     */
    Settings2 getToken();

    void clearTokens();
}
