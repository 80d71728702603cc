/*
 * Checks the app's other Cordova plugins and its crash reporting: the splash screen holding back
 * the back key, the InAppBrowser activity started by a plugin call, analytics calls forwarded to
 * the tracker, and HockeyApp setup driven by manifest meta-data. Plugin calls go through Page
 * against a started activity. The browser activity is built from the intent the plugin started.
 * Crash setup is judged by the default uncaught exception handler, which startWithMetaData reads
 * after each start and then restores.
 */
package com.belsavik.metro.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belsavik.app.appinfo.AppServices;
import com.belsavik.core.platform.Services;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.ExceptionHandler;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PluginsAndCrashReportingTest {

    /**
     * The status field is the ordinal of the PluginResult.Status the plugin answered.
     */
    private static int status(JSONObject result) throws Exception {
        return result.getInt("status");
    }

    /**
     * Sends a back key-up straight to the web view and returns whether it consumed the key.
     */
    private static boolean back(WebView view) {
        return view.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void splashHoldsBackTheBackKeyUntilHidden() throws Exception {
        Activity activity = MetroClientActivityTest.start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        WebView view = (WebView) content.getChildAt(0);
        // The content view holds the web view at index 0 and the splash view at index 1.
        View splash = content.getChildAt(1);
        // Two history entries let the web view go back exactly once.
        shadowOf(view).pushEntryToHistory("file:///first.html");
        shadowOf(view).pushEntryToHistory("file:///second.html");
        Page page = new Page(activity);

        // While the splash shows, back is consumed and goBack is never called.
        assertTrue(back(view));
        assertEquals(0, shadowOf(view).getGoBackInvocations());

        // After hide answers OK the splash is gone, and back now goes back once.
        assertEquals(PluginResult.Status.OK.ordinal(), status(page.call("SplashScreen", "hide", null)));
        assertEquals(View.GONE, splash.getVisibility());
        back(view);
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        // at the first page back does nothing, and the app stays
        back(view);
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // show answers ERROR here.
        assertEquals(PluginResult.Status.ERROR.ordinal(), status(page.call("SplashScreen", "show", null)));
    }

    /**
     * Colours are given as "0x" hex strings; navButtons "show" or "hide" sets whether back and
     * forward are visible.
     */
    private static InAppBrowserActivity showBrowser(Page page, Activity activity, String url, String navButtons)
            throws Exception {
        return showBrowser(page, activity, new JSONObject().put("url", url).put("title", "Help")
                .put("primary", "0x112233").put("background", "0xFFEEDD").put("navButtons", navButtons));
    }

    /**
     * Robolectric records the started intent without running it, so the browser activity is built
     * and set up from that intent here.
     */
    private static InAppBrowserActivity showBrowser(Page page, Activity activity, JSONObject params)
            throws Exception {
        assertEquals(PluginResult.Status.OK.ordinal(), status(page.call("InAppBrowser", "showInAppBrowser", params)));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();
    }

    @Test
    public void inAppBrowserShowsThePageWithItsColoursAndHistory() throws Exception {
        Activity activity = MetroClientActivityTest.start();
        Page page = new Page(activity);
        InAppBrowserActivity browser = showBrowser(page, activity, "https://help.example/start", "show");

        // The title shows in the primary colour, the nav bar takes the background colour, and back
        // and forward are #CCCCCC while there is no history to move through.
        assertEquals("Help", browser.titleView.getText().toString());
        assertEquals(Color.parseColor("#112233"), browser.titleView.getCurrentTextColor());
        assertEquals(Color.parseColor("#FFEEDD"), ((ColorDrawable) browser.navBar.getBackground()).getColor());
        assertEquals(Color.parseColor("#CCCCCC"), browser.backButton.getCurrentTextColor());
        assertEquals(Color.parseColor("#CCCCCC"), browser.forthButton.getCurrentTextColor());
        assertEquals("https://help.example/start", shadowOf(browser.webView).getLastLoadedUrl());

        // the page navigates, and the web engine reports it finished
        shadowOf(browser.webView).pushEntryToHistory("https://help.example/start");
        shadowOf(browser.webView).pushEntryToHistory("https://help.example/next");
        // Once a page finishes with history behind it, back takes the primary colour.
        shadowOf(browser.webView).getWebViewClient().onPageFinished(browser.webView, "https://help.example/next");
        assertEquals(Color.parseColor("#112233"), browser.backButton.getCurrentTextColor());
        // Back then forth each reach the web view once, and hide finishes the browser.
        browser.backButton.performClick();
        browser.forthButton.performClick();
        assertEquals(1, shadowOf(browser.webView).getGoBackInvocations());
        assertEquals(1, shadowOf(browser.webView).getGoForwardInvocations());
        browser.hideButton.performClick();
        assertTrue(browser.isFinishing());

        InAppBrowserActivity local = showBrowser(page, activity, "localhost/help.html", "hide");
        assertEquals("file:///android_asset/help.html", shadowOf(local.webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, local.backButton.getVisibility());
        assertEquals(View.INVISIBLE, local.forthButton.getVisibility());
        assertEquals(PluginResult.Status.OK.ordinal(), status(page.call("InAppBrowser", "hideInAppBrowser", null)));

        // without colours the browser takes its default ones
        InAppBrowserActivity plain = showBrowser(page, activity, new JSONObject().put("url", "https://help.example/start"));
        assertEquals(Color.BLACK, plain.titleView.getCurrentTextColor());
        assertEquals(Color.WHITE, ((ColorDrawable) plain.navBar.getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) plain.toolBar.getBackground()).getColor());
    }

    /**
     * Passes args as the plugin's JSON argument array and returns the result's status.
     */
    private static int analytics(Page page, String action, Object... args) throws Exception {
        return status(page.result(page.exec("GoogleAnalyticsTrackerService", action, new JSONArray(Arrays.asList(args)))));
    }

    @Test
    public void analyticsCallsReachTheTracker() throws Exception {
        Page page = new Page(MetroClientActivityTest.start());
        // The tracker records each forwarded call as one text line; it is cleared because the
        // instance outlives a single test.
        List<String> calls = GoogleAnalyticsTracker.getInstance().calls;
        calls.clear();
        int ok = PluginResult.Status.OK.ordinal();

        assertEquals(ok, analytics(page, "start", "UA-1"));
        assertEquals(ok, analytics(page, "trackPageView", "/home"));
        assertEquals(ok, analytics(page, "trackEvent", "ticket", "buy", "weekly", 3));
        assertEquals(ok, analytics(page, "setCustomVariable", 1, "zone", "2", 3));
        // setCustomVariable is recorded as setCustomVar with its four arguments in order.
        assertEquals(Arrays.asList("start UA-1", "trackPageView /home", "trackEvent ticket buy weekly 3",
                "setCustomVar 1 zone 2 3"), calls);

        // Too few arguments, or a non-number first argument to setCustomVariable, answer
        // JSON_EXCEPTION, and an unknown action answers INVALID_ACTION; none of them reaches the
        // tracker, so calls stays at 4.
        int jsonException = PluginResult.Status.JSON_EXCEPTION.ordinal();
        assertEquals(jsonException, analytics(page, "trackEvent", "ticket"));
        assertEquals(jsonException, analytics(page, "setCustomVariable", "first", "zone", "2", 3));
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), analytics(page, "fly"));
        assertEquals(4, calls.size());
    }

    /** Starts the app with these manifest meta-data and returns the crash handler and the update tasks. */
    private static Object startWithMetaData(Bundle metaData, List<Runnable> tasks) throws Exception {
        // Sets the meta-data the package manager reports for the app, so the next start reads
        // these keys.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // The handler is saved and restored so a handler installed by a start doesn't remain for
        // later starts or tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // update checks are held here, so none reaches HockeyApp's servers
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        try {
            // Read before finally restores the handler, so it is the one this start installed, if
            // any.
            MetroClientActivityTest.start();
            return Thread.getDefaultUncaughtExceptionHandler();
        } finally {
            ShadowPausedAsyncTask.reset();
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void hockeyAppRegistersWithTheStoredAppIdOnlyWhenConfiguredAndTakesTrappedExceptions() throws Exception {
        // The stored app info is what the crash listener must give as its user id.
        AppServices.appInfoStore.setAppInfo("app-9");
        Bundle metaData = new Bundle();
        metaData.putString("hockey.appId", "0123456789abcdef");
        List<Runnable> tasks = new ArrayList<Runnable>();

        // With hockey.appId set the handler is HockeyApp's ExceptionHandler; its private listener
        // is read by reflection to check the user id, and with no update-check key no task is
        // queued.
        Object handler = startWithMetaData(metaData, tasks);
        assertTrue(handler instanceof ExceptionHandler);
        Field listener = ExceptionHandler.class.getDeclaredField("listener");
        listener.setAccessible(true);
        assertEquals("app-9", ((CrashManagerListener) listener.get(handler)).getUserID());
        assertTrue(tasks.isEmpty());

        // With hockey.enableUpdateCheck true, one update task is queued.
        metaData.putBoolean("hockey.enableUpdateCheck", true);
        startWithMetaData(metaData, tasks);
        assertEquals(1, tasks.size());

        // An empty hockey.appId, or no meta-data, leaves the handler as it was and queues no
        // further task.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        metaData.putString("hockey.appId", "");
        assertSame(current, startWithMetaData(metaData, tasks));
        assertSame(current, startWithMetaData(new Bundle(), tasks));
        assertEquals(1, tasks.size());

        // a trapped exception is saved for HockeyApp to send with the crashes
        Services.crashReporter.reportException("W wallet", new IOException("disk full"));
        // The report lands in the app's files directory as a single .stacktrace file holding both
        // the message and the exception text.
        File[] saved = RuntimeEnvironment.getApplication().getFilesDir()
                .listFiles((folder, name) -> name.endsWith(".stacktrace"));
        assertEquals(1, saved.length);
        String report = new String(Files.readAllBytes(saved[0].toPath()), "UTF-8");
        assertTrue(report.contains("W wallet") && report.contains("disk full"));
    }
}
