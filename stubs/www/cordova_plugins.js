/*
 * Stand-in for Cordova 3.7.2's cordova_plugins.js: the plugins the native side registers
 * (res/xml/config.xml), which the page calls by these service names through cordova.exec.
 */
window.cordova.plugins = ["JavaScriptBridge", "SplashScreen", "InAppBrowser", "GoogleAnalyticsTrackerService"];
