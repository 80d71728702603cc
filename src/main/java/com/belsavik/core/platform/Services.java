/*
 * Holds the platform services shared across the core code in static fields that stay null until
 * assigned; crashReporter alone is final, a single ReportingCrashReporter created when the class
 * loads.
 */
package com.belsavik.core.platform;

import com.belsavik.core.platform.impl.ReportingCrashReporter;

public class Services {

	public static UrlResolver urlResolver;

	public static UrlResolver resourceUrlResolver;
	
	public static Platform platform;
	
	public static SettingsProvider settingsProvider;
	
	public static Cipher2 cipher;
	
	public static RecordStore recordStore;
	
	public static TaskRunner taskRunner;
	
	public static final CrashReporter crashReporter = new ReportingCrashReporter();
}
