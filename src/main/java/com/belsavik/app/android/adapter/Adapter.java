package com.belsavik.app.android.adapter;

import com.belsavik.app.appinfo.SessionHolder;

/**
 * Declares no members of its own and only marks the type as SessionHolder.
 */
public final class Adapter implements SessionHolder {
}
