package com.belsavik.app.android.services;

import com.belsavik.core.platform.Retriable;

/**
 * A portable version of a callback to a Retriable.
 */
final class CallbackRunnable implements Runnable {
	
	/**
	 * The parent.
	 */
	final AndroidPlatformServices owner;
	
	/**
	 * The Retriable.
	 */
	final Retriable callback;
	
	/**
	 * The parameter.
	 */
	final Object token;
	
	/**
	 * Constructor.
	 * @param owner The parent.
	 * @param callback The Retriable.
	 * @param token The parameter.
	 */
	CallbackRunnable(final AndroidPlatformServices owner, final Retriable callback, final Object token) {
		this.owner = owner;
		this.callback = callback;
		this.token = token;
	}
	
	/**
	 * Runs on the thread of the handler it was posted to, only if releaseTask did not remove it
	 * first.
	 */
	@Override
	public void run() {
	    // CALL THRU
		this.callback.retry();
	}

}
