/*
 * Dispatches one bridge command by its action name and answers through a BridgeResultCallback
 * built around this runnable. Results are posted as SuccessCallbackRunnable tasks to this
 * command's own callbackContext. "registerListener" uses onStart to store that context on the
 * bridge for later pushes, and "backFromHome" uses onComplete to finish the activity. Failures
 * found here go to ResponseErrors.reportError, and most also go to the crash reporter.
 */
package com.belsavik.app.android.services.plugins;

import com.belsavik.app.android.services.JsonObjectAdapter;
import com.belsavik.app.activity.SuspiciousActivityReporter;
import com.belsavik.app.appinfo.AppInfoStoreImpl;
import com.belsavik.app.appinfo.AppServices;
import com.belsavik.app.core.AppContext;
import com.belsavik.app.core.ResponseCallback;
import com.belsavik.app.core.ResponseErrors;
import com.belsavik.app.report.ReportHeaders;
import com.belsavik.app.visual.VisualValidator;
import com.belsavik.clock.ClockServices;
import com.belsavik.core.platform.Services;
import com.belsavik.core.platform.Settings2;

import java.io.IOException;

import org.apache.cordova.CallbackContext;

/**
 * Runs a bridge command on the UI thread and reports the outcome to the
 * command's callback.
 */
final class BridgeCommandRunnable implements Runnable {

    final JavaScriptBridge bridge;
    final CallbackContext callbackContext;
    final String action;
    final JsonObjectAdapter args;

    BridgeCommandRunnable(JavaScriptBridge bridge, CallbackContext callbackContext,
            String action, JsonObjectAdapter args) {
        this.bridge = bridge;
        this.callbackContext = callbackContext;
        this.action = action;
        this.args = args;
    }

    @Override
    public void run() {
        // There is one callback per command. Its onResult ignores callbackId, but callbackId is
        // still passed on because the called services take it as an argument.
        ResponseCallback resultCallback = new BridgeResultCallback(this);
        // Only ajax and getTricolour check params for null. Elsewhere a null params ends in the
        // NullPointerException handler, except in openExternalApplication, whose own catch handles
        // it.
        Settings2 params = args;
        String callbackId = callbackContext.getCallbackId();
        try {
            // A null action fails on this first equals call, so it ends in the
            // NullPointerException handler as "null JB NPEx".
            if (action.equals("ajax")) {
                String url;
                if (params == null) {
                    url = null;
                } else {
                    url = params.getString("url");
                }
                String data = params != null ? params.getString("data") : null;
                String payload = ReportHeaders.addHeaders(
                        Services.settingsProvider.getSettings(data)).getId();
                ResponseCallback wrappedCallback = SuspiciousActivityReporter.wrapUnlessReporting(resultCallback);
                // handleRequest runs only when url and payload are both non-null, and a false
                // return also counts as failure. A null url gives the text "SendJob failed null".
                if (url == null || payload == null
                        || !AppContext.requestHandler.handleRequest(url, payload, wrappedCallback, callbackId)) {
                    ResponseErrors.reportError(wrappedCallback, callbackId, "SendJob failed " + url);
                }
            } else if (action.equals("writeEncrypted")) {
                String key = params.getString("key");
                Settings2 value = params.getSettings("value");
                AppContext.encryptedStore.writeEncrypted(resultCallback, callbackId, key, value);
            } else if (action.equals("readEncrypted")) {
                String key = params.getString("key");
                AppContext.encryptedStore.readEncrypted(resultCallback, callbackId, key);
            } else if (action.equals("getAppID")) {
                resultCallback.onResult(ResponseErrors.keyValueJson(null,
                        AppInfoStoreImpl.buildAppInfoMessage(AppServices.appInfoStore.getAppInfo())), callbackId);
            } else if (action.equals("setAppID")) {
                // Replaces the stored app info with the one parsed from params, then answers with
                // default settings as the acknowledgement.
                AppServices.appInfoStore.setAppInfo(AppInfoStoreImpl.parseAppInfo(params));
                resultCallback.onResult(Services.settingsProvider.getDefaultSettings(), callbackId);
            } else if (action.equals("appInfo")) {
                resultCallback.onResult(ClockServices.eventBuilder.buildEvent(), callbackId);
            } else if (action.equals("backFromHome")) {
                // onComplete finishes the host activity through JavaScriptBridge.closeApp, and no
                // result is sent from here.
                resultCallback.onComplete();
            } else if (action.equals("getUserValidation")) {
                resultCallback.onResult(AppContext.sessionStore.getToken(), callbackId);
            } else if (action.equals("getTricolour")) {
                // Three checks run in order: params is present, it holds "ticket", and that ticket
                // holds "visval". Missing params gives "V NPEx" and either malformed case gives "V
                // MalJ", each sent both as a crash event and as an error answer.
                if (params == null) {
                    Services.crashReporter.reportEvent("V NPEx");
                    ResponseErrors.reportError(resultCallback, callbackId, "V NPEx");
                } else if (!params.containsKey("ticket")) {
                    Services.crashReporter.reportEvent("V MalJ");
                    ResponseErrors.reportError(resultCallback, callbackId, "V MalJ");
                } else if (!params.getSettings("ticket").containsKey("visval")) {
                    Services.crashReporter.reportEvent("V MalJ");
                    ResponseErrors.reportError(resultCallback, callbackId, "V MalJ");
                } else {
                    // A params object holding only a valid ticket generates with type 0.
                    int validationType = params.containsKey("validationType")
                            ? params.getInt("validationType") : 0;
                    // Generation errors are caught here, so they are reported as "V Ex" and not as
                    // "getTricolour JB Ex".
                    try {
                        resultCallback.onResult(new VisualValidator(params.getSettings("ticket"))
                                .generate(validationType), callbackId);
                    } catch (Exception e) {
                        Services.crashReporter.reportException("V Ex", e);
                        ResponseErrors.reportError(resultCallback, callbackId, "V Ex");
                    }
                }
            } else if (action.equals("getBarcode")) {
                try {
                    // The whole params object is encoded. Only an IOException is handled here, and
                    // other exceptions fall to the outer handlers.
                    resultCallback.onResult(AppContext.payloadEncoder.encode(params), callbackId);
                } catch (IOException e) {
                    Services.crashReporter.reportException("B IOEx", e);
                    ResponseErrors.reportError(resultCallback, callbackId, "B IOEx");
                }
            } else if (action.equals("openExternalApplication")) {
                Settings2 response = Services.settingsProvider.getDefaultSettings();
                try {
                    String protocol = params.getString("externalAppProtocol");
                    String externalAction = params.getString("action");
                    String marketUrl = params.getString("externalAppMarketUrl");
                    Settings2 extras = params.getSettings("params");
                    response.putBoolean("isSuccessFull", AppContext.externalApps.open(
                            protocol, externalAction, marketUrl, extras));
                    resultCallback.onResult(response, callbackId);
                } catch (Exception e) {
                    Services.crashReporter.reportException("OpExtrApp Exp", e);
                    ResponseErrors.reportError(resultCallback, callbackId, "OpExtrApp Exp");
                }
            } else if (action.equals("registerListener")) {
                // onStart posts RegisterListenerRunnable, which keeps this command's
                // callbackContext only if the bridge has none yet.
                resultCallback.onStart();
            } else {
                String message = new StringBuilder().append(action == null ? "null" : action)
                        .append(" JB ?").toString();
                Services.crashReporter.reportEvent(message);
                ResponseErrors.reportError(resultCallback, callbackId, message);
            }
        } catch (NullPointerException e) {
            String message = new StringBuilder().append(action == null ? "null" : action)
                    .append(" JB NPEx").toString();
            Services.crashReporter.reportException(message, e);
            ResponseErrors.reportError(resultCallback, callbackId, message);
        } catch (Exception e) {
            String message = new StringBuilder().append(action == null ? "null" : action)
                    .append(" JB Ex").toString();
            Services.crashReporter.reportException(message, e);
            ResponseErrors.reportError(resultCallback, callbackId, message);
        }
    }
}
