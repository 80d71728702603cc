/*
 * Stand-in for Apache Cordova 3.7.2's CordovaWebView. It registers the plugins that
 * res/xml/config.xml names (feature name -> android-package), runs the page's calls of them through
 * the "_cordovaNative" interface (ExposedJsApi) and queues their results for the page. Robolectric's
 * WebView renders nothing, so after each loadUrl it tells its client that the page has finished.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Plugins are made lazily: getPlugin creates the class mapped to a service on that service's first
 * exec, initializes it with the view's context as the CordovaInterface, and reuses it after that.
 * A service with no mapping gets a CLASS_NOT_FOUND_EXCEPTION result. Results go into one JSON
 * array under its lock until retrieveJsMessages returns them all and empties it.
 */
public class CordovaWebView extends WebView {

    private final Map<String, String> pluginClasses = new HashMap<String, String>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
    private final JSONArray messages = new JSONArray();
    private WebViewClient client;

    public CordovaWebView(Context context) {
        super(context);
        readConfig(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new ExposedJsApi(this), "_cordovaNative");
    }

    private void readConfig(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            return;
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        try {
            String feature = null;
            for (int event = xml.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlResourceParser.START_TAG) {
                    continue;
                }
                if ("feature".equals(xml.getName())) {
                    feature = xml.getAttributeValue(null, "name");
                } else if ("param".equals(xml.getName()) && feature != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    pluginClasses.put(feature, xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("config.xml", e);
        } finally {
            xml.close();
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        this.client = client;
        super.setWebViewClient(client);
    }

    @Override
    public void loadUrl(final String url) {
        super.loadUrl(url);
        if (client != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    client.onPageFinished(CordovaWebView.this, url);
                }
            });
        }
    }

    /**
     * Runs one call of the page, as its cordova.exec makes it.
     */
    void exec(String service, String action, String callbackId, String arguments) {
        CallbackContext callbackContext = new CallbackContext(callbackId, this);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            if (!plugin.execute(action, new CordovaArgs(new JSONArray(arguments)), callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        }
    }

    private synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        String className = pluginClasses.get(service);
        if (plugin == null && className != null) {
            try {
                plugin = (CordovaPlugin) Class.forName(className).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(className, e);
            }
            plugin.initialize((CordovaInterface) getContext(), this);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    /**
     * Queues a result for the page, which takes it with retrieveJsMessages.
     */
    public void sendPluginResult(PluginResult result, String callbackId) {
        JSONObject message = new JSONObject();
        try {
            message.put("callbackId", callbackId);
            message.put("status", result.getStatus().ordinal());
            message.put("keepCallback", result.getKeepCallback());
            message.put("message", result.getMessage());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (messages) {
            messages.put(message);
        }
    }

    /**
     * Returns the queued results as a JSON array and empties the queue.
     */
    String retrieveJsMessages() {
        synchronized (messages) {
            String text = messages.toString();
            while (messages.length() > 0) {
                messages.remove(0);
            }
            return text;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((Activity) getContext()).onBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
