/*
 * Keeps the broker's session token as settings bytes saved through the app's encrypted store, and
 * rebuilds it by parsing the loaded bytes as UTF-8 text. No field holds the token, so the file is
 * the only state that instances share. All three methods are synchronized, so calls on one
 * instance never interleave.
 */
package com.belsavik.app.session;

import com.belsavik.app.common.core.session.SessionStore;
import com.belsavik.app.core.AppContext;
import com.belsavik.core.platform.Services;
import com.belsavik.core.platform.Settings2;

/**
 * Keeps the session token in the file "session-token" only, so every instance reads what another
 * stored.
 */
public final class SessionTokenStore implements SessionStore {

    private static final String TOKEN_FILENAME = "session-token";

    @Override
    public final synchronized void setToken(Settings2 token) {
        try {
            AppContext.encryptedStore.saveBytes(TOKEN_FILENAME, token.toBytes());
        } catch (Exception e) {
            Services.crashReporter.reportException("setST", e);
        }
    }

    @Override
    public final synchronized Settings2 getToken() {
        Settings2 token = null;
        // A missing file gives null, and so does a load or parse failure, after it is reported.
        if (Services.platform.fileExists(TOKEN_FILENAME)) {
            try {
                byte[] data = AppContext.encryptedStore.loadBytes(TOKEN_FILENAME);
                token = Services.settingsProvider.getSettings(new String(data, "UTF8"));
            } catch (Exception e) {
                Services.crashReporter.reportException("getST", e);
            }
        }
        return token;
    }

    @Override
    public final synchronized void clearTokens() {
        Services.platform.deleteFile(TOKEN_FILENAME);
    }
}
