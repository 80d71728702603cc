/*
 * Handles the server's reply to a suspicious activity report. On a success status it parses the
 * response text, deletes stored events up to the returned seqNum and, unless the reply has a stop
 * key, builds a new reporter from the events left and sends it. In every other case, or when an
 * exception is thrown, it calls disable, so a later wrapUnlessReporting can start reporting again.
 */
package com.belsavik.app.activity;

import com.belsavik.app.core.AppContext;
import com.belsavik.app.core.ResponseCallback;
import com.belsavik.app.report.ReportHeaders;
import com.belsavik.core.platform.Services;
import com.belsavik.core.platform.Settings2;

public final class ReportResponseHandler implements ResponseCallback {

    public ReportResponseHandler() {
    }

    /**
     * Removes the events the server confirmed and sends the next report if more are stored,
     * otherwise marks reporting as finished.
     */
    @Override
    public final void onResult(Settings2 result, String requestId) {
        SuspiciousActivityReporter reporter;
        try {
            reporter = null;
            if (ReportHeaders.isSuccess(result)) {
                Settings2 xhrSettings;
                Settings2 response;
                if (result != null && result.containsKey("xhr") && (xhrSettings = result.getSettings("xhr")) != null) {
                    String responseText = xhrSettings.getString("responseText");
                    response = Services.settingsProvider.getSettings(responseText);
                } else {
                    response = null;
                }
                if (response != null) {
                    int eventSeqNumber = response.getInt("seqNum");
                    // A seqNum of 0 or less, or a delete that removes nothing (0) or fails (-1),
                    // ends the chain; for example, seqNum 7 deletes the rows with _id up to 7.
                    if (eventSeqNumber > 0 && AppContext.keyValueLog.removeSuspiciousActivitiesReportedToServer(eventSeqNumber) > 0L && !response.containsKey("stop")) {
                        // currentInstance returns null when no events remain, which leads to
                        // disable below.
                        reporter = SuspiciousActivityReporter.currentInstance();
                    }
                }
            }
        } catch (Throwable throwable) {
            // The running flag is cleared before rethrowing, so an exception does not leave it
            // set.
            SuspiciousActivityReporter.disable();
            throw throwable;
        }
        if (reporter == null) {
            SuspiciousActivityReporter.disable();
        } else {
            reporter.sendReport();
        }
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onComplete() {
    }
}
