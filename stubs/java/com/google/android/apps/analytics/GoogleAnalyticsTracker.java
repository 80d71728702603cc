/*
 * Stand-in for Google Analytics for Android v1's GoogleAnalyticsTracker (not served by any registry
 * here). It sends nothing: each call is logged and kept in calls, in the order made.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public final List<String> calls = new ArrayList<String>();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void start(String accountId, Context context) {
        record("start " + accountId);
    }

    public void trackPageView(String pageUrl) {
        record("trackPageView " + pageUrl);
    }

    public void trackEvent(String category, String action, String label, int value) {
        record("trackEvent " + category + " " + action + " " + label + " " + value);
    }

    public boolean setCustomVar(int index, String name, String value, int scope) {
        record("setCustomVar " + index + " " + name + " " + value + " " + scope);
        return true;
    }

    private synchronized void record(String call) {
        Log.i("GoogleAnalyticsTracker", call);
        calls.add(call);
    }
}
