package com.belsavik.app.activity;

import com.belsavik.app.core.AppContext;
import com.belsavik.app.core.ResponseCallback;
import com.belsavik.app.report.ReportHeaders;
import com.belsavik.core.platform.Services;
import com.belsavik.core.platform.Settings2;

/**
 * Reporter class for sending suspicious activity data through the SAS system.
 */
public final class SuspiciousActivityReporter implements ResponseCallback {

    private static volatile boolean enabled = false;
    private final Settings2 report;
    private final ResponseCallback delegate;

    /**
     * Wraps the given callback in a reporter for the stored events, unless reporting is already running.
     *
     * @param consumer the callback to wrap
     * @return the wrapping reporter if there are stored events to report, else the given callback
     */
    public static synchronized ResponseCallback wrapUnlessReporting(ResponseCallback consumer) {

        if (!enabled) {
            consumer = wrap(consumer);
        }
        return consumer;
    }

    /**
     * Creates a reporter for the stored events, if there are any.
     *
     * @return A valid instance, or <code>null</code>
     */
    static SuspiciousActivityReporter currentInstance() {

        return (SuspiciousActivityReporter) wrap(null);
    }

    /**
     * Wraps a consumer in a reporter if there are stored events, and marks reporting as running.
     *
     * @param consumer the consumer to use or ignore when wrapping
     * @return the consumer to return
     */
    private static ResponseCallback wrap(ResponseCallback consumer) {

        Settings2 value = AppContext.keyValueLog.getUnreportedSuspiciousActivities();

        if (value != null) {
            enabled = true;
            consumer = new SuspiciousActivityReporter(value, consumer);
        }
        return consumer;
    }

    /**
     * @param settings the stored events to report
     * @param delegate the callback to forward results to, may be <code>null</code>
     */
    private SuspiciousActivityReporter(Settings2 settings, ResponseCallback delegate) {
        this.report = settings;
        this.delegate = delegate;
    }

    /**
     * Forwards the result to the delegate and sends the report if the result was a success.
     *
     * @param result the response
     * @param id the request id
     */
    @Override
    public final void onResult(Settings2 result, String id) {

        if (this.delegate != null) {
            this.delegate.onResult(result, id);
        }
        if (ReportHeaders.isSuccess(result)) {
            this.sendReport();
        }
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onComplete() {
    }

    /**
     * Marks reporting as no longer running.<br>
     * This does not clear out any items previously stored.
     */
    public static synchronized void disable() {

        enabled = false;
    }

    /**
     * Adds headers to the stored events and sends them to the broker's analytics endpoint.
     */
    final void sendReport() {

        Settings2 data = ReportHeaders.addHeaders(this.report);
        String url = "/broker/rest/V1/" + Services.urlResolver.resolve("build.brand") + "/analytics";

        System.out.println("Sending SAS report to " + url);

        AppContext.requestHandler.handleRequest(url, data.getId(), new ReportResponseHandler(), "CB");
    }
}
