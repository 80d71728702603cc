package com.belsavik.app.report;

import com.belsavik.app.appinfo.AppServices;
import com.belsavik.clock.ClockServices;
import com.belsavik.core.platform.Services;
import com.belsavik.core.platform.Settings2;

/**
 * Service class that adds headers used for logging data.
 */
public final class ReportHeaders {

    /**
     * Add headers to a report.
     * It also adds additional information into the headers of the report.
     *
     * @param report The report to add headers to
     * @return The modified report with headers included.
     */
    public static Settings2 addHeaders(Settings2 report) {

        if (report == null) {
            report = Services.settingsProvider.getDefaultSettings();
        }
        Settings2 oldHeader = report.getSettings("header");
        report.putSettings("header", ClockServices.eventBuilder.buildEvent());

        Settings2 header = report.getSettings("header");
        String appId = AppServices.appInfoStore.getAppInfo();
        if (appId != null) {
            header.putString("appId", appId);
        }
        Settings2 token = AppServices.sessionStore.getToken();
        if (token != null && token.containsKey("sessionToken")) {
            header.putString("sessionToken", token.getString("sessionToken"));
        }
        header.putSettings("additionalInfo", Services.settingsProvider.getDefaultSettings());
        header.getSettings("additionalInfo").putString("buildRepopath", header.getString("buildRepopath"));
        header.getSettings("additionalInfo").putString("buildDate", header.getString("buildDate"));
        header.putString("brandId", header.getString("buildBrand"));
        if (header.containsKey("buildRepopath")) {
            header.remove("buildRepopath");
        }
        if (header.containsKey("buildDate")) {
            header.remove("buildDate");
        }
        if (oldHeader != null) {
            if (!header.containsKey("appId")) {
                header.putString("temporaryAppId", oldHeader.getString("temporaryAppId"));
            }
            header.putString("userAgent", oldHeader.getString("userAgent"));
            header.putString("htmlVersion", oldHeader.getString("htmlVersion"));
            header.putString("locale", oldHeader.getString("locale"));
        }
        return report;
    }

    /**
     * Determine whether the response from the server indicates the SAS report was uploaded
     * successfully.
     *
     * @param response The response to examine
     * @return Whether the SAS report was uploaded successfully
     */
    public static boolean isSuccess(Settings2 response) {

        return response != null && "success".equals(response.getString("status"));
    }
}
