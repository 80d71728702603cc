/*
 * Runs on the UI thread, posted by SplashScreen for "hide". It hides the splash through the
 * activity and then answers OK, so the JavaScript callback fires only after hiding.
 */
package com.belsavik.app.android.services.plugins;

import com.belsavik.metro.client.MetroClientActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

/**
 * Hides the splash screen and reports success.
 */
final class HideSplashRunnable implements Runnable {

	final SplashScreen screen;
	final MetroClientActivity activity;
	final CallbackContext callback;

	HideSplashRunnable(SplashScreen screen, MetroClientActivity activity,
						CallbackContext callback) {
		this.screen = screen;
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void run() {
		activity.hideSplash();
		callback.sendPluginResult(new PluginResult(PluginResult.Status.OK));
	}
}
