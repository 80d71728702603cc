/*
 * A Cordova plugin for showing and hiding an in-app browser through the host MetroClientActivity.
 * "showInAppBrowser" reads a JSON object from the first argument and passes its url, title,
 * primary, background and navButtons strings to the activity. "hideInAppBrowser" only logs.
 */
package com.belsavik.app.android.services.plugins;

import android.util.Log;

import com.belsavik.app.android.services.JsonObjectAdapter;
import com.belsavik.metro.client.MetroClientActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

/** Class that implements logic for show/hide the In-App-Browser
 * 
 */
public class InAppBrowser extends CordovaPlugin {
	
	@Override
	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) {
		
		// The cast requires the hosting activity to be a MetroClientActivity.
		MetroClientActivity	theActivity = (MetroClientActivity) cordova.getActivity();

	    if (action.equals("showInAppBrowser")) {
	        
	            Log.d("BelsavikInAppBrowser", "InAppBrowserShow");
	            JsonObjectAdapter jsonParams;
				// A missing or non-object first argument is answered with ERROR without touching
				// the activity.
				try {
					jsonParams = new JsonObjectAdapter(args.getJSONObject(0));
				} catch (JSONException e) {
					callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
					return true;
				}
	            theActivity.showInAppBrowser(jsonParams.getString("url"), jsonParams.getString("title"),
                            jsonParams.getString("primary"),jsonParams.getString("background"),jsonParams.getString("navButtons"));
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK)); 
            return true;

	    } else {
	    	if(action.equals("hideInAppBrowser")){
	    		
	            Log.d("BelsavikInAppBrowser", "inAppBrowserHide");
	            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
	    	  	return true;
	    	}
	    }
    	// Every path returns true, and any action other than the two named ones is also answered
    	// with OK.
    	callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
    	return true;
	}

}
