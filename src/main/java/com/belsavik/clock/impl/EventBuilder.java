package com.belsavik.clock.impl;

import com.belsavik.core.platform.Services;
import com.belsavik.core.platform.Settings2;
import com.belsavik.text.TextCodec;

/**
 * Builds event {@link Settings2} packages and caches the session id used in them.
 */
public final class EventBuilder {
    /**
     * Random identifier created once for this builder.
     */
    String sessionId;

    /**
     * Create a new {@code Settings2} from {@code Services.settingsProvider} and fill in the build properties, the session id
     * and the platform values. Keys whose value is {@code null} are left out:
     * <ul>
     * <li>uniqueId = {@code Services.platform.getUniqueId()}
     * <li>deviceId = never set
     * <li>deviceModel = {@code Services.platform.getDeviceModel()}
     * <li>platformName = {@code Services.platform.getPlatformName()}
     * <li>appVersion = {@code Services.platform.getAppVersion()}
     * <li>wrapperVersion = {@code Services.urlResolver.resolve("build.repopath")}
     * </ul>
     * 
     * @return new event package
     */
    public final Settings2 buildEvent() {
        final Settings2 event = Services.settingsProvider.getDefaultSettings();

        putIfPresent(event, "buildStage", getBuildStage());
        putIfPresent(event, "buildBrand", Services.urlResolver.resolve("build.brand"));
        putIfPresent(event, "buildRepopath", Services.urlResolver.resolve("build.repopath"));
        putIfPresent(event, "buildDate", Services.urlResolver.resolve("build.date"));
        putIfPresent(event, "sessionId", getSessionId());

        putIfPresent(event, "uniqueId", Services.platform.getUniqueId());

        // the value is null, so no device id is added
        putIfPresent(event, "deviceId", null);
        putIfPresent(event, "deviceModel", Services.platform.getDeviceModel());
        putIfPresent(event, "platformName", Services.platform.getPlatformName());
        putIfPresent(event, "appVersion", Services.platform.getAppVersion());
        putIfPresent(event, "wrapperVersion", Services.urlResolver.resolve("build.repopath"));

        return event;
    }

    private static void putIfPresent(final Settings2 event, final String key, final String value) {
        if (value != null) {
            event.putString(key, value);
        }
    }

    /**
     * Get the stage the build came from as read from the "build.stage" property.
     * 
     * @return the stage the build came from
     */
    public static String getBuildStage() {
        return Services.urlResolver.resolve("build.stage");
    }

    private synchronized String getSessionId() {
        if (sessionId == null) {
            sessionId = TextCodec.encode(Services.recordStore.randomBytes(32));
        }

        return sessionId;
    }
}
