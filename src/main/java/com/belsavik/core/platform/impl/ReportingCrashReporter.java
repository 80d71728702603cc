package com.belsavik.core.platform.impl;

import com.belsavik.core.platform.CrashReporter;

/**
 * Logs each crash report to the console before passing it on to a
 * platform-specific delegate {@link CrashReporter}.
 */

public final class ReportingCrashReporter implements CrashReporter {
	/**
	 * While this is null, reports are noted on stderr and then dropped.
	 */
	private CrashReporter delegate = null;

	/**
	 * Hands the reports from here on to the platform's reporter.
	 */
	public final void setDelegate(final CrashReporter delegate) {
		this.delegate = delegate;
	}

	@Override
	public final void reportException(final String context, final Exception e) {
		if (this.delegate == null) {
			System.err.println("Crash Reporter not initialised! Cannot report crash!");
		} else {
			// Exceptions thrown by the delegate are printed and swallowed, so reporting never
			// throws them back to the caller.
			try {
				System.out.println("Reporting trapped exception "
						+ (context == null ? "without context" : ("'" + context + "'")) + ": " + e.getMessage());
				this.delegate.reportException(context, e);
			} catch (Exception reportingFail) {
				reportingFail.printStackTrace();
			}
		}
	}

	@Override
	public final void reportEvent(final String eventBody) {
		if (this.delegate == null) {
			System.err.println("Crash Reporter not initialised! Cannot report crash!");
		} else {
			// Exceptions thrown by the delegate are printed and swallowed here as well.
			try {
				System.out.println("Reporting unexpected event '" + eventBody + "'");
				this.delegate.reportEvent(eventBody);
			} catch (Exception reportingFail) {
				reportingFail.printStackTrace();
			}
		}
	}

	
}
