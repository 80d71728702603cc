package com.belsavik.metro.client;

import com.belsavik.app.appinfo.AppServices;

import net.hockeyapp.android.CrashManagerListener;

/**
 * Tags crash reports with the stored user id.
 */
final class HockeyAppListener extends CrashManagerListener {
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
}
