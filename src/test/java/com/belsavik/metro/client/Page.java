package com.belsavik.metro.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.apache.cordova.ExposedJsApi;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The page's side of a started app: calls plugins as its cordova.exec does and reads the results it
 * gets.
 */
final class Page {

    private final ExposedJsApi cordova;
    private final JSONArray received = new JSONArray();
    private int calls;

    Page(Activity activity) {
        WebView view = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        cordova = (ExposedJsApi) shadowOf(view).getJavascriptInterface("_cordovaNative");
    }

    /** Calls service.action with one argument, if any, and waits for its first result. */
    JSONObject call(String service, String action, Object argument) throws Exception {
        return result(exec(service, action, argument == null ? new JSONArray() : new JSONArray().put(argument)));
    }

    /** Calls service.action with these arguments and returns the call's callback id. */
    String exec(String service, String action, JSONArray args) throws Exception {
        String callbackId = service + calls++;
        take(cordova.exec(service, action, callbackId, args.toString()));
        return callbackId;
    }

    /** Waits, letting the app's main thread run, for the next result to callbackId. */
    JSONObject result(String callbackId) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            take(cordova.retrieveJsMessages());
            for (int i = 0; i < received.length(); i++) {
                if (received.getJSONObject(i).getString("callbackId").equals(callbackId)) {
                    return (JSONObject) received.remove(i);
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no result for " + callbackId);
    }

    private void take(String messages) throws Exception {
        JSONArray array = new JSONArray(messages);
        for (int i = 0; i < array.length(); i++) {
            received.put(array.get(i));
        }
    }
}
