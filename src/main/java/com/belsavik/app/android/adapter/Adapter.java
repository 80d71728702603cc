package com.belsavik.app.android.adapter;

import com.belsavik.app.common.info.app.AppInfo;

/**
 * Declares no members of its own and only marks the type as AppInfo.
 */
public final class Adapter implements AppInfo {
}
