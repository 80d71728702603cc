/*
 * Holds the broker base URL and sends requests against it. The constructor takes a URL saved in
 * the encrypted store, or else a fixed URL picked by build stage. handleRequest starts a
 * BrokerRequest with the current URL. setBaseUrl is allowed only in QA builds; it replaces the URL
 * and saves it under the same base-url key that loading reads. The setter and the reader
 * synchronize on the instance.
 */
package com.belsavik.app.report;

import com.belsavik.app.core.AppContext;
import com.belsavik.app.core.BrokerRequest;
import com.belsavik.app.core.RequestHandler;
import com.belsavik.app.core.ResponseCallback;
import com.belsavik.clock.impl.EventBuilder;
import com.belsavik.core.platform.Services;

public final class BaseUrlStore implements RequestHandler {

    private String baseUrl;

    /**
     * Uses the stored base URL, or else the one for the build stage.
     */
    public BaseUrlStore() {

        String url = loadBaseUrl();

        // An empty saved value counts as missing, as does a read that failed.
        if (url == null || url.length() <= 0) {

            String buildStage = EventBuilder.getBuildStage();

            // A null stage gets the same URL as QA.
            if (buildStage == null || buildStage.equals("QA")) {

                url = "http://feature.service.example";
            } else if (buildStage.equals("METRODEV")) {

                url = "http://dev.transit.example:8080";
            } else if (buildStage.equals("METROQA")) {

                url = "http://qa.transit.example";
            } else if (buildStage.equals("METROLIVE") || buildStage.equals("METROSTORE")) {

                url = "http://transit.example";
            } else if (buildStage.equals("DEV")) {

                url = "http://dev.service.example";
            } else if (buildStage.equals("UAT")) {

                url = "http://uat.service.example";
            } else if (buildStage.equals("UAT2")) {

                url = "http://uat2.service.example";
            } else if (buildStage.equals("LIVE") || buildStage.equals("STORE")) {

                url = "http://us.service.example";
            } else if (buildStage.equals("EULIVE") || buildStage.equals("EUSTORE")) {

                url = "http://eu.service.example";
            } else if (buildStage.equals("LNP")) {

                url = "http://203.0.113.10";
            } else if (buildStage.equals("STAGING2")) {

                url = "http://staging.service.example";
            } else if (buildStage.equals("DEV151")) {

                url = "http://feature-01.service.example";
            } else if (buildStage.equals("DEV152")) {

                url = "http://feature-02.service.example";
            } else if (buildStage.equals("TEST")) {

                url = "http://test.service.example";
            } else if (buildStage.equals("SALES")) {

                url = "http://demo.service.example";
            } else {

                // An unknown stage leaves the URL null, so handleRequest returns false for every
                // request.
                Services.crashReporter.reportEvent("URL null: " + buildStage);
                url = null;
            }
        }
        this.baseUrl = url;
    }

    @Override
    public final boolean handleRequest(String path, String body, ResponseCallback callback, String callbackId) {

        // Reading through the synchronized getter means a URL set on another thread is seen here.
        String brokerServicesUrl = this.getBaseUrl();

        if (brokerServicesUrl == null) {

            // False tells the caller that no request was started, and this call never passes the
            // callback on.
            return false;
        } else {

            BrokerRequest request = new BrokerRequest(callback, callbackId, brokerServicesUrl, path, body);
            request.start();

            return true;
        }
    }

    private synchronized String getBaseUrl() {

        return this.baseUrl;
    }

    @Override
    public final synchronized void setBaseUrl(String url) {

        // Any stage other than exactly QA, including METROQA, rejects the change.
        if (!EventBuilder.getBuildStage().equals("QA")) {

            throw new RuntimeException("Setting the base URL is only permitted for QA builds");
        } else {
            this.baseUrl = url;

            // A null URL clears only the value held in memory; the saved copy stays and is loaded
            // again by the next constructor.
            if (url != null) {
                try {
                    AppContext.encryptedStore.saveBytes("base-url", url.getBytes("UTF-8"));
                } catch (Exception exception) {
                    // A failed save is reported but not rethrown, so the new URL still applies to
                    // this instance.
                    Services.crashReporter.reportException("writeBaseURL", exception);
                }
            }
        }
    }

    private static String loadBaseUrl() {

        String result = null;

        // If no saved file exists, no load is attempted and result stays null.
        if (Services.platform.fileExists("base-url")) {

            try {
                byte[] value = AppContext.encryptedStore.loadBytes("base-url");
                result = new String(value, "UTF-8");
            } catch (Exception exception) {

                Services.crashReporter.reportException("readBaseURL", exception);
            }
        }

        return result;
    }
}
