/*
 * Exercises the JavaScriptBridge plugin of a started app the way its page would, sending each
 * action through a Page bound to the activity's web view and reading the "message" of the first
 * result for that call. startApp gives every test a new activity and Page, and a test that
 * restarts the app replaces page so later calls reach the new web view. The tests cover encrypted
 * storage, the stored app id, build and device values, tricolour and barcode answers, opening
 * another app or its market page, error replies, and app links delivered to a registered listener.
 */
package com.belsavik.metro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.belsavik.app.core.AppContext;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeActionsTest {

    /**
     * Every colour getTricolour may answer for validationType 0; the tests check only that each
     * returned colour is in this list, not its order or position.
     */
    private static final List<Integer> PRIMARY = Arrays.asList(0xFF0000, 0xFFAA00, 0xFFFC00, 0xBDFF00, 0x00FF03,
            0xAA013F, 0x7F00C0, 0x6465F2, 0x25008D, 0x0003FF, 0xFF00FC, 0x008081, 0x7F7F7F, 0xC95F00, 0x00CCCC);
    /**
     * The colours allowed for validationType 1, checked the same way as PRIMARY.
     */
    private static final List<Integer> ALTERNATE = Arrays.asList(0xFF0000, 0xFFFC00, 0x00FF03, 0x0003FF, 0xEE99FF,
            0x7F7F7F, 0xFFAA22, 0x000000, 0x99BBFF, 0x007700);
    /** The word list pom.xml configures. */
    private static final List<String> WORDS = Arrays.asList(("AMBER,BADGER,CANAL,DELTA,EMBER,FALCON,GARNET,HARBOUR,"
            + "IVORY,JUNIPER,KESTREL,LANTERN,MAPLE,NECTAR,ORCHID,PEBBLE").split(","));

    /**
     * Kept so tests can reach the activity's files and check whether it is finishing.
     */
    private Activity activity;
    private Page page;

    /**
     * Runs before each test, so no test reuses another test's activity or Page.
     */
    @Before
    public void startApp() throws Exception {
        activity = MetroClientActivityTest.start();
        page = new Page(activity);
    }

    /**
     * Sends params as the only argument and unwraps "message" from that call's first result; both
     * answers and errors arrive inside this message, errors under "error".
     */
    private JSONObject bridge(String action, JSONObject params) throws Exception {
        return page.call("JavaScriptBridge", action, params).getJSONObject("message");
    }

    /**
     * Reads error.msg; on a reply without "error" getJSONObject throws, so a success where an
     * error was expected fails the test.
     */
    private static String error(JSONObject reply) throws Exception {
        return reply.getJSONObject("error").getString("msg");
    }

    /**
     * writeEncrypted echoes the stored value, readEncrypted returns it with its key, and an
     * unknown key answers with the key but no "value".
     */
    @Test
    public void encryptedValueComesBackByKey() throws Exception {
        JSONObject value = new JSONObject().put("pass", "weekly");
        assertEquals("weekly", bridge("writeEncrypted", new JSONObject().put("key", "wallet").put("value", value))
                .getJSONObject("value").getString("pass"));

        JSONObject read = bridge("readEncrypted", new JSONObject().put("key", "wallet"));
        assertEquals("wallet", read.getString("key"));
        assertEquals("weekly", read.getJSONObject("value").getString("pass"));
        JSONObject unknown = bridge("readEncrypted", new JSONObject().put("key", "nothing"));
        assertEquals("nothing", unknown.getString("key"));
        assertFalse(unknown.has("value"));
        // a stored value that no longer decrypts
        OutputStream stored = new FileOutputStream(activity.getFileStreamPath("STORAGE_encrypted-wallet"));
        stored.write(new byte[32]);
        stored.close();
        assertEquals("REnc Ex", error(bridge("readEncrypted", new JSONObject().put("key", "wallet"))));
    }

    @Test
    public void appIdIsKeptAcrossARestart() throws Exception {
        // The id is wrapped under "0", and getAppID answers the same shape under "value".
        JSONObject appId = new JSONObject().put("0", new JSONObject().put("appId", "app-42"));
        bridge("setAppID", appId);
        // The id is written to a file, which the check after a new start depends on.
        assertTrue(activity.getFileStreamPath("STORAGE_app-information").exists());

        ((MetroApplication) RuntimeEnvironment.getApplication()).onCreate();
        // onCreate runs again and a new activity starts, so the id must come back through a fresh
        // Page.
        page = new Page(MetroClientActivityTest.start());
        assertEquals("app-42", bridge("getAppID", new JSONObject()).getJSONObject("value")
                .getJSONObject("0").getString("appId"));
    }

    @Test
    public void appInfoAnswersBuildAndDeviceValues() throws Exception {
        // sessionId and uniqueId are only checked for being non-empty, and platformName only for
        // its "Android " prefix.
        JSONObject info = bridge("appInfo", new JSONObject());
        assertEquals("QA", info.getString("buildStage"));
        assertEquals("belsavik", info.getString("buildBrand"));
        assertEquals("2026-12-16", info.getString("buildDate"));
        assertEquals("1.0", info.getString("appVersion"));
        assertTrue(info.getString("platformName").startsWith("Android "));
        assertFalse(info.getString("sessionId").isEmpty());
        assertFalse(info.getString("uniqueId").isEmpty());
    }

    @Test
    public void backFromHomeFinishesTheActivity() throws Exception {
        // exec is used instead of call because no result is awaited; the action is judged by the
        // activity finishing.
        page.exec("JavaScriptBridge", "backFromHome", new JSONArray().put(new JSONObject()));
        assertTrue(activity.isFinishing());
    }

    /**
     * One visval entry with starts 0 and a 16-value seed of 0, 17, 34 up to 255; a ticket without
     * visval is refused, as tricolourRefusesMissingTicketData shows.
     */
    private static JSONObject ticket(String id) throws Exception {
        JSONArray seed = new JSONArray();
        for (int i = 0; i < 16; i++) {
            seed.put(i * 17);
        }
        return new JSONObject().put("id", id)
                .put("visval", new JSONArray().put(new JSONObject().put("seed", seed).put("starts", 0)));
    }

    @Test
    public void tricolourAnswersSixColoursOffsetsAndAWord() throws Exception {
        // Both validation types must answer six colours from their own list, six time offsets, a
        // positive colorExpiry and a word from WORDS.
        for (int type = 0; type <= 1; type++) {
            JSONObject colours = bridge("getTricolour",
                    new JSONObject().put("ticket", ticket("TICKET-0042")).put("validationType", type));
            JSONArray list = colours.getJSONArray("colors");
            assertEquals(6, list.length());
            for (int i = 0; i < 6; i++) {
                assertTrue((type == 0 ? PRIMARY : ALTERNATE).contains(list.getInt(i)));
            }
            assertEquals(6, colours.getJSONArray("timeOffsets").length());
            assertTrue(colours.getInt("colorExpiry") > 0);
            assertTrue(WORDS.contains(colours.getString("word")));
        }
    }

    @Test
    public void tricolourRefusesMissingTicketData() throws Exception {
        // Missing params, and a ticket with only an id, both answer "V MalJ".
        assertEquals("V MalJ", error(bridge("getTricolour", new JSONObject())));
        assertEquals("V MalJ", error(bridge("getTricolour",
                new JSONObject().put("ticket", new JSONObject().put("id", "TICKET-0042")))));
        // no arguments at all can't be read as params: the bridge answers ERROR and runs nothing
        JSONObject none = page.result(page.exec("JavaScriptBridge", "getTricolour", new JSONArray()));
        assertEquals(PluginResult.Status.ERROR.ordinal(), none.getInt("status"));
    }

    @Test
    public void barcodeAnswersBothPayloadForms() throws Exception {
        // The input payload26 is 104 characters: "QRST" plus 4 runs of 25 letters.
        JSONObject params = new JSONObject().put("payload26", "QRSTBCDEFGHIJKLMNOPQRSTUVWXYZBCDEFGHIJKLMNOPQRSTUVWXYZBCDEFGHIJKLMNOPQRSTUVWXYZBCDEFGHIJKLMNOPQRSTUVWXYZ")
                .put("properties", new JSONArray().put(new JSONObject().put("id", 29).put("value", 5)));
        JSONObject barcode = bridge("getBarcode", params);
        String payload26 = barcode.getString("payload26");
        // The answer keeps the "QRST" prefix and grows past the 104 input characters, and
        // payload64 must be the Base64 of its UTF-8 bytes.
        assertTrue(payload26.startsWith("QRST") && payload26.length() > 104);
        assertEquals(payload26, new String(android.util.Base64.decode(barcode.getString("payload64"), 0), "UTF-8"));
        // Params without payload26 answer "getBarcode JB Ex".
        assertEquals("getBarcode JB Ex", error(bridge("getBarcode", new JSONObject())));
    }

    /**
     * Params for openExternalApplication: the link's scheme and action, a market URL, and the
     * query values to pass on.
     */
    private static JSONObject openPartner() throws Exception {
        return new JSONObject().put("externalAppProtocol", "partnerapp").put("action", "purchase")
                .put("externalAppMarketUrl", "https://market.example/partner")
                .put("params", new JSONObject().put("from", "12").put("to", "34"));
    }

    @Test
    public void externalApplicationOpensWhenInstalledElseTheMarket() throws Exception {
        // Nothing handles the partnerapp scheme yet, so the market URL is the activity started,
        // and the bridge still answers isSuccessFull.
        assertTrue(bridge("openExternalApplication", openPartner()).getBoolean("isSuccessFull"));
        Uri market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertEquals("https://market.example/partner", market.toString());

        // Registers an activity whose filter takes ACTION_VIEW on partnerapp, so the second call
        // resolves to the link instead of the market.
        ComponentName partner = new ComponentName("com.belsavik.partner", "com.belsavik.partner.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("partnerapp");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(partner);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(partner, filter);
        assertTrue(bridge("openExternalApplication", openPartner()).getBoolean("isSuccessFull"));
        Uri link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertEquals("partnerapp", link.getScheme());
        assertEquals("purchase", link.getHost());
        assertEquals(activity.getPackageName(), link.getQueryParameter("ABI"));
        assertEquals("12", link.getQueryParameter("from"));
        assertEquals("34", link.getQueryParameter("to"));

        // Params without the link fields answer "OpExtrApp Exp".
        assertEquals("OpExtrApp Exp", error(bridge("openExternalApplication", new JSONObject())));
    }

    @Test
    public void unknownActionIsAnswered() throws Exception {
        // An unknown action is answered inside the message as "<action> JB ?", not with an error
        // status.
        assertEquals("teleport JB ?", error(bridge("teleport", new JSONObject())));
    }

    @Test
    public void appLinksFromAllowedPartnersReachTheRegisteredListener() throws Exception {
        // The app starts from a purchaseTickets link sent by com.belsavik.partner.
        page = new Page(MetroClientActivityTest.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("belsavikmetro://purchaseTickets?ABI=com.belsavik.partner&from=12&to=34"))));
        // held until the page registers its listener
        String listener = page.exec("JavaScriptBridge", "registerListener", new JSONArray().put(new JSONObject()));
        // A link whose ABI is com.unknown.app is refused with false and delivers nothing to the
        // listener.
        assertFalse(AppContext.appLinks.handleAppLink("belsavikmetro://wallet?ABI=com.unknown.app"));
        AppContext.appLinks.handleAppLink("belsavikmetro://customer_alerts?ABI=com.belsavik.partner.beta");

        // Results keep arriving on the listener's callback id in order: the launch link first,
        // with from and to mapped to originId and destinationId, then the later customer_alerts
        // link.
        JSONObject first = page.result(listener).getJSONObject("message");
        assertEquals("ACTION_PURCHASE_TICKETS", first.getString("action"));
        assertEquals("12", first.getString("originId"));
        assertEquals("34", first.getString("destinationId"));
        assertEquals("com.belsavik.partner", first.getString("packageName"));
        JSONObject later = page.result(listener).getJSONObject("message");
        assertEquals("ACTION_CUSTOMER_ALERTS", later.getString("action"));
        assertEquals("com.belsavik.partner.beta", later.getString("packageName"));
    }
}
