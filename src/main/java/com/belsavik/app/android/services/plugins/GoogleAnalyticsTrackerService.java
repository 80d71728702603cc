/*
 * A Cordova plugin that forwards four analytics actions to a GoogleAnalyticsTracker, reading
 * positional arguments from CordovaArgs. Each call sends exactly one PluginResult: OK after the
 * tracker call, JSON_EXCEPTION when an argument is missing or of the wrong type, and
 * INVALID_ACTION for any other action name.
 */
package com.belsavik.app.android.services.plugins;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

public class GoogleAnalyticsTrackerService extends CordovaPlugin {
	
	/**
	 * Obtained once per plugin instance from the tracker's getInstance. The "start" action passes
	 * it the account id and the current activity.
	 */
	private GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		
	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
		PluginResult result;
		if (action.equals("start")) {
			String accountID;
			try {
				accountID = args.getString(0);
				tracker.start(accountID, cordova.getActivity());
				
				result = new PluginResult(PluginResult.Status.OK);
			} catch (JSONException e) {
				result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
			}
		} else if (action.equals("trackPageView")) {
			String pageURL;
			try {
				pageURL = args.getString(0);
				tracker.trackPageView(pageURL);
				result = new PluginResult(PluginResult.Status.OK);
			} catch (JSONException e) {
				result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
			}
			
		} else if (action.equals("trackEvent")) {
			String category;
			String		eventAction;
			String		label;
			int			value;
			try {
				category = args.getString(0);
				eventAction = args.getString(1);
				label = args.getString(2);
				// Arguments are read in the order category, action, label, value. A failure on any
				// of them skips the tracker call entirely.
				value = args.getInt(3);
				
				tracker.trackEvent(category, eventAction, label, value);
				result = new PluginResult(PluginResult.Status.OK);
			} catch (JSONException e) {
				result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);	
			}
			
		} else if (action.equals("setCustomVariable")) {
			int			index;
			String		name;
			String		value;
			int			scope;	
			try {
				index = args.getInt(0);
				name = args.getString(1);
				value = args.getString(2);
				scope = args.getInt(3);
				
				tracker.setCustomVar(index, name, value, scope);
				
				result = new PluginResult(PluginResult.Status.OK);
			} catch (JSONException e) {
				result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
			}
			
		} else {
			result = new PluginResult(PluginResult.Status.INVALID_ACTION);
		}

		// execute returns true for every action, so an unknown action is signalled only through
		// the INVALID_ACTION result.
		callbackContext.sendPluginResult(result);
		return true;
	}

}
