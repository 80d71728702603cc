/*
 * Keeps one app identifier in a cached field and persists it through AppContext.encryptedStore
 * under a fixed file name. setAppInfo wraps the id in a nested settings message, saves its bytes,
 * and only then updates the cache. getAppInfo loads and parses the saved message lazily, only
 * while the cache is null. clearAppInfo drops both the cache and the file. All three instance
 * methods synchronize on the instance, so they never interleave on the shared field.
 */
package com.belsavik.app.appinfo;

import com.belsavik.app.core.AppContext;
import com.belsavik.core.platform.Services;
import com.belsavik.core.platform.Settings2;

public final class AppInfoStoreImpl implements AppInfoStore {

    private static final String APP_INFO_FILENAME = "app-information";

    /**
     * Null means not loaded yet or cleared, so the next getAppInfo call tries the file again.
     */
    private String appInfo = null;

    public AppInfoStoreImpl() {
    }

    @Override
    public final synchronized void setAppInfo(String appId) {
        if (appId == null) {
            return;
        }

        try {
            Settings2 settings = buildAppInfoMessage(appId);

            AppContext.encryptedStore.saveBytes(
                    APP_INFO_FILENAME,
                    settings.toBytes());

            // Set only after the save succeeds; on an exception the previous value stays cached.
            appInfo = appId;

        } catch (Exception e) {
            Services.crashReporter.reportException("setAI", e);
        }
    }

    @Override
    public final synchronized String getAppInfo() {
        // A null cache with no file returns null without reading storage; a failed load is
        // reported, returns null and is retried on the next call.
        if (appInfo == null && Services.platform.fileExists(APP_INFO_FILENAME)) {
            try {
                byte[] data = AppContext.encryptedStore.loadBytes(APP_INFO_FILENAME);
                Settings2 settings = Services.settingsProvider.getSettings(
                        new String(data, "UTF8"));

                appInfo = parseAppInfo(settings);

            } catch(Exception e) {
                Services.crashReporter.reportException("getAI", e);
            }
        }
        return appInfo;
    }

    @Override
    public final synchronized void clearAppInfo() {
        appInfo = null;
        Services.platform.deleteFile(APP_INFO_FILENAME);
    }

    /**
     * The layout is {"0": {"appId": id, "id": 0}}, and parseAppInfo reads the same "0" entry back.
     */
    public static Settings2 buildAppInfoMessage(String appId) {
        Settings2 item0 = Services.settingsProvider.getDefaultSettings();
        item0.putString("appId", appId);
        item0.putInt("id", 0);

        Settings2 message = Services.settingsProvider.getDefaultSettings();
        message.putSettings("0", item0);

        return message;
    }

    /**
     * Returns null when the settings or their "0" entry is missing.
     */
    public static String parseAppInfo(Settings2 settings) {
        String appInfo = null;

        if (settings != null) {
            Settings2 item0 = settings.getSettings("0");

            if (item0 != null) {
                appInfo = item0.getString("appId");
            }
        }

        return appInfo;
    }

}
