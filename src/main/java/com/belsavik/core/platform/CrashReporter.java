/*
 * Receives reports of unexpected events, and of caught exceptions with a message giving context.
 */
package com.belsavik.core.platform;

public interface CrashReporter {
	public abstract void reportEvent(String event);
	public abstract void reportException(String message, Exception e); 
	
}
