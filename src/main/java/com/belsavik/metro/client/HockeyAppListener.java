package com.belsavik.metro.client;

import com.belsavik.app.appinfo.AppServices;
import com.belsavik.core.platform.CrashReporter;

import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.ExceptionHandler;

/**
 * Tags crash reports with the stored user id, and saves the app's trapped exceptions and unexpected
 * events as reports that HockeyApp sends with its crashes.
 */
final class HockeyAppListener extends CrashManagerListener implements CrashReporter {
  final MetroClientActivity activity;

  HockeyAppListener(MetroClientActivity activity) {
    this.activity = activity;
  }

  @Override
  public final String getUserID() {
    return AppServices.appInfoStore.getAppInfo();
  }

  @Override
  public final boolean shouldAutoUploadCrashes() {
    return true;
  }

  @Override
  public final void reportException(String message, Exception e) {
    ExceptionHandler.saveException(new Exception(message, e), this);
  }

  @Override
  public final void reportEvent(String event) {
    ExceptionHandler.saveException(new Exception(event), this);
  }
}
