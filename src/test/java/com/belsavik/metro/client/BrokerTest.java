package com.belsavik.metro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.belsavik.app.appinfo.AppServices;
import com.belsavik.app.core.AppContext;
import com.belsavik.stubs.BrokerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrokerTest {

    private static final String TRIPS = "/broker/rest/V1/belsavik/trips";

    private BrokerStandIn broker;
    private String brokerUrl;
    private Page page;

    @After
    public void stopBroker() {
        broker.stop();
    }

    private void startWithBroker(long tokenLifetimeMillis) throws Exception {
        broker = new BrokerStandIn(tokenLifetimeMillis);
        brokerUrl = broker.start();
        Activity activity = MetroClientActivityTest.start();
        debugControl("justride-debug", "justride-debug://control?baseURL=" + brokerUrl);
        page = new Page(activity);
    }

    /**
     * Delivers a debug-control broadcast the way Android delivers one to a manifest receiver: to a new
     * receiver, made after the application started.
     */
    private static void debugControl(String action, String uri) {
        new DebugControlReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(action, Uri.parse(uri)));
    }

    private JSONObject ajax(String url, JSONObject data) throws Exception {
        // The data object is sent as a JSON string, and the url key is left out entirely when url
        // is null.
        JSONObject params = new JSONObject().put("data", data.toString());
        if (url != null) {
            params.put("url", url);
        }
        return page.call("JavaScriptBridge", "ajax", params).getJSONObject("message");
    }

    private static JSONObject responseText(JSONObject reply) throws Exception {
        return new JSONObject(reply.getJSONObject("xhr").getString("responseText"));
    }

    @Test
    public void ajaxTravelsEncryptedToTheBrokerAndBack() throws Exception {
        startWithBroker(60000);

        JSONObject reply = ajax(TRIPS, new JSONObject().put("query", "x")
                .put("paymentDetails", new JSONObject().put("card", "4111")));

        assertEquals("success", reply.getString("status"));
        assertEquals(200, reply.getJSONObject("xhr").getInt("status"));
        JSONObject text = responseText(reply);
        assertEquals("x", text.getJSONObject("request").getString("query"));
        assertEquals("4111", text.getJSONObject("paymentDetails").getString("card"));
        // The broker saw the path with "enc/" after "/broker/" and the brand id in the header. It
        // also saw paymentDetails taken out of the settings and sent as its own JSON string.
        JSONObject seen = broker.requests.get(0);
        assertEquals("/broker/enc/rest/V1/belsavik/trips", seen.getString("path"));
        assertEquals("belsavik", seen.getJSONObject("settings").getJSONObject("header").getString("brandId"));
        assertFalse(seen.getJSONObject("settings").has("paymentDetails"));
        assertEquals("{\"card\":\"4111\"}", seen.getString("paymentDetails"));
    }

    @Test
    public void ajaxWithoutUrlOrBrokerAnswersAnError() throws Exception {
        startWithBroker(60000);

        JSONObject noUrl = ajax(null, new JSONObject());
        assertEquals("SendJob failed null", noUrl.getJSONObject("error").getString("msg"));

        broker.stop();
        JSONObject unreachable = ajax(TRIPS, new JSONObject());
        assertEquals("error", unreachable.getString("status"));
        assertEquals(0, unreachable.getJSONObject("xhr").getInt("status"));
    }

    @Test
    public void sessionTokenIsKeptFromTheReplyAndClearedWhenTheBrokerDropsIt() throws Exception {
        // A lifetime of 0 gives a token that has already run out when it is next sent.
        startWithBroker(0);

        JSONObject first = ajax(TRIPS, new JSONObject());
        // The reply the page sees has no sessionToken in its header, but the bridge's
        // getUserValidation hands out the token the app kept.
        assertFalse(responseText(first).getJSONObject("header").has("sessionToken"));
        String token = page.call("JavaScriptBridge", "getUserValidation", new JSONObject())
                .getJSONObject("message").getString("sessionToken");

        // the token has expired at the broker: its reply carries none
        JSONObject second = ajax(TRIPS, new JSONObject());
        assertEquals(token, broker.requests.get(1).getJSONObject("settings").getJSONObject("header").getString("sessionToken"));
        assertEquals("invalid", responseText(second).getJSONObject("header").getString("accountInfo"));
        // After a reply without a token, the app's store holds none.
        assertNull(AppContext.sessionStore.getToken());
    }

    @Test
    public void suspiciousActivityIsReportedAfterTheNextAjaxAndThenDeleted() throws Exception {
        startWithBroker(60000);
        JSONObject value = new JSONObject().put("pass", "weekly");
        page.call("JavaScriptBridge", "writeEncrypted", new JSONObject().put("key", "wallet").put("value", value));

        // the stored value is read on a device that no longer matches its fingerprint
        ShadowBuild.setModel("Moved");
        JSONObject read = page.call("JavaScriptBridge", "readEncrypted", new JSONObject().put("key", "wallet"));
        // The value is still returned, while the mismatch is logged as unreported suspicious
        // activity.
        assertEquals("weekly", read.getJSONObject("message").getJSONObject("value").getString("pass"));
        assertNotNull(AppContext.keyValueLog.getUnreportedSuspiciousActivities());

        ajax(TRIPS, new JSONObject());
        long end = System.currentTimeMillis() + 20000;
        // The report is sent in the background after the ajax call. This loop runs main-looper
        // tasks every 10 ms, for up to 20 seconds, until the log is empty.
        while (AppContext.keyValueLog.getUnreportedSuspiciousActivities() != null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(AppContext.keyValueLog.getUnreportedSuspiciousActivities());
        JSONObject report = broker.requests.get(1);
        assertEquals("/broker/enc/rest/V1/belsavik/analytics", report.getString("path"));
        assertTrue(report.getJSONObject("settings").has("1"));
        assertEquals("belsavik", report.getJSONObject("settings").getJSONObject("header").getString("brandId"));
    }

    @Test
    public void debugControlSetsTheBaseUrlAndClearsTheAppId() throws Exception {
        broker = new BrokerStandIn(60000);
        brokerUrl = broker.start();
        Context app = RuntimeEnvironment.getApplication();
        AppServices.appInfoStore.setAppInfo("app-7");

        // A message without baseURL, and one with a different action, are each refused with a
        // toast and leave the stored app id as it was.
        debugControl("justride-debug", "justride-debug://control");
        assertEquals("Received debug control message without baseURL", ShadowToast.getTextOfLatestToast());
        debugControl("other", "justride-debug://control?baseURL=" + brokerUrl);
        assertEquals("Received invalid debug control message", ShadowToast.getTextOfLatestToast());
        assertEquals("app-7", AppServices.appInfoStore.getAppInfo());

        debugControl("justride-debug", "justride-debug://control?baseURL=" + brokerUrl);
        assertEquals("URL changed to: " + brokerUrl, ShadowToast.getTextOfLatestToast());

        // a restart reads the base URL and the app id from storage again
        ((MetroApplication) app).onCreate();
        assertNull(AppServices.appInfoStore.getAppInfo());
        page = new Page(MetroClientActivityTest.start());
        assertEquals("success", ajax(TRIPS, new JSONObject()).getString("status"));
        assertEquals(1, broker.requests.size());
    }
}
