/*
 * Drives one network request through the platform with timed retries. start submits the request
 * and schedules itself as a Retriable; each retry or failure report cancels what is pending and
 * resubmits until the attempts run out, then calls onFailure. A 2xx response is parsed by the
 * subclass and passed to onComplete once; other codes go to onComplete with a null response.
 * Subclasses supply the body, content type, parsing and callbacks.
 */
package com.belsavik.core.platform.request;

import com.belsavik.core.platform.Retriable;
import com.belsavik.core.platform.Services;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public abstract class Request implements Retriable {

	protected final String requestId;

	protected final String path;

	protected byte[] body;

	protected String url;

	private int retryCount;

	private int retryDelaySeconds;

	private Vector pendingTasks;

	private Vector pendingTokens;

	private boolean completed;
	
	public Request(final String requestId, 
			final String path) {
		this.requestId = requestId;

		this.path = path;

		this.completed = false;

	}

	public abstract String getName();

	public abstract void onComplete(final String requestId,
			final Object response, 
			final int httpResponse);

	public abstract void onFailure(final String requestId);

	public abstract Object parseResponse(byte[] body)
			throws UnsupportedEncodingException;

	public abstract String getContentType();

	public byte[] getBody() {
		return this.body;
	}

	public final String getPath() {
		return this.path;
	}

	/**
	 * With 5 retries and a 15 s delay, the request is submitted at most six times: once here and
	 * once per retry while retryCount counts down from 5 to 0. This must run before onResponse or
	 * handleFailure, which read the vectors made here.
	 */
	public final void start() {
		this.retryCount = 5;
		this.retryDelaySeconds = 15;
		this.pendingTokens = new Vector();
		this.pendingTasks = new Vector();
		scheduleRetry();
	}

	private final void scheduleRetry() {
		Object token = Services.platform.submit(this);
		// the retry delay is held in seconds
		Object task = Services.platform.schedule(retryDelaySeconds
				* 1000, this, token);
		pendingTokens.addElement(token);
		pendingTasks.addElement(task);
	}

	/**
	 * Entries are set to null rather than removed, so later calls skip them.
	 */
	private void clearPending() {
		int i;
		final int taskCount = pendingTasks.size();
		for (i = 0; i < taskCount; i++) {
			final Object task = pendingTasks.elementAt(i);
			if (task != null) {
				Services.platform.releaseTask(task);
			}
			pendingTasks.setElementAt(null, i);
		}
		final int tokenCount = pendingTokens.size();
		for (i = 0; i < tokenCount; i++) {
			final Object token = pendingTokens.elementAt(i);
			if (token != null) {
				Services.platform.cancelTask(token);
			}
			pendingTokens.setElementAt(null, i);
		}
	}

	public final void onResponse(final byte[] body, final int responseCode) {
		clearPending();
		if (responseCode >= 200 && responseCode <= 299) {
			if (!completed) {
				Object response;
				
				try {
					response = parseResponse(body);
				} catch (final Exception e) {
					onFailure(requestId);
					return;
				}
				completed = true;
				onComplete(requestId, response, responseCode);
			} 
		} else {
			onComplete(requestId, null, responseCode);
		}
	}

	@Override
	public final void retry() {
		handleFailure(false);
	}

	/**
	 * Passing last ends the request at once; the completed flag keeps either ending from running
	 * twice.
	 */
	public final void handleFailure(final boolean last) {
		clearPending();
		if (!completed) {
			if (!last && retryCount > 0) {
				retryCount--;
				scheduleRetry();
			} else {
				completed = true;

				onFailure(requestId);
			}
		}
	}

}
