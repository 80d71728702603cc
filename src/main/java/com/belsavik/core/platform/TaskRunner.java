/*
 * Runs a Runnable task on the platform's behalf.
 */
package com.belsavik.core.platform;

public interface TaskRunner {
	public abstract void execute(Runnable task);
}
